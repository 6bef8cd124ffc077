/*
 * Shows an about page in a WebView under a toolbar title that comes either from an intent extra or
 * from the host of the launching URI. onCreate sets the layout, then initActionBar resolves the
 * title and records an analytics screen view. initWebView then ties a progress bar to the page's
 * load progress, hands mailto links to an external mail app and loads the fixed about URL. The
 * progress bar and web view fields are filled in initWebView and read later by its callbacks.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.log.Logger;

public class AboutDetailActivity extends BaseActivity {
    /**
     * Tag for the progress debug lines logged from the WebChromeClient callback.
     */
    private String logTag = AboutDetailActivity.class.getSimpleName();
    /**
     * Resolved in initActionBar: the "detail_title" extra wins, otherwise the host of the intent's
     * data URI is used.
     */
    private String title ;

    private ProgressBar progressBar;
    private WebView webView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_detail);
        initActionBar();
        initWebView();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back, and the call still falls through to the superclass handler.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    public void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent() ;
        if(intent != null ){
            Bundle extra = intent.getExtras();
            if(extra != null ){
                //从activity
                title = extra.getString("detail_title");
            }
            // Only reached when no "detail_title" extra was found, as when the activity is opened
            // from a browser link.
            if(title == null && intent!= null ){
                //浏览器跳转
                Uri uri = intent.getData();
                title = uri.getHost();
                // Underscores become spaces, so a host of "about_us" gives the title "about us".
                title = title.replaceAll("_"," ");
            }
        }
        setToolbarTitle(title);
        // The screen view is sent whichever way the title was obtained.
        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_about_sammydress),null);
    }
    public void initWebView(){
        progressBar = (ProgressBar)findViewById(R.id.about_detail_progressBar);
        webView = (WebView)findViewById(R.id.about_detail_webView);
        // The custom drawable is set before any progress updates arrive, so the first update
        // already uses it.
        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(drawable);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown again on every update, so a new navigation after a finished
                // load makes it reappear. At 100 it is hidden.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                Logger.debug(logTag,"WebView:progress=>"+newProgress);
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("URL:"+url);
                // mailto links go to an external activity instead of the WebView. Returning true
                // marks the URL as handled whether or not a mail app was found.
                if (url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Checking for a matching activity first avoids startActivity throwing when no
                    // mail app is installed. In that case a toast is shown instead.
                    if (getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        startActivity(i);
                    } else {
                        Toast.makeText(AboutDetailActivity.this, R.string.tip_email_not_installed, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // All other URLs keep the default behaviour, so the WebView loads them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The same about URL is loaded whatever title was resolved.
        webView.loadUrl(UrlConstants.ABOUT_URL);
    }
}
