/*
 * Base for the SDK's dialogs: loads dialog_message and keeps its title, message and two buttons in
 * protected fields for subclasses. All text and click setup goes through setText and wrap.
 */
package com.tallerel.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tallerel.sdk.R;

/**
 * 提示框：标题、内容和按钮，点击按钮关闭后执行监听；文字为空时保留布局中的默认文字
 */
public class MessageDialog extends Dialog {
    protected TextView titleView;
    protected TextView messageView;
    protected Button negativeButton;
    protected Button positiveButton;

    public MessageDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must come before setContentView; Android throws when a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        negativeButton = findViewById(R.id.dialog_negative);
        positiveButton = findViewById(R.id.dialog_positive);
        // Even with no listener, the positive button dismisses the dialog, since wrap(null) only
        // skips the listener call.
        positiveButton.setOnClickListener(wrap(null));
    }

    public void setTitle(String title) {
        setText(titleView, title);
    }

    public void setMessage(String message) {
        setText(messageView, message);
    }

    /**
     * Changes only the text and keeps the current listener, unlike setPositiveButton.
     */
    public void setButtonText(String text) {
        setText(positiveButton, text);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setText(positiveButton, text);
        positiveButton.setOnClickListener(wrap(listener));
    }

    protected void setText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    protected View.OnClickListener wrap(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is called through the overridable method, so a button press also runs a
                // subclass's cleanup, such as AuthDialog unregistering its receiver.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }
}
