// A stand-in for the Pinterest PinIt SDK's listener, not the real SDK (not served here).
package com.pinterest.pinit;

public abstract class PinItListener {
    public void onStart() {
    }

    public void onComplete(boolean completed) {
    }

    public void onException(Exception e) {
    }
}
