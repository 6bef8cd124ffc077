// A stand-in for the LeanCloud (AVOS) SDK's PushService, not the real SDK (not served here).
// No pushes arrive.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }
}
