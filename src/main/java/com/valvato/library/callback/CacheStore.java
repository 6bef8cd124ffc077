package com.valvato.library.callback;

/**
 * Encrypts request bodies and decrypts response bodies for the URLs it holds (SecurityInterceptor).
 */
public interface CacheStore {
    boolean isReady();

    /** true if the url's traffic is encrypted */
    boolean hasKey(String url);

    /** encrypts a request body */
    String read(String body) throws Exception;

    /** decrypts a response body */
    String readRemote(String remote) throws Exception;
}
