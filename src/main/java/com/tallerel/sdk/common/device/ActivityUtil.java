/*
 * Activity-related helpers. init hooks the application's lifecycle so that ActivityHolder names
 * the most recently resumed Activity. isAlive filters out finishing or destroyed activities, and
 * sendRoleInfo hands role data to RoleTask on a separate thread.
 */
package com.tallerel.sdk.common.device;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tallerel.framework.helper.ActivityHolder;
import com.tallerel.sdk.api.RoleInfo;
import com.tallerel.sdk.common.core.AppContext;
import com.tallerel.sdk.net.http.task.RoleTask;

public class ActivityUtil {
    /**
     * 注册生命周期回调，记录当前显示的Activity
     */
    public static void init() {
        ((Application) AppContext.getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only resume is tracked, since the other callbacks are empty. A paused or destroyed
            // Activity therefore stays current until another one resumes, though the weak
            // reference lets it be collected. init casts AppContext's context to Application, so
            // AppContext.init must run first.
            @Override
            public void onActivityResumed(Activity activity) {
                ActivityHolder.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 后台上传角色信息
     */
    public static void sendRoleInfo(final RoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        // Starts a new thread on every call, so RoleTask's request does not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RoleTask().request(roleInfo);
            }
        }).start();
    }
}
