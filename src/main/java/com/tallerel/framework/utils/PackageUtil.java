/*
 * Installs an APK in one of two ways: through the system installer screen, or, with the needed
 * privileges, by running the pm command and waiting for it to finish.
 */
package com.tallerel.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class PackageUtil {

    /**
     * 调用系统安装器安装，Android 7+ 通过FileProvider提供content uri
     */
    public static void installNormal(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared for this package. The read-URI
            // grant lets the installer open the content uri.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // This flag is needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 静默安装(需要系统权限)，成功返回1，否则返回-1
     */
    public static int installSilent(Context context, String filePath) {
        try {
            Process process = new ProcessBuilder("pm", "install", "-r", filePath).start();
            // Blocks the calling thread until pm exits. Exit code 0 maps to 1, and any other code
            // or any exception maps to -1.
            return process.waitFor() == 0 ? 1 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
