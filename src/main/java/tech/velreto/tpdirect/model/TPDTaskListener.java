/*
 * Receives the outcome of an HttpPostTask, either the reply or a status and message, together with
 * the API tag.
 */
package tech.velreto.tpdirect.model;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

public interface TPDTaskListener {
    void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi);

    void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi);
}
