package network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The one JSON POST of the SDK and its device module.
 */
public class HttpPoster {
    /**
     * Kept only for send; post takes everything as arguments.
     */
    private final List<Header> headers;
    private final String json;
    private final String url;

    public HttpPoster(List<Header> headers, String json, String url) {
        this.headers = headers;
        this.json = json;
        this.url = url;
    }

    /**
     * Fire and forget: posts on a background thread and ignores the reply and any failure.
     */
    public void send() {
        // Nothing waits on this thread and no code or body is kept.
        new Thread(() -> {
            try {
                // A 4 s connect timeout, shorter than the 10 s DeviceRequest uses; 30 s to read.
                post(headers, json, url, 4000, 30000);
            } catch (IOException ignored) {
            }
        }).start();
    }

    public static final class Reply {
        public final int code;
        public final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Blocking POST of the body as UTF-8. A connection failure throws; any HTTP status is a reply.
     */
    public static Reply post(List<Header> headers, String body, String url, int connectTimeout, int readTimeout) throws IOException {
        // openConnection does not connect yet; the connection opens at getOutputStream.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Without setDoOutput the body could not be written.
            connection.setDoOutput(true);
            for (Header header : headers) {
                // Whitespace around a value is not part of an HTTP header value, and a line
                // break in it is refused.
                connection.setRequestProperty(header.getName(), header.getValue() == null ? null : header.getValue().trim());
            }
            // Closing the stream finishes the body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // From status 400 up the body is on the error stream; getInputStream would throw
            // instead.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // getErrorStream can return null, which leaves the body empty.
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        content.write(buffer, 0, n);
                    }
                }
            }
            // Bytes are gathered first and decoded once, so a UTF-8 character split across two
            // reads stays whole.
            return new Reply(code, content.toString("UTF-8"));
        } finally {
            // Runs on success and on any exception alike.
            connection.disconnect();
        }
    }
}
