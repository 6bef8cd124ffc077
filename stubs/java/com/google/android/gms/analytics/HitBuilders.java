// A stand-in for Google Analytics v4's HitBuilders, not the real SDK (see GoogleAnalytics): the builders collect
// the hit's parameters into the map that Tracker.send takes.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();
        private int products, promotions;

        @SuppressWarnings("unchecked")
        protected T put(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return put("&cd" + index, dimension);
        }

        /**
         * The library parses the URL's campaign parameters into separate hit fields, but this stub
         * keeps the whole URL under one key.
         */
        public T setCampaignParamsFromUrl(String url) {
            return put("&cp", url);
        }

        public T addProduct(Product product) {
            return put("&pr" + (++products), product.toString());
        }

        /**
         * Impressions share the product counter and get one key each here, while the library
         * groups them by list name.
         */
        public T addImpression(Product product, String impressionList) {
            return put("&il" + (++products), impressionList + ":" + product);
        }

        public T setProductAction(ProductAction action) {
            return put("&pa", action.toString());
        }

        public T addPromotion(Promotion promotion) {
            return put("&promo" + (++promotions), promotion.toString());
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            put("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }
    }
}
