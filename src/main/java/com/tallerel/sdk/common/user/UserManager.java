/*
 * Keeps the logged-in user in a static field. saveUser also records the user in UserStore, while
 * clearUser only empties memory and leaves the stored list alone.
 */
package com.tallerel.sdk.common.user;

/**
 * 当前登录用户
 */
public class UserManager {
    private static UserInfo sCurrentUser;

    public static void saveUser(UserInfo userInfo) {
        sCurrentUser = userInfo;
        UserStore.saveUser(userInfo);
    }

    public static UserInfo getCurrentUser() {
        return sCurrentUser;
    }

    public static boolean isLoggedIn() {
        return sCurrentUser != null;
    }

    public static String getToken() {
        return sCurrentUser == null ? null : sCurrentUser.getToken();
    }

    public static void clearUser() {
        sCurrentUser = null;
    }
}
