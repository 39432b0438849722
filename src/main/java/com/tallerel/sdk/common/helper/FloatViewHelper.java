/*
 * Adds one inflated button to an Activity's content frame, placed at the start edge and centred
 * vertically, and removes it again.
 */
package com.tallerel.sdk.common.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tallerel.sdk.R;

/**
 * 在Activity内容区上显示的悬浮按钮
 */
public class FloatViewHelper {
    /**
     * Marks the added view. isShowing finds the view by this tag, which keeps one button per
     * Activity even across helper instances.
     */
    private static final String TAG = "tallerel_float_view";
    private final Activity activity;
    private View floatView;

    public FloatViewHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean isShowing(Activity activity) {
        return content(activity).findViewWithTag(TAG) != null;
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public void show() {
        // If another helper already added the view, this helper keeps floatView null, and its
        // dismiss then does nothing.
        if (isShowing(activity)) {
            return;
        }
        // Passing the parent with attach set to false lets inflation use the parent's layout
        // params type, before addView supplies its own params.
        floatView = LayoutInflater.from(activity).inflate(R.layout.float_view, content(activity), false);
        floatView.setTag(TAG);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        content(activity).addView(floatView, params);
    }

    public void dismiss() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }
}
