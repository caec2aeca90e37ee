/*
 * Turns the server's reply to a get-prime request into an event on the shared event bus, which
 * AtomePayEventObserver hands to the prime callbacks. An accepted result code yields the prime
 * from the reply's content. Any other code yields a GetPrimeFailed event carrying the server's
 * message, and a reply that cannot be read yields an Unknown event.
 */
package tech.velreto.tpdirect.api.atomepay;

import org.json.JSONObject;

import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class AtomePayGetPrimeTask extends HttpPostTask {
    public AtomePayGetPrimeTask(HttpPostTaskDto dto) {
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
            // AtomePayUtil passes only 0 here, so result_code 0 parses the content and any other
            // code, say 5, takes the failure branch.
            if (this.dto.getSuccessStatus() == null || this.dto.getSuccessStatus().contains(resultCode)) {
                resultMessage = s.getJSONObject("content");
                String prime = resultMessage.getString("prime");
                AtomePayEventObserver.AtomePayGetPrimeSuccessEvent event =
                        new AtomePayEventObserver.AtomePayGetPrimeSuccessEvent(prime, resultMessage);
                EventBus.getDefault().post(event);
            } else {
                AtomePayEventObserver.AtomePayGetPrimeFailEvent event =
                        new AtomePayEventObserver.AtomePayGetPrimeFailEvent(
                                AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.GetPrimeFailed);
                event.setMessage(msg);
                EventBus.getDefault().post(event);
            }
        } catch (Exception exception) {
            // A null reply, or content without a prime string, throws and ends here. The observer
            // passes the exception's message on with code -4.
            AtomePayEventObserver.AtomePayGetPrimeFailEvent event =
                    new AtomePayEventObserver.AtomePayGetPrimeFailEvent(
                            AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.Unknown);
            event.setMessage(exception.getMessage());
            EventBus.getDefault().post(event);
        } finally {
            // Cleared on every path once the outcome has been posted.
            this.dto = null;
        }
    }
}
