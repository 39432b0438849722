/*
 * Singleton that holds two in-memory flags, app authorization success and real-name completion,
 * and nothing here persists them.
 */
package com.tallerel.sdk.common.device;

/**
 * app授权与实名状态
 */
public class AuthManager {
    private static final AuthManager instance = new AuthManager();
    /**
     * Both flags start out false.
     */
    private boolean appAuthSuccess;
    private boolean realNameDone;

    public static AuthManager getInstance() {
        return instance;
    }

    public boolean isAppAuthSuccess() {
        return appAuthSuccess;
    }

    public void setAppAuthSuccess(boolean appAuthSuccess) {
        this.appAuthSuccess = appAuthSuccess;
    }

    /**
     * 需要app授权时，下次登录重新授权
     */
    public void setNeedAppAuth(boolean needAppAuth) {
        // This is an inverse setter: setNeedAppAuth(true) makes isAppAuthSuccess return false.
        this.appAuthSuccess = !needAppAuth;
    }

    public boolean isRealNameDone() {
        return realNameDone;
    }

    public void setRealNameDone(boolean realNameDone) {
        this.realNameDone = realNameDone;
    }
}
