/*
 * Checks SecurityInterceptor on a plain OkHttpClient. For a URL the CacheStore claims through
 * hasKey, the request body should pass through read before it is sent, and the reply should pass
 * through readRemote before the caller sees it. The store here wraps text in ENC(...) and unwraps
 * it, so the server should get the wrapped body and the caller the unwrapped reply.
 */
package com.valvato.library.model.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.valvato.library.callback.CacheStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class SecurityInterceptorTest {
    private String received;

    @Test
    public void secureUrlBodyIsEncodedAndReplyDecoded() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = "ENC(reply)".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/user";
        CacheStore store = new CacheStore() {
            public boolean isReady() { return true; }
            // Matches only URLs ending in "/user", which the test URL does.
            public boolean hasKey(String key) { return key.endsWith("/user"); }
            public String read(String body) { return "ENC(" + body + ")"; }
            // substring(4, length - 1) drops "ENC(" and the closing ")". For "ENC(reply)", 10
            // characters long, indices 4 to 8 give "reply".
            public String readRemote(String remote) { return remote.substring(4, remote.length() - 1); }
        };
        // Added with addInterceptor, so the interceptor can rewrite the body before the call goes
        // out and the reply before execute returns it.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SecurityInterceptor(store)).build();
        try {
            String reply = client.newCall(new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/json"), "m_action=a&m_param={}")).build())
                    .execute().body().string();
            assertEquals("ENC(m_action=a&m_param={})", received);
            assertEquals("reply", reply);
        } finally {
            server.stop(0);
        }
    }
}
