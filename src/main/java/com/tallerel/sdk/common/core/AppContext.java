/*
 * Static store for process-wide SDK state: the application context and config set by init, the
 * current role, the login and pay listeners, and a shared Bundle. Other SDK classes read this
 * state directly, so init must run before anything that needs the context or config. It also keeps
 * a one-shot flag that lets TaskRunner deliver each login result only once, until resetLoginState
 * re-arms it.
 */
package com.tallerel.sdk.common.core;

import android.content.Context;
import android.os.Bundle;

import com.tallerel.sdk.api.OnLoginListener;
import com.tallerel.sdk.api.OnPayListener;
import com.tallerel.sdk.api.RoleInfo;
import com.tallerel.sdk.api.SdkConfig;

/**
 * SDK全局状态：应用上下文、配置、角色和回调
 */
public class AppContext {
    private static Context sContext;
    private static SdkConfig sSdkConfig;
    private static final Bundle sBundleCache = new Bundle();
    private static RoleInfo sRoleInfo;
    private static OnLoginListener sOnLoginListener;
    private static OnPayListener sOnPayListener;
    private static boolean sLoginDelivered;

    public static void init(Context context, SdkConfig config) {
        // Keeps the application context rather than the caller's context, so this static field
        // never holds an Activity.
        sContext = context.getApplicationContext();
        sSdkConfig = config;
    }

    public static boolean isInitialized() {
        return sContext != null && sSdkConfig != null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static SdkConfig getSdkConfig() {
        return sSdkConfig;
    }

    public static String getGameId() {
        return sSdkConfig == null ? null : sSdkConfig.getGameId();
    }

    public static Bundle getBundleCache() {
        return sBundleCache;
    }

    public static RoleInfo getRoleInfo() {
        return sRoleInfo;
    }

    public static void setRoleInfo(RoleInfo roleInfo) {
        sRoleInfo = roleInfo;
    }

    public static OnLoginListener getOnLoginListener() {
        return sOnLoginListener;
    }

    public static void setOnLoginListener(OnLoginListener listener) {
        sOnLoginListener = listener;
    }

    public static OnPayListener getOnPayListener() {
        return sOnPayListener;
    }

    public static void setOnPayListener(OnPayListener listener) {
        sOnPayListener = listener;
    }

    /**
     * 重新允许一次登录结果回调
     */
    public static void resetLoginState() {
        sLoginDelivered = false;
    }

    /**
     * 本次登录的结果是否已回调过，首次调用返回false并标记为已回调
     */
    static synchronized boolean takeLoginDelivered() {
        // The read and the set happen inside one synchronized call, so two racing results can't
        // both see false.
        boolean delivered = sLoginDelivered;
        sLoginDelivered = true;
        return delivered;
    }
}
