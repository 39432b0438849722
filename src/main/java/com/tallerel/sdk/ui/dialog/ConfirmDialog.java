/*
 * A MessageDialog with an optional second button: setNegativeButton sets its text and makes it
 * visible, and its listener, like the positive one's, dismisses the dialog first.
 */
package com.tallerel.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;

/**
 * 带取消按钮的确认框
 */
public class ConfirmDialog extends MessageDialog {

    public ConfirmDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setText(negativeButton, text);
        negativeButton.setOnClickListener(wrap(listener));
        negativeButton.setVisibility(View.VISIBLE);
    }
}
