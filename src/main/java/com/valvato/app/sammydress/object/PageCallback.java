/*
 * Callback pair for loading a URL directly or into the page at a given index.
 */
package com.valvato.app.sammydress.object;

public interface PageCallback {
    void loadUrl(String url);
    void loadPage(int index,String url);
}
