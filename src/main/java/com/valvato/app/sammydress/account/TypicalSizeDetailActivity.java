/*
 * Displays a size table, given as an HTML fragment in the typical_html intent extra, inside a
 * WebView that fills the window's width. The fragment is wrapped in a full page whose style sheet
 * sets fonts, backgrounds, cell height and centring for table, th and td, plus cell spacing
 * through device-pixel-ratio media queries.
 */
package com.valvato.app.sammydress.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.valvato.app.sammydress.R;

public class TypicalSizeDetailActivity extends Activity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_typical_size_detail);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width is forced to match the parent after setContentView, so the window spans the screen
		// width even if the theme would size it smaller.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		WebView type_size_detail_webview= (WebView) findViewById(R.id.type_size_detail_webview)  ;
		// If the extra is missing this is null, and string concatenation puts the text "null" into
		// the body.
		String typical_html =getIntent().getStringExtra("typical_html");

		String htmlString="<html>" +
				"<head>" +
				"<style>*{margin:0;padding:0;}" +
				"table{background:rgb(221,221,212);width:100%;display:table;border-top-color:gray;border-collapse:separate;}" +
				"th{font:600 14px/24px Verdana, Arial, Helvetica, sans-serif;background:rgb(249,249,249);}" +
				"td{font:300 12px/18px Verdana, Arial, Helvetica, sans-serif; background:#fff;}" +
				"th,td{padding:0 5px;height:37px;text-align:center;}" +
				"@media only screen and (-webkit-min-device-pixel-ratio:2){table{-webkit-border-horizontal-spacing:0.5px;-webkit-border-vertical-spacing:0.5px;}}" +
				"@media only screen and (-webkit-min-device-pixel-ratio:1){table{-webkit-border-horizontal-spacing:1px;-webkit-border-vertical-spacing:1px;}}" +
				"</style>" +
				"</head>" +
				"<body>"+
				typical_html+
				"</body>" +
				"</html>";
		// With a null base URL the page loads as about:blank, so relative resource paths in the
		// fragment do not resolve; the markup is passed as is, declared as UTF-8 HTML.
		type_size_detail_webview.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
	}

}
