package com.valvato.app.sammydress;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The test device's Google Play services (shadows named in robolectric.properties, so every test shares one
 * sandbox): absent, as on Robolectric, unless a test sets {@link #present}; then the availability check
 * passes and the advertising id service answers {@link #AD_ID}.
 */
public final class PlayServices {
    public static final String AD_ID = "ad-id-1";
    public static boolean present;

    @Implements(GooglePlayServicesUtil.class)
    public static class Availability {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return present ? ConnectionResult.SUCCESS : reflector(Real.class).isGooglePlayServicesAvailable(context);
        }
    }

    /** GoogleApiAvailability asks the same check. */
    @Implements(GoogleApiAvailability.class)
    public static class ApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        }
    }

    @Implements(AdvertisingIdClient.class)
    public static class AdvertisingId {
        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
            return present ? new AdvertisingIdClient.Info(AD_ID, false) : reflector(RealId.class).getAdvertisingIdInfo(context);
        }
    }

    @ForType(GooglePlayServicesUtil.class)
    interface Real {
        @Static @Direct
        int isGooglePlayServicesAvailable(Context context);
    }

    @ForType(AdvertisingIdClient.class)
    interface RealId {
        @Static @Direct
        AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception;
    }
}
