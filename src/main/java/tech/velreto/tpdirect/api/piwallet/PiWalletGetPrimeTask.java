/*
 * Handles the get-prime reply by posting one event on the default bus. An accepted result_code
 * yields a success event with the prime and the content object. Any other code yields a
 * GetPrimeFailed event with the server's message, and a missing field yields Unknown with the
 * parser's message.
 */
package tech.velreto.tpdirect.api.piwallet;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.piwallet.PiWalletEventObserver.PiWalletGetPrimeFailEvent;
import tech.velreto.tpdirect.api.piwallet.PiWalletEventObserver.PiWalletGetPrimeSuccessEvent;
import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PiWalletGetPrimeTask extends HttpPostTask {

    public PiWalletGetPrimeTask(HttpPostTaskDto dto) {
        super(dto);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            String message = json.getString("message");
            // A null list accepts any code; PiWalletUtils passes [0], so only code 0 succeeds.
            if (this.dto.getSuccessStatus() == null || this.dto.getSuccessStatus().contains(resultCode)) {
                JSONObject content = json.getJSONObject("content");
                EventBus.getDefault().post(new PiWalletGetPrimeSuccessEvent(content.getString("prime"), content));
                return;
            }
            PiWalletGetPrimeFailEvent failEvent = new PiWalletGetPrimeFailEvent(PiWalletGetPrimeFailEvent.FAILURE_REASON.GetPrimeFailed);
            failEvent.setMessage(message);
            EventBus.getDefault().post(failEvent);
        } catch (JSONException e) {
            PiWalletGetPrimeFailEvent failEvent = new PiWalletGetPrimeFailEvent(PiWalletGetPrimeFailEvent.FAILURE_REASON.Unknown);
            failEvent.setMessage(e.getMessage());
            EventBus.getDefault().post(failEvent);
        } finally {
            // Runs after success, failure and parse errors alike, releasing the request data once
            // the reply is handled.
            this.dto = null;
        }
    }
}
