/*
 * Keeps one Activity reference for the whole process, held weakly so that a finished activity can
 * still be garbage collected.
 */
package com.tallerel.framework.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that resumed last, without holding it alive.
 */
public class ActivityHolder {
    private static final ActivityHolder instance = new ActivityHolder();
    /**
     * Starts empty, so getCurrentActivity returns null until something is set, and again after the
     * activity is collected.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static ActivityHolder getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
