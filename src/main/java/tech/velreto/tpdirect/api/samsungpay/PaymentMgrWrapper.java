/*
 * Starts a Samsung Pay in-app payment with a custom sheet for one merchant. The constructor builds
 * the PartnerInfo, the PaymentManager and one SamsungPayTransactionResultCallback that is reused
 * for every payment. setTransactionInfo stores the amounts here and in that callback, and it must
 * come before startInAppPay, which reads them to build the sheet. Results go to the callback, not
 * back to the caller.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDMerchant;

public class PaymentMgrWrapper {
  private final PaymentManager paymentManager;
  private PartnerInfo partnerInfo;
  private CardInfoFetcher cardInfoFetcher;
  private SamsungPayTransactionResultCallback resultCallback;
  private final TPDMerchant merchant;
  private TransactionInfo transactionInfo;

  public PaymentMgrWrapper(Context context, String partnerId, TPDMerchant merchant){
    this.merchant = merchant;
    // Must run before the PaymentManager is created, because that constructor takes partnerInfo.
    ensurePartnerInfo(partnerId);
    paymentManager = new PaymentManager(context, partnerInfo);
    resultCallback = new SamsungPayTransactionResultCallback(paymentManager, merchant.getSamsungMerchantId());
  }

  public void setTransactionInfo(String itemTotalAmount, String shippingPrice, String tax, String totalAmount){
    transactionInfo = new TransactionInfo(itemTotalAmount, shippingPrice, tax, totalAmount);
    // The callback keeps its own reference so it can refill the sheet's amount box when the
    // selected card changes.
    resultCallback.setTransactionInfo(transactionInfo);
  }

  public void startInAppPay(){
    // The card lookup is sent only on the first call; later calls reuse the fetcher and send no
    // new request.
    initCardInfoFetcher();
    CustomSheetPaymentInfo paymentInfo = buildPaymentInfo();
    // A null info is reported as status 88004 through a new result listener, which posts a
    // get-prime failure event on the default EventBus instead of returning an error here.
    if (paymentInfo == null) {
      new SamsungPayGetPrimeResultListener().onTaskFailed(88004, "Parameter Wrong Format", TPDAPIHelper.TPDAPI.GetSamsungPayPrime);
      return;
    }
    paymentManager.startInAppPayWithCustomSheet(paymentInfo, resultCallback);
  }

  private CustomSheetPaymentInfo buildPaymentInfo() {
    SamsungPayPaymentInfoBuilder builder = new SamsungPayPaymentInfoBuilder(merchant);
    return builder.buildPaymentInfo(
            transactionInfo.itemTotalAmount,
            transactionInfo.shippingPrice,
            transactionInfo.tax,
            transactionInfo.totalAmount
    );
  }

  private void ensurePartnerInfo(String partnerId) {
    if (partnerInfo == null) {
      Bundle bundle = new Bundle();
      bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
      partnerInfo = new PartnerInfo(partnerId, bundle);
    }
  }

  private void initCardInfoFetcher(){
    if (cardInfoFetcher == null) {
      cardInfoFetcher = new CardInfoFetcher(paymentManager);
      Bundle bundle = new Bundle();
      bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
      cardInfoFetcher.fetchCardInfo(bundle);
    }
  }

    /**
     * Holds the four amounts as text; SamsungPayTransactionResultCallback parses each with
     * Double.parseDouble, so they must be numeric strings such as "10.50".
     */
    static class TransactionInfo{

    final String itemTotalAmount;
    final String totalAmount;
    final String shippingPrice;
    final String tax;

    public TransactionInfo(String itemTotalAmount, String shippingPrice, String tax, String totalAmount) {
      this.itemTotalAmount = itemTotalAmount;
      this.shippingPrice = shippingPrice;
      this.tax = tax;
      this.totalAmount = totalAmount;
    }
  }
}
