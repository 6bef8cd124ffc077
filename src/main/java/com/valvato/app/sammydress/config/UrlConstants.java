package com.valvato.app.sammydress.config;

/**
 * Server addresses. All of them hang off one base URL, read once at start from the Java system
 * property "sammydress.server" (ending in "/"); without it the API host that the old client used.
 */
public final class UrlConstants {
    private static final String SERVER = System.getProperty("sammydress.server", "http://m2.shop.example/");

    public static final String appBaseUrl = SERVER;
    public static final String COMMON_API_URL = SERVER + "api_3.0.1/common.php";
    public static final String userApiUrl = SERVER + "api_3.0.1/user.php";
    public static final String cartApiUrl = SERVER + "api_3.0.1/cart.php";
    public static final String patchApiUrl = SERVER + "api_3.0.1/patch.php";
    /** GET, the app appends ?action=show_word&keyword=...&dataType=json */
    public static final String NOTICE_KEYWORD_URL = SERVER + "api_3.0.1/notice_keyword.php";
    /** PayPal form (get_order_pay) */
    public static final String usersApiUrl = SERVER + "api_2.1/controller_users.php";
    /** card payment gateway; also the prefix of its pages */
    public static final String paymentUrl = SERVER + "payment/";
    /** the login token is appended to it */
    public static final String signInUrl = SERVER + "m-points-a-sign_in.html?token=";

    public static final String aboutUrl = SERVER + "temp/default/articles/about.html";
    public static final String ABOUT_URL = aboutUrl;
    public static final String contactUrl = SERVER + "temp/default/articles/contact.html";
    public static final String termsUrl = SERVER + "temp/default/articles/term.html";
    public static final String privacyUrl = SERVER + "temp/default/articles/privacy.html";
    public static final String privacyArticleUrl = privacyUrl;
    public static final String returnUrl = SERVER + "temp/default/articles/return.html";
    public static final String paymentHelpUrl = SERVER + "temp/default/articles/payment.html";
    public static final String shippingUrl = SERVER + "temp/default/articles/shipping.html";
}
