// A stand-in for the Facebook SDK 3.x constants of this name (used by the old screens), not the
// real SDK (not served here).
package com.facebook;

public class AppEventsConstants {
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
}
