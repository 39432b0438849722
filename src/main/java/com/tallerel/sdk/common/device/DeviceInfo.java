/*
 * Static helpers that gather device, app and install facts for the rest of the SDK, reading the
 * process-wide context from AppContext wherever no Context is passed in. The channel id is taken
 * from a chain of three sources tried in order: the SDK setting, a marker entry name inside the
 * installed APK, then a raw resource with a fixed fallback. The device serial joins the phone IMEI
 * with a random id that is kept in both the default shared preferences and UuidStore. Emulator
 * detection combines four separate probes: Bluetooth, the light sensor, build strings and CPU
 * vendor text from /proc/cpuinfo. Two formatters turn integer amounts in hundredths into decimal
 * strings.
 */
package com.tallerel.sdk.common.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tallerel.framework.debug.LogUtil;
import com.tallerel.sdk.api.TalleRelSDK;
import com.tallerel.sdk.common.core.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceInfo {

    /**
     * Returns the first non-empty id from the three sources. readChannelFromRaw either returns a
     * non-empty line or its default, so the result is never null or empty.
     */
    public static String getChannelId() {
        String channelIdFromSdk = TalleRelSDK.getTChannelId(AppContext.getContext());
        // 优先使用SDK提供的渠道号
        if (!TextUtils.isEmpty(channelIdFromSdk)) {
            return channelIdFromSdk;
        }

        String channelIdFromMetaInf = readChannelFromMetaInf();
        if (!TextUtils.isEmpty(channelIdFromMetaInf)) {
            LogUtil.d("--getChannelIdFromMetaInf. channelId=" + channelIdFromMetaInf);
            return channelIdFromMetaInf;
        } else {
            // 最后从raw资源读取
            String channelIdFromRaw = readChannelFromRaw();
            LogUtil.d("--getChannelIdFromRaw. channelId=" + channelIdFromRaw);
            return channelIdFromRaw;
        }
    }

    // 读取META_INF文件夹获取渠道号
    private static String readChannelFromMetaInf() {
        // Scans the entries of the installed APK file at sourceDir and takes the first entry whose
        // name contains the marker prefix, with that prefix removed. For example, an entry named
        // META-INF/xw_channel_2031 gives "2031". When nothing matches or an error occurs, the
        // result stays empty, and getChannelId falls through to the raw resource.
        String channelId = "";
        ApplicationInfo appinfo = AppContext.getContext().getApplicationInfo();
        String sourceDir = appinfo.sourceDir;

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.contains("META-INF/xw_channel_")) {
                    channelId = entryName.replace("META-INF/xw_channel_", "");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the APK file handle whether the scan matched, broke
            // early or threw.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return channelId;
    }

    // 读取raw资源xw_channel获取渠道号，内容须恰好一行非空，否则返回默认值
    public static String readChannelFromRaw() {
        InputStream in = null;
        BufferedReader bufread = null;
        try {
            // getResourceId returns 0 when no raw resource with that name exists. openRawResource
            // then throws Resources.NotFoundException, which the catch below handles by leading to
            // the default.
            Resources res = AppContext.getContext().getResources();
            in = res.openRawResource(getResourceId("xw_channel", "raw", AppContext.getContext()));
            bufread = new BufferedReader(new InputStreamReader(in));
            String readline = null;
            ArrayList<String> data = new ArrayList<String>();
            while ((readline = bufread.readLine()) != null) {
                // Only zero-length lines are skipped, so trailing blank lines don't break the
                // one-line rule. A line made only of spaces is not empty and counts as data.
                if (TextUtils.isEmpty(readline)) {
                    continue;
                }
                data.add(readline);
            }
            if (data.size() == 1) {
                return data.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (bufread != null) {
                    bufread.close();
                }
            } catch (Exception e) {
            }
        }
        // Reached on a missing resource, a read error, or zero or several non-empty lines.
        return "10000";
    }

    /**
     * Looks up a resource by name at runtime in this app's package and returns 0 if there is none.
     */
    private static int getResourceId(String resName, String defType, Context context) {
        return context.getResources().getIdentifier(resName, defType, context.getPackageName());
    }

    public static int dpToPx(float dpValue) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getApplicationContext()
                    .getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            // Any lookup failure is logged and gives an empty name instead of an exception.
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 获取手机可用存储空间（手机内置储存空间，不包含外加SD卡)
    public static long getAvailableDataSize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        // Both factors are held as long, so the product of free blocks and block size, in bytes,
        // is computed in 64-bit and a large data partition does not overflow int.
        return availableBlocks * blockSize;

    }

    public static String getOsVersion() {
        String osVersion = "";
        String tempTag = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(tempTag)) {
            // Keeps only letters, digits, underscore, space and dot, then turns spaces into
            // underscores. For example, "8.1.0 (beta)" becomes "8.1.0 beta" and then "8.1.0_beta".
            tempTag = tempTag.replaceAll("[^A-Za-z_0-9 .]", "");
            tempTag = tempTag.replaceAll(" ", "_");
            osVersion = tempTag;
        }
        return osVersion;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppVersionName() {
        // Falls back to an empty name when getPackageInfo returns null.
        PackageInfo pi = getPackageInfo(AppContext.getContext());
        if (pi != null) {
            return pi.versionName;
        }
        return "";
    }

    public static int getAppVersionCode() {
        PackageInfo pi = getPackageInfo(AppContext.getContext());
        if (pi != null) {
            return pi.versionCode;
        }
        return 1000;
    }

    public static String getDeviceModel() {
        String deviceModel = "";
        String tempTag = Build.MODEL;
        if (!TextUtils.isEmpty(tempTag)) {
            // Same cleanup as getOsVersion, so "Pixel 4 (XL)" becomes "Pixel_4_XL".
            tempTag = tempTag.replaceAll("[^A-Za-z_0-9 .]", "");
            tempTag = tempTag.replaceAll(" ", "_");
            deviceModel = tempTag;
        }
        return deviceModel;
    }

    public static String getScreenSize() {
        int[] pixs = getScreenPixels();
        // Width first, then height, joined by "*", as in "1080*2340".
        return pixs[0] + "*" + pixs[1];
    }

    public static int[] getScreenPixels() {
        WindowManager wm = (WindowManager) AppContext.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        return new int[]{screenWidth, screenHeight};
    }

    public static synchronized String getDeviceSn(Context context) {
        // Synchronized so that concurrent callers of this method don't each create and store a
        // different UUID on first use. When the IMEI is empty, the result starts with the dash, as
        // in "-3f2a…".
        String imeiStr = getImei(context);
        String uuidStr = getUuid(context);
        return imeiStr + "-" + uuidStr;
    }

    // 仅使用IMEI的实现方式
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Failures such as a SecurityException when the phone-state permission is missing are
            // caught, and the id stays empty.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Maps both a null return and the literal text "null" to an empty string, so callers can
        // concatenate the result directly.
        if (imei == null || "null".equalsIgnoreCase(imei)) {
            imei = "";
        }

        return imei;
    }

    // 通过反射按卡槽索引1获取IMEI，失败时返回空字符串
    public static String getImeiReflect(Context context) {
        String imei = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Both branches pass slot index 1 by reflection. Below API 23 the method looked up is
            // getImei(int), and from 23 on it is getDeviceId(int). If lookup or invocation fails,
            // the id stays empty.
            if (Build.VERSION.SDK_INT < 23) {

                try {
                    Class<?> teleClass = telephonyManager.getClass();
                    Method method = teleClass.getMethod("getImei", int.class);
                    imei = (String) method.invoke(telephonyManager, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // IMEI
                try {
                    Class<?> teleClass = telephonyManager.getClass();
                    Method method = teleClass.getMethod("getDeviceId", int.class);
                    imei = (String) method.invoke(telephonyManager, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (imei == null || "null".equalsIgnoreCase(imei)) {
            imei = "";
        }
        return imei;
    }

    // 先读取shared preference，再读取UuidStore，都没有则生成新的UUID并同步保存到两处
    public static String getUuid(Context context) {
        // When preferences already hold an id, it is written back to UuidStore so the two copies
        // agree. When only UuidStore has it, preferences are refilled. commit() writes
        // synchronously, so the id is stored before it is returned.
        SharedPreferences sharedHelper = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = sharedHelper.getString("sp_uuid", "");
        if (!TextUtils.isEmpty(uuid)) {
            UuidStore.getInstance().saveUuid(uuid);
            return uuid;
        }
        uuid = UuidStore.getInstance().readUuid();
        if (!TextUtils.isEmpty(uuid)) {
            sharedHelper.edit().putString("sp_uuid", uuid).commit();
            return uuid;
        }
        // Removing the four dashes leaves a 32-character hex string.
        uuid = UUID.randomUUID().toString().replace("-", "");
        sharedHelper.edit().putString("sp_uuid", uuid).commit();
        UuidStore.getInstance().saveUuid(uuid);
        return uuid;
    }

    /**
     * Returns null when the package can't be found. getAppVersionName and getAppVersionCode turn
     * that null into their defaults.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String formatMoney(int money) {
        // Divides as float and then drops a fraction made only of zeros. For example, 1500 gives
        // "15.0" and then "15", 1550 gives "15.5" with one digit, and 5 gives "0.05".
        String m = String.valueOf(money / 100f);
        String[] result = m.split("\\.");
        if (result != null && result.length > 1) {
            String high = result[0];
            String low = result[1];
            boolean allZero = true;
            // A single non-zero fractional digit keeps the text unchanged.
            for (int i = 0; i < low.length(); i++) {
                if (low.charAt(i) != '0') {
                    allZero = false;
                    break;
                }
            }
            if (allZero) {
                m = high;
            }
        }
        return m;
    }

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            PackageInfo info = AppContext.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
            // Any exception, including an unknown package, counts as not installed.
            if (info != null)
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean isPackageVersionMatch(String packageName, int versionCode) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            PackageInfo info = AppContext.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
            // True only when the package is installed and its versionCode equals the given one
            // exactly. A missing package falls through to false.
            if (info != null)
                return versionCode == info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    public static String formatFen(long fen) {

        String prefix = "";
        if (fen < 0) {
            prefix = "-";
        }
        // Integer division and remainder always give exactly two decimals with no float rounding.
        // For example, 12345 gives "123.45", 5 gives "0.05" and -250 gives "-2.50".
        long v = Math.abs(fen);
        long yuan = v / 100L;
        long cents = v % 100L;
        // Cents from 0 to 9 get a leading zero so the fraction keeps two digits.
        if (cents > 9) {
            return prefix + yuan + "." + cents;
        } else {
            return prefix + yuan + ".0" + cents;
        }
    }

    /**
     * Android 10 (API 29)以下不支持OAID
     */
    public static boolean isOaidUnsupported(Context context) {
        return Build.VERSION.SDK_INT < 29;
    }

    public static int getTargetSdkVersion() {
        return AppContext.getContext().getApplicationInfo().targetSdkVersion;
    }

    public static boolean isRunningOnEmulator(Context context) {
        // Any single positive probe marks the device as an emulator. The probes run left to right
        // and stop at the first true one, so later probes, including the cpuinfo process, run only
        // when the earlier ones are false.
        return isBluetoothAbnormal() || isSensorMissing(context) || isEmulatorBuild() || isX86Cpu();
    }

    public static boolean isBluetoothAbnormal() {
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            // A missing adapter or an empty adapter name counts as abnormal. An exception is
            // logged and counts as normal.
            if (defaultAdapter == null) {
                return true;
            }
            String name = defaultAdapter.getName();
            if (TextUtils.isEmpty(name)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static Boolean isSensorMissing(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Only the light sensor is checked. Its absence alone is taken as the sign, and a
            // failed query counts as present.
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor == null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isEmulatorBuild() {
        try {
            // Matches emulator markers in the build fields. The "test-keys" check also matches any
            // build whose fingerprint carries that tag.
            return Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.toLowerCase().contains("vbox")
                    || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 是否x86构架CPU
     */
    public static boolean isX86Cpu() {
        String cpuInfo = readCpuInfo();
        if (cpuInfo == null) {
            return false;
        }
        // readCpuInfo lower-cases its output, so these lower-case vendor words can match. An
        // unreadable file gives "", which matches neither.
        if (cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
            return true;
        }

        return false;
    }

    /**
     * 读取CPU信息
     */
    public static String readCpuInfo() {
        String result = "";
        Process process = null;
        try {
            // Runs cat as a child process and reads its standard output. Any failure is swallowed
            // and leaves the empty string.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                // Lines are joined without separators, which is enough for the substring checks in
                // isX86Cpu.
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (Exception ignored) {
        } finally {
            // destroy also closes the process's streams, the reader's among them.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
}
