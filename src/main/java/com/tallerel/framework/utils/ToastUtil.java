/*
 * Toast helpers that take the application context from AppContext.
 */
package com.tallerel.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tallerel.sdk.common.core.AppContext;

/**
 * Shows a toast on the main thread, whatever thread calls it.
 */
public class ToastUtil {

    public static void show(int resId) {
        // The string resource is resolved on the calling thread, before anything is posted.
        show(AppContext.getContext().getString(resId));
    }

    public static void show(final String msg) {
        // Posts even when already on the main thread, so the toast appears only after the current
        // message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
