/*
 * A WebView subclass whose constructors pass their arguments straight to WebView, adding no
 * behaviour of its own.
 */
package com.valvato.library.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the browser pages.
 */
public class NestedWebView extends WebView {
    public NestedWebView(Context context) {
        super(context);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
