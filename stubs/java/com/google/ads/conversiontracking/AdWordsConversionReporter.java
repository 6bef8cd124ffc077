// A stand-in for Google's AdWords conversion tracking reporter, not the real SDK (not served
// here). Nothing is reported.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

public class AdWordsConversionReporter {
    public static boolean registerReferrer(Context context, Uri uri) {
        return false;
    }

    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
    }
}
