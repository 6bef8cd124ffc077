// A stand-in for Google Analytics v4 (play-services-analytics), not the real SDK: the served 8.4.0 AAR
// needs the 8.4.0 Play services base classes, which the 16.x parts the app also uses replace. Hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** @param configResId the tracker settings file (res/xml) */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
