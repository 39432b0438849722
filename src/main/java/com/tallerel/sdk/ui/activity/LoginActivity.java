/*
 * Account login screen that can also register first. onCreate chooses the mode from the loginType
 * extra, fills the fields from a passed or stored UserInfo, and logs in at once when a UserInfo
 * was passed. login runs on a worker thread: it registers when in register mode, then calls
 * TokenTask. On success it saves the user, clears the app-auth need, broadcasts LOGIN_SUCCESS,
 * reports the login through TaskRunner and finishes on the UI thread.
 */
package com.tallerel.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tallerel.framework.utils.BroadcastUtil;
import com.tallerel.framework.utils.ToastUtil;
import com.tallerel.sdk.R;
import com.tallerel.sdk.common.core.TaskRunner;
import com.tallerel.sdk.common.device.AuthManager;
import com.tallerel.sdk.common.user.UserInfo;
import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.common.user.UserStore;
import com.tallerel.sdk.net.http.task.RegisterTask;
import com.tallerel.sdk.net.http.task.TokenTask;

/**
 * 账号登录页；loginType为17时先注册新账号
 */
public class LoginActivity extends Activity {
    /**
     * Static and shared by all instances: true from onCreate until onDestroy, so other code can
     * tell whether a login screen exists.
     */
    public static boolean isOpen;

    private EditText accountEdit;
    private EditText passwordEdit;
    private boolean register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpen = true;
        setContentView(R.layout.activity_login);
        accountEdit = findViewById(R.id.login_account);
        passwordEdit = findViewById(R.id.login_password);
        Button loginButton = findViewById(R.id.login_button);
        // Only 17 selects register mode; a missing extra falls back to 16, a plain login.
        register = getIntent().getIntExtra("loginType", 16) == 17;
        if (register) {
            loginButton.setText(R.string.register);
        }
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
        // Register mode skips the last stored user, so a new account starts with empty fields
        // unless a UserInfo was passed in.
        if (userInfo == null && !register) {
            userInfo = UserStore.getLastUser();
        }
        if (userInfo != null) {
            accountEdit.setText(userInfo.getUserName());
            passwordEdit.setText(userInfo.getPassword());
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(null);
            }
        });
        // A passed UserInfo logs in immediately with its values already in the fields, and its
        // userId goes with the token request.
        if (getIntent().hasExtra("userinfo")) {
            login(userInfo);
        }
    }

    private void login(final UserInfo userInfo) {
        final String account = accountEdit.getText().toString().trim();
        // Unlike the account, the password is not trimmed, so leading and trailing spaces stay
        // part of it.
        final String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtil.show(R.string.input_account_password);
            return;
        }
        final Intent intent = getIntent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If registration fails, the thread shows the server message and stops; the token
                // request is only sent after a successful register.
                if (register) {
                    RegisterTask registerTask = new RegisterTask().request(account, password);
                    if (!registerTask.isSuccess()) {
                        ToastUtil.show(registerTask.getMessage());
                        return;
                    }
                }
                TokenTask tokenTask = new TokenTask().request(account, password,
                        userInfo == null ? null : userInfo.getUserId(),
                        intent.getStringExtra("realName"), intent.getStringExtra("idNumber"));
                if (!tokenTask.isSuccess() || tokenTask.getResult() == null) {
                    ToastUtil.show(tokenTask.getMessage());
                    return;
                }
                // The notification below reads UserManager's current user back after saveUser,
                // instead of using tokenTask's result directly.
                UserManager.saveUser(tokenTask.getResult());
                AuthManager.getInstance().setNeedAppAuth(false);
                BroadcastUtil.sendBroadcast(new Intent("com.tallerel.sdk.LOGIN_SUCCESS"));
                UserInfo ui = UserManager.getCurrentUser();
                TaskRunner.notifyLoginSuccess(ui.getUserId(), ui.getNickName(), ui.getToken());
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOpen = false;
    }
}
