/*
 * Receives the result string when email verification succeeds or fails.
 */
package com.valvato.app.sammydress.account;

public interface VerifyEmailCallback {
    void onVerifyEmailSucceed(String result);
    void onVerifyEmailFailed(String result);
}
