/*
 * Receives a request's parsed JSON reply, or its error code and message.
 */
package network;

import org.json.JSONObject;

public interface ResponseCallback {
    void onSuccess(JSONObject jsonObject);

    void onFailure(int errorCode, String errorMsg);
}
