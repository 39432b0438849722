/*
 * Drives InstallHelper through one long scenario: a missing file, a plain APK, a file that is not
 * an APK, and an XAPK archive. Each case is checked by the toast it leaves or by the listener's
 * onInstallManual callback. toastAfter drains the main looper so that posted toasts exist before
 * they are read. The helper's own install thread is paused through reflection, so a repeat request
 * for the same file meets the first one while it is still queued.
 */
package com.tallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import com.tallerel.framework.utils.FileUtil;
import com.tallerel.sdk.common.device.StoragePaths;
import com.tallerel.sdk.common.helper.InstallHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InstallTest extends SdkTest {
    /**
     * Paths reported to onInstallManual. It is a copy-on-write list so the listener's adds and the
     * reads inside await need no locking across threads.
     */
    private final List<String> manual = new CopyOnWriteArrayList<>();

    /**
     * Requests an install, runs everything queued on the main looper, then returns the text of the
     * latest toast.
     */
    private String toastAfter(String filePath) {
        InstallHelper.getInstance().installFile(filePath);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void installFileHandsApksAndXapksToTheSystemInstaller() throws Exception {
        // The installer's content URIs must cover the SDK's folders.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.baseDir));
        InstallHelper helper = InstallHelper.getInstance();
        helper.init(activity);
        helper.setInstallListener(new InstallHelper.InstallListener() {
            public void onInstallStart(String filePath, String packageName, int versionCode) {
            }

            public void onInstallManual(String filePath, String packageName, int versionCode) {
                manual.add(filePath);
            }

            public void onInstallFailed(String filePath, String packageName, int versionCode, int error) {
            }

            public void onInstallSuccess(String filePath, String packageName, int versionCode) {
            }
        });
        assertEquals(activity.getString(R.string.file_not_found), toastAfter(StoragePaths.baseDir + "none.apk"));

        // The build's packaged resources serve as the APK bytes. Unlike notes.txt below, they get
        // past parsing and reach the system installer.
        byte[] apkBytes = Files.readAllBytes(Paths.get("target/resources.ap_"));
        String apk = StoragePaths.apkDir + "game.apk";
        FileUtil.createFolder(apk);
        Files.write(Paths.get(apk), apkBytes);
        // installThread is a private static field of InstallHelper. Pausing its looper keeps the
        // first request queued, so the repeat request below arrives while the first is still
        // pending and gets apk_installing.
        Looper installLooper = ReflectionHelpers.<HandlerThread>getStaticField(InstallHelper.class, "installThread").getLooper();
        shadowOf(installLooper).pause();
        helper.installFile(apk);
        assertEquals(activity.getString(R.string.apk_installing), toastAfter(apk));
        // Unpausing lets the queued install run. It ends in onInstallManual and an ACTION_VIEW
        // intent carrying the APK MIME type.
        shadowOf(installLooper).unPause();
        await(() -> manual.contains(apk));
        Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        String notApk = StoragePaths.baseDir + "notes.txt";
        Files.write(Paths.get(notApk), "text".getBytes());
        assertEquals(activity.getString(R.string.apk_parse_failed), toastAfter(notApk));

        // The archive holds an obb entry, two entries whose ".." segments would resolve outside
        // baseDir or apkDir, and base.apk.
        String xapk = StoragePaths.baseDir + "game.xapk";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xapk))) {
            zip.putNextEntry(new ZipEntry("Android/obb/com.game/main.obb"));
            zip.write("obb".getBytes());
            zip.putNextEntry(new ZipEntry("Android/../../escaped.txt"));
            zip.write("out".getBytes());
            zip.putNextEntry(new ZipEntry("../escaped.apk"));
            zip.write(apkBytes);
            zip.putNextEntry(new ZipEntry("base.apk"));
            zip.write(apkBytes);
        }
        helper.installFile(xapk);
        await(() -> manual.contains(StoragePaths.apkDir + "base.apk"));
        // The obb entry is unpacked under baseDir keeping its Android/... path, while neither ".."
        // entry is written outside its folder.
        assertEquals("obb", FileUtil.readFile(StoragePaths.baseDir + "Android/obb/com.game/main.obb"));
        assertFalse(new File(StoragePaths.baseDir, "../escaped.txt").exists());
        assertFalse(new File(StoragePaths.apkDir, "../escaped.apk").exists());
        // Exactly two entries: the plain APK once and base.apk. Neither the repeated request nor
        // ../escaped.apk added one.
        assertTrue(manual.size() == 2);
    }
}
