// A stand-in for Google Analytics v4's ecommerce Product, not the real SDK (see analytics.GoogleAnalytics).
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub lacks the library's setBrand, setVariant and setCouponCode.
 */
public class Product {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private Product put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public Product setId(String id) { return put("id", id); }

    public Product setName(String name) { return put("nm", name); }

    public Product setCategory(String category) { return put("ca", category); }

    public Product setPosition(int position) { return put("ps", position); }

    public Product setQuantity(int quantity) { return put("qt", quantity); }

    public Product setPrice(double price) { return put("pr", price); }

    @Override
    public String toString() { return fields.toString(); }
}
