// A stand-in for the AppsFlyer SDK's AppsFlyerLib, not the real SDK: the served SDK lacks these
// static calls. Nothing is tracked.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static void sendTracking(Context context) {
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
    }
}
