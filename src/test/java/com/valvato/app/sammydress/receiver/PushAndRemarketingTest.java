/*
 * Drives a push from broadcast to notification to the screen its link names, then checks the home
 * remarketing call and the remarketing flag on a guest's cart row. The PlayServices.present flag
 * is shared static state: tests that set it rely on the @After method to clear it.
 */
package com.valvato.app.sammydress.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.view.activity.product.SearchResultActivity;
import com.valvato.app.sammydress.view.activity.system.MainActivity;

import com.valvato.app.sammydress.CartTest;
import com.valvato.app.sammydress.PlayServices;
import com.valvato.app.sammydress.TestServer;
import com.valvato.app.sammydress.view.activity.system.StartTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Jobs 6 and 7: a push becomes a notification whose tap opens the linked screen; the remarketing call. */
@RunWith(RobolectricTestRunner.class)
public class PushAndRemarketingTest {

    @Test
    public void pushShowsNotificationAndItsTapOpensTheLinkedScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // MainActivity is launched first so the intent from the notification's tap can be
        // delivered to it through newIntent.
        ActivityController<MainActivity> main = StartTest.launch(null);

        app.sendBroadcast(new Intent("com.valvato.app.sammydress.action.PUSH").setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Data", "{\"title\":\"Weekend sale\",\"alert\":\"Dresses from $9\",\"url\":\"sammydress://search?keyword=dress\"}"));
        // Running the main looper lets the receiver post the notification before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's RemoteViews are inflated into a real view so the shown title and text
        // can be read.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Weekend sale", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("Dresses from $9", ((TextView) content.findViewById(R.id.text)).getText().toString());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap opens MainActivity, which is then expected to start SearchResultActivity with
        // the link's keyword=dress as SEARCH_KEYWORD.
        Intent opened = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        main.newIntent(opened);
        Intent target = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("dress", target.getStringExtra("SEARCH_KEYWORD"));
    }

    @After
    public void noPlayServices() {
        // Resets the shared flag so Play services look absent to the next test.
        PlayServices.present = false;
    }

    @Test
    public void startSendsTheHomeRemarketingCallWithItsFields() throws Exception {
        PlayServices.present = true;
        List<Runnable> adIdTask = new ArrayList<>();
        // AsyncTasks started during the start-up are captured rather than run, then run on this
        // thread once start returns.
        ShadowPausedAsyncTask.overrideExecutor(adIdTask::add);
        StartTest.start(null);
        adIdTask.forEach(Runnable::run);
        // The remarketing request is sent asynchronously, so the main looper is run until the
        // server has logged a home call.
        TestServer.waitFor(() -> TestServer.remarketing().stream().anyMatch(u -> u.endsWith("&data.action_name=home")));
        Context app = RuntimeEnvironment.getApplication();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The exact query tail: advertising id, app version from the package info, OS release,
        // then the action name.
        assertTrue(TestServer.remarketing().contains("&rdid=" + PlayServices.AD_ID + "&appversion=" + version + "&osversion=" + Build.VERSION.RELEASE + "&data.action_name=home"));
    }

    @Test
    public void aGuestsCartRowIsMarkedAsSent() throws Exception {
        // Drops any broadcast manager left by an earlier test so older screens do not hear this
        // one's broadcasts.
        TestServer.resetBroadcasts();
        PlayServices.present = true;
        Context detail = CartTest.add104();
        TestServer.waitFor(() -> {
            // The flag has to be set on the guest row (user 0) for goods 104; each poll closes its
            // cursor through try-with-resources.
            try (Cursor c = detail.getContentResolver().query(CartUri.CONTENT_URI, null, "user_id=? and goods_id=? and if_sent_remarketing_info=?", new String[]{"0", "104", "1"}, null)) {
                return c.getCount() == 1;
            }
        });
    }
}
