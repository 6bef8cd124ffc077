/*
 * Encrypts a user API request body with SecurityImpl, posts it over plain HTTP to its own test
 * server and checks that the reply decodes through readRemote to the expected JSON.
 */
package com.valvato.app.sammydress.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvato.app.sammydress.config.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SecurityImplTest {
    /** The Encrypt stand-in and the replacement server read the same key setting. */
    @Test
    public void userApiRequestIsEncryptedAndReadByTheServer() throws Exception {
        SecurityImpl security = new SecurityImpl();
        // Encryption needs a key for the user API URL, so the test stops here if none is set.
        assertTrue(security.hasKey(UrlConstants.userApiUrl));
        String body = security.read("m_action=check_users_by_email&m_param={\"email\":\"test@mail.example\"}");
        StubServer server = StubServer.start(0);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api_3.0.1/user.php").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // The "\\A" delimiter makes Scanner return the whole response body as one token.
            String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            assertEquals("{\"returnCode\":\"1\",\"returnInfo\":\"1\"}", security.readRemote(reply));
        } finally {
            // The server runs on its own port and is stopped even when an assertion fails.
            server.stop();
        }
    }
}
