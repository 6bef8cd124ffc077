// A stand-in for Google Analytics v4's ecommerce ProductAction, not the real SDK (see analytics.GoogleAnalytics).
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub lacks the library's purchase, checkout and refund actions and transaction setters.
 */
public class ProductAction {
    public static final String ACTION_ADD = "add";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        fields.put("pa", action);
    }

    private ProductAction put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public ProductAction setProductActionList(String list) { return put("pal", list); }

    @Override
    public String toString() { return fields.toString(); }
}
