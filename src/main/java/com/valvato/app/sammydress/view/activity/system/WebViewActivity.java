/*
 * Shows a single web page whose URL and toolbar title come from the launching intent's "url" and
 * "title" extras. onCreate inflates the layout, and setupWebView configures zoom, JavaScript and
 * wide-viewport scaling. It also attaches a chrome client that drives the progress bar, and then
 * the URL is loaded. Both the toolbar's navigation click and the hardware back key step back
 * through the page history first, and leave the screen only when there is no history.
 */
package com.valvato.app.sammydress.view.activity.system;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.log.Logger;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bindViews();
        // Extras may be absent; no default is applied here.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        setToolbarTitle(title);
        webView.loadUrl(url);
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.progress_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        setupWebView();
    }

    private void setupWebView() {
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(Color.WHITE);

        progressBar.setMax(100);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(drawable);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // setDisplayZoomControls needs API 11, so older devices go through a SammydressUtils
        // helper; pinch zoom from setBuiltInZoomControls stays enabled either way.
        if (Build.VERSION.SDK_INT < 11) {
            SammydressUtils.disableZoomControls(webView);
        } else {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                Logger.debug("WebViewActivity", "newProgress=" + newProgress);

                // Progress runs from 0 to 100, matching setMax; at 100 the bar is hidden, and a
                // later navigation that reports less than 100 makes it visible again.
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
        webView.setWebViewClient(new PageWebViewClient());
    }

    @Override
    public void onNavigationClick() {
        // The toolbar's up action behaves like back: it steps back in page history before falling
        // through to the base navigation.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onNavigationClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back only when the page can go back; otherwise default handling closes the
        // activity.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only logs navigation events; shouldOverrideUrlLoading returns the base result, so links keep
     * loading inside this WebView.
     */
    class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("WebViewActivity", "webview_onPageFinished,URL:" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("WebViewActivity", "webview_onPageFinished,URL:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("WebViewActivity", "webview_onPageFinished,URL:" + url);
        }
    }

}
