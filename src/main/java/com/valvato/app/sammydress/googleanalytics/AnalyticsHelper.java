/*
 * Builds analytics hits for screen views, user actions and ecommerce steps, and sends them through
 * the shared APP tracker held by AnalyticsTrackers, which must already be initialized. Screen-view
 * methods set the tracker's screen name to a fixed prefix, the app version and the given path
 * joined by slashes, enable advertising-ID collection, store the user ID on the tracker and attach
 * custom dimensions for user ID when logged in, Android ID, login state and device model. Event
 * methods set only category, action, label and any product data. Each method catches Exception and
 * prints it, so a failure such as a missing tracker is not thrown to the caller and the hit is not
 * sent.
 */
package com.valvato.app.sammydress.googleanalytics;

import android.app.Activity;
import android.content.Context;

import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.util.List;

public class AnalyticsHelper {
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile AnalyticsHelper instance;

    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            synchronized (AnalyticsHelper.class) {
                // Checked again under the lock so threads that both saw null still create only one
                // instance.
                if (instance == null) {
                    instance = new AnalyticsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 页面上传
     */
    public void sendScreenView(Context context, String path, String mediaUrl) {
        try {
            String simpleName = SammydressUtils.getInstance().getAppVersion(context);
            // Example: path Home with app version V gives the screen name prefix/V/Home, so hits
            // for one path from different app versions get different screen names.
            String newPath = "SammyDress/" + simpleName + "/" + path;
            // Throws if AnalyticsTrackers was never initialized; the catch then skips the whole
            // hit.
            Tracker app = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            app.setScreenName(newPath);
            //收集google advertising id
            app.enableAdvertisingIdCollection(true);
            // Falls back to an empty user ID when none is stored; once set on the tracker, the
            // value also goes out with later hits sent through it.
            String uid = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
            app.set("&uid", uid);
            // Only a screen view for the exact path Splash Screen sets the installer ID on the
            // tracker.
            if ("Splash Screen".equals(path)) {
                app.setAppInstallerId("Google Play");
            }

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            // Campaign parameters are read from mediaUrl only when it is non-null and non-empty.
            if (null != mediaUrl && !"".equals(mediaUrl)) {
                builder.setCampaignParamsFromUrl(mediaUrl);
            }
            // Logged-in hits add dimension 1 with the user ID; logged-out hits leave it out and
            // send Not Login in dimension 3, with Android ID and device model in 2 and 4 either
            // way.
            if (PrefsManager.getInstance().isLoggedIn(context)) {
                app.send(builder
                        .setCustomDimension(1, uid)
                        .setCustomDimension(2, SammydressUtils.getInstance().getAndroidId(context))
                        .setCustomDimension(3, "Login")
                        .setCustomDimension(4, SammydressUtils.getInstance().getDeviceModel())
                        .build());
            } else {
                app.send(builder
                        .setCustomDimension(2, SammydressUtils.getInstance().getAndroidId(context))
                        .setCustomDimension(3, "Not Login")
                        .setCustomDimension(4, SammydressUtils.getInstance().getDeviceModel())
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包含promotions的页面上传
     */
    public void sendScreenViewWithPromotions(Context context, String path, List<Promotion> promotions) {
        try {
            // An empty list sends nothing and leaves the tracker untouched; a null list throws and
            // is caught below.
            if (promotions.size() > 0) {
                String simpleName = SammydressUtils.getInstance().getAppVersion(context);
                String newPath = "SammyDress/" + simpleName + "/" + path;
                Tracker app = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
                app.setScreenName(newPath);
                //收集google advertising id
                app.enableAdvertisingIdCollection(true);
                String uid = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
                app.set("&uid", uid);

                // Unlike sendScreenView, no campaign URL is applied here, and all promotions go
                // into this one hit.
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                for (Promotion promotion : promotions) {
                    builder.addPromotion(promotion);
                }

                if (PrefsManager.getInstance().isLoggedIn(context)) {
                    app.send(builder
                            .setCustomDimension(1, uid)
                            .setCustomDimension(2, SammydressUtils.getInstance().getAndroidId(context))
                            .setCustomDimension(3, "Login")
                            .setCustomDimension(4, SammydressUtils.getInstance().getDeviceModel())
                            .build());
                } else {
                    app.send(builder
                            .setCustomDimension(2, SammydressUtils.getInstance().getAndroidId(context))
                            .setCustomDimension(3, "Not Login")
                            .setCustomDimension(4, SammydressUtils.getInstance().getDeviceModel())
                            .build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 商品详情页上传
     */
    public void sendScreenViewWithProduct(Activity activity, String path, String mediaUrl, Product product) {
        try {
            String simpleName = SammydressUtils.getInstance().getAppVersion(activity);
            String newPath = "SammyDress/" + simpleName + "/" + path;
            Tracker app = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            app.setScreenName(newPath);
            //收集google advertising id
            app.enableAdvertisingIdCollection(true);
            String uid = PrefsManager.getInstance().getString(activity, "prefs_user_id", "");
            app.set("&uid", uid);

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            // Adds the single product with a detail action, marking this screen view as a product
            // detail view.
            builder.addProduct(product);
            builder.setProductAction(new ProductAction(ProductAction.ACTION_DETAIL));
            if (null != mediaUrl && !"".equals(mediaUrl)) {
                builder.setCampaignParamsFromUrl(mediaUrl);
            }
            if (PrefsManager.getInstance().isLoggedIn(activity)) {
                app.send(builder
                        .setCustomDimension(1, uid)
                        .setCustomDimension(2, SammydressUtils.getInstance().getAndroidId(activity))
                        .setCustomDimension(3, "Login")
                        .setCustomDimension(4, SammydressUtils.getInstance().getDeviceModel())
                        .build());
            } else {
                app.send(builder
                        .setCustomDimension(2, SammydressUtils.getInstance().getAndroidId(activity))
                        .setCustomDimension(3, "Not Login")
                        .setCustomDimension(4, SammydressUtils.getInstance().getDeviceModel())
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 多商品的页面上传
     */
    public void sendScreenViewWithProducts(Context context, String name2, List<Product> products, ProductAction productAction) {
        try {
            String simpleName = SammydressUtils.getInstance().getAppVersion(context);
            String name = "SammyDress/" + simpleName + "/" + name2;
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            // Each product joins the one hit and productAction is applied as given, so the caller
            // decides which action the products are reported under.
            for (Product product : products) {
                builder.addProduct(product);
            }
            builder.setProductAction(productAction);
            Tracker app = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            app.setScreenName(name);
            //收集google advertising id
            app.enableAdvertisingIdCollection(true);
            String uid = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
            app.set("&uid", uid);
            if (PrefsManager.getInstance().isLoggedIn(context)) {
                app.send(builder
                        .setCustomDimension(1, uid)
                        .setCustomDimension(2, SammydressUtils.getInstance().getAndroidId(context))
                        .setCustomDimension(3, "Login")
                        .setCustomDimension(4, SammydressUtils.getInstance().getDeviceModel())
                        .build());
            } else {
                app.send(builder
                        .setCustomDimension(2, SammydressUtils.getInstance().getAndroidId(context))
                        .setCustomDimension(3, "Not Login")
                        .setCustomDimension(4, SammydressUtils.getInstance().getDeviceModel())
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 行为事件上报
     */
    public void sendEvent(Context context, String category, String action, String label) {
        try {
            // A null context is accepted because this method never reads it; no screen name or
            // dimensions are set here, so the hit carries whatever the tracker was last given.
            Tracker app = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            app.send(builder
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 产品展示上报
     */
    public void sendProductImpressions(Context context, String name2, List<Product> products) {
        try {
            String simpleName = SammydressUtils.getInstance().getAppVersion(context);
            // The prefixed name serves as the impression list name for every product.
            String productName = "SammyDress/" + simpleName + "/" + name2;
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            for (Product product : products) {
                // An empty product list still sends the event, just with no impressions.
                builder.addImpression(product, productName);
            }
            builder.setCategory("Ecommerce")
                    .setAction("ProductImpression")
                    .setLabel("Impression");
            Tracker app = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            app.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 产品点击上报
     */
    public void sendProductClick(Context context, String name2, Product product) {
        try {
            String simpleName = SammydressUtils.getInstance().getAppVersion(context);
            String name = "SammyDress/" + simpleName + "/" + name2;
            // The click's list name is built the same way as in sendProductImpressions, so a click
            // and the impressions for the same name2 share one list name.
            ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK).setProductActionList(name);
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.addProduct(product)
                    .setProductAction(productAction)
                    .setCategory("Ecommerce")
                    .setAction("ProductClick")
                    .setLabel("Click");
            Tracker app = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            app.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加进购物车上报
     */
    public void sendAddToCart(Context context, String label, Product product) {
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            // ACTION_ADD marks the product as added to the cart; the label is passed through
            // unchanged.
            ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);
            builder.addProduct(product)
                    .setProductAction(productAction)
                    .setCategory("Ecommerce")
                    .setAction("AddToCart")
                    .setLabel(label);
            Tracker app = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            app.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 交易成功上报
     */
    public void sendTransaction(Context context, String name2, List<Product> products, ProductAction productAction) {
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

            for (Product product : products) {
                builder.addProduct(product);
            }
            // The caller's productAction is sent as given, along with the products and a fixed
            // category, action and label.
            builder.setProductAction(productAction)
                    .setCategory("Ecommerce")
                    .setAction("Transaction")
                    .setLabel("TransactionEvent");
            Tracker app = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            app.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交订单上报
     */
    public void sendCheckout(Context context, List<Product> products, ProductAction productAction) {
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setProductAction(productAction);
            for (Product product : products) {
                builder.addProduct(product);
            }
            // With fixed labels, each checkout report differs only by its products and the
            // caller's productAction.
            builder.setCategory("Ecommerce")
                    .setAction("Place Order")
                    .setLabel("Checkout Step1");
            Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            tracker.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
