/*
 * Singleton that asks only for the permissions not yet granted and remembers one callback until
 * the activity forwards the system's answer. A later request replaces the remembered callback, and
 * the answer is delivered once, then forgotten. Results are reported in priority order: any
 * permission refused for good goes to onGranted, otherwise refusals go to onResult, otherwise
 * onAllGranted.
 */
package com.valvato.library.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions; the activity passes its onRequestPermissionsResult on to this.
 */
public final class PermissionManager {
    private static final int REQUEST_CODE = 0x4d;
    private static final PermissionManager instance = new PermissionManager();
    /**
     * Set only when a system dialog is shown; cleared before the answer is handled.
     */
    private PermissionCallback pendingCallback;

    public static PermissionManager getInstance() {
        return instance;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, the callback answers at once and no dialog or
        // pending state is created.
        if (missing.isEmpty()) {
            callback.onAllGranted();
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> deniedForGood = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // A refusal with no rationale to show is treated as permanent, so the permission
                // lands in both lists.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    deniedForGood.add(permissions[i]);
                }
            }
        }
        if (!deniedForGood.isEmpty()) {
            callback.onGranted(deniedForGood.toArray(new String[0]));
        } else if (!denied.isEmpty()) {
            callback.onResult(ActionType.DENIED, denied.toArray(new String[0]));
        } else {
            callback.onAllGranted();
        }
    }
}
