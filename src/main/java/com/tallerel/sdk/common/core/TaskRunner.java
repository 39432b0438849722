/*
 * Main-thread helpers, plus the path that delivers a login result to the game. Both notify methods
 * get the registered listener through takeListener, which consumes AppContext's one-shot flag, and
 * then post the callback to the main looper.
 */
package com.tallerel.sdk.common.core;

import android.os.Handler;
import android.os.Looper;

import com.tallerel.sdk.api.OnLoginListener;

/**
 * 主线程任务与登录结果回调
 */
public class TaskRunner {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        // Runs inline when already on the main thread, and is queued when called from any other
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }

    public static void notifyLoginSuccess(final String userId, final String nickName, final String token) {
        final OnLoginListener listener = takeListener();
        if (listener != null) {
            // Always posted, even from the main thread, so the callback runs after the caller
            // returns.
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginSuccess(userId, nickName, token);
                }
            });
        }
    }

    public static void notifyLoginFailed(final String msg) {
        final OnLoginListener listener = takeListener();
        if (listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginFailed(msg);
                }
            });
        }
    }

    /**
     * 每次登录只回调一次结果
     */
    private static OnLoginListener takeListener() {
        OnLoginListener listener = AppContext.getOnLoginListener();
        // A null listener leaves the flag untouched. Otherwise, the first call after
        // resetLoginState returns the listener and every later call returns null.
        return listener == null || AppContext.takeLoginDelivered() ? null : listener;
    }
}
