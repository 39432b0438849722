/*
 * Shows a status view by inserting it into the host's parent at the host's index, with the host's
 * layout params, and hiding the host with GONE. showContent removes the status view and makes the
 * host visible again.
 */
package com.tallerel.sdk.ui.widget.status;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 在宿主视图的父布局中，以状态视图替换宿主视图的位置
 */
public class ViewStatusHelper implements StatusHost {
    private final View hostView;
    private View statusView;

    public ViewStatusHelper(View hostView) {
        this.hostView = hostView;
    }

    @Override
    public View inflate(int layoutId) {
        // The parent is given only for layout params; attachToRoot is false, so show still has to
        // add the view.
        return LayoutInflater.from(hostView.getContext()).inflate(layoutId, (ViewGroup) hostView.getParent(), false);
    }

    @Override
    public void show(View view) {
        // Any earlier status view is removed first, so at most one is attached; if the host has no
        // parent, the call ends with none shown.
        removeStatusView();
        ViewGroup parent = (ViewGroup) hostView.getParent();
        if (parent == null) {
            return;
        }
        parent.addView(view, parent.indexOfChild(hostView), hostView.getLayoutParams());
        statusView = view;
        hostView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        removeStatusView();
        hostView.setVisibility(View.VISIBLE);
    }

    private void removeStatusView() {
        if (statusView != null && statusView.getParent() != null) {
            ((ViewGroup) statusView.getParent()).removeView(statusView);
        }
        statusView = null;
    }
}
