/*
 * Runs the Samsung Pay readiness check for one partner ID. The PartnerInfo and SamsungPay client
 * are created lazily on the first getSamsungPayStatus call. The answer arrives through
 * SamsungPayStatusListener as an EventBus event.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class SamsungPayWrapper {
  private final String partnerId;
  private final Context context;
  private PartnerInfo partnerInfo;
  private SamsungPay samsungPay;
  private SamsungPayStatusListener statusListener;

  public SamsungPayWrapper(String partnerId, Context context){
    this.partnerId = partnerId;
    this.context = context;
  }
  private void initPartnerInfo(){
    Bundle bundle = new Bundle();
    bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
    setPartnerInfo(new PartnerInfo(partnerId, bundle));
  }

  private void initSamsungPay(){
    if(partnerInfo == null) initPartnerInfo();
    samsungPay= new SamsungPay(context, partnerInfo);
  }

  /**
   * A PartnerInfo set here before the first status check is used instead of the built-in one.
   */
  void setPartnerInfo(PartnerInfo partnerInfo){
    this.partnerInfo = partnerInfo;
  }

  public void getSamsungPayStatus(){
    if(samsungPay == null)initSamsungPay();
    // A new listener is made on each call, so every repeated check gets its own callback.
    statusListener = new SamsungPayStatusListener(samsungPay);
    samsungPay.getSamsungPayStatus(statusListener);
  }

  public void gotoUpdatePage(){
    // Needs the client that getSamsungPayStatus creates, so that method must have run first.
    samsungPay.goToUpdatePage();
  }
}
