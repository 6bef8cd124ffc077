package com.valvato.library.permissions;

/**
 * The answer to PermissionManager.requestPermissions.
 */
public interface PermissionCallback {
    /** every permission asked for is granted */
    void onAllGranted();

    /** the user refused these permissions this time */
    void onResult(ActionType actionType, String[] permissions);

    /** these permissions are refused for good ("don't ask again"): only the system settings can grant them */
    void onGranted(String[] permissions);
}
