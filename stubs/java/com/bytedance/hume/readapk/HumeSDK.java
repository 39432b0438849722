/*
 * Stand-in for the outside channel SDK HumeSDK (not available here): reads the channel that a
 * packaging step wrote as the zip comment of the installed APK.
 */
package com.bytedance.hume.readapk;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.ZipFile;

public class HumeSDK {

    /**
     * The APK's zip comment, or null when it has none or can't be read.
     */
    public static String getChannel(Context context) {
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = zip.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fixed text in this stub; the real HumeSDK reports its own version string.
     */
    public static String getVersion() {
        return "stand-in";
    }
}
