/*
 * Static flag for one login flow, cleared by reset.
 */
package com.tallerel.sdk.common.base;

/**
 * 本次登录流程的状态
 */
public class LoginState {
    /**
     * 本次登录是否已通过app授权
     */
    public static boolean appAuthorized;

    public static void reset() {
        appAuthorized = false;
    }
}
