/*
 * Bridges the prime task's callbacks to the EventBus. Each result for the GetSamsungPayPrime API
 * is wrapped in a failure or success event and posted for SamsungPayEventObserver to handle.
 * Results tagged with any other API value are ignored.
 */
package tech.velreto.tpdirect.api.samsungpay;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.eventbus.EventBus;
import tech.velreto.tpdirect.utils.eventbus.ITappayEventBus;

class SamsungPayGetPrimeResultListener implements TPDTaskListener {
  public SamsungPayGetPrimeResultListener(){
    // Starts on the shared default bus; the package-private setEventBus can replace it afterwards.
    setEventBus(EventBus.getDefault());
  }

  public static class SamsungPayGetPrimeFailureEvent{
    private final int status;
    private final String errorMsg;
    public SamsungPayGetPrimeFailureEvent(int status, String errorMsg){
      this.status = status;
      this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
      return errorMsg;
    }

    public int getStatus() {
      return status;
    }
  }

  /**
   * Carries the raw server response; the observer reads prime, card_info and
   * merchant_reference_info from it.
   */
  public static class SamsungPayGetPrimeSuccessEvent{
    private final JSONObject jsonResponse;
    public SamsungPayGetPrimeSuccessEvent(JSONObject jsonObject){
      this.jsonResponse = jsonObject;
    }

    public JSONObject getJsonResponse() {
      return jsonResponse;
    }
  }

  @Override
  public void onTaskFailed(int status, String errMsg, TPDAPIHelper.TPDAPI tpdapi) {
    // The status and message pass through unchanged, e.g. -3 with "Internet Unavailable".
    if (tpdapi == TPDAPIHelper.TPDAPI.GetSamsungPayPrime) {
      eventBus.post(new SamsungPayGetPrimeFailureEvent(status, errMsg));
    }
  }

  @Override
  public void onTaskSuccess(JSONObject jsonObject, TPDAPIHelper.TPDAPI tpdapi) {
    if (tpdapi == TPDAPIHelper.TPDAPI.GetSamsungPayPrime) {
      eventBus.post(new SamsungPayGetPrimeSuccessEvent(jsonObject));
    }
  }
  private ITappayEventBus eventBus;

  void setEventBus(ITappayEventBus eventBus){
    this.eventBus = eventBus;
  }
}
