/*
 * Public static entry points a host game calls to use the SDK: setup, login, pay, exit, floating
 * view, logout and reporting. init must run first, because most entry points check
 * AppContext.isInitialized() and return silently, without any callback, when it is false. login
 * asks for permissions and then runs loginInner on the UI thread. loginInner loads the server
 * config on a worker thread if needed, optionally runs an authorization dialog, and hands off to
 * loginNow. loginNow starts LoginActivity, the identity-collection screen, or a chain of tip
 * dialogs. The static sFloatViewHelper is shared by showFloatView, exit and logout, and results
 * reach the game through listeners stored in AppContext.
 */
package com.tallerel.sdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.bytedance.hume.readapk.HumeSDK;
import com.tallerel.framework.debug.LogUtil;
import com.tallerel.framework.utils.BroadcastUtil;
import com.tallerel.framework.utils.ToastUtil;
import com.tallerel.sdk.net.http.task.ReportTask;
import com.tallerel.sdk.net.http.task.ConfigTask;
import com.tallerel.sdk.net.http.task.TokenTask;
import com.tallerel.sdk.net.http.task.LoginByUniIdTask;
import com.tallerel.sdk.common.helper.FloatViewHelper;
import com.tallerel.sdk.common.helper.RequestExecutor;
import com.tallerel.sdk.common.base.CrashHandler;
import com.tallerel.sdk.common.base.SdkSetup;
import com.tallerel.sdk.common.base.LoginState;
import com.tallerel.sdk.common.device.ActivityUtil;
import com.tallerel.sdk.common.device.AuthManager;
import com.tallerel.sdk.common.core.AppContext;
import com.tallerel.sdk.common.core.ConfigManager;
import com.tallerel.sdk.common.core.TaskRunner;
import com.tallerel.sdk.common.entity.IdConfigInfo;
import com.tallerel.sdk.common.permission.PermissionActivity;
import com.tallerel.sdk.common.permission.PermissionListener;
import com.tallerel.sdk.common.user.UserInfo;
import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.common.user.UserStore;
import com.tallerel.sdk.ui.activity.IdentityCollectBeforeRegisterActivity;
import com.tallerel.sdk.ui.activity.LoginActivity;
import com.tallerel.sdk.ui.activity.PayActivity;
import com.tallerel.sdk.ui.dialog.ConfirmDialog;
import com.tallerel.sdk.ui.dialog.MessageDialog;
import com.tallerel.sdk.ui.dialog.AuthDialog;

/**
 * TalleRelSDK
 * 对cp提供的API
 */
public class TalleRelSDK {

    /**
     * 注销监听
     */
    private static OnLogoutListener sOnLogoutListener;
    /**
     * Created by showFloatView; exit and logout dismiss it and set it to null, so the next
     * showFloatView call builds a new helper.
     */
    private static FloatViewHelper sFloatViewHelper;

    /**
     * 初始化
     *
     * @param context 上下文
     * @param config  sdk配置信息
     */
    public static void init(Context context, SdkConfig config) {

        // Null arguments throw an unchecked exception here, while the later methods simply return
        // when the SDK is not initialized.
        if (context == null) {
            throw new RuntimeException("context can't be null.");
        }
        if (config == null) {
            throw new RuntimeException("sdkParams can't be null.");
        }
        // Every entry point that checks AppContext.isInitialized() does nothing until this line
        // has run.
        AppContext.init(context, config);
        ActivityUtil.init();
        // After the mode is set, the process-wide default uncaught-exception handler is replaced
        // for all threads, so the host's earlier default handler is no longer the default.
        SdkSetup.setMode(1);
        //注册异常错误捕捉处理
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    /**
     * 登录接口
     *
     * @param activity Activity Object
     * @param listener 登录结果回调监听器
     */
    public static void login(final Activity activity, final OnLoginListener listener) {
        if (activity == null) {
            throw new RuntimeException("activity can't be null.");
        }
        if (listener == null) {
            throw new RuntimeException("listener can't be null.");
        }
        // Returning here never calls the listener, so a caller that skipped init gets no login
        // result at all.
        if (!AppContext.isInitialized()) {
            return;
        }
        //避免重复打开
        if (LoginActivity.isOpen) {
            return;
        }
        // Clears login progress flags such as appAuthorized before a new attempt, so a flag from
        // an earlier attempt is not reused.
        LoginState.reset();
        String[] requestPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        // The granted and denied callbacks both continue to loginInner, so login goes ahead
        // whatever the user answers.
        PermissionActivity.requestPermissions(activity, requestPermissions, false, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                loginInner(activity, listener);
            }

            @Override
            public void onPermissionDenied() {
                loginInner(activity, listener);
            }
        });
    }

    /**
     * 登录接口处理
     *
     * @param activity Activity Object
     * @param listener 登录结果回调监听器
     */
    private static void loginInner(final Activity activity, final OnLoginListener listener) {
        // Dialogs are built in this block, so it must run on the UI thread. The config worker
        // thread below calls loginInner again, and this hop brings that retry back to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The state is reset and the listener stored again on every pass, including the
                // retry after config loads.
                AppContext.resetLoginState();
                AppContext.setOnLoginListener(listener);
                //-1表示配置尚未加载，1表示开启app授权
                int appAuthSwitch = ConfigManager.getInstance().getAppAuthSwitch();
                // Example: a switch of -1 takes the else branch, which fetches config and calls
                // loginInner again. Any loaded value goes on to the companion-package check.
                if (appAuthSwitch != -1) {
                    boolean hasRightAppVersion = false;
                    try {
                        // A NameNotFoundException from this lookup means the package is not
                        // installed, which leaves hasRightAppVersion false.
                        PackageManager packageManager = AppContext.getContext().getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo("com.btshidai.android", 0);
                        if (packageInfo != null) {
                            // For example, versionCode 1029 gives false, and 1030 or higher gives
                            // true.
                            hasRightAppVersion = packageInfo.versionCode >= 1030;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        //未安装或者安全盒子包名变化
                        LogUtil.d("盒子不存在或版本不对");
                    }
                    LogUtil.d("sdkstatis", "--hasRightAppVersion=" + hasRightAppVersion);

                    // Without a suitable companion package, authorization is skipped whatever the
                    // switch value is.
                    if (!hasRightAppVersion) {
                        loginNow(activity, listener);
                        return;
                    }

                    LogUtil.d("sdkstatis", "--appAuthSwitch(开启APP授权)=" + appAuthSwitch);

                    // Only the value 1 brings up the authorization dialog. Any other loaded value,
                    // such as 0, goes straight to loginNow.
                    if (appAuthSwitch == 1) {
                        //SDK开启app授权
                        if (AuthManager.getInstance().isAppAuthSuccess()) {
                            //调用app授权成功
                            LoginState.appAuthorized = true;
                            loginNow(activity, listener);
                        } else {
                            // The dialog is final so its own callbacks can dismiss it.
                            // onAuthFailed only shows a toast and leaves the dialog showing.
                            final AuthDialog authDialog = new AuthDialog(activity);
                            authDialog.setAuthCallback(new AuthDialog.AuthCallback() {
                                @Override
                                public void onAuthSuccess(final UserInfo userInfo) {
                                    //用户信息为null时走普通登录；否则延迟后带用户信息打开登录页
                                    if (userInfo == null) {
                                        authDialog.dismiss();
                                        ToastUtil.show("");
                                        LoginState.appAuthorized = true;
                                        AuthManager.getInstance().setAppAuthSuccess(true);
                                        loginNow(activity, listener);
                                    } else {
                                        // When user info comes back, this branch skips loginNow.
                                        // After a 3000 ms delay it marks authorization done and
                                        // opens LoginActivity with the user under the "userinfo"
                                        // extra. The dialog is dismissed only after the activity
                                        // is started.
                                        TaskRunner.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoginState.appAuthorized = true;
                                                AuthManager.getInstance().setAppAuthSuccess(true);
                                                Intent intent = new Intent(activity, LoginActivity.class);
                                                intent.putExtra("userinfo", userInfo);
                                                activity.startActivity(intent);
                                                authDialog.dismiss();
                                            }
                                        }, 3000L);
                                    }
                                }


                                @Override
                                public void onAuthFailed() {
                                    ToastUtil.show("");
                                }


                                @Override
                                public void onAppNotInstalled() {
                                    //未安装，使用我们自行授权
                                    authDialog.dismiss();
                                    // When the companion app is missing, the normal loginNow flow
                                    // runs in its place.
                                    loginNow(activity, listener);
                                }
                            });
                            authDialog.show();
                        }
                    } else {
                        loginNow(activity, listener);
                    }
                } else {
                    // Config is not loaded yet, so a progress dialog is shown while the config
                    // request runs on a new thread, off the main thread.
                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage("正在连接，请稍候...");
                    dialog.show();
                    //请求一次配置接口
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // request() runs synchronously on this worker thread. If it succeeds,
                            // loginInner is called again and now finds a loaded switch value.
                            ConfigTask configTask = new ConfigTask().request();
                            if (configTask != null && configTask.isSuccess()) {
                                loginInner(activity, listener);
                            } else {
                                // On failure only a toast is shown; the stored login listener is
                                // not called.
                                ToastUtil.show("登录失败(load config error)");
                            }
                            // The dialog is dismissed only while its activity is neither finishing
                            // nor destroyed, because its window belongs to that activity.
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 进入登录或实名流程
     *
     * @param activity
     * @param listener
     */
    private static void loginNow(final Activity activity, OnLoginListener listener) {

        // loginNow is reached from loginInner and from dialog callbacks; TaskRunner moves the work
        // to the UI thread before any activity is started.
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfo ui = null;
                // Match mode 1 looks up the cached user for this game id; any other mode takes the
                // most recently stored user. Either lookup may give null.
                if (ConfigManager.getInstance().getUserMatchMode() == 1) {
                    ui = UserStore.findUserByGameId(AppContext.getGameId());//根据游戏id判断
                } else {
                    ui = UserStore.getLastUser();
                }
                // With the real-name switch at 1, the stored user is not consulted here. The chain
                // real-name tip → age tip → showIdCollectDialog runs instead.
                if (ConfigManager.getInstance().getRealNameSwitch() == 1) {
                    showRealNameDialog(activity);
                } else {
                    // With no stored user, collect mode 0 goes to checkConfigToLogin; a missing
                    // config or any other mode opens identity collection before registration. With
                    // a stored user, LoginActivity opens with no extras.
                    if (ui == null) {
                        //不显示实名时，根据服务器配置表现
                        IdConfigInfo idInfo = ConfigManager.getInstance().getIdConfigInfo();
                        if (idInfo != null && idInfo.getIdCollectMode() == 0) {
                            checkConfigToLogin(activity);
                        } else {
                            Intent intent = new Intent(activity,
                                    IdentityCollectBeforeRegisterActivity.class);
                            activity.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 显示防沉迷页面
     */
    private static void showRealNameDialog(final Activity activity) {
        // Each step of the chain is skipped when the config is missing or its text is empty. For
        // example, with no real-name tip and no age tip, the flow goes straight to
        // showIdCollectDialog.
        IdConfigInfo idInfo = ConfigManager.getInstance().getIdConfigInfo();
        if (idInfo == null || TextUtils.isEmpty(idInfo.getRealNameTip())) {
            showAgeDialog(activity);
        } else {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessage(idInfo.getRealNameTip());
            dialog.setTitle("");
            // The dialog cannot be cancelled or closed by touching outside, so the positive
            // button, which moves to the next step, is the only way forward.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setPositiveButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAgeDialog(activity);
                }
            });
            dialog.show();
        }
    }

    /**
     * 适龄提示框
     *
     * @param activity
     */
    private static void showAgeDialog(final Activity activity) {
        IdConfigInfo idInfo = ConfigManager.getInstance().getIdConfigInfo();
        if (idInfo == null || TextUtils.isEmpty(idInfo.getAgeTip())) {
            showIdCollectDialog(activity);
        } else {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessage(idInfo.getAgeTip());
            dialog.setTitle("");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // As in the real-name dialog, the only way out is this button, which leads on to
            // showIdCollectDialog.
            dialog.setPositiveButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIdCollectDialog(activity);
                }
            });
            dialog.show();
        }
    }

    /**
     * Last step of the chain. Coming from loginNow the switch is already 1, so identity collection
     * opens only while real name is not done; otherwise LoginActivity opens.
     */
    private static void showIdCollectDialog(Activity activity) {
        LogUtil.d("TALLEREL-SDK", "是否完成实名：" + AuthManager.getInstance().isRealNameDone());
        if (ConfigManager.getInstance().getRealNameSwitch() == 1) {
            if (!AuthManager.getInstance().isRealNameDone()) {
                //需要实名且未完成实名时，先进入实名认证界面
                Intent intent = new Intent(activity, IdentityCollectBeforeRegisterActivity.class);
                activity.startActivity(intent);
                return;
            }
        }
        Intent intent = new Intent(activity,
                LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Shows the age tip on its own, with no follow-up step, and does nothing when no tip is
     * configured; showAgeDialog moves on in that case.
     */
    public static void showAgeNote(Activity activity) {
        Log.e("dev", "适龄提示界面showAgeNote");
        IdConfigInfo idInfo = ConfigManager.getInstance().getIdConfigInfo();
        if (idInfo != null && !TextUtils.isEmpty(idInfo.getAgeTip())) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessage(idInfo.getAgeTip());
            dialog.setTitle("");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setButtonText("");
            dialog.show();
        }
    }

    /**
     * A default login type of 0 means none is set. Then a login mode other than 0 gives loginType
     * 16, and mode 0 or a missing config gives 17. With any other default type, no extra is added
     * and LoginActivity uses its own default.
     */
    private static void checkConfigToLogin(Activity activity) {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        if (ConfigManager.getInstance().getDefaultLoginType() == 0) {
            //没有配置默认登录方式时，按防沉迷配置选择登录页类型
            IdConfigInfo idInfo = ConfigManager.getInstance().getIdConfigInfo();
            if (idInfo != null && idInfo.getLoginMode() != 0) {
                loginIntent.putExtra("loginType", 16);
            } else {
                loginIntent.putExtra("loginType", 17);
            }
        }
        activity.startActivity(loginIntent);
    }

    /**
     * 登录接口
     *
     * @param uniId
     * @param listener 登录结果回调监听器
     */
    public static void loginSingle(final String uniId, OnLoginListener listener) {
        // Needs no activity and shows no UI: no permission request, no config check and no
        // authorization dialog.
        if (listener == null) {
            throw new RuntimeException("listener can't be null.");
        }
        if (!AppContext.isInitialized()) {
            return;
        }
        // Same reset and listener registration as loginInner, done before the worker thread
        // starts.
        AppContext.resetLoginState();
        AppContext.setOnLoginListener(listener);
        //通过拿到的用户数据请求token登录接口
        new Thread() {
            @Override
            public void run() {
                LoginByUniIdTask loginByIdTask = new LoginByUniIdTask().request(uniId);
                // A failed request or a missing user ends the attempt here with notifyLoginFailed.
                if (!loginByIdTask.isSuccess() || loginByIdTask.getUserInfo() == null) {
                    TaskRunner.notifyLoginFailed("");
                    return;
                }

                UserInfo user = loginByIdTask.getUserInfo();
                // The username, password and user id from the first response are used here. These
                // steps match loginByToken, with a broadcast and callbacks added.
                TokenTask tokenTask = new TokenTask()
                        .request(user.getUserName(), user.getPassword(), user.getUserId(), null, null);
                if (tokenTask.isSuccess() && tokenTask.getResult() != null) {
                    //成功后才保存到本地缓存
                    UserManager.saveUser(tokenTask.getResult());
                    //当前已登录
                    AuthManager.getInstance().setNeedAppAuth(false);
                    // Success is announced under the action com.tallerel.sdk.LOGIN_SUCCESS through
                    // BroadcastUtil, after the user is saved and the app-auth flag is cleared.
                    BroadcastUtil.sendBroadcast(new Intent("com.tallerel.sdk.LOGIN_SUCCESS"));
                    // Success is reported only if a current user can be read back. Otherwise
                    // control falls through to notifyLoginFailed, which is also where a failed
                    // token request ends up.
                    UserInfo ui = UserManager.getCurrentUser();
                    if (ui != null) {
                        TaskRunner.notifyLoginSuccess(ui.getUserId(), ui.getNickName(), ui.getToken());
                        return;
                    }
                }
                TaskRunner.notifyLoginFailed("");
            }
        }.start();
    }

    /**
     * 发起支付的接口
     *
     * @param activity Activity Object
     * @param payInfo  支付信息
     * @param listener 支付结果回调监听器
     */
    public static void pay(final Activity activity, final PayInfo payInfo, OnPayListener listener) {

        // This report is sent before any argument or login check, so it goes out even when pay
        // then throws or returns early.
        reportSemInfo("10000", 0, "login");
        if (activity == null) {
            throw new RuntimeException("activity can't be null.");
        }
        if (payInfo == null) {
            throw new RuntimeException("payInfo can't be null.");
        }
        if (listener == null) {
            throw new RuntimeException("listener can't be null.");
        }
        if (!AppContext.isInitialized()) {
            return;
        }
        // Payment needs a logged-in user with a non-empty token; otherwise a toast is shown and
        // the listener is never called.
        if (!UserManager.isLoggedIn() || TextUtils.isEmpty(UserManager.getToken())) {
            ToastUtil.show("");
            return;
        }
        //避免重复打开
        if (PayActivity.isOpen) {
            return;
        }
        // The server pay data is cleared before payInfo goes to PayActivity in the "payinfo"
        // extra.
        payInfo.setServerPayData("");
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pay listener is stored on the UI thread just before PayActivity starts.
                AppContext.setOnPayListener(listener);
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("payinfo", payInfo);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 退出游戏接口，对接时必须调用
     *
     * @param activity Activity Object
     * @param roleInfo 退出时角色信息(roleInfo可以为null)
     */
    public static void exit(Activity activity, final RoleInfo roleInfo) {
        if (activity == null) {
            throw new RuntimeException("activity can't be null.");
        }
        if (!AppContext.isInitialized()) {
            return;
        }
        // The process ends only if the user confirms; the negative button just closes the dialog.
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity, "确定要退出游戏吗？");
        confirmDialog.setMessageGravity(Gravity.CENTER);
        confirmDialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //回传退出信息
                if (roleInfo != null) {
                    // A non-null role is marked with the exit-game type before sending; a null
                    // role is passed to sendRoleInfo unchanged.
                    roleInfo.setType(RoleInfo.TYPE_EXIT_GAME);
                }
                sendRoleInfo(roleInfo);
                if (sFloatViewHelper != null) {
                    sFloatViewHelper.dismiss();
                    sFloatViewHelper = null;
                }
                try {
                    // Blocks the click thread for one second before killProcess ends the app, so
                    // anything sendRoleInfo started in the background has that long to finish.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Process.killProcess(Process.myPid());
            }
        });
        confirmDialog.show();
    }

    /**
     * 显示全局悬浮窗
     *
     * @param activity Activity Object(待申请弹窗权限)
     */
    public static void showFloatView(final Activity activity) {
        if (activity == null) {
            throw new RuntimeException("activity can't be null.");
        }
        if (!AppContext.isInitialized()) {
            return;
        }
        //当前账号未登录直接返回
        if (!UserManager.isLoggedIn()) {
            return;
        }

        //悬浮窗已显示则直接返回
        if (FloatViewHelper.isShowing(activity)) {
            return;
        }
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new helper is made for each call that passes the checks above. Exceptions from
                // show() are swallowed, so a display failure leaves the helper stored but not
                // shown.
                sFloatViewHelper = new FloatViewHelper(activity);
                try {
                    sFloatViewHelper.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 上传游戏的角色信息
     *
     * @param roleInfo 角色信息
     */
    public static void sendRoleInfo(RoleInfo roleInfo) {
        // Hands straight off to ActivityUtil, with no initialization check of its own.
        ActivityUtil.sendRoleInfo(roleInfo);
    }

    /**
     * 注销登录监听
     *
     * @param listener 回调监听器
     */
    public static void setOnLogoutListener(OnLogoutListener listener) {
        // Only one listener is kept; a later call replaces it, and passing null removes it.
        sOnLogoutListener = listener;
    }

    /**
     * 注销登录
     */
    public static void logout() {
        if (!AppContext.isInitialized()) {
            return;
        }
        // Clears the stored user and marks app authorization as needed again; a successful token
        // login sets that flag back to false.
        UserManager.clearUser();
        //注销后标记为需要调用appauth
        AuthManager.getInstance().setNeedAppAuth(true);
        if (sFloatViewHelper != null) {
            sFloatViewHelper.dismiss();
            sFloatViewHelper = null;
        }
        // The logout listener is called synchronously on the caller's thread after local state is
        // cleared.
        if (sOnLogoutListener != null) {
            sOnLogoutListener.onLogoutSuccess();
        }
    }

    /**
     * 获取sdk配置
     *
     * @return SdkConfig
     */
    public static SdkConfig getSdkConfig() {
        return AppContext.getSdkConfig();
    }

    /**
     * 获取共享的缓存Bundle
     *
     * @return Bundle
     */
    public static Bundle getBundleCache() {
        return AppContext.getBundleCache();
    }

    /**
     * Blocking network call, so it must run off the main thread. Returns true only when the token
     * request succeeds with a result, which is then saved as the current user.
     */
    private static boolean loginByToken(UserInfo user) {
        TokenTask tokenTask = new TokenTask().request(user.getUserName(), user.getPassword(), user.getUserId(), null, null);
        if (tokenTask.isSuccess() && tokenTask.getResult() != null) {
            //成功后才保存到本地缓存
            UserManager.saveUser(tokenTask.getResult());
            //当前已登录
            AuthManager.getInstance().setNeedAppAuth(false);
            return true;
        }
        return false;
    }

    /**
     * 传递从上层框架获取的角色信息
     *
     * @param roleInfo 角色信息
     */
    public static void setRoleInfo(RoleInfo roleInfo) {
        // Only passes the role info to AppContext; sendRoleInfo goes through ActivityUtil instead.
        AppContext.setRoleInfo(roleInfo);
    }

    /**
     * 上报sem相关信息
     *
     * @param channelId 渠道id
     * @param money     金额
     * @param eventType 事件类型
     */
    public static void reportSemInfo(final String channelId, final int money, final String eventType) {
        LogUtil.d("TALLEREL-SDK", "reportSemInfo,channelId:" + channelId + ",money:" + money + ",eventType:" + eventType);
        int reportLogSwitch = ConfigManager.getInstance().getReportLogSwitch();
        LogUtil.d("TALLEREL-SDK", "" + reportLogSwitch);
        reportLogSwitch = 1;
        if (reportLogSwitch == 1) {
            //上传日志
            RequestExecutor.execute(new RequestExecutor.Request<ReportTask>() {
                                  @Override
                                  protected ReportTask doRequest() {
                                      return new ReportTask().request(channelId, money, eventType);
                                  }
                              },
                    new RequestExecutor.ResultCallback<ReportTask>() {
                        @Override
                        protected void onFinish(ReportTask reportTask) {
                            if (reportTask.isSuccess()) {
                                LogUtil.d("TALLEREL-SDK", "" + reportTask.getMessage());
                            } else {
                                LogUtil.d("TALLEREL-SDK", "" + reportTask.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Reads the channel from HumeSDK for the given context; a null context returns null without
     * calling HumeSDK. The version is only logged.
     */
    public static String getTChannelId(Context ctx) {
        if (ctx != null) {
            String tChannel = HumeSDK.getChannel(ctx);
            String version = HumeSDK.getVersion();
            LogUtil.d("HumeSDK tChannel=" + tChannel + ",HumeSDK Version=" + version);
            return tChannel;
        }
        return null;
    }

}
