/*
 * Listens to the custom-sheet payment started by PaymentMgrWrapper. When the user picks a card, it
 * rewrites the sheet's amount box from the stored TransactionInfo and hands the sheet back to the
 * PaymentManager. When the payment ends, it posts either a failure event with the error code or a
 * success event with the credential and merchant ID, both handled by SamsungPayEventObserver.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import tech.velreto.tpdirect.utils.eventbus.EventBus;
import tech.velreto.tpdirect.utils.eventbus.ITappayEventBus;

class SamsungPayTransactionResultCallback implements PaymentManager.CustomSheetTransactionInfoListener {

	/**
	 * Set to the default bus by the constructor; setEventBus replaces it.
	 */
	private ITappayEventBus eventBus;

	public static class TransactionFailureEvent{
		int errorCode;
		public TransactionFailureEvent(int errorCode){
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

	public static class TransactionSuccessEvent{
		String credentials;
		private final String merchantId;

		public TransactionSuccessEvent(String credentials, String merchantId){
			this.credentials = credentials;
			this.merchantId = merchantId;
		}


    public String getCredentials() {
			return credentials;
		}

		public String getMerchantId() {
			return merchantId;
		}
	}

	private final PaymentManager paymentManager;
	private PaymentMgrWrapper.TransactionInfo transactionInfo;
	private final String merchantId;

	public SamsungPayTransactionResultCallback(PaymentManager mgr, String merchantId){
		this.paymentManager = mgr;
		this.merchantId = merchantId;
		this.setEventBus(EventBus.getDefault());
	}

  /**
   * Looks the amount box up by the ID "amountControlId", so the sheet must contain a control with
   * that ID. Each amount is parsed with Double.parseDouble, e.g. "12.5" becomes 12.5, and
   * non-numeric text throws NumberFormatException. The total uses the "_price_only_" format.
   */
  private AmountBoxControl updateAmountBox(CustomSheet customSheet) {

    AmountBoxControl amountBox = (AmountBoxControl) customSheet.getSheetControl("amountControlId");
    amountBox.updateValue("itemTotalAmountId", Double.parseDouble(transactionInfo.itemTotalAmount));
    amountBox.updateValue("taxId", Double.parseDouble(transactionInfo.tax));
    amountBox.updateValue("shippingPriceId", Double.parseDouble(transactionInfo.shippingPrice));
    amountBox.setAmountTotal(Double.parseDouble(transactionInfo.totalAmount), "_price_only_");

    return amountBox;
  }

	public void setTransactionInfo(PaymentMgrWrapper.TransactionInfo info){
		this.transactionInfo = info;
	}

	void setEventBus(ITappayEventBus eventBus){
		this.eventBus = eventBus;
	}

	@Override
	public void onCardInfoUpdated(CardInfo selectedCardInfo, CustomSheet customSheet) {
		customSheet.updateControl(updateAmountBox(customSheet));
		// The changed sheet is passed back through updateSheet so the PaymentManager receives the
		// new amounts.
		paymentManager.updateSheet(customSheet);

	}

	@Override
	public void onFailure(int errorCode, Bundle bundle) {
		TransactionFailureEvent event = new TransactionFailureEvent(errorCode);
    // The error code passes through unchanged; the observer maps it, e.g. -7 to a user cancel.
    eventBus.post(event);
	}

	@Override
	public void onSuccess(CustomSheetPaymentInfo customSheetPaymentInfo, String paymentCredential, Bundle bundle) {
		// The merchant ID is the one fixed at construction, not read from the payment info.
		eventBus.post(new TransactionSuccessEvent(paymentCredential, merchantId));
	}
}
