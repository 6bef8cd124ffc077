// A stand-in for the Pinterest PinIt SDK's button, not the real SDK (not served here).
// Pinterest can't be reached, so a click ends as when the user cancels: not completed.
package com.pinterest.pinit;

import android.content.Context;
import android.widget.ImageView;

public class PinItButton extends ImageView {
    private PinItListener listener;

    public PinItButton(Context context) {
        super(context);
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setPartnerId(String partnerId) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setDescription(String description) {
    }

    public void setListener(PinItListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            listener.onStart();
            listener.onComplete(false);
        }
        return true;
    }
}
