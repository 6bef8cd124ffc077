// A stand-in for Google Analytics v4's ecommerce Promotion, not the real SDK (see analytics.GoogleAnalytics).
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub lacks the library's ACTION_CLICK and ACTION_VIEW constants.
 */
public class Promotion {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private Promotion put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public Promotion setId(String id) { return put("id", id); }

    public Promotion setName(String name) { return put("nm", name); }

    public Promotion setCreative(String creative) { return put("cr", creative); }

    public Promotion setPosition(String position) { return put("ps", position); }

    @Override
    public String toString() { return fields.toString(); }
}
