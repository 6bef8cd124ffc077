// A stand-in for the Facebook SDK 4.x class of this name, not the real SDK (not served here).
// A sign-in answers, on the main thread, as when the user cancels, unless a test signed an
// account in with AccessToken.setTestAccount.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Called by the stand-in LoginButton when it is clicked. */
    public void logIn(final FacebookCallback<LoginResult> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        // no Facebook session is kept on this side; a test's account stays set until it clears it
    }
}
