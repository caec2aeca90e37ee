/*
 * Sends a JSON payload by HttpPoster.post on a new background thread, then posts the outcome to
 * the main looper, so ResponseCallback runs on the UI thread. A 200 reply whose body parses as a
 * JSON object goes to onSuccess. Any other status, a body that does not parse, or an exception
 * goes through fail, which logs the module number before calling onFailure.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import util.Logger;

/**
 * Posts a signed device payload off the main thread and answers the callback on the main thread.
 */
public class DeviceRequest {
    private final List<Header> headers;
    private final JSONObject payload;
    private final String url;
    private final ResponseCallback callback;
    /**
     * Used only to tag failure log lines.
     */
    private final int module;

    public DeviceRequest(Context context, List<Header> headers, JSONObject payload, String url, ResponseCallback callback, int module) {
        this.headers = headers;
        this.payload = payload;
        this.url = url;
        this.callback = callback;
        this.module = module;
    }

    public void execute() {
        // The exact string that was signed is the one sent.
        final String body = payload.toString();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Runnable answer;
            try {
                // Timeouts are in milliseconds: 10 s to connect and 30 s to read.
                HttpPoster.Reply reply = HttpPoster.post(headers, body, url, 10000, 30000);
                answer = () -> deliver(reply.code, reply.body);
            } catch (Exception e) {
                // Status -1 marks a failure before any HTTP status arrived; String.valueOf turns a
                // null message into "null".
                answer = () -> fail(-1, String.valueOf(e.getMessage()));
            }
            mainThread.post(answer);
        }).start();
    }

    private void deliver(int code, String body) {
        if (code != 200) {
            fail(code, body);
            return;
        }
        JSONObject reply;
        try {
            reply = new JSONObject(body);
        } catch (JSONException e) {
            // Keeps code 200, so this case differs from -1 transport errors and from non-200
            // statuses.
            fail(200, "Response is not JSON");
            return;
        }
        // With a null callback the result is dropped, while failures are still logged.
        if (callback != null) callback.onSuccess(reply);
    }

    private void fail(int code, String message) {
        Logger.error("DeviceRequest", "module " + module + " request failed: " + code + " " + message);
        if (callback != null) callback.onFailure(code, message);
    }
}
