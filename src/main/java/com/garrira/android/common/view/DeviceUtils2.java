/*
 * Reads device and application state for the running app: platform and OS version, locale and time
 * zone, enabled input methods, this package's version, the system WebView version, the Wi-Fi MAC,
 * the class of the active network and screen metrics. It also has small reflection helpers for
 * cloning and reading fields. Many getters catch every exception and return a fallback ("unknow",
 * "", -1 or null) instead of throwing, so callers must treat those values as "not available". The
 * version getters all go through getPackageInfo2, and several helpers read resources through
 * GlobalApp.getApp() rather than a passed Context. No state is kept between calls.
 */
package com.garrira.android.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * In the usage of the method, caller is used to check the input parameter.
 * This util helper will not check the boundary of the input parameter.
 */
@SuppressWarnings("WeakerAccess")
public class DeviceUtils2 {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Get whether the current sdk version is no lower than the input sdk version.
     *
     * @param sdkVersion The suggest sdk version
     * @see Build.VERSION_CODES
     */
    public static boolean isSdkAtLeast(int sdkVersion) {
        // Pass a Build.VERSION_CODES constant; for example isSdkAtLeast(JELLY_BEAN) is true on API
        // 16 and above.
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Find which language the system is running by.
     *
     * @return The language.
     */
    public static String getLanguage() {
        // This fallback is returned when the application, its resources or the configuration
        // locale cannot be read, because any exception is swallowed.
        String language = "unknow";
        try {
            language = GlobalApp.getApp().getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            // IGNORE
        }

        return language;
    }

    /**
     * 系统时区
     */
    public static String getTimeZone() {
        String zoneName = "unknow";
        try {
            // Joins the short, non-daylight display name and the zone ID with "  : ", e.g. "PST  :
            // America/Los_Angeles" for a Los Angeles default zone in an English locale.
            zoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
                    + "  : " + TimeZone.getDefault().getID();
        } catch (Exception e) {
            // IGNORE
        }

        return zoneName;
    }

    /**
     * 系统输入法
     */
    public static String getInputMethods() {
        String result = "";
        try {
            InputMethodManager imm =
                    (InputMethodManager) GlobalApp.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Lists only enabled input methods; each label is resolved through the package manager
            // and followed by "\n", so two methods give "A\nB\n" and none gives "".
            List<InputMethodInfo> services = imm.getEnabledInputMethodList();
            StringBuilder imm_strings = new StringBuilder();
            for (int i = 0; i < services.size(); i++) {
                InputMethodInfo info = services.get(i);
                imm_strings.append(info.loadLabel(GlobalApp.getApp().getPackageManager()));
                imm_strings.append("\n");
            }
            result = imm_strings.toString();
        } catch (Exception e) {
            // IGNORE
        }
        return result;
    }

    /**
     * The suggest way to get the version code of application extension.
     *
     */
    public static int getVersionCode(Context context) {
        // Returns -1 when the package info cannot be read, so -1 means "unknown" rather than a
        // real version code.
        try {
            PackageInfo pi = getPackageInfo2(context);
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (Exception e) {
            // IGNORE
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The suggest way to get the version name of application extension.
     *
     */
    public static String getAppVersion() {
        return getVersionName(GlobalApp.getApp(), true);
    }

    public static String getVersionName(Context context, boolean isVersionSMS) {
        try {
            PackageInfo pi = getPackageInfo2(context);
            if (pi != null && pi.versionName != null) {

                if (!isVersionSMS) {
                    return pi.versionName;
                }
                String[] version = pi.versionName.split("\\.");
                int length = version.length;
                StringBuilder temp = new StringBuilder();
                if (length > 3) {
                    temp.append(version[0]).append(".").append(version[1])
                            .append(".").append(version[2]);
                    return temp.toString();
                }
                return pi.versionName;
            }
        } catch (Exception e) {
            // IGNORE
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取内置WebView的版本号
     */
    public static String getWebViewVersion(Context ctx){
        String version = "";
        try {
            // Looks up the system WebView package by its fixed package name; if it is not
            // installed the lookup throws and "" is returned, and an installed package with no
            // versionName yields null.
            android.content.pm.PackageInfo pi = ctx.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            if(pi != null) {
                version = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 获取Mac地址
     */
    public static String getMacAddress(Context context) {
        // Yields null when either the Wi-Fi service or its connection info is missing; nothing
        // here catches exceptions from the system service.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null? null : wifiManager.getConnectionInfo();
        String mac = wifiInfo == null? null : wifiInfo.getMacAddress();
        return mac;
    }

    public static int getNetworkType(Context context) {

        // Return codes: 0 when there is no active or available network, 8 for Wi-Fi, 2, 3 or 4 for
        // the mobile subtypes grouped below, and 1 for any other mobile subtype or any other
        // connection type.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();

        int netType = 0;
        if (networkInfo == null || !networkInfo.isAvailable()) {
            netType = 0;
        } else {
            int nType = networkInfo.getType();
            int nSubType = networkInfo.getSubtype();
            String nSubtypeName = networkInfo.getSubtypeName();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 8;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = 4;
                        break;
                    default:
                        // Subtypes not listed above fall back to their subtype name, so a mobile
                        // network named "WCDMA" still maps to 3 and any other name maps to 1.
                        if (nSubtypeName.equalsIgnoreCase("TD-SCDMA")
                                || nSubtypeName.equalsIgnoreCase("WCDMA")
                                || nSubtypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = 3;
                        } else {
                            netType = 1;
                        }
                }
            } else {
                netType = 1;
            }
        }
        return netType;
    }

    /**
     * Get whether the device is rooted (Not perfect)
     */
    public static boolean isRooted(Context context) {
        // Decides rootedness only by whether an su binary exists at one of these two fixed paths.
        File binMatrix = new File("/system/bin/su");
        File xbinMatrix = new File("/system/xbin/su");

        if (binMatrix.exists() || xbinMatrix.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /*
     	* 生成去掉横线的随机UUID
     	*/
    public static String generateUuid() {
        // A random UUID string with its four hyphens removed, leaving 32 hex characters.
        UUID uuid_mac_hashcode = UUID.randomUUID();
        String ajuuid_mac_hashcode_hashcode = uuid_mac_hashcode.toString();
        ajuuid_mac_hashcode_hashcode = ajuuid_mac_hashcode_hashcode.replace("-", "");
        return ajuuid_mac_hashcode_hashcode;
    }

    /**
     * The suggest way to get the package information.
     *
     */
    public static PackageInfo getPackageInfo2(Context context) {
        PackageInfo pi = null;
        try {
            // Reads this app's own package with no extra flags; any failure is printed and turned
            // into null, which both version getters check before use.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // IGNORE
            e.printStackTrace();
        }
        return pi;
    }


    /**
     * The suggest way to get the screen display size.
     *
     * @return An array with two units, the first which is the width and the second height.
     */
    public static int[] getScreenSize(Activity activity) {
        int[] screenSize = new int[2];
        // Width and height, in that order, come from the activity's default display in pixels.
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenSize[0] = display.getWidth();
        screenSize[1] = display.getHeight();
        return screenSize;
    }

    public static float getDensity(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * 转换dp为px
     * 
     * @param dpValue
     *            :待转换的dp值
     * @return : 返回转换后的px值
     */
    public static int dpToPx(Context ctx, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.0 and 10.3dp give
        // 20.6 + 0.5 = 21.1, so 21px.
        return (int) (getDensity(ctx) * dpValue + 0.5f);
    }

    /**
     * Check if the app need to be installed
     * @deprecated
     */
    @Deprecated
    public static boolean isAppInstalled(Context context, String appPackage) {
        // When StringUtils.isNotEmpty rejects the name, false is returned without a lookup; a
        // missing package raises NameNotFoundException, which also gives false.
        if (StringUtils.isNotEmpty(appPackage)) {
            try {
                return context.getPackageManager().getPackageInfo(appPackage, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 检查某个意图能否解析成功
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // True when at least one activity matches the intent; flags 0 applies no extra match
        // filtering.
        return packageManager.queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * 对象浅拷贝
     */
    public static Object cloneObject(Object instance) throws Exception {
        // A null instance clones to null, and an instance that is not Cloneable fails before any
        // reflection.
        if (instance == null) {
            return null;
        }

        if (!(instance instanceof Cloneable)) {
            throw new CloneNotSupportedException();
        }

        Class<?> klass = instance.getClass();
        try {
            // getMethod finds only a public clone, so a class that leaves Object.clone protected
            // ends in NoSuchMethodException and is rethrown as NoSuchMethodError.
            Method cloneMethod = klass.getMethod("clone", (Class[]) null);
            return cloneMethod.invoke(instance, (Object[]) null);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        } catch (InvocationTargetException e) {
            // A CloneNotSupportedException thrown inside clone is unwrapped and rethrown directly;
            // any other cause stays wrapped in the InvocationTargetException.
            Throwable c = e.getCause();
            if (c instanceof CloneNotSupportedException) {
                throw (CloneNotSupportedException) c;
            } else {
                throw e;
            }
        } catch (IllegalAccessException e) {
            // Should not occur since getMethod only returns a public clone method.
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static Object getFieldValue(final Object obj, String fieldName) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, so a field
        // inherited from a superclass throws NoSuchFieldException; private fields are made
        // accessible before they are read.
        Field field = obj.getClass().getDeclaredField(fieldName);
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }

        Object result = field.get(obj);
        return result;
    }

    public static boolean callPhone(Context context, String number) {
        // Delegates entirely to IntentUtils.call and returns its result.
        return IntentUtils.call(context, number);
    }
}
