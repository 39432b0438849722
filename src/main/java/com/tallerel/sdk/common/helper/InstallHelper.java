/*
 * Installs APK files and XAPK bundles through one background install thread. installFile routes by
 * suffix: an XAPK is unpacked on a worker thread, its data files copied under the shared storage
 * base directory and its APK extracted, then passed to installApk like a plain APK. installApk
 * parses the archive, refuses a package already queued, and posts a message to InstallHandler,
 * which calls doInstall on the install thread to run PackageUtil.installNormal and report to the
 * listener. init must run before any install call, since it creates the package manager, the
 * shared tables and the thread.
 */
package com.tallerel.sdk.common.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tallerel.framework.utils.FileUtil;
import com.tallerel.framework.utils.PackageUtil;
import com.tallerel.framework.utils.ToastUtil;
import com.tallerel.sdk.common.core.AppContext;
import com.tallerel.sdk.common.device.ResIds;
import com.tallerel.sdk.common.device.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class InstallHelper {
    private static InstallHelper instance;
    private static Context context;
    private static PackageManager packageManager;
    private static HandlerThread installThread;
    private static InstallHandler installHandler;
    /**
     * Packages queued or in progress. It is a synchronized set because installApk adds on caller
     * threads while doInstall removes on the install thread. It is the only guard against queuing
     * one package twice at once.
     */
    private static Set<String> installingPackages;
    private InstallListener listener;

    /**
     * Maps each package name to the APK path most recently handed to installNormal; doInstall
     * writes it.
     */
    private static Hashtable<String, String> installedFiles;
    /**
     * Maps each package name to the XAPK file its APK came from; installXApk fills it once the
     * extracted APK parses.
     */
    private static Hashtable<String, String> xApkSources;

    /**
     * Tags install messages so InstallHandler ignores any other message sent to its looper.
     */
    private final int installMessageWhat = 32;

    private InstallHelper() {
    }

    public static InstallHelper getInstance() {
        if (instance == null) {
            instance = new InstallHelper();
        }
        return instance;
    }

    /**
     * Must be called before any install method, because every static that installApk and doInstall
     * use is created here. Calling it again replaces the tables, which drops queued-package
     * tracking, and starts another HandlerThread.
     */
    public void init(Context ctx) {
        InstallHelper.context = ctx;
        packageManager = ctx.getPackageManager();
        installingPackages = Collections.synchronizedSet(new HashSet<String>());
        installedFiles = new Hashtable<>();
        xApkSources = new Hashtable<>();
        installThread = new HandlerThread("InstallHelper " + getClass().getSimpleName());
        installThread.start();
        installHandler = new InstallHandler(installThread.getLooper());
    }

    public void setInstallListener(InstallListener listener) {
        this.listener = listener;
    }

    /**
     * An empty or missing path shows a toast and stops. Only the .xapk suffix selects the bundle
     * path; every other file is treated as an APK.
     */
    public void installFile(String filePath){
        if(TextUtils.isEmpty(filePath) || !FileUtil.isFileExist(filePath)){
            ToastUtil.show(ResIds.StringIds.fileNotFound);
            return;
        }
        if(filePath.endsWith(".xapk")){
            installXApk(filePath);
        }else{
            installApk(filePath);
        }
    }

    //安装XAPK
    public void installXApk(final String xApkFilePath) {
        // The toast is shown on the calling thread, and the archive is then read on a new thread
        // so copying entries does not block the caller.
        ToastUtil.show("正在复制数据文件，请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (ZipFile zipFile = new ZipFile(xApkFilePath)) {
                    String apkFilePath = "";
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry zipEntry = entries.nextElement();
                        // Entries under the Android prefix are data files and keep their
                        // in-archive path below StoragePaths.baseDir. For example,
                        // Android/obb/x/main.obb is written to baseDir + Android/obb/x/main.obb,
                        // with createFolder called on that path first.
                        if (zipEntry.getName().startsWith("Android") && !zipEntry.isDirectory()) {
                            // An entry whose canonical target would fall outside the base
                            // directory is skipped rather than written.
                            if (!isInsideDir(StoragePaths.baseDir, StoragePaths.baseDir + zipEntry.getName())) {
                                continue;
                            }
                            FileUtil.createFolder(StoragePaths.baseDir + zipEntry.getName());
                            FileUtil.writeFile(StoragePaths.baseDir + zipEntry.getName(), zipFile.getInputStream(zipEntry));
                        } else {
                            // Any other entry ending in .apk is written under StoragePaths.apkDir.
                            // If several exist, apkFilePath keeps the last one written, and only
                            // that one is installed.
                            if (zipEntry.getName().endsWith(".apk")) {
                                if (!isInsideDir(StoragePaths.apkDir, StoragePaths.apkDir + zipEntry.getName())) {
                                    continue;
                                }
                                apkFilePath = StoragePaths.apkDir + zipEntry.getName();
                                FileUtil.writeFile(apkFilePath, zipFile.getInputStream(zipEntry));
                            }
                        }
                    }
                    // An apk that is missing or can't be parsed gets a toast; any exception is only
                    // printed.
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, 0);
                    if (packageInfo == null) {
                        ToastUtil.show(ResIds.StringIds.apkParseFailed);
                        return;
                    }
                    String packageName = packageInfo.packageName;
                    // Records where this package came from before the install is queued.
                    xApkSources.put(packageName, xApkFilePath);
                    // installApk is synchronized, so this call from the worker thread is
                    // serialized with calls from other threads.
                    installApk(apkFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resolves both paths canonically, so . and .. segments and symlinks are followed, then
     * requires the target to start with the base plus a separator. Example: dir /sdcard/app and
     * path /sdcard/app/../other/f resolve to /sdcard/app and /sdcard/other/f, which gives false.
     * The added separator also keeps /sdcard/apps/f from matching /sdcard/app.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Parses the archive for its package name and version code, which travel with the path in a
     * Bundle to the install thread. The method lock makes the in-progress check and the add one
     * step for all callers. A missing file returns silently here, while installFile shows a toast
     * for it.
     */
    public synchronized void installApk(String apkFilePath) {
        if (TextUtils.isEmpty(apkFilePath) || !FileUtil.isFileExist(apkFilePath)) {
            return;
        }
        PackageInfo apkInfo = packageManager.getPackageArchiveInfo(apkFilePath, 0);
        if (apkInfo == null) {
            ToastUtil.show(ResIds.StringIds.apkParseFailed);
            return;
        }
        String packageName = apkInfo.packageName;
        int versionCode = apkInfo.versionCode;
        if (isInstalling(packageName)) {
            ToastUtil.show(ResIds.StringIds.apkInstalling);
            return;
        }
        // Added before posting, so a second request for the same package is refused until
        // doInstall removes it.
        installingPackages.add(packageName);
        Message installMsg = installHandler.obtainMessage();
        installMsg.what = installMessageWhat;
        Bundle bundle = new Bundle();
        bundle.putString("filePath", apkFilePath);
        bundle.putString("packageName", packageName);
        bundle.putInt("versionCode", versionCode);
        installMsg.setData(bundle);
        installHandler.sendMessage(installMsg);
    }

    /**
     * 检查是否正在安装此apk
     */
    public boolean isInstalling(String packageName) {
        return installingPackages.contains(packageName);
    }

    /**
     * Runs on the install thread. The package leaves installingPackages right after installNormal
     * is called, so a new request for it is accepted from then on. Comparing against the app's own
     * package name separates a self-update from other apps.
     */
    private void doInstall(final String filePath, final String packageName, final int versionCode) {
        boolean isOwnPackage = AppContext.getContext().getPackageName().equals(packageName);
        if (!isOwnPackage) {
            // silent install is switched off
            final boolean canSilent = false;
            // With canSilent fixed to false this branch always runs, so other packages are handled
            // the same way as the app's own package below.
            if (!canSilent) {
                PackageUtil.installNormal(context, filePath);
                installingPackages.remove(packageName);
                installedFiles.put(packageName, filePath);
                if (listener != null) {
                    listener.onInstallManual(filePath, packageName, versionCode);
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInstallStart(filePath, packageName, versionCode);
                        }
                        int code = PackageUtil.installSilent(context, filePath);
                        installingPackages.remove(packageName);
                        if (code != 1) {
                            PackageUtil.installNormal(context, filePath);
                            installedFiles.put(packageName, filePath);
                            if (listener != null) {
                                listener.onInstallManual(filePath, packageName, versionCode);
                            }
                        } else {
                            if (listener != null) {
                                if (code == 1) {
                                    listener.onInstallSuccess(filePath, packageName, versionCode);
                                } else {
                                    listener.onInstallFailed(filePath, packageName, versionCode, code);
                                }
                            }
                        }
                    }
                }).start();
            }
        } else {
            PackageUtil.installNormal(context, filePath);
            installingPackages.remove(packageName);
            installedFiles.put(packageName, filePath);
            if (listener != null) {
                listener.onInstallManual(filePath, packageName, versionCode);
            }
        }
    }

    /**
     * A non-static inner handler on installThread's looper. Messages are therefore handled one at
     * a time in send order, and doInstall and the listener are reached through the singleton.
     */
    final class InstallHandler extends Handler {
        InstallHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == installMessageWhat) {
                Bundle bundle = msg.getData();
                String filePath = bundle.getString("filePath");
                String packageName = bundle.getString("packageName");
                int versionCode = bundle.getInt("versionCode");
                // A missing package name becomes an empty string, so doInstall works with a
                // non-null key.
                if (packageName == null) {
                    packageName = "";
                }
                doInstall(filePath, packageName, versionCode);
            }
        }
    }

    /**
     * Callbacks fire off the main thread. In the path that runs, onInstallManual comes from the
     * install thread; onInstallStart, onInstallSuccess and onInstallFailed are called only from
     * the silent branch's worker thread.
     */
    public interface InstallListener {
        /**
         * 安装开始
         */
        void onInstallStart(String filePath, String packageName, int versionCode);

        /**
         * 需要手动安装
         */
        void onInstallManual(String filePath, String packageName, int versionCode);

        /**
         * 错误信息查看PackageUtil
         */
        void onInstallFailed(String filePath, String packageName, int versionCode, int error);

        /**
         * 安装成功
         */
        void onInstallSuccess(String filePath, String packageName, int versionCode);
    }
}
