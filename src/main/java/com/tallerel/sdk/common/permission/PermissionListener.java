/*
 * Callback for the outcome of a PermissionActivity request.
 */
package com.tallerel.sdk.common.permission;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
