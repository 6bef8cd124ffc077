/*
 * Stores a login the way the sign-in screen does, then checks that clearing the login keeps the
 * remembered email while it removes the user id.
 */
package com.valvato.app.sammydress.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {
    @Test
    public void loginIsKeptUntilLogoutWhichKeepsTheRememberedEmail() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsManager prefs = PrefsManager.getInstance();
        // as LoginActivity.saveUserInfo stores a login
        prefs.setUserId("42");
        prefs.setEmail("a@b.example");
        prefs.setRememberEmail(true);
        prefs.setLoggedIn(true);
        // The user id, email and flags are all set before this call, and the checks that follow
        // read them back through the context.
        prefs.setLoginCallback(context);
        assertTrue(prefs.isLoggedIn(context));
        assertEquals("42", prefs.getString(context, "prefs_user_id", ""));

        // clearLoginInfo reports success; afterwards the user id falls back to the "" default,
        // while special_prefs_email still holds the address.
        assertTrue(prefs.clearLoginInfo(context));
        assertFalse(prefs.isLoggedIn(context));
        assertEquals("", prefs.getString(context, "prefs_user_id", ""));
        assertEquals("a@b.example", prefs.getString(context, "special_prefs_email", ""));
    }
}
