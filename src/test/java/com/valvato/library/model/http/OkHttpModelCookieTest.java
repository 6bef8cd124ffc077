/*
 * Checks that a cookie set by the server on one OkHttpModel is sent again by a freshly built one,
 * as after a process restart. A local server adds Set-Cookie only when a request carries no Cookie
 * header, and it answers with the header it got. Each of two rounds clears the static instance,
 * inits a new model, posts, pumps the main looper until the callback fills result, and compares
 * that with the expected reply.
 */
package com.valvato.library.model.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valvato.library.BaseApplication;
import com.valvato.library.model.IHttpModel.HttpMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OkHttpModelCookieTest {
    private String result;

    /** The server sets a cookie when it gets none, and answers with the Cookie header it got. */
    @Test
    @SuppressWarnings("unchecked")
    public void serverCookieIsSentAgainAfterARestart() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // Max-Age gives the cookie an expiry, so it can be kept across starts; without an
            // expiry the second round would get cookie:null again.
            if (cookie == null) exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Max-Age=3600; Path=/");
            // With no Cookie header, cookie is null and the concatenation gives "cookie:null", the
            // first round's expected reply.
            byte[] reply = ("cookie:" + cookie).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        try {
            for (String expected : new String[] {"cookie:null", "cookie:sid=abc"}) {
                // a new process: no OkHttpModel yet, only what the last one saved
                ReflectionHelpers.setStaticField(OkHttpModel.class, "instance", null);
                // Cleared each round so the wait loop below cannot stop on the previous round's
                // reply.
                result = null;
                OkHttpModel.init(new OkHttpModel.Builder()).enqueue(HttpMethod.POST, url, "a=1", String.class,
                        new HandlerHttpCallback<String>() {
                            @Override
                            public void onSuccess(String u, String params, int statusCode, String response) {
                                result = response;
                            }

                            @Override
                            public void onError(String u, String params, int statusCode, String message, String response) {
                                result = "error:" + statusCode;
                            }
                        });
                // Waits up to 500 rounds of 10 ms, about five seconds. Each idle runs whatever was
                // posted to the main looper, which is where the callback's result is expected to
                // show up.
                for (int i = 0; i < 500 && result == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                assertEquals(expected, result);
            }
        } finally {
            server.stop(0);
            // Clears the model again, even when an assertion failed, so later tests don't inherit
            // this one's cookies.
            ReflectionHelpers.setStaticField(OkHttpModel.class, "instance", null);
        }
    }
}
