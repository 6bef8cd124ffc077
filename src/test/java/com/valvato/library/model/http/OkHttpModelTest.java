/*
 * Exercises OkHttpModel's request paths against a local server at /api. The server records the
 * method, raw query and body in received, and it answers with replyStatus and replyBody, which a
 * test sets before sending. setUp starts the server and builds a fresh model. tearDown stops the
 * server and clears the static instance. send and await enqueue a call and pump the main looper
 * until the callback sets result, so each assertion sees a finished call.
 */
package com.valvato.library.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valvato.library.BaseApplication;
import com.valvato.library.bean.request.BaseOKHttpRequest;
import com.valvato.library.model.IHttpModel.HttpMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OkHttpModelTest {
    private HttpServer server;
    private String base;
    /** what the server got: "METHOD query body" */
    private volatile String received;
    private volatile int replyStatus = 200;
    private volatile String replyBody = "";
    /** "ok:" + body or "error:" + status, once the callback has run */
    private String result;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getRawQuery is null when the URL has no query, so a POST records "POST null <body>".
            // A GET without a body records a trailing space.
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body;
            byte[] reply = replyBody.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the server there is no body. An empty replyBody therefore sends
            // a bare 200, which emptyBodyFails relies on.
            exchange.sendResponseHeaders(replyStatus, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // Reset before init so that init builds a new model rather than finding one left by
        // another test.
        resetModel();
        OkHttpModel.init(new OkHttpModel.Builder());
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        resetModel();
    }

    /** OkHttpModel is one per process: drop it so that neither this test nor others get another's setup */
    private static void resetModel() throws Exception {
        Field instance = OkHttpModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private HandlerHttpCallback<String> callback() {
        return new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String url, String params, int statusCode, String response) {
                result = "ok:" + response;
            }

            @Override
            public void onError(String url, String params, int statusCode, String errorMessage, String response) {
                result = "error:" + statusCode;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private String send(HttpMethod method, String url, String params) throws InterruptedException {
        OkHttpModel.getInstance().enqueue(method, url, params, String.class, callback());
        return await();
    }

    private String await() throws InterruptedException {
        // Returns null if no callback runs within about five seconds, and the caller's
        // assertEquals then fails.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postSendsTheRequestTextAndDeliversTheBody() throws Exception {
        replyBody = "{\"status\":1}";
        // Overriding toString fixes the request text. The test expects enqueueRequest to send
        // exactly that text as the POST body.
        BaseOKHttpRequest request = new BaseOKHttpRequest() {
            @Override
            public String toString() {
                return "m_action=get_x&m_param={\"a\":1}";
            }
        };
        OkHttpModel.getInstance().enqueueRequest(HttpMethod.POST, base, request, String.class, callback());
        assertEquals("ok:{\"status\":1}", await());
        assertEquals("POST null m_action=get_x&m_param={\"a\":1}", received);
    }

    @Test
    public void getSendsJsonParamsAsQuery() throws Exception {
        replyBody = "[\"dress\"]";
        assertEquals("ok:[\"dress\"]", send(HttpMethod.GET, base, "{\"keyword\":\"red\"}"));
        // Expects the JSON params {"keyword":"red"} to become the query keyword=red, with an empty
        // body.
        assertEquals("GET keyword=red ", received);
    }

    @Test
    public void statusOtherThan200Fails() throws Exception {
        replyStatus = 500;
        replyBody = "oops";
        assertEquals("error:500", send(HttpMethod.POST, base, "a=1"));
    }

    @Test
    public void emptyBodyFails() throws Exception {
        // The reply is a 200 with no body, yet the test expects onError with status 200.
        assertEquals("error:200", send(HttpMethod.POST, base, "a=1"));
    }

    @Test
    public void refusedConnectionFailsWithStatus0() throws Exception {
        // Stopping the server first makes the connection fail. The expected status for that case
        // is 0.
        server.stop(0);
        assertEquals("error:0", send(HttpMethod.POST, base, "a=1"));
    }

    @Test
    public void noNetworkFailsWithMinus1AndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the test expects status -1, and it expects that the server got no
        // request at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("error:-1", send(HttpMethod.POST, base, "a=1"));
        assertTrue(received == null);
    }
}
