package com.valvato.library.callback;

/**
 * Told of every failed http request: its url, posted params and returned text.
 */
public interface EventCallback {
    void onResult(String url, String postStr, String returnStr);
}
