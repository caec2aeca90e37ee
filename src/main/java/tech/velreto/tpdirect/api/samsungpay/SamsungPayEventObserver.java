/*
 * Turns Samsung Pay events from the EventBus into the app's callbacks and runs the second payment
 * step, exchanging the card credential for a prime. handleEvent re-posts each known event type
 * onto the main looper. A transaction success parses the credential JSON, keeps its last four
 * digits and starts GetSamsungPayPrimeTask. That task's result comes back as a get-prime event,
 * which reaches the success or failure callback and then unregisters this observer from the
 * default EventBus. Status events go to the status listener instead.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.api.TPDUrls;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDSamsungPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDSamsungPayStatusListener;
import tech.velreto.tpdirect.callback.dto.TPDCardDto;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;
import tech.velreto.tpdirect.model.GetSamsungPayPrimeTask;
import tech.velreto.tpdirect.model.IEventObserverable;
import tech.velreto.tpdirect.utils.SamsungPayErrorCodeUtil;
import tech.velreto.tpdirect.utils.TPDUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class SamsungPayEventObserver implements IEventObserverable {

  private TPDGetPrimeFailureCallback failureCallback;
  private TPDSamsungPayGetPrimeSuccessCallback successCallback;
  private TPDSamsungPayStatusListener statusListener;
  private final Context context;
  /**
   * Written in onTransactionSuccess and read in onGetPrimeSuccess, so it carries the card digits
   * across the network round trip.
   */
  private String last4Fpan;

  public SamsungPayEventObserver(Context context){

    this.context = context;
  }
  private String buildPrimeUrl(TPDServerType serverType) {
    // e.g. Sandbox gives TPDUrls.SANDBOX_URL + "/tpc/samsung-pay/get-prime-mobile"; every other
    // server type uses PRODUCTION_URL with the same path.
    String url = serverType == TPDServerType.Sandbox ? TPDUrls.SANDBOX_URL + "/tpc" : TPDUrls.PRODUCTION_URL + "/tpc";
    return url + "/samsung-pay/get-prime-mobile";
  }

  private void requestPrime(final Context context, int tappayAppId, String tappayAppKey, String fpanString, String merchant, final SamsungPayGetPrimeResultListener taskListener) {
    TPDAPIHelper.TPDAPI tpdapi = TPDAPIHelper.TPDAPI.GetSamsungPayPrime;
    // With no network the request fails at once with status -3, which reaches the failure callback
    // through the listener's failure event.
    if (!TPDUtil.isNetworkAvailable(context)) {
      taskListener.onTaskFailed(-3, "Internet Unavailable", tpdapi);
      return;
    }
    String urlString = buildPrimeUrl(TPDSetup.getServerType());
    String originUrl = context.getPackageName();

    try {
      GetSamsungPayPrimeTask.start(context, urlString, tappayAppId, tappayAppKey, originUrl, fpanString, merchant, taskListener, tpdapi);
    } catch (Exception e) {
      if (taskListener != null)
        taskListener.onTaskFailed(88004, "Parameter Wrong Format", tpdapi);
    }
  }

  @Override
  public void handleEvent(final Object event) {

    // The event types are separate classes, so at most one branch matches. Posting to the main
    // looper makes every callback run on the UI thread, whatever thread posted the event.
    if (event instanceof SamsungPayStatusListener.SamsungPayStatusEvent) {
      new Handler(Looper.getMainLooper()).post(()-> dispatchStatusUpdate(event));
    }
    if(event instanceof SamsungPayTransactionResultCallback.TransactionFailureEvent){
      new Handler(Looper.getMainLooper()).post(()-> dispatchTransactionFailure(event));
    }
    if(event instanceof SamsungPayTransactionResultCallback.TransactionSuccessEvent){
      new Handler(Looper.getMainLooper()).post(()-> dispatchTransactionSuccess(event));
    }
    if (event instanceof SamsungPayGetPrimeResultListener.SamsungPayGetPrimeFailureEvent) {
      new Handler(Looper.getMainLooper()).post(()-> dispatchGetPrimeFailure(event));
    }
    if (event instanceof SamsungPayGetPrimeResultListener.SamsungPayGetPrimeSuccessEvent) {
      new Handler(Looper.getMainLooper()).post(()-> dispatchGetPrimeSuccess(event));
    }

  }

  private void dispatchGetPrimeSuccess(Object event){
    onGetPrimeSuccess((SamsungPayGetPrimeResultListener.SamsungPayGetPrimeSuccessEvent) event);
  }

  private void dispatchGetPrimeFailure(Object event){
    onGetPrimeFailure((SamsungPayGetPrimeResultListener.SamsungPayGetPrimeFailureEvent) event);
  }

  private void dispatchTransactionSuccess(Object event){
    onTransactionSuccess((SamsungPayTransactionResultCallback.TransactionSuccessEvent) event);
  }

  private void dispatchTransactionFailure(Object event){
    onTransactionFailure((SamsungPayTransactionResultCallback.TransactionFailureEvent) event);
  }
  private void dispatchStatusUpdate(Object event){
    onSamsungPayStatusUpdate((SamsungPayStatusListener.SamsungPayStatusEvent) event);
  }

  public void onGetPrimeFailure(SamsungPayGetPrimeResultListener.SamsungPayGetPrimeFailureEvent event){
    int status = event.getStatus();
    String errorMsg = event.getErrorMsg();
    if(failureCallback != null)failureCallback.onFailure(status, errorMsg);
    // Only the two prime results unregister; transaction failures and status updates leave
    // registration unchanged.
    EventBus.getDefault().unregister(this);
  }

  public void onGetPrimeSuccess(SamsungPayGetPrimeResultListener.SamsungPayGetPrimeSuccessEvent event){
    JSONObject jsonObject = event.getJsonResponse();
    try {
      String prime = jsonObject.getString("prime");
      // card_info is required, so a missing key throws JSONException. merchant_reference_info is
      // read with optJSONObject, so a missing key passes null to valueOf.
      TPDCardInfoDto cardInfoDto = TPDCardInfoDto.valueOf(jsonObject.getJSONObject("card_info"));
      TPDMerchantReferenceInfoDto merchantReferenceInfoDto = TPDMerchantReferenceInfoDto.valueOf(jsonObject.optJSONObject("merchant_reference_info"));
      TPDCardDto cardDto = TPDCardDto.getInstance(last4Fpan);

      if(successCallback != null)successCallback.onSuccess(prime, cardInfoDto, merchantReferenceInfoDto, cardDto);
    } catch (JSONException e) {
      // A malformed response becomes status -4; the finally block unregisters on both the success
      // and error paths.
      if(failureCallback != null)failureCallback.onFailure(-4, "Unknown Error");
    } finally {
      EventBus.getDefault().unregister(this);
    }
  }


  public void onSamsungPayStatusUpdate(SamsungPayStatusListener.SamsungPayStatusEvent event){
    statusListener.onReadyToPayChecked(event.getIsReadyToPay(), event.getError());
  }

  public void onTransactionFailure(SamsungPayTransactionResultCallback.TransactionFailureEvent event){
    int errorCode = event.getErrorCode();

    int status;
    String errorMsg;

    // With no failure callback set, the event is dropped.
    if (failureCallback == null) return;
    // e.g. errorCode -7 gives status 88012 with the cancel text; any other code, say -1, gives
    // 88011 with the code and its name from SamsungPayErrorCodeUtil.
    if (errorCode != -7) { // user Cancel
      errorMsg = "Samsung Pay Error. Error Code:" + errorCode + ", msg:" + SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorCode);
      status = 88011;
    } else {
      errorMsg = "Samsung Pay canceled by user.";
      status = 88012;
    }
    failureCallback.onFailure(status, errorMsg);
  }

  public void onTransactionSuccess(SamsungPayTransactionResultCallback.TransactionSuccessEvent event){
    SamsungPayGetPrimeResultListener taskListener = new SamsungPayGetPrimeResultListener();
    String fpanString = event.getCredentials();
    // The credential must be a JSON object holding payment_last4_fpan, and the whole string is
    // sent as the fpan parameter. A parse failure is reported as 88004 through the listener's
    // event.
    try {
      JSONObject fpanObject = new JSONObject(fpanString);
      this.last4Fpan = fpanObject.getString("payment_last4_fpan");

      String merchantId = event.getMerchantId();
      // The app ID and key are read from the TPDSetup instance at the moment of the transaction.
      requestPrime(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), fpanString, merchantId, taskListener);
    } catch (JSONException e) {
      taskListener.onTaskFailed(88004, "Parameter Wrong Format", TPDAPIHelper.TPDAPI.GetSamsungPayPrime);
    }
  }

  /**
   * Either callback may be null; each use checks before calling it.
   */
  public void setPrimeCallbacks(TPDSamsungPayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
    this.successCallback = successCallback;
    this.failureCallback = failureCallback;
  }

  public void setSamsungPayStatusListener(TPDSamsungPayStatusListener statusListener) {
    this.statusListener = statusListener;
  }
}
