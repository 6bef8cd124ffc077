// A stand-in for the Tapjoy SDK's TapjoyConnect, not the real SDK (not served here).
// Nothing is reported.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    private static final TapjoyConnect instance = new TapjoyConnect();

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void actionComplete(String actionId) {
    }
}
