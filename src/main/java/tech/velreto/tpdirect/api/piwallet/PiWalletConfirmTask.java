/*
 * Handles the server's reply to a confirm request by posting one event on the default bus. An
 * accepted result code yields a TPDPiWalletResult built from the content object; any other reply
 * yields a confirm-failure event that PiWalletEventObserver passes to the result listener.
 */
package tech.velreto.tpdirect.api.piwallet;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDPiWalletResult;
import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PiWalletConfirmTask extends HttpPostTask {

    public PiWalletConfirmTask(HttpPostTaskDto dto) {
        super(dto);
    }

    private void postConfirmFailure(String message, PiWalletEventObserver.PiWalletConfirmFailureEvent.FAILURE_REASON failureReason) {
        PiWalletEventObserver.PiWalletConfirmFailureEvent event = new PiWalletEventObserver.PiWalletConfirmFailureEvent(failureReason);
        event.setMessage(message);
        EventBus.getDefault().post(event);
    }

    /**
     * A null success-status list accepts any result_code. With the list [0, 924] from
     * PiWalletUtils, code 924 takes the success branch, while code 1 posts ConfirmPiWalletFailure
     * with the server's message.
     */
    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            String message = json.getString("message");
            SDKLog.d("PiWalletConfirmTask", json.toString());
            if (this.dto.getSuccessStatus() == null || this.dto.getSuccessStatus().contains(resultCode)) {
                JSONObject content = json.getJSONObject("content");
                SDKLog.d("PiWalletConfirmTask", content.toString());
                EventBus.getDefault().post(new TPDPiWalletResult(content.getInt("status"), content.getString("rec_trade_id"), content.getString("bank_transaction_id"), content.getString("order_number")));
                return;
            }
            postConfirmFailure(message, PiWalletEventObserver.PiWalletConfirmFailureEvent.FAILURE_REASON.ConfirmPiWalletFailure);
        } catch (JSONException e) {
            postConfirmFailure(e.getMessage(), PiWalletEventObserver.PiWalletConfirmFailureEvent.FAILURE_REASON.Unknown);
        } finally {
            // Runs in every path, so the request data is released once this single reply is
            // handled.
            this.dto = null;
        }
    }
}
