// A stand-in for the LeanCloud (AVOS) SDK's AVOSCloud, not the real SDK (not served here).
// The push service is not rebuilt: nothing connects anywhere.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static void initialize(Context context, String applicationId, String clientKey) {
    }

    public static void useAVCloudUS() {
    }
}
