/*
 * Asks the box app for authorization through broadcasts. show first checks that the app is
 * installed. It then shows the waiting dialog, registers a receiver for RESULT_ACTION and sends
 * the request with the game id and the reply action. Each reply becomes one AuthCallback call, and
 * dismiss unregisters the receiver.
 */
package com.tallerel.sdk.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.tallerel.sdk.common.core.AppContext;
import com.tallerel.sdk.common.device.DeviceInfo;
import com.tallerel.sdk.common.user.UserInfo;

import org.json.JSONObject;

/**
 * 请求盒子app授权：向盒子发送广播，盒子以RESULT_ACTION广播回复
 * (extra "success"，成功时可带 "user" 账号JSON)
 */
public class AuthDialog extends MessageDialog {
    public static final String BOX_PACKAGE = "com.btshidai.android";
    public static final String REQUEST_ACTION = "com.btshidai.android.APP_AUTH";
    public static final String RESULT_ACTION = "com.tallerel.sdk.APP_AUTH_RESULT";

    /**
     * May be null; replies that arrive while it is null are ignored.
     */
    private AuthCallback authCallback;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (authCallback == null) {
                return;
            }
            if (!intent.getBooleanExtra("success", false)) {
                authCallback.onAuthFailed();
                return;
            }
            UserInfo userInfo = null;
            String user = intent.getStringExtra("user");
            // A user JSON that fails to parse is only logged, so onAuthSuccess may receive null,
            // just as it does when no user is sent.
            if (!TextUtils.isEmpty(user)) {
                try {
                    userInfo = UserInfo.fromJson(new JSONObject(user));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Nothing here dismisses the dialog after a reply; because it is not cancelable, it
            // stays up until dismiss is called or its button is pressed.
            authCallback.onAuthSuccess(userInfo);
        }
    };
    private boolean registered;

    public AuthDialog(Activity activity) {
        super(activity);
        setMessage("正在请求授权，请稍候...");
        setCancelable(false);
    }

    public void setAuthCallback(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void show() {
        // When the app is absent, the dialog is not shown and no receiver is registered.
        if (!DeviceInfo.isPackageInstalled(BOX_PACKAGE)) {
            if (authCallback != null) {
                authCallback.onAppNotInstalled();
            }
            return;
        }
        super.show();
        IntentFilter filter = new IntentFilter(RESULT_ACTION);
        // The flag overload exists from API 33; EXPORTED lets the reply arrive from the box app's
        // process.
        if (Build.VERSION.SDK_INT >= 33) {
            AppContext.getContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            AppContext.getContext().registerReceiver(receiver, filter);
        }
        // The receiver is registered before the request is sent, so a fast reply cannot arrive
        // before anything is listening.
        registered = true;
        Intent intent = new Intent(REQUEST_ACTION);
        intent.setPackage(BOX_PACKAGE);
        intent.putExtra("gameId", AppContext.getGameId());
        intent.putExtra("replyAction", RESULT_ACTION);
        AppContext.getContext().sendBroadcast(intent);
    }

    @Override
    public void dismiss() {
        // The flag prevents unregistering twice, or unregistering a receiver that was never
        // registered; unregisterReceiver throws in both cases.
        if (registered) {
            registered = false;
            AppContext.getContext().unregisterReceiver(receiver);
        }
        super.dismiss();
    }

    public interface AuthCallback {
        void onAuthSuccess(UserInfo userInfo);

        void onAuthFailed();

        void onAppNotInstalled();
    }
}
