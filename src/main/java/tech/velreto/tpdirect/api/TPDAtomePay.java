/*
 * Drives the ATOME Pay flow in two stages that share an AtomePayEventObserver on an EventBus.
 * getPrime stores the caller's prime callbacks on the observer and posts a failure event when the
 * network, the ATOME app or the Android version rules out the request; otherwise it asks
 * AtomePayUtil to fetch a prime using the stored app URI. parseToAtomePayResult later takes a
 * returned URI, keeps the result listener, and starts a confirm request with this object as the
 * task listener, so onTaskSuccess and onTaskFailed turn the response into a TPDAtomePayResult or a
 * failure. parseToAtomePayResult must set that listener before those callbacks run.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.atomepay.AtomePayEventObserver;
import tech.velreto.tpdirect.api.atomepay.AtomePayUtil;
import tech.velreto.tpdirect.api.base.TPDBasePaymentType;
import tech.velreto.tpdirect.callback.TPDAtomePayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDAtomePayResultListener;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.exception.TPDAtomePayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class TPDAtomePay extends TPDBasePaymentType implements TPDTaskListener {
    /**
     * Set by parseToAtomePayResult and read by the task callbacks and reportInvalidResultData,
     * which assume it is non-null.
     */
    private TPDAtomePayResultListener resultListener;
    private final String appUri;
    /**
     * Obtained through getInstance; it receives the callbacks and the listener set below and is
     * the subscriber registered on the bus.
     */
    private final AtomePayEventObserver eventObserver;

    /**
     * eventBus comes from the base class; it is filled with the default bus if unset, and the
     * observer is registered only when not already present, so repeated calls do not add it twice.
     */
    private void registerEventObserver(){
        if (eventBus == null){ setEventBus(EventBus.getDefault()); }
        if (!eventBus.isRegistered(eventObserver)) {
            eventBus.register(eventObserver);
        }
    }

    /**
     * Rejects a URI that fails Validation.isUriValid before anything is stored, then saves it to
     * setup and selects the default bus.
     */
    public TPDAtomePay(Context ctx,String uri) throws TPDAtomePayException {
        super(ctx);
        if (!Validation.isUriValid(uri)){
            throw new TPDAtomePayException("This app uri is invalid. : "+uri);
        }
        saveUriToTPDSetup(ctx,uri);
        appUri = uri;
        eventObserver = AtomePayEventObserver.getInstance(ctx);
        setEventBus(EventBus.getDefault());
    }

    private void reportInvalidResultData(){
        String msg = "parameter error, Invalid data for parsing ATOME Pay Result.";
        resultListener.onParseFail(88021,msg);
    }

    /**
     * A stored skip_pay_available flag forces true without checking; otherwise the app counts as
     * present when the package is installed with a versionCode of at least 1, and a missing
     * package is logged and yields false.
     */
    public static boolean isAtomePayAppAvailable(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        boolean skip = pref.getBoolean("skip_pay_available", false);
        if (skip == true) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("tw.atome.paylater", 0);
            if (1 <= packageInfo.versionCode) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e("TPDAtomePay", e.toString());
        }
        return false;
    }

	/**
	 * Fail events go through the bus to the registered observer, which holds the failure callback
	 * set in getPrime.
	 */
	void postPrimeFailEvent(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON failureReason){
        AtomePayEventObserver.AtomePayGetPrimeFailEvent failEvent = new AtomePayEventObserver.AtomePayGetPrimeFailEvent(failureReason);
        eventBus.post(failEvent);
    }

	public void getPrime(TPDAtomePayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback){
		// Registration and callbacks are set first, so the early failure events below already have
		// a subscriber holding them.
		registerEventObserver();
        eventObserver.setPrimeCallbacks(successCallback,failureCallback);

		if (!TPDUtil.isNetworkAvailable(context)) {
            postPrimeFailEvent(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.NoNetwork);
            return;
        }

		if (!isAtomePayAppAvailable(context)){
			postPrimeFailEvent(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.NoAtomeApp);
			return;
		}

		// Build.VERSION.SDK is a string, hence the parse before comparing with M, API level 23.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		String atomeRedirectUrl = "";
		String atomeUri = "";

		// Only one of atomeRedirectUrl and atomeUri gets set, and the other stays empty: an http
		// or https URI becomes the redirect URL, any other URI the app URI.
		if (appUri.toLowerCase().startsWith("http")){			// starts with "http" or "https": redirect url
			if ( sdkVersion < Build.VERSION_CODES.M){							// redirect url is not supported below SDK 23
				postPrimeFailEvent(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.Android_Version_Not_Support);
				return;
			}
			atomeRedirectUrl = appUri;
		} else {
			atomeUri = appUri;
		}

        // Credentials are read from TPDSetup at call time, not taken from the constructor.
        int appId = TPDSetup.getInstance(context).getAppID();
        String appKey = TPDSetup.getInstance(context).getAppKey();
        AtomePayUtil.getAtomePayPrime(context, appId, appKey, atomeRedirectUrl, atomeUri);

	}

    public void parseToAtomePayResult(Context context, Uri uri, TPDAtomePayResultListener listener){
        String TAG = "TPDAtomePay";
        // The listener is mandatory; without it nothing is stored and the call returns after
        // logging.
        if (listener == null){
            Log.e(TAG,"TPDAtomePayResultListener must be given.");
            return;
        }
        resultListener = listener;
        registerEventObserver();
        eventObserver.setTPDAtomePayResultListener(listener);
        // An invalid URI fails with 88021 through reportInvalidResultData before the network is
        // checked.
        if (AtomePayUtil.isUriInvalid(uri)){
            reportInvalidResultData();
            return;
        }
        if (!TPDUtil.isNetworkAvailable(context)){
            listener.onParseFail(-3, "Internet Unavailable");
            return;
        }
        String appKey = TPDSetup.getInstance(context).getAppKey();
        // The url_id query value is what the confirm request carries, together with the app key.
        String urlId = uri.getQueryParameter("url_id");
        AtomePayUtil.confirmAtomePay(context, appKey, urlId, this);
    }

    /**
     * Reports a confirm failure two ways: a ConfirmAtomePayFailureEvent with reason Unknown on the
     * default bus, and a direct onParseFail with the task's code and message.
     */
    @Override
    public void onTaskFailed(int code, String message, TPDAPIHelper.TPDAPI api){
        eventObserver.setTPDAtomePayResultListener(resultListener);
        AtomePayEventObserver.ConfirmAtomePayFailureEvent failEvent = new AtomePayEventObserver.ConfirmAtomePayFailureEvent(AtomePayEventObserver.ConfirmAtomePayFailureEvent.FAILURE_REASON.Unknown);
        failEvent.setMessage(message);
        EventBus.getDefault().post(failEvent);
        resultListener.onParseFail(code,message);
    }

    /**
     * Reads status, rec_trade_id, bank_transaction_id and order_number; status arrives as a string
     * and is parsed, so a missing key or non-numeric status lands in the catch, which reports the
     * Unknown reason's ordinal as the code.
     */
    @Override
    public void onTaskSuccess(JSONObject data, TPDAPIHelper.TPDAPI api){
        eventObserver.setTPDAtomePayResultListener(resultListener);
        try{
            int status = Integer.parseInt(data.getString("status"));
            String recTradeId = data.getString("rec_trade_id");
            String bankTransaction = data.getString("bank_transaction_id");
            String orderNumber = data.getString("order_number");
            TPDAtomePayResult result = new TPDAtomePayResult(status,recTradeId,bankTransaction,orderNumber);
            resultListener.onParseSuccess(result);
        }catch(Exception e){
            resultListener.onParseFail(AtomePayEventObserver.ConfirmAtomePayFailureEvent.FAILURE_REASON.Unknown.ordinal(),e.getMessage());
        }
    }
}
