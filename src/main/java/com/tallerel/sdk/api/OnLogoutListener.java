/*
 * Callback that is told when a logout has completed.
 */
package com.tallerel.sdk.api;

public interface OnLogoutListener {
    void onLogoutSuccess();
}
