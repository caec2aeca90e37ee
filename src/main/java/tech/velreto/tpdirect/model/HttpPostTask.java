/*
 * Sends one HTTP POST described by an HttpPostTaskDto on a new thread, then calls the dto's
 * listener on the main thread. doInBackground builds the headers and posts, and turns a thrown
 * exception, a non-200 code or an unparsable body into a reply built by failure. onPostExecute
 * then compares the reply's status with the dto's success list. After delivery the dto field is
 * set to null, so one task object serves one post.
 */
package tech.velreto.tpdirect.model;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.Header;
import network.HttpPoster;
import tech.velreto.tpdirect.constant.TPDResponseStatus;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Posts the dto's JSON off the main thread and hands the reply to onPostExecute on the main
 * thread. A transport failure arrives there too, as a reply whose status (and result_code) is its
 * TPDResponseStatus code.
 */
public class HttpPostTask {
    protected HttpPostTaskDto dto;

    public HttpPostTask(HttpPostTaskDto dto) {
        this.dto = dto;
    }

    public void startTask() {
        // Copied into a final local so the worker thread uses the dto as it was when the task
        // started.
        final HttpPostTaskDto request = dto;
        // Bound to the main looper, so onPostExecute runs on the UI thread whichever thread called
        // startTask.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject reply = doInBackground(request);
            // reply is either the parsed body or an object built by failure; either way it goes
            // through the same status check.
            mainThread.post(() -> onPostExecute(reply));
        }).start();
    }

    private static JSONObject doInBackground(HttpPostTaskDto request) {
        List<Header> headers = new ArrayList<>();
        // Caller headers are optional; with a null map only Content-Type is sent.
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                headers.add(new Header(entry.getKey(), entry.getValue()));
            }
        }
        // Added on every post because the body is always a JSON string.
        headers.add(new Header("Content-Type", "application/json"));
        String body = request.getRequestJO().toString();
        // Logs only the URL, never the body or headers, and only when the dto allows logging.
        if (request.isCanLog()) {
            SDKLog.d(request.getTag(), "POST " + request.getUrl());
        }
        HttpPoster.Reply reply;
        try {
            reply = HttpPoster.post(headers, body, request.getUrl(), request.getConnectTimeout(), request.getReadTimeout());
        } catch (Exception e) {
            return failure(TPDResponseStatus.POST_SERVER_LOCAL_EXCEPTION.getStatus(),
                    TPDResponseStatus.POST_SERVER_LOCAL_EXCEPTION.getMsg(String.valueOf(e.getMessage())));
        }
        if (request.isCanLog()) {
            SDKLog.d(request.getTag(), "reply " + reply.code + " from " + request.getUrl());
        }
        // Only HTTP 200 is accepted: a 500, for example, becomes a POST_SERVER_FAILED reply whose
        // message is built from the text 500.
        if (reply.code != 200) {
            return failure(TPDResponseStatus.POST_SERVER_FAILED.getStatus(),
                    TPDResponseStatus.POST_SERVER_FAILED.getMsg(String.valueOf(reply.code)));
        }
        try {
            // A 200 whose body is not a JSON object ends up as SERVER_GET_WRONG_CONTENT below.
            return new JSONObject(reply.body);
        } catch (JSONException e) {
            return failure(TPDResponseStatus.SERVER_GET_WRONG_CONTENT.getStatus(),
                    TPDResponseStatus.SERVER_GET_WRONG_CONTENT.getMsg());
        }
    }

    /**
     * Puts the same code under status and result_code and the same text under msg and message, so
     * code that reads either pair of keys sees the failure.
     */
    private static JSONObject failure(int status, String msg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", status).put("msg", msg).put("result_code", status).put("message", msg);
        } catch (JSONException ignored) {
        }
        return reply;
    }

    /**
     * A status in the success list, or any status when the list is null, is a success.
     */
    protected void onPostExecute(JSONObject reply) {
        TPDTaskListener listener = dto.getTpdTaskListener();
        if (listener != null) {
            // A reply with no numeric status is treated as SERVER_GET_WRONG_CONTENT, which still
            // fails unless the success list is null or contains that code.
            int status = reply.optInt("status", TPDResponseStatus.SERVER_GET_WRONG_CONTENT.getStatus());
            // With the confirm tasks' list [0], {status:0} goes to onTaskSuccess, while {status:4,
            // msg:x} goes to onTaskFailed with 4 and x.
            if (dto.getSuccessStatus() == null || dto.getSuccessStatus().contains(status)) {
                listener.onTaskSuccess(reply, dto.getTpdApi());
            } else {
                // The message falls back to the wrong-content text when the reply has no msg key.
                listener.onTaskFailed(status, reply.optString("msg", TPDResponseStatus.SERVER_GET_WRONG_CONTENT.getMsg()), dto.getTpdApi());
            }
        }
        // Releases the listener and request once the reply is delivered; startTask must be called
        // only once per object, since it reads this field.
        dto = null;
    }
}
