// A stand-in for the LeanCloud (AVOS) SDK's AVUser, not the real SDK (not served here).
// No push-service user is ever signed in.
package com.avos.avoscloud;

public class AVUser {
    public static AVUser getCurrentUser() {
        return null;
    }

    public static void logOut() {
    }
}
