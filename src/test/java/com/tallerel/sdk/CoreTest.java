/*
 * Robolectric tests of the SDK core covering initialization and crash handling, device and channel
 * ids, OAID readiness, storage folders, the request executor's threads and lifecycle, money
 * formatting, build-string cleanup and emulator checks. They use the activity and await helper
 * from SdkTest, and change static state such as Build fields and singletons through
 * ReflectionHelpers.
 */
package com.tallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tallerel.framework.helper.ActivityHolder;
import com.tallerel.framework.utils.FileUtil;
import com.tallerel.sdk.api.SdkConfig;
import com.tallerel.sdk.api.TalleRelSDK;
import com.tallerel.sdk.common.base.CrashHandler;
import com.tallerel.sdk.common.core.AppContext;
import com.tallerel.sdk.common.device.DeviceInfo;
import com.tallerel.sdk.common.device.StoragePaths;
import com.tallerel.sdk.common.helper.OaidHelper;
import com.tallerel.sdk.common.helper.RequestExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CoreTest extends SdkTest {

    @Test
    public void initChecksItsArgumentsThenCatchesCrashesAndFollowsActivities() {
        // Both bad calls must throw, and isInitialized must still hold after them.
        assertThrows(RuntimeException.class, () -> TalleRelSDK.init(null, new SdkConfig("1", "x")));
        assertThrows(RuntimeException.class, () -> TalleRelSDK.init(activity, null));
        assertTrue(AppContext.isInitialized());

        Throwable[] passedOn = new Throwable[1];
        // Set before init runs again, so the installed CrashHandler must pass this exact throwable
        // on and also write its message to StoragePaths.logFile.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        TalleRelSDK.init(activity, TalleRelSDK.getSdkConfig());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        IllegalStateException crash = new IllegalStateException("boom in game");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn[0]);
        assertTrue(FileUtil.readFile(StoragePaths.logFile).contains("boom in game"));

        // Any activity that is built and resumed must become ActivityHolder's current activity.
        Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(resumed, ActivityHolder.getInstance().getCurrentActivity());
    }

    @Test
    public void deviceIdStaysTheSameWhenPreferencesAreCleared() {
        // The uuid is 32 characters; the device serial is the same on every call and ends with a
        // dash and the uuid; clearing the default preferences leaves the uuid unchanged.
        String uuid = DeviceInfo.getUuid(activity);
        assertEquals(32, uuid.length());
        assertEquals(DeviceInfo.getDeviceSn(activity), DeviceInfo.getDeviceSn(activity));
        assertTrue(DeviceInfo.getDeviceSn(activity).endsWith("-" + uuid));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        assertEquals(uuid, DeviceInfo.getUuid(activity));
    }

    @Test
    public void channelIdTakesHumeThenMetaInfThenDefault() throws Exception {
        File apk = new File(activity.getCacheDir(), "game.apk");
        AppContext.getContext().getApplicationInfo().sourceDir = apk.getPath();
        // With no file at sourceDir the default 10000 is returned; an entry named
        // META-INF/xw_channel_77 gives 77, and a zip comment takes priority over that entry.
        assertEquals("10000", DeviceInfo.getChannelId());

        writeApk(apk, null);
        assertEquals("77", DeviceInfo.getChannelId());
        writeApk(apk, "hume55");
        assertEquals("hume55", DeviceInfo.getChannelId());
    }

    /**
     * Writes a minimal zip with an empty classes.dex, an empty channel marker entry and an
     * optional archive comment; putNextEntry closes the previous entry itself.
     */
    private static void writeApk(File apk, String comment) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.putNextEntry(new ZipEntry("META-INF/xw_channel_77"));
            zip.closeEntry();
            zip.setComment(comment);
        }
    }

    @Test
    public void oaidIsReadyOnTheMainThreadWithTheDeviceIds() throws Exception {
        boolean[] readyOnMain = new boolean[1];
        // Clearing the singleton gives each half a fresh OaidHelper; SDK_INT is 28 for the first
        // half and is set back to 35 in finally.
        ReflectionHelpers.setStaticField(OaidHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            OaidHelper.getInstance().init(activity, () -> readyOnMain[0] = Looper.myLooper() == Looper.getMainLooper());
            // A second ready (the SDK's answer) comes before the main thread runs the first.
            OaidHelper.getInstance().OnSupport(false, null);
            // Running the main queue delivers the ready callback, which must run on the main
            // thread; afterwards the oaid is empty.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(readyOnMain[0]);
            assertEquals("", OaidHelper.getInstance().getOaid());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        readyOnMain[0] = false;
        ReflectionHelpers.setStaticField(OaidHelper.class, "instance", null);
        OaidHelper helper = OaidHelper.getInstance();
        // On SDK 35 the helper must become ready by itself, with a non-empty oaid that differs
        // from the aaid.
        helper.init(activity, () -> readyOnMain[0] = Looper.myLooper() == Looper.getMainLooper());
        await(() -> readyOnMain[0]);
        assertTrue(helper.isReady());
        assertFalse(helper.getOaid().isEmpty());
        assertNotEquals(helper.getOaid(), helper.getAaid());
    }

    @Test
    public void createDirsMakesItsFolders() {
        // Storage is marked as mounted before createDirs; each folder path serves as the
        // assertion's failure message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.createDirs();
        for (String dir : new String[]{StoragePaths.baseDir, StoragePaths.imageCacheDir, StoragePaths.internalDir,
                StoragePaths.configDir, StoragePaths.ucacheDir, StoragePaths.imageDir}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
    }

    /** An activity of the game that starts a request itself. */
    public static class StarterActivity extends Activity {
        /**
         * doRequest returns which thread it ran on, so the result shows where each step happened.
         */
        void start(RequestExecutor.ResultCallback<String> callback) {
            RequestExecutor.execute(new RequestExecutor.Request<String>() {
                @Override
                protected String doRequest() {
                    return Looper.myLooper() == Looper.getMainLooper() ? "on main" : "off main";
                }
            }, callback);
        }
    }

    @Test
    public void requestRunsOffTheMainThreadAndIsDroppedWhenItsActivityDied() throws Exception {
        String[] result = new String[1];
        RequestExecutor.ResultCallback<String> callback = new RequestExecutor.ResultCallback<String>() {
            @Override
            protected void onFinish(String r) {
                result[0] = r + (Looper.myLooper() == Looper.getMainLooper() ? ", back on main" : "");
            }
        };
        ActivityController<StarterActivity> starter = Robolectric.buildActivity(StarterActivity.class).setup();
        starter.get().start(callback);
        // The first run must execute doRequest off the main thread and deliver onFinish on it,
        // giving "off main, back on main".
        await(() -> result[0] != null);
        assertEquals("off main, back on main", result[0]);

        result[0] = null;
        starter.get().start(callback);
        // Destroying the activity before delivery must drop the result: the sleep lets the worker
        // finish and idle runs anything posted, yet result stays null.
        starter.pause().stop().destroy();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result[0]);
    }

    @Test
    public void moneyFormats() {
        // formatFen divides by 100 and keeps two decimals and the sign (-5 gives -0.05);
        // formatMoney drops trailing zeros, so 1200 gives 12 and 1250 gives 12.5.
        assertEquals("12.34", DeviceInfo.formatFen(1234));
        assertEquals("-0.05", DeviceInfo.formatFen(-5));
        assertEquals("1.00", DeviceInfo.formatFen(100));
        assertEquals("12", DeviceInfo.formatMoney(1200));
        assertEquals("12.5", DeviceInfo.formatMoney(1250));
    }

    @Test
    public void osVersionAndModelAreCleanedUp() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "8.1 (beta)");
        ShadowBuild.setModel("Pixel 4 (XL)");
        // Parentheses are removed and spaces become underscores: "8.1 (beta)" becomes 8.1_beta.
        assertEquals("8.1_beta", DeviceInfo.getOsVersion());
        assertEquals("Pixel_4_XL", DeviceInfo.getDeviceModel());
    }

    @Test
    public void emulatorChecks() {
        ShadowBuild.setFingerprint("google/raven/raven:15/release-keys");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        // A release-keys fingerprint is not treated as an emulator build, while a generic
        // test-keys fingerprint is.
        assertFalse(DeviceInfo.isEmulatorBuild());
        ShadowBuild.setFingerprint("generic/sdk/generic:15/test-keys");
        assertTrue(DeviceInfo.isEmulatorBuild());

        // With no sensors registered the sensor check reports missing, and adding a light sensor
        // clears it; isRunningOnEmulator is still true because the generic fingerprint set above
        // remains.
        assertTrue(DeviceInfo.isSensorMissing(activity));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(DeviceInfo.isSensorMissing(activity));
        assertTrue(DeviceInfo.isRunningOnEmulator(activity));
    }
}
