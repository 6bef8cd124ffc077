/*
 * Declares one no-argument callback, onTryAgain, with no return value.
 */
package com.valvato.app.sammydress.object;

public interface RefreshListener {
    void onTryAgain();
}
