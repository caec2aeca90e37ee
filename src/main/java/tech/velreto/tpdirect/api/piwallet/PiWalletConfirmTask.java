package tech.velreto.tpdirect.api.piwallet;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDPiWalletResult;
import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

/**
 * Handles the confirm response and turns it into either a TPDPiWalletResult or a
 * PiWalletConfirmFailureEvent on the default bus.
 */
public class PiWalletConfirmTask extends HttpPostTask {

    public PiWalletConfirmTask(HttpPostTaskDto dto) {
        super(dto);
    }

    private void postConfirmFailure(String str, PiWalletEventObserver.PiWalletConfirmFailureEvent.FAILURE_REASON failure_reason) {
        PiWalletEventObserver.PiWalletConfirmFailureEvent piWalletConfirmFailureEvent = new PiWalletEventObserver.PiWalletConfirmFailureEvent(failure_reason);
        piWalletConfirmFailureEvent.setMessage(str);
        EventBus.getDefault().post(piWalletConfirmFailureEvent);
    }

    @Override
    protected void onPostExecute(JSONObject jSONObject) {
        try {
            int i = jSONObject.getInt("result_code");
            String string = jSONObject.getString("message");
            SDKLog.d("PiWalletConfirmTask", jSONObject.toString());
            // A null success list accepts any result_code. Otherwise only the listed codes count
            // as success; PiWalletUtils passes 0 and 924 here.
            if (this.dto.getSuccessStatus() == null || this.dto.getSuccessStatus().contains(Integer.valueOf(i))) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("content");
                SDKLog.d("PiWalletConfirmTask", jSONObject2.toString());
                EventBus.getDefault().post(new TPDPiWalletResult(jSONObject2.getInt("status"), jSONObject2.getString("rec_trade_id"), jSONObject2.getString("bank_transaction_id"), jSONObject2.getString("order_number")));
                return;
            }
            // Any other code becomes ConfirmPiWalletFailure. The server message is attached, but
            // the observer reports its own fixed text for this reason.
            postConfirmFailure(string, PiWalletEventObserver.PiWalletConfirmFailureEvent.FAILURE_REASON.ConfirmPiWalletFailure);
        } catch (JSONException e) {
            postConfirmFailure(e.getMessage(), PiWalletEventObserver.PiWalletConfirmFailureEvent.FAILURE_REASON.Unknown);
        } finally {
            // Clears the request data on every path so the task holds no reference to the context
            // or the request.
            this.dto = null;
        }
    }
}
