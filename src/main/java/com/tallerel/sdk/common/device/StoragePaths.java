/*
 * Holds the SDK's directory paths as constants, computed once when the class is first loaded;
 * createDirs then creates the external ones. For apps targeting above API 29 the base is the
 * app-specific external files directory, and otherwise a fixed folder under the shared external
 * storage root. A second set of paths sits under the app's internal files directory.
 */
package com.tallerel.sdk.common.device;

import android.os.Environment;

import com.tallerel.framework.debug.LogUtil;
import com.tallerel.framework.utils.FileUtil;
import com.tallerel.sdk.common.core.AppContext;

public class StoragePaths {

    // -----------------------外部存储目录------------------------------------
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String baseDir;

    public static final String apkDir;
    public static final String imageCacheDir;
    public static final String internalDir;
    public static final String configDir;
    public static final String logFile;

    public static final String ucacheDir;
    public static final String imageDir;

    // ----------------应用私有目录----------------------------------------
    public static final String filesDir;
    public static final String internalUcacheDir;
    public static final String internalImgDir;

    static {
        // Android/data/包名/files
        baseDir = DeviceInfo.getTargetSdkVersion() > 29 ?
                AppContext.getContext().getExternalFilesDir(null).getAbsolutePath() + "/" : externalStorageDir + "/Android/TalleRelDir/";
        // baseDir always ends with "/", so subpaths are appended directly. Loading this class
        // reads AppContext, so the context must already be set.
        apkDir = baseDir + "Apk/";
        imageCacheDir = baseDir + ".image/";
        internalDir = baseDir + "internal/";
        configDir = baseDir + "config/";
        logFile = baseDir + "Log/" + "log.txt";

        ucacheDir = internalDir + "ucache/";
        imageDir = baseDir + "image/";

        // data/data/包名/files
        filesDir = AppContext.getContext().getFilesDir().getAbsolutePath();
        internalUcacheDir = filesDir + "/ucache/";
        internalImgDir = filesDir + "/img/";
    }

    /**
     * 创建必要的目录
     */
    public static void createDirs() {
        // 判断Sdcard是否存在
        boolean isSDCardAvailable = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Without mounted external storage, nothing is created. The internal filesDir folders,
        // apkDir and the Log folder are not created here.
        if (!isSDCardAvailable) {
            return;
        }
        LogUtil.d("sd卡目录：" + baseDir);
        // The order puts each parent before its child, for example baseDir first and internalDir
        // ahead of ucacheDir.
        ensureFolder(baseDir);
        ensureFolder(imageCacheDir);
        ensureFolder(internalDir);
        ensureFolder(configDir);
        ensureFolder(ucacheDir);
        ensureFolder(imageDir);
    }

    /**
     * Creates the folder only when FileUtil reports that it does not exist.
     */
    private static void ensureFolder(String dir) {
        if (!FileUtil.isFileExist(dir)) {
            FileUtil.createFolder(dir, false);
        }
    }

}
