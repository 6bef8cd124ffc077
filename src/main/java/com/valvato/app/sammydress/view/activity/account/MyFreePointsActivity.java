/*
 * Shows a web page for the signed-in user's points inside a WebView, with the stored login token
 * and the server time in the URL. onCreate closes the screen when no token is stored. Otherwise it
 * sets up the toolbar, configures the WebView and progress bar, and loads the URL. A
 * WebChromeClient drives the progress bar from load progress, and a WebViewClient changes the
 * toolbar title when a card page starts loading. Toolbar navigation and the back key step back
 * through WebView history first, restoring the points title, and pass on to the base class only
 * when no history remains.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.log.Logger;

/**
 * 我的优惠积分
 */
public class MyFreePointsActivity extends BaseActivity {
    /**
     * Stays null when onCreate finishes early for lack of a token, which is why both back handlers
     * check for null.
     */
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_view);
        // A null or empty token ends the screen before any view is looked up, so initViews and the
        // page load never run.
        if (TextUtils.isEmpty(PrefsManager.getInstance().getLoginToken())) {
            finish();
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            initViews();
            loadPointsUrl();
        }
    }

    private void loadPointsUrl() {
        String token = PrefsManager.getInstance().getLoginToken();
        // The token is appended directly after signInUrl, so that constant has to end where the
        // token value belongs; the server time goes in as extra_param.
        String url = UrlConstants.signInUrl + token + "&extra_param=" + SammydressUtils.getInstance().getServerTime();
        webView.loadUrl(url);
    }

    private void initViews() {
        // Both views come from the fragment_web_view layout set in onCreate, and setupWebView
        // relies on them, so these lookups must come first.
        webView = (WebView) findViewById(R.id.progress_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        setupWebView();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(Color.WHITE);
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports, so progress
        // values are applied unchanged.
        progressBar.setMax(100);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(drawable);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lays the page out zoomed out to the screen
        // width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from API 11, so older devices hide the on-screen zoom
        // buttons through a helper; pinch zoom stays on in both cases.
        if (Build.VERSION.SDK_INT < 11) {
            SammydressUtils.disableZoomControls(webView);
        } else {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.debug("MyFreePointsFragment", "newProgress=" + newProgress);
                // At 100 the bar hides; a later navigation reports lower values again (for example
                // 10), which makes the bar visible before its progress is set.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new PointsWebViewClient());
    }

    @Override
    public void onNavigationClick() {
        // onPageStarted may have switched the title to the card title, so each step back restores
        // the points title; with no history left, the base class handles navigation.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            setToolbarTitle(getString(R.string.sign_in_points));
        } else {
            super.onNavigationClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key while the WebView still has history, so the
        // activity stays open; otherwise the key goes to the base class.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && webView != null && webView.canGoBack()) {
            webView.goBack();
            setToolbarTitle(getString(R.string.sign_in_points));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class PointsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("MyFreePointsFragment", "webview_onPageFinished,URL:" + url);
            // The default result lets the WebView load every link itself rather than handing it to
            // another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A substring match, so the card title also applies when the page URL carries a query
            // string or fragment.
            if (url.contains("m-card-a-my_card.html")) {
                setToolbarTitle(getString(R.string.my_card_fragment_title));
            }
            Logger.debug("MyFreePointsFragment", "webview_onPageFinished,URL:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("MyFreePointsFragment", "webview_onPageFinished,URL:" + url);
        }
    }
}
