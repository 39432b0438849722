/*
 * Runs a runtime permission request from an Activity of its own. The static entry point checks
 * each permission and answers at once if all are granted. Otherwise it stores the listener in a
 * static field and starts this Activity, which asks the system and reports back.
 */
package com.tallerel.sdk.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 透明页面，申请权限后把结果交给PermissionListener
 */
public class PermissionActivity extends Activity {
    /**
     * Only one listener can be pending, so a second request made before the first result replaces
     * it.
     */
    private static PermissionListener sListener;

    /**
     * 权限已全部授予时直接回调，否则打开本页面申请
     */
    public static void requestPermissions(Activity activity, String[] permissions, boolean showTip, PermissionListener listener) {
        boolean granted = true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            listener.onPermissionGranted();
            return;
        }
        sListener = listener;
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the inherited two-argument requestPermissions, not the static one, with 1 as the
        // request code.
        requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        PermissionListener listener = sListener;
        // Cleared before finishing and calling back, so the listener can start a new request.
        sListener = null;
        finish();
        if (listener != null) {
            if (granted) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied();
            }
        }
    }
}
