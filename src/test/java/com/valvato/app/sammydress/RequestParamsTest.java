/*
 * Checks that RequestParams.toString writes form-style pairs without URL encoding, with m_param
 * moved to the end even though it was put first, and the other keys in the order they were put.
 */
package com.valvato.app.sammydress;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {
    @Test
    public void bodyIsPlainPairsWithMParamLast() throws Exception {
        // as AboutFeedBackActivity sends feedback, with m_param put first
        RequestParams params = new RequestParams();
        params.put("m_param", new JSONObject().put("email", "a@b.example"));
        params.put("app", "1");
        params.put("m_action", "app_users_feedback");
        // The JSON value is written as its raw JSON text, with braces and quotes left unescaped.
        assertEquals("app=1&m_action=app_users_feedback&m_param={\"email\":\"a@b.example\"}", params.toString());
    }
}
