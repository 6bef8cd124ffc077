/*
 * Shows a banner's web page inside the app, with a progress bar over a WebView. onCreate first
 * reads the link from the "goods_banner_link" extra and then builds the views and loads it.
 * loadUrl uses the field that the first step set, so this order is required.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.log.Logger;

public class GoodsBannerDetailActivity extends BaseActivity {
    public static final String TAG = "GoodsBannerDetailActivity";

    private ProgressBar progressBar;
    private WebView webView;
    private String bannerLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_detail);

        initActionBarAndLink();
        initViews();

    }



    /**
     * Turns on the Up arrow, records the screen view, and stores the banner link for initViews.
     */
    public void initActionBarAndLink() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_detail_banner),null);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            bannerLink = bundle.getString("goods_banner_link");

        }
    }

    public void initViews() {
        progressBar = (ProgressBar)findViewById(R.id.about_detail_progressBar);
        webView = (WebView)findViewById(R.id.about_detail_webView);
        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(drawable);

        //Handle the progressBar;
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);

                Logger.debug(TAG,"WebView:progress=>"+newProgress);

                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });


        // A plain WebViewClient keeps links the user taps inside this WebView, instead of handing
        // them to an outside browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(bannerLink);


    }
}
