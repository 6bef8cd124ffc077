// A stand-in for the Facebook SDK 4.x interface of this name, not the real SDK (not served here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
