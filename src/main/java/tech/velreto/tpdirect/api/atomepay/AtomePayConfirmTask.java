/*
 * Turns the server's reply to a confirm request into an event on the shared event bus. An accepted
 * result code yields a TPDAtomePayResult built from the reply's content. Any other code, or a
 * reply that cannot be read, yields a ConfirmAtomePayFailureEvent, which AtomePayEventObserver
 * turns into a parse-failure callback.
 */
package tech.velreto.tpdirect.api.atomepay;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAtomePayResult;
import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class AtomePayConfirmTask extends HttpPostTask {
    public AtomePayConfirmTask(HttpPostTaskDto dto) {
        super(dto);
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        JSONObject resultMessage;
        int resultCode;
        String msg;
        try {
            resultCode = s.getInt("result_code");
            msg = s.getString("message");
            // A null success list accepts every code. AtomePayUtil passes 0 and 924 for confirm,
            // so a reply with result_code 924 still has its content parsed here.
            if (this.dto.getSuccessStatus() == null || this.dto.getSuccessStatus().contains(resultCode)) {
                resultMessage = s.getJSONObject("content");
                int status = resultMessage.getInt("status");
                String recTradeId = resultMessage.getString("rec_trade_id");
                String bankTransactionId = resultMessage.getString("bank_transaction_id");
                String orderNumber = resultMessage.getString("order_number");
                TPDAtomePayResult result = new TPDAtomePayResult(status, recTradeId, bankTransactionId, orderNumber);
                EventBus.getDefault().post(result);
            } else {
                // The server's message is attached, but the observer reports ConfirmAtomeFailure
                // as code 88021 with a fixed text, so this message does not reach the listener.
                AtomePayEventObserver.ConfirmAtomePayFailureEvent event =
                        new AtomePayEventObserver.ConfirmAtomePayFailureEvent(
                                AtomePayEventObserver.ConfirmAtomePayFailureEvent.FAILURE_REASON.ConfirmAtomeFailure);
                event.setMessage(msg);
                EventBus.getDefault().post(event);
            }
        } catch (Exception exception) {
            // A null reply, a missing key or a value of the wrong type ends here. For example,
            // content without bank_transaction_id makes getString throw.
            AtomePayEventObserver.ConfirmAtomePayFailureEvent event =
                    new AtomePayEventObserver.ConfirmAtomePayFailureEvent(
                            AtomePayEventObserver.ConfirmAtomePayFailureEvent.FAILURE_REASON.Unknown);
            event.setMessage(exception.getMessage());
            EventBus.getDefault().post(event);
        } finally {
            // Runs on every path and drops the request settings once the outcome has been posted.
            this.dto = null;
        }
    }
}
