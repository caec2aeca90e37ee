/*
 * Receives the Samsung Pay readiness check and posts exactly one SamsungPayStatusEvent on the
 * default EventBus for each outcome. Each event carries a ready flag and an error name looked up
 * in SamsungPayErrorCodeUtil. On some not-ready results it also opens the Samsung Pay activation
 * or update screen.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;

import tech.velreto.tpdirect.utils.SamsungPayErrorCodeUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

class SamsungPayStatusListener implements StatusListener {
	private final SamsungPay samsungPay;

	public static class SamsungPayStatusEvent{

		boolean isReadyToPay;
		String error;

		public SamsungPayStatusEvent(boolean isReadyToPay, String error){
			this.isReadyToPay = isReadyToPay;
			this.error = error;
		}

		public String getError() {
			return error;
		}

		public boolean getIsReadyToPay() {
			return isReadyToPay;
		}

		@Override
		public String toString() {
			return "SamsungPayStatusEvent{" +
							"isReadyToPay=" + isReadyToPay +
							", error='" + error + '\'' +
							'}';
		}
	}

	public SamsungPayStatusListener(SamsungPay samsungPay){
		this.samsungPay = samsungPay;
	}

  @Override
  public void onFail(int errorCode, Bundle errorData){
  	// The error name comes from the errorReason value in the bundle, not from errorCode.
  	int errReasonCode = errorData.getInt("errorReason");

		final String errorCodeName = SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errReasonCode);
		SamsungPayStatusEvent event = new SamsungPayStatusEvent(false, errorCodeName);
		EventBus.getDefault().post(event);
	}

  @Override
  public void onSuccess(int statusCode, Bundle statusData){
  	boolean success = false;
  	int errorReason = statusData.getInt("errorReason");
  	// Only status 2 counts as ready; 0 and 1 go to the not-ready path, which can prompt the user.
  	switch (statusCode){
  		case 0:
			case 1:
				success = false;
				break;
			case 2:
				success = true;
				break;
			// Any code other than 0, 1 or 2 lands here and opens no screen.
			default:
				// unknown status: report not ready without prompting the user
				final String unknownCodeName = SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason);
				EventBus.getDefault().post(new SamsungPayStatusEvent(false, unknownCodeName));
				return;
		}

		// The event is posted before any prompt, so the app hears not ready even when a screen is
		// then opened.
		if(!success){
			final String errorCodeName = SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason);
			SamsungPayStatusEvent event = new SamsungPayStatusEvent(false, errorCodeName);
			EventBus.getDefault().post(event);

			// Samsung Pay setup not completed
			if(errorReason == -356){
				samsungPay.activateSamsungPay();
			}
			// Samsung Pay app needs an update
			if(errorReason == -357){
				samsungPay.goToUpdatePage();
			}
		}else{
			// A ready result carries an empty error string.
			SamsungPayStatusEvent event = new SamsungPayStatusEvent(true, "");
			EventBus.getDefault().post(event);
		}
  }

}
