package com.valvato.app.sammydress.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.view.activity.product.SearchResultActivity;
import com.valvato.app.sammydress.view.activity.system.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import androidx.test.core.app.ApplicationProvider;

/** Job 6: a push becomes a notification whose tap opens the linked screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushShowsNotificationAndItsTapOpensTheLinkedScreen() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        app.sendBroadcast(new Intent("com.valvato.app.sammydress.action.PUSH").setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Data", "{\"title\":\"Weekend sale\",\"alert\":\"Dresses from $9\",\"url\":\"sammydress://search?keyword=dress\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Weekend sale", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("Dresses from $9", ((TextView) content.findViewById(R.id.text)).getText().toString());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        main.newIntent(opened);
        Intent target = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("dress", target.getStringExtra("SEARCH_KEYWORD"));
    }
}
