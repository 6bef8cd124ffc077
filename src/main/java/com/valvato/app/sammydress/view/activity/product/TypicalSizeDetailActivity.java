/*
 * Shows a size chart whose HTML fragment arrives in the "typical_html" extra, wrapped in a page
 * with inline CSS that sets the table, header and cell styles. The WebView stays hidden behind the
 * loading container for a fixed two seconds and is then revealed, however far the page has loaded.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;

public class TypicalSizeDetailActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout loadingContainer;

    private String logTag = TypicalSizeDetailActivity.class.getSimpleName();
    /**
     * Created during construction on the main thread, so the delayed reveal below runs on the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typical_size_detail);
        webView = (WebView) findViewById(R.id.type_size_detail_webview);
        loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
        webView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);

        // The 2000 ms delay is fixed and is not tied to any WebView load event.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }
        }, 2000);

        // A missing extra is concatenated into the page as the literal text null.
        String content = getIntent().getStringExtra("typical_html");
        String heard = "<html><head>" +
                "<style>*{margin:0;padding:0;}" +
                "table{background:rgb(221,221,212);width:100%;display:table;border-top-color:gray;border-collapse:separate;}" +
                "th{font:600 14px/24px Verdana, Arial, Helvetica, sans-serif;background:rgb(249,249,249);}" +
                "td{font:300 12px/18px Verdana, Arial, Helvetica, sans-serif; background:#fff;}" +
                "th,td{padding:0 5px;height:37px;text-align:center;}" +
                "@media only screen and (-webkit-min-device-pixel-ratio:2){table{-webkit-border-horizontal-spacing:0.5px;-webkit-border-vertical-spacing:0.5px;}}" +
                "@media only screen and (-webkit-min-device-pixel-ratio:1){table{-webkit-border-horizontal-spacing:1px;-webkit-border-vertical-spacing:1px;}}" +
                "</style></head><body>";
        content = heard + content + "</body></html>";
        // A null base URL gives the page no origin, so relative links or images in the fragment
        // have nothing to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

    }

}
