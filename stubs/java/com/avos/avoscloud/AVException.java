// A stand-in for the LeanCloud (AVOS) SDK's AVException, not the real SDK (not served here).
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
