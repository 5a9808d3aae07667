/*
 * Stateless static helpers the panel calls from many places; none keeps state between calls. The
 * network checks read the active connection from ConnectivityManager and map its subtype to a
 * generation. The colour helpers share one parser of decimal "r,g,b" text. Encryption and the
 * encrypted preference hand off to DbCrypto and PreferencesUtils. The methods that take a Context,
 * other than the network ones, expect it to be non-null.
 */
package com.pingan.anydoor.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the panel: network type, screen sizes, "r,g,b" colours, dates and text.
 */
public final class CommonTools {

    private CommonTools() {
    }

    /** "WIFI", "2G", "3G", "4G", or "INVALID" when there is no connection. */
    public static String getNetworkType3(Context context) {
        // A null context, a missing network or a disconnected one all read as no connection.
        if (context == null) {
            return "INVALID";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "INVALID";
        }
        // Wi-Fi is checked before the subtype, because the subtype only describes mobile links.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Known 2G subtypes and LTE are named; every other mobile subtype, including unknown and
        // newer ones, is reported as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "3G";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }

    /** Wi-Fi, 3G or 4G. */
    public static boolean isFastNetwork(Context context) {
        // For example, an EDGE link gives "2G" and so false; no connection also gives false.
        String type = getNetworkType3(context);
        return !"INVALID".equals(type) && !"2G".equals(type);
    }

    public static int getScreenWidth(Context context) {
        // Width comes from the context's resource metrics; getDisplayWidth reads the default
        // display instead.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width of the default display in pixels. */
    public static int getDisplayWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5, and 10 dp gives 15.5, cast to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        // No rounding, unlike dp2px; for example, 15 px at density 1.5 gives 10.0.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Decimal "r,g,b" to an opaque colour; anything else gives transparent. */
    public static int parseRgbColor(String rgb) {
        int[] parts = splitRgb(rgb);
        // For example, "255, 0, 0" gives opaque red, and null or "red" gives transparent.
        return parts == null ? Color.TRANSPARENT : Color.rgb(parts[0], parts[1], parts[2]);
    }

    /** Decimal "r,g,b" to "#RRGGBB"; anything else gives "". */
    public static String rgbToHex(String rgb) {
        int[] parts = splitRgb(rgb);
        // "255,128,0" gives "#FF8000"; Locale.US keeps the hex digits ASCII.
        return parts == null ? "" : String.format(Locale.US, "#%02X%02X%02X", parts[0], parts[1], parts[2]);
    }

    private static int[] splitRgb(String rgb) {
        if (TextUtils.isEmpty(rgb)) {
            return null;
        }
        String[] parts = rgb.split(",");
        // Fewer than three parts is rejected; parts after the third are ignored, so "1,2,3,4"
        // reads as 1, 2, 3.
        if (parts.length < 3) {
            return null;
        }
        try {
            // Spaces around each number are trimmed, so "12, 34, 56" parses; any part that is not
            // a number makes the result null.
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether the time in milliseconds falls on today's date. */
    public static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // Both calendars use the default time zone, and the comparison is by calendar day rather
        // than a 24-hour window, so 23:59 yesterday is not today.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatCurrentTime(String pattern) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.CHINA fixes month and weekday names.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** UTF-8 URL encoding; null gives "". */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Spaces become '+', as in form encoding.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch does not run in practice.
            return value;
        }
    }

    /** Base64 of the text's UTF-8 bytes, on one line; null gives "". */
    public static String base64Encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Bytes are gathered first and decoded once, so a multi-byte character split across
            // two reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // Closed even when a read throws, so the caller must not use the stream afterwards.
            in.close();
        }
    }

    public static String encryptString(String value) {
        return com.pingan.anydoor.common.db.DbCrypto.encrypt(value);
    }

    public static String decryptString(String value) {
        return com.pingan.anydoor.common.db.DbCrypto.decrypt(value);
    }

    /** Stores the value encrypted in the panel's preferences. */
    public static void saveEncryptedPref(Context context, String key, String value) {
        // The stored text is what encryptString returns, not the plain value.
        PreferencesUtils.putString(context, key, encryptString(value));
    }
}
