/*
 * Sends a broadcast through the SDK's application context, which AppContext.init must have set
 * first.
 */
package com.tallerel.framework.utils;

import android.content.Intent;

import com.tallerel.sdk.common.core.AppContext;

public class BroadcastUtil {

    public static void sendBroadcast(Intent intent) {
        AppContext.getContext().sendBroadcast(intent);
    }
}
