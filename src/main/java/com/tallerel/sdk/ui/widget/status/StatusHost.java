/*
 * Lets callers inflate a status view, show it in place of the content, and switch back to the
 * content.
 */
package com.tallerel.sdk.ui.widget.status;

import android.view.View;

/**
 * 显示加载、错误等状态视图的宿主
 */
public interface StatusHost {
    View inflate(int layoutId);

    void show(View statusView);

    void showContent();
}
