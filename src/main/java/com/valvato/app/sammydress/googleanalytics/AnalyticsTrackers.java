/*
 * Creates and caches analytics trackers by target behind a singleton that initialize must create
 * once before any getInstance call. Each tracker is built lazily from an XML configuration the
 * first time its target is requested, then reused.
 */
package com.valvato.app.sammydress.googleanalytics;

import android.content.Context;

import com.valvato.app.sammydress.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 按目标缓存GA的Tracker
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP,
    }

    private static AnalyticsTrackers instance;

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            // A second initialize throws, so exactly one call must happen, before the first
            // getInstance.
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private final Context context;
    private final Map<Target, Tracker> trackers = new HashMap<>();

    private AnalyticsTrackers(Context context) {
        // Keeps the application context so the singleton never holds an activity context that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first requests for a target create only one tracker.
     */
    public synchronized Tracker getTracker(Target target) {
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
            this.trackers.put(target, tracker);
        }
        return trackers.get(target);
    }

}
