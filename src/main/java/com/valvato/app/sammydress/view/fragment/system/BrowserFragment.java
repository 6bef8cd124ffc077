/*
 * Shows a web page inside a fragment and links it to native app features. initData reads the
 * arguments: the URL, the share fields, whether to track the page title and whether to wipe
 * cookies and stored web data. initView then configures the WebView, installs the view and chrome
 * clients and loads the URL. ViewClient intercepts deep-link, "webaction" and mailto URLs, and
 * answers the page by loading a javascript: URL that calls a callback name taken from the query;
 * that name is kept in jsCallbackName so that later login and share results can reuse it. The
 * login and file-chooser flows leave through startActivityForResult and return in
 * onActivityResult, routed by two request codes.
 */
package com.valvato.app.sammydress.view.fragment.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.config.ServerConfig;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.natives.SecurityImpl;
import com.valvato.app.sammydress.utils.DeepLinkHandler;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.dialog.AppShareDialog;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.callback.CacheStore;
import com.valvato.library.util.log.Logger;
import com.valvato.library.util.ParseUtils;
import com.valvato.library.util.ResourceUtils;
import com.valvato.library.util.ScreenUtils;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.UriUtils;
import com.valvato.library.view.widget.NestedWebView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BrowserFragment extends BaseFragment implements AppShareDialog.ShareListener {
    private final static String TAG = "BrowserFragment";
    /**
     * Created in initData and used only by sendUserInfo to pass the user id through read before
     * the page gets it; while it is null the raw id is sent.
     */
    private CacheStore crypto;

    /**
     * Defaults to true, so initData clears cookies and stored web data unless the arguments
     * explicitly set REMOVE_ALL_COOKIE to false.
     */
    private boolean removeAllCookies = true;
    protected String webViewUrl;
    protected String webViewTitle;
    protected boolean shareEnabled = false;
    protected String shareContent;
    protected String shareImageUrl;
    protected String shareTitle;
    protected String shareUrl;
    /**
     * Callback name most recently parsed by extractCallback. The login result, share success and
     * every webaction reply all share it, so a newer webaction URL replaces the name that a
     * pending login or share would answer.
     */
    protected String jsCallbackName;

    protected BaseActivity activity;
    private NestedWebView webView;
    private ProgressBar progressBar;
    /**
     * Pixel height of the theme's action bar, set in onAttach; it stays 0 when the theme does not
     * resolve actionBarSize, and getScreenHeight then reports the full screen height.
     */
    private int actionBarHeight;
    /**
     * Multi-file callback from onShowFileChooser; at most one of this and fileChooserCallback is
     * set, and both are cleared once a chooser result arrives.
     */
    private ValueCallback<Uri[]> fileChooserCallbacks;
    private ValueCallback<Uri> fileChooserCallback;
    /**
     * The two request codes differ, so onActivityResult can tell a login result from a
     * file-chooser result.
     */
    private final int loginRequestCode = 0x1001;
    private final int fileChooserRequestCode = 0x1002;
    /**
     * catchTitle comes from the arguments; lastTitle lets onReceivedTitle skip repeated identical
     * titles instead of resetting the activity title each time.
     */
    private boolean catchTitle;
    private String lastTitle;
    /**
     * Set by showShareDialog; onShareSucceeded calls the page back only while it is true.
     */
    private boolean callbackOnShare;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_browser;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolves the theme's actionBarSize dimension into pixels, for example 56dp at a density
        // of 3 gives 168 px.
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The host activity must be a BaseActivity or this cast throws; the deep-link handler and
        // title updates depend on it.
        activity = (BaseActivity) getActivity();
        crypto = new SecurityImpl();
        // Arguments must be read first because the cookie-clearing flag comes from them.
        readArguments(getArguments());
        if (removeAllCookies) {
            clearWebData();
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        webView = (NestedWebView) findViewById(R.id.progress_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        setupWebView();
        addWebHandlers();
        // With no arguments webViewUrl stays null, so nothing is loaded until a subclass or caller
        // calls loadUrl.
        if (!StringUtils.isEmptyOrNullString(webViewUrl))
            loadUrl(webViewUrl);
    }

    private void readArguments(Bundle args) {
        if (args != null) {
            // Missing keys fall back to empty strings; a null bundle skips the whole block,
            // leaving the fields null or at their defaults.
            webViewUrl = args.getString("WEB_VIEW_URL", "");
            webViewTitle = args.getString("WEB_VIEW_TITLE", "");
            shareEnabled = args.getBoolean("is_share_enable", false);

            shareContent = args.getString("SHARE_CONTENT", "");
            shareImageUrl = args.getString("SHARE_IMAGE_URL", "");
            shareTitle = args.getString("SHARE_TITLE", "");
            shareUrl = args.getString("SHARE_URL", "");

            removeAllCookies = args.getBoolean("REMOVE_ALL_COOKIE", true);
            catchTitle = args.getBoolean("CATCH_TITLE", false);
        }
    }

    /**
     * Overridable hook that lets a subclass install its own clients; the setters ignore the call
     * while webView is null, so this must run after findViewById.
     */
    protected void addWebHandlers() {
        setChromeClient(new ChromeClient());
        setViewClient(new ViewClient());
    }

    @SuppressWarnings("deprecation")
    private void setupWebView() {
        // The bar starts visible, and its 0 to 100 range matches the progress values
        // WebChromeClient reports.
        progressBar.setVisibility(View.VISIBLE);
        webView.clearCache(true);// 不使用缓存
        webView.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(Color.WHITE);
        progressBar.setMax(100);
        Drawable progressDrawable = getResources().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(progressDrawable);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// webcontent,无滚动条白边
        // A later setLayerType call switches this back to LAYER_TYPE_NONE, and that later setting
        // is the one left in effect.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 或单独设置WEBVIEW
        webView.clearSslPreferences();
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);// 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具 是否显示缩放按钮，默认false
        webSettings.setJavaScriptEnabled(true);
        // In staging mode a staging cookie is added for the shop host and persisted, using
        // CookieSyncManager.sync below Lollipop and CookieManager.flush from Lollipop on.
        if (ServerConfig.stagingMode) {
            // Create a CookieSyncManager
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie("app.shop.example", "staging=true");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
        webSettings.setSavePassword(false);// 关闭保存密码
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webSettings.setTextZoom(100);// 设置缩放级别
        // Appends a marker to the platform's default user agent, which the page can read from
        // navigator.userAgent.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";shareUrl");

        int sdkVersion = Build.VERSION.SDK_INT;

        webSettings.setAllowFileAccess(true);
        // 是否显示缩放控制
        if (sdkVersion < 11) {
            SammydressUtils.disableZoomControls(webView);
        } else {
            webSettings.setDisplayZoomControls(false);
        }
    }

    /**
     * 重载页面
     */
    protected final void loadUrl(String url) {
        // Logs the URL and does nothing while the web view is not yet created; javascript: URLs
        // from callJs also pass through here.
        Logger.debug("loadUrl>>>url:" + url);
        if (this.webView != null) {
            this.webView.loadUrl(url);
        }
    }

    protected final void setChromeClient(ChromeClient chromeClient) {
        if (this.webView != null) {
            this.webView.setWebChromeClient(chromeClient);
        }
    }

    protected final void setViewClient(ViewClient viewClient) {
        if (this.webView != null) {
            this.webView.setWebViewClient(viewClient);
        }
    }

    @SuppressWarnings("deprecation")
    private void clearWebData() {
        try {
            // The sync manager is created before CookieManager is used, as older platforms
            // require; any exception is printed and swallowed, so a failed wipe does not stop the
            // fragment from starting.
            CookieSyncManager.createInstance(this.context);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            WebViewDatabase.getInstance(this.context).clearHttpAuthUsernamePassword();
            WebViewDatabase.getInstance(this.context).clearUsernamePassword();
            WebViewDatabase.getInstance(this.context).clearFormData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 告知js已经登录
     */
    private void sendUserInfo(String jsCallbackName) {
        // Takes the stored user id and, when crypto exists, replaces it with crypto.read's result;
        // if read throws, the untouched id is sent to the page instead.
        String userId = PrefsManager.getInstance().getUserId();
        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>已经登录>>>userId:"
                + userId);
        try {
            if (crypto != null)
                userId = crypto.read(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>已经登录（加密）>>>userId:" + userId
                + ",jsMethod:" + jsCallbackName);
        callJs(jsCallbackName, userId);
    }

    protected void callJs(String jsCallbackName, String param) {
        if (StringUtils.isEmptyOrNullString(jsCallbackName))
            return;
        // Builds a javascript: URL with param placed between single quotes as is, for example
        // callback onLogin and param 42 give javascript:onLogin('42'). An empty or null callback
        // name sends nothing.
        String url = "javascript:" + jsCallbackName + "('" + param + "')";
        loadUrl(url);
    }

    /**
     * 判断是否可以返回
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public boolean isLoadingEnabled() {
        // When the web view has history, steps back one page and returns true; otherwise returns
        // the base class's answer.
        if (canGoBack()) {
            goBack();
            return true;
        }
        return super.isLoadingEnabled();
    }

    /**
     * 返回上级
     */
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // uri stays null when the result is cancelled or carries no data, which leads to a null
        // answer below.
        Uri uri = null;
        switch (requestCode) {
            case loginRequestCode:
                // Only a successful login sends the user info, to the callback saved when the
                // login webaction arrived.
                if (resultCode != Activity.RESULT_OK)
                    break;
                Logger.debug("Login Success >>>>>");
                sendUserInfo(jsCallbackName);
                break;
            case fileChooserRequestCode:

                // The multi-file callback is preferred. A content Uri whose file path UriUtils can
                // resolve is replaced by a file Uri; otherwise the original Uri is passed on. A
                // null answer tells the WebView that no file was chosen, which releases the page's
                // file input.
                if (fileChooserCallbacks != null) {
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        uri = data.getData();
                    }
                    if (uri != null) {
                        String path = UriUtils.getPath(context, uri);
                        if (!StringUtils.isBlank(path))
                            uri = Uri.fromFile(new File(path));
                        fileChooserCallbacks.onReceiveValue(new Uri[]{uri});
                    } else
                        fileChooserCallbacks.onReceiveValue(null);
                } else if (fileChooserCallback != null) {
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        uri = data.getData();
                    }
                    if (uri != null) {
                        String path = UriUtils.getPath(context, uri);
                        if (!StringUtils.isBlank(path))
                            uri = Uri.fromFile(new File(path));
                        fileChooserCallback.onReceiveValue(uri);
                    } else
                        fileChooserCallback.onReceiveValue(null);
                }
                // Both callbacks are cleared so a later result cannot answer a chooser that has
                // already been answered.
                fileChooserCallbacks = null;
                fileChooserCallback = null;
                break;
            default:
                break;
        }
    }

    /**
     * Reads the query value and cuts it at the first "()": callback=onLogin() gives onLogin,
     * callback=done gives done, and a missing parameter gives an empty string. The result is
     * stored in jsCallbackName as well as returned.
     */
    private String extractCallback(Uri uri, String queryParam) {
        jsCallbackName = getQueryParam(uri, queryParam);
        int i = jsCallbackName.indexOf("()");
        if (i < 0) {
            i = jsCallbackName.length();
        }
        jsCallbackName = jsCallbackName.substring(0, i);
        return jsCallbackName;
    }

    /**
     * getQueryParameter throws for opaque URIs such as mailto:, so any exception is swallowed;
     * null or empty results become "", so callers never get null.
     */
    private String getQueryParam(Uri uri, String queryParam) {
        String result = "";
        try {
            result = uri.getQueryParameter(queryParam);
        } catch (Exception e) {
        }
        if (StringUtils.isEmptyOrNullString(result))
            result = "";
        return result;
    }

    /**
     * Routes page navigations: app-scheme links go to the deep-link handler, webaction URLs become
     * native actions, mailto: goes to an email app, and everything else loads normally.
     */
    protected class ViewClient extends WebViewClient {

        /*** 重写shouldOverrideUrlLoading方法 ***/
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty URL is consumed and nothing loads.
            if (StringUtils.isEmptyOrNullString(url)) {
                return true;
            }
            Logger.debug("shouldOverrideUrlLoading>>>>url:" + url);

            Uri uri = Uri.parse(url);
            Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>Uri：" + uri);

            String scheme = uri.getScheme();
            // Links in the app's own scheme or android-app are parsed as intents, and their data
            // is passed to DeepLinkHandler with the activity's referrer; parse or handling
            // failures are printed and the URL is still consumed.
            if ("sammydress".equalsIgnoreCase(scheme)
                    || "android-app".equalsIgnoreCase(scheme)) {
                Intent intent;
                try {
                    intent = Intent.parseUri(url, 0);
                    DeepLinkHandler.handleDeepLink(context, intent.getData(), activity.getReferrer());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if ("webaction".equalsIgnoreCase(scheme)) {
                // The host names the action; every webaction branch ends in return true, so these
                // URLs never load in the web view.
                String host = uri.getHost();
                try {
                    if ("login".equalsIgnoreCase(host)) {
                        // Only a page of the shop's own host is told who is signed in.
                        if (!Uri.parse(UrlConstants.appBaseUrl).getHost().equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost()))
                            return true;
                        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>登录：" + url);
                        // 登录回调函数
                        extractCallback(uri, "callback");
                        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>jsMethod："
                                + jsCallbackName);
                        // 是否提示登录
                        int isAlert = ParseUtils.parseInteger(getQueryParam(uri, "isAlert"))
                                .intValue();
                        if (PrefsManager.getInstance().isLoggedIn(context)) {
                            sendUserInfo(jsCallbackName);
                        } else {
                            if (isAlert == 1) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                // The result returns to onActivityResult under loginRequestCode,
                                // which answers the callback saved above.
                                startActivityForResult(intent, loginRequestCode);
                            }
                        }

                    } else if ("isApp".equalsIgnoreCase(host)) {
                        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>isApp："
                                + url);
                        extractCallback(uri, "callback");
                        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>isApp jsMethod："
                                + jsCallbackName);
                        // Replies with the string true, for example javascript:cb('true').
                        callJs(jsCallbackName, String.valueOf(true));

                    } else if ("sharing".equalsIgnoreCase(host)) {
                        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>分享："
                                + url);
                        extractCallback(uri, "callback");
                        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>jsMethod："
                                + jsCallbackName);
                        // Every share field is overwritten from the query, and a missing parameter
                        // becomes "", replacing any value that came from the arguments.
                        shareUrl = getQueryParam(uri, "shareUrl");
                        shareImageUrl = getQueryParam(uri, "imageUrl");
                        shareContent = getQueryParam(uri, "shareContent");
                        shareTitle = getQueryParam(uri, "shareTitle");
                        String shareType = getQueryParam(uri, "shareTarget");
                        if (!StringUtils.isEmptyOrNullString(shareType)) {// 直接分享

                            if (shareType.equalsIgnoreCase("facebook")) {

                            } else if (shareType.equalsIgnoreCase("pinterest")) {

                            } else if (shareType.equalsIgnoreCase("twitter")) {

                            } else if (shareType.equalsIgnoreCase("copy")) {

                            }
                        } else {
                            Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>\nshareUrl："
                                    + shareUrl
                                    + "\n"
                                    + "imageUrl:"
                                    + shareImageUrl
                                    + "\n"
                                    + "shareContent:"
                                    + shareContent
                                    + "\n"
                                    + "shareType:"
                                    + shareType);
                            // Passing true makes a later successful share answer the saved
                            // callback with the user info.
                            showShareDialog(shareTitle, shareContent, shareUrl, true);
                        }
                    } else if ("pointChanged".equalsIgnoreCase(host)) {
                        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>积分发生改变："
                                + url);
                    } else if ("couponAdded".equalsIgnoreCase(host)) {
                        Logger.debug("Html5WebViewActivity>>>shouldOverrideUrlLoading>>>coupon 增加："
                                + url);
                    } else if ("getScreenHeight".equalsIgnoreCase(host)) {
                        extractCallback(uri, "callback");
                        // For example, a 1920 px screen minus a 168 px action bar gives 1752, sent
                        // to the page as '1752'.
                        int visibleHeight = ScreenUtils.getScreenHeight() - actionBarHeight;
                        Logger.debug("getScreenHeight>>>>visibleHeight=" + visibleHeight
                                + ",actionBarHeight=" + actionBarHeight + "getScreenHeight()="
                                + ScreenUtils.getScreenHeight());
                        callJs(jsCallbackName, visibleHeight + "");
                    }
                } catch (Exception e) {
                    // Any failure inside a webaction is printed, and the URL is still consumed.
                    e.printStackTrace();
                }
                return true;

            } else if (url.startsWith("mailto:")) {
                // Opens the mail link only if some activity resolves ACTION_VIEW for it; otherwise
                // a toast says no email app is installed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                boolean mailToInstalled = context.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                if (mailToInstalled) {
                    startActivity(intent);
                } else {
                    showToastRes(R.string.tip_email_not_installed);
                }
                return true;
            }

            // 如果不是如上协议则交给WebView自己处理
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("shouldOverrideUrlLoading>>>>url:" + url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 当url加载完毕后调用该方法
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only logs; no page-finished work is done here.
            Logger.debug("shouldOverrideUrlLoading>>>>url:" + url);
            super.onPageFinished(view, url);

        }
    }

    /**
     * Drives the progress bar, native alerts, title tracking and the file chooser for the page.
     */
    protected class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.debug(TAG, "newProgress=" + newProgress);
            // 100 hides the bar; any other value shows it again first, so a new navigation after a
            // finished one brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);// 加载完成的时候时候，隐藏加载条
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);// 设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.debug("onJsAlert:" + message);
            // The alert is shown natively, but result.confirm() runs straight away, so the page's
            // script continues without waiting for OK.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle("Alert").setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();

            result.confirm();
            return true;

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Logger.debug("onJsConfirm:" + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // JavaScript 要求输入一个值的警示框
            Logger.debug("onJsPrompt:" + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only non-null titles that differ from the last one are pushed to the activity, and
            // only when CATCH_TITLE was set.
            if (catchTitle && title != null && !title.equals(lastTitle)) {
                lastTitle = title;
                activity.setTitle(title);
            }
            Logger.debug("browserFragment.catchWebTitle()", title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            Logger.debug("openFileChooser>>>>>>>>>>>filePathCallbacks=" + filePathCallbacks
                    + ",fileChooserParams=" + fileChooserParams);
            // Replaces any older callback and clears the single-Uri one; returning true tells the
            // WebView that this code will answer filePathCallbacks in onActivityResult. The
            // chooser accepts any openable file type.
            fileChooserCallbacks = filePathCallbacks;
            fileChooserCallback = null;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                    fileChooserRequestCode);
            return true;
        }

    }

    /*************************************************************
     * 分享功能
     ***********************************************************/

    public void showShareDialog(String title, String shareContent, String shareUrl,
                                boolean callbackOnShare) {
        // Stores the callback flag for onShareSucceeded. The dialog uses the shared URL both as
        // the link and as the text to copy, and its image comes from the shareImageUrl field
        // rather than from a parameter.
        this.callbackOnShare = callbackOnShare;
        ((AppShareDialog.Builder) AppShareDialog
                .builder(context, getChildFragmentManager())
                .setTitle((CharSequence) ResourceUtils.getString(R.string.dialog_title_share_to)))
                .setContent(shareContent)
                .setTitle3(title)
                .setUrl(shareUrl)
                .setImage(this.shareImageUrl)
                .setCopyContent(shareUrl)
                .show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onShareSucceeded() {
        Logger.debug("shareEvent");
        // Answers the callback saved by the last webaction with the user info, only when the
        // dialog was opened with callbackOnShare.
        if (callbackOnShare)
            sendUserInfo(jsCallbackName);
    }

    @Override
    public void onShareCancelled() {

    }
}
