// A stand-in for the Facebook SDK 4.x class of this name, not the real SDK (not served here).
// App events are not sent anywhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
