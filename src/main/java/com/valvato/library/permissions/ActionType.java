package com.valvato.library.permissions;

/**
 * What PermissionCallback.onResult reports.
 */
public enum ActionType {
    /** the user refused the permissions */
    DENIED
}
