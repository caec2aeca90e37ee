/*
 * Handles the HTTP response of the Plus Pay confirm request. It turns the response into either a
 * TPDPlusPayResult or a PlusPayConfirmFailureEvent and posts it on the default EventBus, where
 * PlusPayEventObserver forwards it to the merchant's result listener. A response counts as success
 * when the DTO has no success-status list or its list contains result_code (0 or 924, as built by
 * PlusPayUtils.confirmPlusPay). The DTO reference is cleared after handling, so each task instance
 * can handle only one response.
 */
package tech.velreto.tpdirect.api.pluspay;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PlusPayConfirmTask extends HttpPostTask {
    private static final String TAG = PlusPayConfirmTask.class.getSimpleName();

    public PlusPayConfirmTask(HttpPostTaskDto dto) {
        super(dto);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            // result_code and message are read before the success check, so a response missing
            // either one goes to the JSONException branch even when content is complete.
            int resultCode = json.getInt("result_code");
            String resultMsg = json.getString("message");
            SDKLog.d(TAG, "json result: " + json.toString());
            // A null success list accepts every result_code. For example, with the list [0, 924],
            // a code of 924 still takes this branch.
            if ((dto.getSuccessStatus() == null) ||
                    (dto.getSuccessStatus().contains(resultCode))) {
                // Any missing key in content, such as bank_transaction_id, throws here, and the
                // result is reported as an Unknown failure instead of a partial TPDPlusPayResult.
                JSONObject content = json.getJSONObject("content");
                int status = content.getInt("status");
                String recTradeId = content.getString("rec_trade_id");
                String bankTxId = content.getString("bank_transaction_id");
                String orderNumber = content.getString("order_number");
                TPDPlusPayResult result = new TPDPlusPayResult(
                        status,
                        recTradeId,
                        bankTxId,
                        orderNumber);
                EventBus.getDefault().post(result);
            } else {
                // The server message is attached here, but PlusPayEventObserver replaces it with
                // fixed text under code 88027 for this reason.
                postConfirmFailure(resultMsg, PlusPayEventObserver.PlusPayConfirmFailureEvent.FAILURE_REASON.ConfirmPlusPayFailure);
            }
        } catch (JSONException e) {
            // The parser's exception message is the one text that reaches the listener, passed
            // with code -4.
            postConfirmFailure(e.getMessage(), PlusPayEventObserver.PlusPayConfirmFailureEvent.FAILURE_REASON.Unknown);
        } finally {
            //release reference for gc
            dto = null;
        }
    }

    private void postConfirmFailure(String message, PlusPayEventObserver.PlusPayConfirmFailureEvent.FAILURE_REASON reason) {
        PlusPayEventObserver.PlusPayConfirmFailureEvent failed = new PlusPayEventObserver.PlusPayConfirmFailureEvent(reason);
        failed.setMessage(message);
        EventBus.getDefault().post(failed);
    }
}
