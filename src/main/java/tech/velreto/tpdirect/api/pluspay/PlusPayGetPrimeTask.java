/*
 * Parses the get-prime HTTP response and posts either a PlusPayGetPrimeSuccessEvent or a
 * PlusPayGetPrimeFailEvent on the default EventBus for PlusPayEventObserver. The success event
 * carries the prime and the content object. Success requires result_code to be in the DTO's
 * success list, which holds only 0 as built by PlusPayUtils, or the list to be null. Any other
 * code becomes GetPrimeFailed with the server message, and malformed JSON becomes Unknown with the
 * parser message. The observer reports both of these failures as code -4.
 */
package tech.velreto.tpdirect.api.pluspay;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PlusPayGetPrimeTask extends HttpPostTask {

    public PlusPayGetPrimeTask(HttpPostTaskDto dto) {
        super(dto);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            // Both fields are read before the success check, so a response missing either one is
            // reported as Unknown rather than GetPrimeFailed.
            int resultCode = json.getInt("result_code");
            String resultMsg = json.getString("message");
            if ((dto.getSuccessStatus() == null) ||
                    (dto.getSuccessStatus().contains(resultCode))) {

                JSONObject content = json.getJSONObject("content");
                // A missing or non-string prime throws here, and the result is reported as an
                // Unknown failure.
                String prime = content.getString("prime");
                PlusPayEventObserver.PlusPayGetPrimeSuccessEvent done = new PlusPayEventObserver.PlusPayGetPrimeSuccessEvent(prime, content);
                EventBus.getDefault().post(done);
            } else {
                PlusPayEventObserver.PlusPayGetPrimeFailEvent fail = new PlusPayEventObserver.PlusPayGetPrimeFailEvent(PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON.GetPrimeFailed);
                fail.setMessage(resultMsg);
                EventBus.getDefault().post(fail);
            }
        } catch (JSONException e) {
            PlusPayEventObserver.PlusPayGetPrimeFailEvent failEvent =
                    new PlusPayEventObserver.PlusPayGetPrimeFailEvent(
                            PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON.Unknown);
            failEvent.setMessage(e.getMessage());
            EventBus.getDefault().post(failEvent);
        } finally {
            // The DTO is cleared even after a failure, so a second call on the same task would
            // fail at getSuccessStatus.
            dto = null;
        }
    }
}
