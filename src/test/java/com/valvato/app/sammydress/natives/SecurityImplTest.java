package com.valvato.app.sammydress.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.valvato.app.sammydress.config.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityImplTest {
    @Test
    public void userApiParamIsEncryptedAndReadBack() throws Exception {
        SecurityImpl security = new SecurityImpl();
        String param = "{\"email\":\"a@b.c\"}";
        String body = security.read("m_action=login&m_param=" + param);
        String sent = body.substring(body.indexOf("&m_param=") + 9);
        assertTrue(security.hasKey(UrlConstants.userApiUrl));
        assertNotEquals(param, sent);
        assertEquals(param, security.readRemote(sent));
    }
}
