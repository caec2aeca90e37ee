/*
 * Builds the endpoint URLs for each payment API and runs the shared pre-flight steps before
 * handing off to a model task. Each protected entry point checks connectivity, takes the sandbox
 * or production host from TPDSetup's server type, adds the API path, and starts the matching task
 * with the listener and a TPDAPI tag. Failures before or during start reach the listener through
 * onTaskFailed, with -3 for no network or 88004 for bad parameters. Card and CCV data arrive as
 * StringBuffers so the failure paths can wipe them in place through clearCardData and clearData.
 * Confirm APIs resolve to a separate redirect host through the private build*RedirectUrl helpers.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;

import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.model.ConfirmEasyWalletTask;
import tech.velreto.tpdirect.model.ConfirmJkoPayTask;
import tech.velreto.tpdirect.model.ConfirmLinePayTask;
import tech.velreto.tpdirect.model.GetCcvPrimeTask;
import tech.velreto.tpdirect.model.GetEasyWalletPrimeTask;
import tech.velreto.tpdirect.model.GetGooglePayPrimeTask;
import tech.velreto.tpdirect.model.GetJkoPayPrimeTask;
import tech.velreto.tpdirect.model.GetLinePayPrimeTask;
import tech.velreto.tpdirect.model.GetPrimeTask;
import tech.velreto.tpdirect.model.GetSamsungPayPrimeTask;
import tech.velreto.tpdirect.model.Securities;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

public class TPDAPIHelper {
	/**
	 * Tags each request so url() can map it to a path and listeners can tell which call a result
	 * belongs to; Get values map to get-prime paths on the API host, Confirm values to redirect
	 * paths.
	 */
	public enum TPDAPI{
		GetPrime,
		GetCcvPrime,
		GetGooglePayPrime,
		GetLinePayPrime,
		GetSamsungPayPrime,
		GetJkoPayPrime,
		GetEasyWalletPrime,
		GetAtomePayPrime,
		GetPiWalletPrime,
        GetPlusPayPrime,
        ConfirmLinePay,
		ConfirmJkoPay,
		ConfirmEasyWallet,
		ConfirmAtomePay,
        ConfirmPiWallet,
        ConfirmPlusPay,
	}
	
	/**
	 * Confirm values return early through their redirect builders; every other value joins the API
	 * host for serverType with a fixed path, so url(Sandbox, GetJkoPayPrime) gives SANDBOX_URL +
	 * "/tpc/jko-pay/get-prime".
	 */
	public static String url(TPDServerType serverType, TPDAPI tpdapi) {
		if (tpdapi.equals(TPDAPI.ConfirmLinePay)) {
			return buildLinePayRedirectUrl(serverType);

		} else if (tpdapi.equals(TPDAPI.ConfirmJkoPay)) {
			return buildJkoPayRedirectUrl(serverType);

		} else if (tpdapi.equals(TPDAPI.ConfirmEasyWallet)) {
			return buildEasyWalletRedirectUrl(serverType);

		} else if (tpdapi.equals(TPDAPI.ConfirmAtomePay)) {
			return buildAtomePayRedirectUrl(serverType);
		} else if (tpdapi.equals(TPDAPI.ConfirmPiWallet)) {
			return buildPiWalletRedirectUrl(serverType);
		} else if (tpdapi.equals(TPDAPI.ConfirmPlusPay)) {
			return buildPlusPayRedirectUrl(serverType);
		}

		// Stays "NA" if serverType matches neither case, and then becomes the prefix of the
		// returned string.
		String baseUrl = "NA";
		switch (serverType) {
		case Sandbox:
			baseUrl = TPDUrls.SANDBOX_URL;
			break;
		case Production:
			baseUrl = TPDUrls.PRODUCTION_URL;
			break;
		}

		String path = "NA";
		switch (tpdapi) {
		case GetPrime:
			path = "/tpc/directpay/getprimeforapp";
			break;
		case GetCcvPrime:
			path = "/tpc/direct-pay/ccv/get-prime";
			break;
		case GetGooglePayPrime:
			path = "/tpc/google-pay/get-prime";
			break;
		case GetLinePayPrime:
			path = "/tpc/line-pay/get-prime";
			break;
		case GetSamsungPayPrime:
			path = "/tpc/samsung-pay/get-prime-mobile";
			break;
		case GetJkoPayPrime:
			path = "/tpc/jko-pay/get-prime";
			break;
		case GetEasyWalletPrime:
			path = "/tpc/easy-wallet/get-prime";
			break;
			case GetAtomePayPrime:
				path = "/tpc/atome/get-prime";
				break;
			case GetPiWalletPrime:
				path = "/tpc/pi-wallet/get-prime";
				break;
			case GetPlusPayPrime:
				path = "/tpc/plus-pay/get-prime";
				break;
		// No enum value lands here, since each Get value has a case and every Confirm value
		// returned above; path would otherwise stay "NA".
		default:
			break;
		}

		return baseUrl + path;
	}
	
	/**
	 * Validates the app credentials, package name, device identifier, card number and expiry
	 * before starting GetPrimeTask against the getprimeforapp path; on no network, invalid input,
	 * or an exception from start, the four card buffers are emptied before the listener is told.
	 */
	protected static void getPrime(Context context, int appID, String appKey, StringBuffer cardNumber,
			StringBuffer expiryMonth, StringBuffer expiryYear, StringBuffer ccv, String deviceId, TPDTaskListener listener) {
		TPDAPI api = TPDAPI.GetPrime;
		
		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network) {
			clearCardData(cardNumber, expiryMonth, expiryYear, ccv);
			if (listener != null) {
				listener.onTaskFailed(-3, "Internet Unavailable", api);
			}
			return;
		}
		
		TPDSetup setup = TPDSetup.getInstance(context);
		// Any server type other than Production falls to the sandbox host here, whereas url()
		// yields "NA" for an unmatched type.
		String baseUrl = setup.getServerType().equals(TPDServerType.Production) ? TPDUrls.PRODUCTION_URL : TPDUrls.SANDBOX_URL;
		String getPrimeUrl = baseUrl + "/tpc/directpay/getprimeforapp";
		
		String packageName = context.getPackageName();
		// The identifier comes from Securities and must pass isIdentifierValid along with the
		// other checks.
		String identifier = Securities.getIdentifier(context);
		
		boolean isParamsValid = (Validation.isAppIDValid(appID) && Validation.isAppKeyValid(appKey)
				&& Validation.isAppNameValid(packageName) && Validation.isIdentifierValid(identifier)
				&& Validation.isCardNumberValid(cardNumber) && Validation.isDueDateValid(expiryMonth, expiryYear));
		
		// CCV is optional; it is only validated when given
		if (ccv.length() > 0) {
			// ccv must be non-null, because its length is read before any check.
			isParamsValid = isParamsValid && Validation.isCCVValid(ccv);
		}
		
		SDKLog.d("TPDAPIHelper", "isParamsValid=" + isParamsValid);
		if (isParamsValid == false) {
			// Wipes the caller's buffers so rejected card data is not left behind in them.
			clearCardData(cardNumber, expiryMonth, expiryYear, ccv);
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
			return;
		}
		
		try {
			// The task receives the caller's own buffer objects, with expiryYear passed ahead of
			// expiryMonth in this call.
			GetPrimeTask.start(context, getPrimeUrl, appID, appKey, packageName, identifier, cardNumber, expiryYear,
					expiryMonth, ccv, deviceId, listener, api);
		} catch (Exception e) {
			clearCardData(cardNumber, expiryMonth, expiryYear, ccv);
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}
	}
	
	/**
	 * Same flow as getPrime for a lone CCV: ccv is checked against the card type and, on every
	 * failure path, wiped through clearData before the listener hears of it.
	 */
	protected static void getCcvPrime(Context context, int appID, String appKey, String deviceId, StringBuffer ccv, TPDConstants.CardType cardType, TPDTaskListener listener) {
		TPDAPI api = TPDAPI.GetCcvPrime;

		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network) {
			clearData(ccv);
			if (listener != null) {
				listener.onTaskFailed(-3, "Internet Unavailable", api);
			}
			return;
		}

		TPDSetup setup = TPDSetup.getInstance(context);
		String baseUrl = setup.getServerType().equals(TPDServerType.Production) ? TPDUrls.PRODUCTION_URL : TPDUrls.SANDBOX_URL;
		String getPrimeUrl = baseUrl + "/tpc/direct-pay/ccv/get-prime";

		String packageName = context.getPackageName();
		String identifier = Securities.getIdentifier(context);

		// Unlike getPrime, ccv is not optional here: it always reaches isCCVValidWithCardType
		// unless an earlier check already failed, so an empty buffer is judged by that validator.
		boolean isParamsValid = (Validation.isAppIDValid(appID) && Validation.isAppKeyValid(appKey)
				&& Validation.isAppNameValid(packageName) && Validation.isIdentifierValid(identifier) &&
				Validation.isCCVValidWithCardType(ccv, cardType));
		SDKLog.d("TPDAPIHelper", "isParamsValid=" + isParamsValid);
		if (isParamsValid == false) {
			clearData(ccv);
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
			return;
		}

		try {
			GetCcvPrimeTask.start(context, getPrimeUrl, appID, appKey, packageName, deviceId, ccv, listener, api);
		} catch (Exception e) {
			clearData(ccv);
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}

	}
	
	/**
	 * There is no local validation of payData or the credentials; after the network check, errors
	 * come from the task, or as 88004 if start throws.
	 */
	protected static void getGooglePayPrime(Context context, int appID, String appKey, String payData, TPDTaskListener listener) {
		TPDAPI api = TPDAPI.GetGooglePayPrime;
		
		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network && listener != null) {
			listener.onTaskFailed(-3, "Internet Unavailable", api);
			return;
		}
		
		TPDSetup setup = TPDSetup.getInstance(context);
		String baseUrl = setup.getServerType().equals(TPDServerType.Production) ? TPDUrls.PRODUCTION_URL : TPDUrls.SANDBOX_URL;
		String getPrimeUrl = baseUrl + "/tpc/google-pay/get-prime";

		String packageName = context.getPackageName();

		try {
			GetGooglePayPrimeTask.start(context, getPrimeUrl, appID, appKey, packageName, payData, listener, api);
		} catch (Exception e) {
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}

	}
	
	/**
	 * Builds its URL through url() with the static server type rather than a TPDSetup instance,
	 * giving the get-prime-mobile path; payData and samsungMerchantId go to the task unchecked.
	 */
	protected static void getSamsungPayPrime(Context context, int appID, String appKey, String payData, String samsungMerchantId, TPDTaskListener listener) {
		TPDAPI api = TPDAPI.GetSamsungPayPrime;
		
		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network && listener != null) {
			listener.onTaskFailed(-3, "Internet Unavailable", api);
			return;
		}

		String getPrimeUrl = url(TPDSetup.getServerType(), api);
		String packageName = context.getPackageName();

		try {
			GetSamsungPayPrimeTask.start(context, getPrimeUrl, appID, appKey, packageName, payData, samsungMerchantId, listener, api);
		} catch (Exception e) {
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}
	}
	
	/**
	 * canOpenLineApp is passed straight to the task untouched.
	 */
	protected static void getLinePayPrime(Context context, int appID, String appKey, boolean canOpenLineApp, String appLaunchUri, TPDTaskListener listener) {
		// Host and path are assembled inline as in getPrime, giving base +
		// "/tpc/line-pay/get-prime"; appLaunchUri goes to the task alongside canOpenLineApp.
		TPDAPI api = TPDAPI.GetLinePayPrime;
		
		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network && listener != null) {
			listener.onTaskFailed(-3, "Internet Unavailable", api);
			return;
		}
		
		TPDSetup setup =TPDSetup.getInstance(context);
		String baseUrl = setup.getServerType().equals(TPDServerType.Production) ? TPDUrls.PRODUCTION_URL : TPDUrls.SANDBOX_URL;
		String getPrimeUrl = baseUrl + "/tpc/line-pay/get-prime";
		
		String packageName = context.getPackageName();
		
		try {
			GetLinePayPrimeTask.start(context, getPrimeUrl, appID, appKey, packageName, canOpenLineApp, appLaunchUri, listener, api);
		} catch (Exception e) {
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}
		
	}
	
	
	/**
	 * universalLinks and appLaunchUri reach GetJkoPayPrimeTask unchecked; the offline branch
	 * returns whether or not a listener is set, so no task starts without a network.
	 */
	protected static void getJkoPayPrime(Context context, int appID, String appKey, String universalLinks, String appLaunchUri, TPDTaskListener listener) {
		TPDAPI api = TPDAPI.GetJkoPayPrime;
		
		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network) {
			if (listener != null) {
				listener.onTaskFailed(-3, "Internet Unavailable", api);
			}
			return;
		}
		
		TPDSetup setup = TPDSetup.getInstance(context);
		String baseUrl = setup.getServerType().equals(TPDServerType.Production) ? TPDUrls.PRODUCTION_URL : TPDUrls.SANDBOX_URL;
		String getPrimeUrl = baseUrl + "/tpc/jko-pay/get-prime";
		
		String packageName = context.getPackageName();
		
		try {
			GetJkoPayPrimeTask.start(context, getPrimeUrl, appID, appKey, packageName, universalLinks, appLaunchUri, listener, api);
		} catch (Exception e) {
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}
	}
	
	/**
	 * Mirrors getJkoPayPrime with the easy-wallet path and GetEasyWalletPrimeTask.
	 */
	protected static void getEasyWalletPrime(Context context, int appID, String appKey, String universalLinks, String appLaunchUri, TPDTaskListener listener) {
		TPDAPI api = TPDAPI.GetEasyWalletPrime;
		
		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network) {
			if (listener != null) {
				listener.onTaskFailed(-3, "Internet Unavailable", api);
			}
			return;
		}
		
		TPDSetup setup = TPDSetup.getInstance(context);
		String baseUrl = setup.getServerType().equals(TPDServerType.Production) ? TPDUrls.PRODUCTION_URL : TPDUrls.SANDBOX_URL;
		String getPrimeUrl = baseUrl + "/tpc/easy-wallet/get-prime";
		
		String packageName = context.getPackageName();
		
		try {
			GetEasyWalletPrimeTask.start(context, getPrimeUrl, appID, appKey, packageName, universalLinks, appLaunchUri, listener, api);
		} catch (Exception e) {
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}
	}
	
	/**
	 * Sends recTradeId and orderNumber to the URL from url(), so the request goes to
	 * REDIRECT_SANDBOX_URL or REDIRECT_PRODUCTION_URL plus the line-pay redirect path rather than
	 * to the API host.
	 */
	protected static void confirmLinePay(Context context, int appID, String appKey, String recTradeId, String orderNumber, TPDTaskListener listener) {
		TPDAPI api = TPDAPI.ConfirmLinePay;
		
		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network && listener != null) {
			listener.onTaskFailed(-3, "Internet Unavailable", api);
			return;
		}
		
		String confirmLinePayUrl = url(TPDSetup.getServerType(), api);
		
		try {
			ConfirmLinePayTask.start(context, confirmLinePayUrl, appID, appKey, recTradeId, orderNumber, listener, api);
		} catch (Exception e) {
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}
	}
	
	/**
	 * Same as confirmLinePay but for JKO Pay, with the offline return not depending on whether a
	 * listener exists.
	 */
	protected static void confirmJkoPay(Context context, int appID, String appKey, String recTradeId, String orderNumber, TPDTaskListener listener) {
		TPDAPI api = TPDAPI.ConfirmJkoPay;

		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network) {
			if (listener != null) {
				listener.onTaskFailed(-3, "Internet Unavailable", api);
			}
			return;
		}

		String confirmJkoPayUrl = url(TPDSetup.getServerType(), api);

		try {
			ConfirmJkoPayTask.start(context, confirmJkoPayUrl, appID, appKey, recTradeId, orderNumber, listener, api);
		} catch (Exception e) {
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}
	}
	
	/**
	 * Takes only recTradeId; the EasyWallet confirm call carries no order number.
	 */
	protected static void confirmEasyWallet(Context context, int appID, String appKey, String recTradeId, TPDTaskListener listener) {
		TPDAPI api = TPDAPI.ConfirmEasyWallet;

		boolean network = TPDUtil.isNetworkAvailable(context);
		if (!network) {
			if (listener != null) {
				listener.onTaskFailed(-3, "Internet Unavailable", api);
			}
			return;
		}

		String confirmEasyWalletUrl = url(TPDSetup.getServerType(), api);

		try {
			ConfirmEasyWalletTask.start(context, confirmEasyWalletUrl, appID, appKey, recTradeId, listener, api);
		} catch (Exception e) {
			if (listener != null) {
				listener.onTaskFailed(88004, "Parameter Wrong Format", api);
			}
		}
	}
	
	/**
	 * Empties each buffer in place with delete(0, length), so the caller's references see
	 * zero-length contents; all four must be non-null, since none is checked.
	 */
	protected static void clearCardData(StringBuffer cardNumber, StringBuffer expiryMonth, StringBuffer expiryYear, StringBuffer ccv) {
		cardNumber.delete(0, cardNumber.length());
		expiryMonth.delete(0, expiryMonth.length());
		expiryYear.delete(0, expiryYear.length());
		ccv.delete(0, ccv.length());
	}
	
	/**
	 * Null-tolerant single-buffer variant, used on the CCV-only path.
	 */
	protected static void clearData(StringBuffer data) {
		if (data != null) {
			data.delete(0, data.length());
		}
	}

    /**
     * Each redirect builder has the same shape: REDIRECT_SANDBOX_URL or REDIRECT_PRODUCTION_URL by
     * server type, else "NA", then "/redirect/<wallet>/mobile"; for example, Production here gives
     * REDIRECT_PRODUCTION_URL + "/redirect/plus-pay/mobile".
     */
    private static String buildPlusPayRedirectUrl(TPDServerType serverType){
        String baseUrl = "NA";
        switch (serverType) {
            case Sandbox:
                baseUrl = TPDUrls.REDIRECT_SANDBOX_URL;
                break;
            case Production:
                baseUrl = TPDUrls.REDIRECT_PRODUCTION_URL;
                break;
        }
        String path = "/redirect/plus-pay/mobile";
        return baseUrl + path;
    }

    /**
     * Reached from url() for ConfirmPiWallet.
     */
    private static String buildPiWalletRedirectUrl(TPDServerType serverType) {
        String baseUrl = "NA";
        switch (serverType) {
            case Sandbox:
                baseUrl = TPDUrls.REDIRECT_SANDBOX_URL;
                break;
            case Production:
                baseUrl = TPDUrls.REDIRECT_PRODUCTION_URL;
                break;
        }
        String path = "/redirect/pi-wallet/mobile";
        return baseUrl + path;
    }

    /**
     * Reached from url() for ConfirmAtomePay.
     */
    private static String buildAtomePayRedirectUrl(TPDServerType serverType) {
        String baseUrl = "NA";
        switch (serverType) {
            case Sandbox:
                baseUrl = TPDUrls.REDIRECT_SANDBOX_URL;
                break;
            case Production:
                baseUrl = TPDUrls.REDIRECT_PRODUCTION_URL;
                break;
        }
        String path = "/redirect/atome/mobile";
        return baseUrl + path;
    }


	/**
	 * Reached from url() for ConfirmLinePay, and so used by confirmLinePay.
	 */
	private static String buildLinePayRedirectUrl(TPDServerType serverType) {
		String baseUrl = "NA";
		switch (serverType) {
		case Sandbox:
			baseUrl = TPDUrls.REDIRECT_SANDBOX_URL;
			break;
		case Production:
			baseUrl = TPDUrls.REDIRECT_PRODUCTION_URL;
			break;
		}
		String path = "/redirect/line-pay/mobile";
		return baseUrl + path;
	}
	
	/**
	 * Reached from url() for ConfirmJkoPay, and so used by confirmJkoPay.
	 */
	private static String buildJkoPayRedirectUrl(TPDServerType serverType) {
		String baseUrl = "NA";
		switch (serverType) {
		case Sandbox:
			baseUrl = TPDUrls.REDIRECT_SANDBOX_URL;
			break;
		case Production:
			baseUrl = TPDUrls.REDIRECT_PRODUCTION_URL;
			break;
		}
		String path = "/redirect/jko-pay/mobile";
		return baseUrl + path;
	}
	
	/**
	 * Reached from url() for ConfirmEasyWallet, and so used by confirmEasyWallet.
	 */
	private static String buildEasyWalletRedirectUrl(TPDServerType serverType) {
		String baseUrl = "NA";
		switch (serverType) {
		case Sandbox:
			baseUrl = TPDUrls.REDIRECT_SANDBOX_URL;
			break;
		case Production:
			baseUrl = TPDUrls.REDIRECT_PRODUCTION_URL;
			break;
		}
		String path = "/redirect/easy-wallet/mobile";
		return baseUrl + path;
	}
}
