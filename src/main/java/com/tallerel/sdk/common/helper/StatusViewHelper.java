/*
 * Shows loading and error placeholder views over a host view, or returns the host to its content.
 * Each show call inflates a fresh view from the status layouts, replaces its text only when a
 * non-empty message is given, and hands the view to the StatusHost; clear restores the content.
 */
package com.tallerel.sdk.common.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tallerel.sdk.common.device.ResIds;
import com.tallerel.sdk.ui.widget.status.StatusHost;
import com.tallerel.sdk.ui.widget.status.ViewStatusHelper;

public class StatusViewHelper {
    private StatusHost viewHost;

    public StatusViewHelper(View statusHostView) {
        this(new ViewStatusHelper(statusHostView));
    }

    public StatusViewHelper(StatusHost viewHost) {
        this.viewHost = viewHost;
    }

    public void showLoading() {
        showLoadingText(null);
    }

    public void showError(View.OnClickListener onClickListener) {
        showErrorText(null, onClickListener);
    }

    /**
     * A null or empty message keeps the layout's own text. The click listener is set on the whole
     * error view, so a tap anywhere on it retries.
     */
    public void showErrorText(String errorMsg, View.OnClickListener onClickListener) {
        if (viewHost != null) {
            View errorView = viewHost.inflate(ResIds.LayoutIds.statusError);
            TextView txtView = errorView.findViewById(ResIds.ViewIds.statusText);
            if (!TextUtils.isEmpty(errorMsg)) {
                txtView.setText(errorMsg);
            }
            errorView.setOnClickListener(onClickListener);
            viewHost.show(errorView);
        }
    }

    public void showLoadingText(String loadingText) {
        if (viewHost != null) {
            View loadingView = viewHost.inflate(ResIds.LayoutIds.statusLoading);
            TextView txtView = loadingView.findViewById(ResIds.ViewIds.statusText);
            if (!TextUtils.isEmpty(loadingText)) {
                txtView.setText(loadingText);
            }
            viewHost.show(loadingView);
        }
    }

    public void clear() {
        if (viewHost != null) {
            viewHost.showContent();
        }
    }
}
