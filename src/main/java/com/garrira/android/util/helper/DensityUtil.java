/*
 * Turns dp and sp into pixels using the display metrics of a given context, of the application
 * context kept by AppContextHelper, or of the system, in that order, and answers device, network
 * and storage questions from Build, TelephonyManager, ConnectivityManager and the network
 * interfaces. Most public methods are aliases that forward to one worker such as dpToPx,
 * getDeviceId, getUuid or getCarrierName, so a change to the worker changes all of them. Methods
 * that call app(context) without their own null check need either a context or an initialized
 * AppContextHelper.
 */
package com.garrira.android.util.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Converts dp and sp to pixels and reads screen, device and network facts. Methods without a
 * context use the application's (AppContextHelper), or the system's metrics before it is set.
 */
public class DensityUtil {

    /**
     * Falls back first to the application context and then to Resources.getSystem(), so
     * conversions work even before AppContextHelper.init has run.
     */
    private static DisplayMetrics metrics(Context context) {
        if (context == null) {
            context = AppContextHelper.getContext();
        }
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    /**
     * May still return null when no context is given and AppContextHelper has not been
     * initialized; callers either check for that or let the exception surface.
     */
    private static Context app(Context context) {
        return context != null ? context : AppContextHelper.getContext();
    }

    /** dp to px, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative dp: 10 dp at density
        // 2.75 is 27.5, plus 0.5 is 28.0, giving 28 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /**
     * This and every context-free alias below pass a null context, so metrics picks the
     * application or system metrics; the aliases taking a Context use it first.
     */
    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2pxRound(float dp) {
        return dpToPx(null, dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPixels(float dp) {
        return dpToPx(null, dp);
    }

    public static int dipToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(null, dp);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int toPixelSize(float dp) {
        return dpToPx(null, dp);
    }

    public static int convertToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dpToPxGlobal(float dp) {
        return dpToPx(null, dp);
    }

    public static int dpToPxByApp(float dp) {
        return dpToPx(null, dp);
    }

    public static int dpToPxRounded(float dp) {
        return dpToPx(null, dp);
    }

    public static int dpToPxFor(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxWithContext(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxInContext(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** dp to px, cut to whole pixels as a pixel offset is. */
    public static int dpToPxOffset(float dp) {
        // Truncates instead of rounding: 10 dp at density 2.75 is 27.5 and yields 27, one pixel
        // less than dpToPx gives.
        return (int) dp2pxRaw(dp);
    }

    public static int toPixelOffset(float dp) {
        return dpToPxOffset(dp);
    }

    /** dp to px, not rounded. */
    public static float dp2pxRaw(float dp) {
        // Always uses the application or system metrics, never a caller's context.
        return dp * metrics(null).density;
    }

    /** A value in the given TypedValue unit (1 = dip, 2 = sp ...) in pixels. */
    public static float applyDimension(Context context, int unit, float value) {
        // Unit handling is left to the platform, so any TypedValue.COMPLEX_UNIT_* constant works;
        // sp values also follow the user's font scale.
        return TypedValue.applyDimension(unit, value, metrics(context));
    }

    public static int spToPx(float sp) {
        // scaledDensity includes the user's font-size setting: with density 2.0 and font scale
        // 1.15, 14 sp is 14 × 2.3 + 0.5 = 32.7, giving 32 px.
        return (int) (sp * metrics(null).scaledDensity + 0.5f);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(DisplayMetrics metrics) {
        // Reads the given metrics as they are; the caller chooses whose metrics, so this can
        // differ from getScreenWidth and getScreenHeight.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenWidth() {
        return metrics(null).widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return metrics(null).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    /**
     * Looks the named dimension up in the platform's own resources; context must be non-null here,
     * as there is no fallback.
     */
    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so a device without it
        // reports 0 px instead of throwing.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Maker and model, e.g. "Xiaomi MI 6". */
    public static String getDeviceInfo() {
        // Joins the two Build fields with a single space, with no trimming.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceInfo(Context context) {
        // The context is not used; the answer comes from Build alone.
        return getDeviceInfo();
    }

    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceSerial(Context context) {
        // Build.SERIAL is read directly; the context is not used.
        return Build.SERIAL;
    }

    /** The HTTP agent of the platform, "" where it has none. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // System.getProperty returns null when the property is unset, which becomes an empty
        // string so callers can concatenate it.
        return agent != null ? agent : "";
    }

    /** The phone's IMEI/MEID, or null without the phone-state permission or a phone. */
    public static String getImei(Context context) {
        try {
            // A missing context, a missing permission (getDeviceId throws SecurityException then)
            // or a device without telephony all end in null.
            TelephonyManager manager = (TelephonyManager) app(context).getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /** The IMEI where it can be read, else the ANDROID_ID of the device. */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        // An empty IMEI counts as missing, so the ANDROID_ID is used in that case too.
        if (imei != null && imei.length() > 0) {
            return imei;
        }
        Context app = app(context);
        // Null when neither a context nor the application context is available;
        // Settings.Secure.getString may also give null.
        return app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId() {
        // Passes null so both the IMEI lookup and the fallback use the application context.
        return getDeviceId(null);
    }

    public static String readDeviceId(Context context) {
        return getDeviceId(context);
    }

    /** A random id made on first use and kept in the app's preferences, so it stays per install. */
    public static synchronized String getUuid(Context context) {
        // The id lives in its own preferences file; clearing app data removes it and the next call
        // makes a new one.
        SharedPreferences prefs = app(context).getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // The method is synchronized so two first callers cannot each generate and store a
        // different id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a following call already reads this id.
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceUuid(Context context) {
        return getUuid(context);
    }

    public static String getDeviceUniqueKey(Context context) {
        return getUuid(context);
    }

    /** The name of the mobile network operator, "" when there is none. */
    public static String getCarrierName(Context context) {
        // Unlike getImei there is no catch, so a null context with no application context throws
        // here.
        TelephonyManager manager = (TelephonyManager) app(context).getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        // A missing TelephonyManager and a null name both become an empty string.
        return name != null ? name : "";
    }

    public static String getProvider(Context context) {
        return getCarrierName(context);
    }

    public static String getProviderName(Context context) {
        return getCarrierName(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected, e.g. still connecting, counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        Context app = app(context);
        // Each step can be null: no context, no service or no active network; null flows back to
        // the callers, which treat it as offline.
        ConnectivityManager manager = app == null ? null
                : (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** "WIFI", "2G", "4G" (LTE), "3G" for the other known mobile types, "MOBILE" for an unknown one, "NONE" offline. */
    public static String getNetworkTypeName() {
        NetworkInfo info = activeNetwork(null);
        // Same rule as isNetworkAvailable, so both agree on what offline means.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any other connection type falls through to the subtype switch below, where its subtype
        // decides the label.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Only the subtypes listed map to 2G, 4G or MOBILE; every other value, including UMTS,
        // HSPA and newer types such as NR, reaches default and reads as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "MOBILE";
            default:
                return "3G";
        }
    }

    public static String getNetworkType() {
        return getNetworkTypeName();
    }

    /** The first IPv4 address that is not the loopback, "" when there is none. */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the platform returns them,
            // and the first match wins; getNetworkInterfaces may return null, hence the check.
            for (Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces(); nets != null && nets.hasMoreElements(); ) {
                for (Enumeration<InetAddress> addresses = nets.nextElement().getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped, so a device with only IPv6 or no
                    // network gets an empty string.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface can be read
        }
        // Also reached when reading the interfaces throws, e.g. a SocketException.
        return "";
    }

    /** True on the SDK's emulator images (generic builds, goldfish/ranchu hardware). */
    public static boolean isEmulator(Context context) {
        // Matches known emulator build values; the context is not used, and any device whose
        // fields contain these strings also reads as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE) || Build.PRODUCT.contains("sdk");
    }

    public static boolean hasExternalStorage() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
