/*
 * Stand-in for the MSA device id SDK (outside code, not available here): answers OnSupport from
 * another thread with ids derived from the device's ANDROID_ID and the app's package.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    /**
     * In this stub logEnabled is ignored and 0 is always returned; the real InitSdk returns an
     * error code for unsupported devices.
     */
    public static int InitSdk(final Context context, boolean logEnabled, final IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return id("oaid:" + androidId);
                    }

                    @Override
                    public String getVAID() {
                        return id("vaid:" + androidId + packageName);
                    }

                    @Override
                    public String getAAID() {
                        return id("aaid:" + packageName);
                    }
                });
            }
        }).start();
        return 0;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
