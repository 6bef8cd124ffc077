/*
 * Checks two entry points. First, the guide's sign-in button starts LoginActivity and finishes the
 * guide. Second, an install-referrer broadcast reaches the app's receiver, which reports it to the
 * test server and stores the referrer's campaign id in a private preferences file.
 */
package com.valvato.app.sammydress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.valvato.app.sammydress.view.activity.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

/** The old-only parts: the sign-in guide and the install-referrer receiver. */
@RunWith(RobolectricTestRunner.class)
public class OldVersionTest {

    @Test
    public void guideSignInOpensTheSignInScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.signin_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void installReferrerIsReportedToTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=ad&mobvista_campuuid=camp42"));
        // Waits until one of the report bodies collected by the server carries the Android
        // platform field.
        TestServer.waitFor(() -> TestServer.cpi().stream().anyMatch(s -> s.contains("\"mobvista_pl\":\"Android\"")));
        // "camp42" is copied from the campuuid parameter of the referrer string.
        assertEquals("camp42", app.getSharedPreferences("SpecialSammydressPrefsFile", Context.MODE_PRIVATE)
                .getString("special_prefs_mobvista_campuuid", null));
    }
}
