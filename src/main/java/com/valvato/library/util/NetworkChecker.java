/*
 * Reports whether the device has a connected active network, and the tip variant also shows a
 * short toast when it does not; that variant reads the application Context from BaseApplication.
 */
package com.valvato.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvato.library.BaseApplication;
import com.valvato.library.R;

/**
 * Network connectivity checks.
 */
public final class NetworkChecker {
    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a device with no active network both give null here,
        // so the method returns false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** @param showTip shows a toast when there is no network */
    public static boolean checkNetworkWithTip(boolean showTip) {
        boolean connected = checkNetwork(BaseApplication.getContext());
        if (!connected && showTip) {
            ToastUtil.showShortRes(R.string.text_network_require);
        }
        return connected;
    }
}
