/*
 * Turns an incoming deep-link Uri into a BannerBean and opens the matching screen. handleDeepLink
 * repairs a percent-encoded link that has no scheme, then chooses between three routes. The
 * "sammydress" and "android-app" schemes with host "action" read an actiontype number. The same
 * schemes with any other host go through buildBanner, which maps hosts such as product, category,
 * search or link to an action type. Every other scheme is treated as a web page. The resulting
 * banner goes through openBanner to launchAction, which starts the matching activity or an
 * external viewer, or does nothing when the type or target is missing.
 */
package com.valvato.app.sammydress.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.enums.DeepLinkActionType;
import com.valvato.app.sammydress.mode.BannerBean;
import com.valvato.app.sammydress.view.activity.product.GoodsByCategoryIdActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.app.sammydress.view.activity.product.SearchResultActivity;
import com.valvato.app.sammydress.view.activity.system.BrowserActivity;
import com.valvato.library.util.NumberUtils;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class DeepLinkHandler {


    /**
     * 解析deepLink并打开对应页面
     *
     * @param context  不能为空
     * @param deepLink 自定义scheme、android-app或网页链接
     * @param referrer 来源
     */
    public static void handleDeepLink(Context context, Uri deepLink, Uri referrer) {
        // The null check sits outside the try block, so a null context is the only failure that
        // reaches the caller. Everything after it is caught and only printed.
        if (context == null) {
            throw new NullPointerException("The context cannot be null!");
        }

        // Any exception in parsing or launching, such as a bad category number, ends up here, and
        // the link then opens nothing.
        try {
            //注：referrer为空(直接点击access)，http，https，android-app
            String campaignParamsFromUrl = logReferrer(context, deepLink, referrer);
            Logger.debug(context.getClass().getName(), "deepLink,campaignParamsFromUrl-->" + campaignParamsFromUrl);
            Logger.debug(context.getClass().getName(), "deepLink,uri-->" + deepLink);

            if (deepLink != null) {
                try {
                    if (deepLink.getScheme() == null) {
                        deepLink = Uri.parse(URLDecoder.decode(deepLink.toString(), "utf-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String scheme = deepLink.getScheme();
                Logger.debug("deepLink,scheme-->" + scheme);

                BannerBean banner = null;
                // Scheme matching ignores case, so "SammyDress" is accepted here. Host matching
                // below is exact.
                if ("sammydress".equalsIgnoreCase(scheme) //自定义scheme
                        || "android-app".equalsIgnoreCase(scheme)) {

                    // For the "action" host, actiontype is a number that findByPosition turns into
                    // the type, and url carries the target id or address.
                    if ("action".equals(deepLink.getHost())) {
                        //host为action
                        banner = new BannerBean();
                        banner.setBannerName(getQueryParam(deepLink, "name"));
                        banner.setActionType(DeepLinkActionType.findByPosition(NumberUtils.parseInteger(getQueryParam(deepLink, "actiontype"))));
                        banner.setUrl(getQueryParam(deepLink, "url"));
                        banner.setSource(getQueryParam(deepLink, "source"));
                        banner.setCampaignParams(campaignParamsFromUrl);
                    } else {
                        banner = buildBanner(deepLink, campaignParamsFromUrl);
                    }
                } else {
                    //若其他做h5处理
                    String url = deepLink.toString();
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        url = "http://" + url;
                    }

                    banner = new BannerBean();
                    banner.setBannerName(context.getString(R.string.app_name));
                    banner.setActionType(DeepLinkActionType.HTML5);
                    banner.setUrl(url);
                    banner.setCampaignParams(campaignParamsFromUrl);

                }
                // openBanner ignores a null banner, which is what buildBanner returns for a host
                // it does not know.
                openBanner(context, banner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //按host解析deepLink参数
    static BannerBean buildBanner(Uri uri, String campaignParamsFromUrl) {
        // Hosts are compared with case-sensitive equals. An unknown host leaves banner null, so
        // nothing opens. Each branch puts the target id, keyword or address into url, because
        // launchAction reads only that field as its target.
        if (uri == null) return null;
        BannerBean banner = null;
        String action = uri.getHost();
        if ("product".equals(action)) {//goods_id
            String goodsId = getQueryParam(uri, "goods_id");
            Logger.debug("deepLink,准备跳转至产品详情页,goods_id-->" + goodsId);
            banner = new BannerBean();
            banner.setUrl(goodsId);
            banner.setActionType(DeepLinkActionType.PRODUCT_DETAIL);
            banner.setCampaignParams(campaignParamsFromUrl);
            return banner;
        } else if ("category".equals(action)) {
            String categoryId = getQueryParam(uri, "category_id");
            String categoryName = getQueryParam(uri, "category_name");
            // An empty name falls back to "Categories" here. launchAction applies the same
            // fallback for banners built elsewhere.
            if (StringUtils.isEmpty(categoryName)) {
                categoryName = "Categories";
            }
            Logger.debug("category_id:" + categoryId + " category_name:" + categoryName);
            banner = new BannerBean();
            banner.setUrl(categoryId);
            banner.setBannerName(categoryName);
            banner.setActionType(DeepLinkActionType.CATEGORY);
            banner.setCampaignParams(campaignParamsFromUrl);
        } else if ("search".equals(action)) {
            String keyWord = getQueryParam(uri, "keyword");
            Logger.debug("keyword:" + keyWord);
            banner = new BannerBean();
            banner.setUrl(keyWord);
            // The search screen receives only the keyword, so the empty name is never shown.
            banner.setBannerName("");
            banner.setActionType(DeepLinkActionType.SEARCH_RESULT);
            banner.setCampaignParams(campaignParamsFromUrl);
        } else if ("article".equals(action)) {
            String articleUrl = getQueryParam(uri, "article_url");
            String articleTitle = getQueryParam(uri, "article_title");
            Logger.debug("article_url:" + articleUrl + " article_title:" + articleTitle);
            banner = new BannerBean();
            banner.setUrl(articleUrl);
            banner.setBannerName(articleTitle);
            banner.setActionType(DeepLinkActionType.HTML5);
            banner.setCampaignParams(campaignParamsFromUrl);
        } else if ("embedPage".equals(action) || "embedPageWithUserInfo".equals(action)) {//打开内嵌页面
            String url = getQueryParam(uri, "pageUrl");
            String title = getQueryParam(uri, "title");
            String source = getQueryParam(uri, "source");
            Logger.debug("url:" + url + " title:" + title);
            banner = new BannerBean();
            banner.setUrl(url);
            banner.setBannerName(title);
            banner.setSource(source);
            banner.setActionType(DeepLinkActionType.HTML5);
            banner.setCampaignParams(campaignParamsFromUrl);
        } else if ("special".equals(action)) {//主题活动页
            String actionName = getQueryParam(uri, "actionType");

            banner = new BannerBean();
            banner.setUrl(getQueryParam(uri, "active"));
            banner.setBannerName(getQueryParam(uri, "title"));
            banner.setSource(getQueryParam(uri, "source"));
            // actionType may be a number or a name. Text that is not a number becomes -1, and both
            // the number and the raw text are passed to findByPositionOrName.
            banner.setActionType(DeepLinkActionType.findByPositionOrName(NumberUtils.parseIntegerOrDefault(actionName, -1), actionName));
            banner.setCampaignParams(campaignParamsFromUrl);
        } else if ("banner".equals(action)) {
            String actionName = getQueryParam(uri, "actionType");
            banner = new BannerBean();
            banner.setUrl(getQueryParam(uri, "url"));
            banner.setBannerName(getQueryParam(uri, "title"));
            banner.setSource(getQueryParam(uri, "source"));
            banner.setActionType(DeepLinkActionType.findByPositionOrName(NumberUtils.parseIntegerOrDefault(actionName, -1), actionName));
            banner.setCampaignParams(campaignParamsFromUrl);
        } else if ("link".equals(action)) {//跳转至外部浏览器
            String url = getQueryParam(uri, "url");
            String title = getQueryParam(uri, "title");
            String source = getQueryParam(uri, "source");
            Logger.debug("url:" + url + " title:" + title);
            banner = new BannerBean();
            banner.setUrl(url);
            banner.setBannerName(title);
            banner.setSource(source);
            // LINK leaves the app and hands the address to whatever external activity handles
            // ACTION_VIEW.
            banner.setActionType(DeepLinkActionType.LINK);
            banner.setCampaignParams(campaignParamsFromUrl);
        }
        return banner;
    }

    /**
     * Returns "" when the key is absent, when StringUtils treats the value as empty, or when
     * getQueryParameter throws. Callers can therefore test for emptiness instead of catching
     * errors.
     */
    private static String getQueryParam(Uri uri, String key) {
        String v = "";
        try {
            v = uri.getQueryParameter(key);
        } catch (Exception ignore) {
        }
        return StringUtils.isEmptyOrNullString(v) ? "" : v;
    }

    //打印referrer log.
    private static String logReferrer(Context context, Uri deeplinkUri, Uri referrerUri) {
        // Only sorts the referrer into a log line. A null referrer logs a direct open, an http or
        // https referrer logs either google.com or another website, and other schemes log nothing.
        // The return value is always null.
        Logger.debug(context.getClass().getName(), "referrerUri-->" + referrerUri);

        if (referrerUri == null) {
            Logger.debug(context.getClass().getName(), "Referrer: Direct open");
        } else if (!referrerUri.getScheme().equals("http") && !referrerUri.getScheme().equals("https")) {
            // android-app来源不做处理
            referrerUri.getScheme().equals("android-app");
        } else if (referrerUri.getHost().equals("www.google.com")) {
            Logger.debug(context.getClass().getName(), "Referrer: Browser (google.com)"); // Text search
        } else {
            Logger.debug(context.getClass().getName(), "Referrer: Browser (other website)"); // other websites
        }
        return null;
    }

    /**
     * Only action type, name, url and campaign params reach launchAction. A banner field that is
     * not among these four has no effect on which screen opens.
     */
    public static void openBanner(Context context, BannerBean banner) {
        if (banner != null) {
            launchAction(context, banner.getActionType(), banner.getBannerName(), banner.getUrl(), banner.getCampaignParams());
        }
    }

    /**
     * 按跳转类型打开页面
     *
     * @param context             Activity Instance
     * @param actionType          跳转类型
     * @param categoryNameOrTitle CATE名称或者url连接对应名字
     * @param categoryIdOrUrl     CATE Id或者url连接
     * @param campaignData        广告相关数据
     */
    private static void launchAction(final Context context, DeepLinkActionType actionType, String categoryNameOrTitle, String categoryIdOrUrl, String campaignData) {

        // A missing type or an empty target ends the call, so, for example, a product link without
        // goods_id opens nothing.
        if (actionType == null || StringUtils.isEmpty(categoryIdOrUrl)) {
            return;
        }
        switch (actionType) {
            case CATEGORY: {
                Logger.debug("deepLink,准备跳转至分类页,cat_id:" + categoryIdOrUrl + ",cat_name:" + categoryNameOrTitle);
                Bundle bundle = new Bundle();
                bundle.putString("CATEGORY_NAME", (categoryNameOrTitle == null || "".equals(categoryNameOrTitle)) ? "Categories" : categoryNameOrTitle);
                // The category id must be a decimal integer. Text such as "abc" throws
                // NumberFormatException, which handleDeepLink's catch swallows but a direct
                // openBanner caller would receive.
                bundle.putInt("CATEGORY_ID", Integer.parseInt(categoryIdOrUrl));
                bundle.putString("campaignParamsFromUrl", campaignData);
                Intent intent = new Intent(context, GoodsByCategoryIdActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            break;
            case PRODUCT_DETAIL: {
                Logger.debug("deepLink,准备跳转至产品详情页,goods_id-->" + categoryIdOrUrl);
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                // GoodsDetailActivity in the task instead of stacking one more detail page.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("GOODS_ID", categoryIdOrUrl);
                intent.putExtra("campaignParamsFromUrl", campaignData);
                context.startActivity(intent);

            }
            break;
            case SEARCH_RESULT: {
                Bundle bundle = new Bundle();
                bundle.putString("SEARCH_KEYWORD", categoryIdOrUrl);
                Intent intent = new Intent(context, SearchResultActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
            break;
            case HTML5: {
                Logger.debug(context.getClass().getName(), "url:" + categoryIdOrUrl + " title:" + categoryNameOrTitle);
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("WEB_VIEW_TITLE", categoryNameOrTitle);
                intent.putExtra("WEB_VIEW_URL", categoryIdOrUrl);
                context.startActivity(intent);
            }
            break;
            case LINK: {
                String s = (categoryIdOrUrl.startsWith("http://") || categoryIdOrUrl.startsWith("https://")) ? categoryIdOrUrl : "http://" + categoryIdOrUrl;
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
            }
            break;
            default:
                break;
        }
    }
}
