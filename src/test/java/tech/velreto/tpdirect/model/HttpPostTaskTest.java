package tech.velreto.tpdirect.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import network.DeviceRequest;
import network.ResponseCallback;
import tech.velreto.tpdirect.api.TPDAPIHelper;

/**
 * How a reply, a refused reply and a broken one reach HttpPostTask's listener and DeviceRequest's
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpPostTaskTest {
    private HttpServer server;
    private final Object[] answer = new Object[2];

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int code = path.equals("/missing") ? 404 : 200;
            String body = path.equals("/text") ? "plain text" : "{\"status\":" + path.substring(1) + ",\"msg\":\"m\"}";
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void post(String path, List<Integer> successStatus) {
        answer[0] = null;
        new HttpPostTask(new HttpPostTaskDto.Builder().url(url(path)).requestJO(new JSONObject())
                .successStatus(successStatus).connectTimeout(2000).readTimeout(2000)
                .tpdApi(TPDAPIHelper.TPDAPI.GetPrime).tpdTaskListener(new TPDTaskListener() {
                    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
                        answer[0] = "success " + response.optInt("status");
                    }

                    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi) {
                        answer[0] = status;
                        answer[1] = message;
                    }
                }).build()).startTask();
        await();
    }

    private void await() {
        long deadline = System.currentTimeMillis() + 10_000;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void replyStatusAndTransportFailuresReachTheListener() {
        post("/0", Collections.singletonList(0));
        assertEquals("success 0", answer[0]);
        post("/7", Collections.singletonList(0));
        assertEquals(7, answer[0]);
        assertEquals("m", answer[1]);
        post("/7", null);
        assertEquals("success 7", answer[0]);
        post("/missing", Collections.singletonList(0));
        assertEquals(1004, answer[0]);
        assertEquals("Connection exception (http status code: {404})", answer[1]);
        post("/text", Collections.singletonList(0));
        assertEquals(1006, answer[0]);
        server.stop(0);
        post("/0", Collections.singletonList(0));
        assertEquals(1005, answer[0]);
    }

    @Test
    public void deviceRequestAnswersAReplyThatIsNotJsonAsAFailure() {
        ResponseCallback callback = new ResponseCallback() {
            public void onSuccess(JSONObject jsonObject) {
                answer[0] = jsonObject.optInt("status");
            }

            public void onFailure(int errorCode, String errorMsg) {
                answer[0] = "failure " + errorCode;
            }
        };
        String[][] cases = {{"/3", "3"}, {"/text", "failure 200"}, {"/missing", "failure 404"}};
        for (String[] expected : cases) {
            answer[0] = null;
            new DeviceRequest(null, Collections.emptyList(), new JSONObject(), url(expected[0]), callback, 4).execute();
            await();
            assertEquals(expected[1], String.valueOf(answer[0]));
        }
    }
}
