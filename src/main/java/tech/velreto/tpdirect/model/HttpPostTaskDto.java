/*
 * An immutable description of one POST, put together by the nested Builder and read by
 * HttpPostTask. Each builder setter stores one value and returns the builder for chaining. build
 * copies every value into final fields, so later builder calls do not reach a dto already built.
 * The header map, success list and JSON body are stored by reference, not copied, so changing them
 * after build changes what gets posted.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import tech.velreto.tpdirect.api.TPDAPIHelper;

/**
 * One POST of an HttpPostTask: where, what, and who hears the reply.
 */
public class HttpPostTaskDto {
    /**
     * Used as the log tag for this post's debug lines.
     */
    private final String tag;
    /**
     * A WeakReference, so the dto alone does not keep the context from being collected.
     */
    private final WeakReference<Context> weakContext;
    /**
     * Handed back unchanged to both listener callbacks.
     */
    private final TPDAPIHelper.TPDAPI tpdApi;
    private final String url;
    /**
     * Optional; with null, only Content-Type is sent.
     */
    private final Map<String, String> headers;
    private final JSONObject requestJO;
    /**
     * Reply status codes that count as success; with null, every status counts as a success.
     */
    private final List<Integer> successStatus;
    /**
     * In milliseconds, passed straight to HttpPoster; it stays 0 if the builder never sets it.
     */
    private final int connectTimeout;
    /**
     * In milliseconds, passed straight to HttpPoster; it stays 0 if the builder never sets it.
     */
    private final int readTimeout;
    /**
     * May be null, in which case the reply is dropped without a callback.
     */
    private final TPDTaskListener tpdTaskListener;
    /**
     * Gates the debug log lines of HttpPostTask.
     */
    private final boolean isCanLog;

    /**
     * Private, so build is the only way to get an instance.
     */
    private HttpPostTaskDto(Builder builder) {
        tag = builder.tag;
        weakContext = builder.weakContext;
        tpdApi = builder.tpdApi;
        url = builder.url;
        headers = builder.headers;
        requestJO = builder.requestJO;
        successStatus = builder.successStatus;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        tpdTaskListener = builder.tpdTaskListener;
        isCanLog = builder.isCanLog;
    }

    public String getTag() {
        return tag;
    }

    public WeakReference<Context> getWeakContext() {
        return weakContext;
    }

    public TPDAPIHelper.TPDAPI getTpdApi() {
        return tpdApi;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public JSONObject getRequestJO() {
        return requestJO;
    }

    public List<Integer> getSuccessStatus() {
        return successStatus;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public TPDTaskListener getTpdTaskListener() {
        return tpdTaskListener;
    }

    public boolean isCanLog() {
        return isCanLog;
    }

    public static class Builder {
        private String tag;
        private WeakReference<Context> weakContext;
        private TPDAPIHelper.TPDAPI tpdApi;
        private String url;
        private Map<String, String> headers;
        private JSONObject requestJO;
        private List<Integer> successStatus;
        private int connectTimeout;
        private int readTimeout;
        private TPDTaskListener tpdTaskListener;
        /**
         * Logging stays on unless isCanLog(false) is called.
         */
        private boolean isCanLog = true;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder weakContext(WeakReference<Context> weakContext) {
            this.weakContext = weakContext;
            return this;
        }

        public Builder tpdApi(TPDAPIHelper.TPDAPI tpdApi) {
            this.tpdApi = tpdApi;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder requestJO(JSONObject requestJO) {
            this.requestJO = requestJO;
            return this;
        }

        public Builder successStatus(List<Integer> successStatus) {
            this.successStatus = successStatus;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder tpdTaskListener(TPDTaskListener tpdTaskListener) {
            this.tpdTaskListener = tpdTaskListener;
            return this;
        }

        public Builder isCanLog(boolean isCanLog) {
            this.isCanLog = isCanLog;
            return this;
        }

        /**
         * Each call returns a new dto, so one builder can build several; they then share the same
         * map, list and JSON references.
         */
        public HttpPostTaskDto build() {
            return new HttpPostTaskDto(this);
        }
    }
}
