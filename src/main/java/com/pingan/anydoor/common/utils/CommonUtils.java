/*
 * Static helpers grouped in one class: toast display, date text formatting and shifting,
 * pixel-to-sp/dp conversion, stream reading and SQLite table checks. It also queries network,
 * keyboard and app state, and handles Base64, string sampling and JSON field extraction. The
 * methods are independent and read none of the static fields except TAG. getTime produces the same
 * 14-digit yyyyMMddHHmmss text that shiftDate parses. Most failures are logged through HFLogger
 * and turned into a default return value rather than thrown.
 */
package com.pingan.anydoor.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.garnonia.hyperion.core.hflog.HFLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * @description 常用类工具类存放处
 */
@SuppressLint("ShowToast")
public final class CommonUtils {
    private static final String TAG = "CommonUtils";

    private static int sdkFlag = 1;
    private static String zeroValue = "0";
    private static String oneValue = "1";

    private static String sharedConfigName = "shared_config";

    private static List<Activity> activityList = new ArrayList<Activity>();

    public static void showToast(final Context ctx, final String msg, int duration) {
        boolean isprint = true;
        // A null, empty or whitespace-only message shows nothing.
        if (msg == null || "".equals(msg.trim())) {
            isprint = false;
        }
        if (isprint) {
            Toast.makeText(ctx, msg, 3).show();
        }
    }

    /**
     * 功能描述：空提示
     *
     */
    private static void showEmptyToast(Context context) {
        String msg = "";
        boolean isprint = true;
        if (msg == null || "".equals(msg.trim())) {
            isprint = false;
        }
        if (isprint) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 功能描述：判断字符串是否为null或长度为0
     *
     * @param s
     *            待校验字符串
     * @return true:null或空字符串,false:非空字符串
     */
    private static boolean isBlankOrNull(String s) {
        // Whitespace-only strings and the literal text "null" also count as blank.
        if (s == null || "".equals(s.trim())) {
            return true;
        }
        return s.equals("null");
    }

    /**
     * 功能描述：判断字符串是否为null或长度为0
     *
     * @param s
     *            待校验字符串
     * @param def
     *            默认值
     * @return
     */
    private static String defaultIfBlank(String s, String def) {
        if (s == null || "".equals(s.trim())) {
            return def;
        }
        // The literal text "null" also yields the default. A non-blank string is returned
        // untrimmed.
        return s.equals("null") ? def : s;
    }

    /**
     * 时间偏移：向前偏移6个月
     * 
     * @param indate
     *            //起始时间 YYYYMMDD24HMMSS
     * @param months
     *            //未使用
     * @return YYYYMMDD24HMMSS
     */
    public static String shiftDate(String indate, int months) {
        // Always moves back exactly six months; months is never read. Expects at least 14
        // characters: year, month, day, then a 6-character time part copied unchanged. Non-numeric
        // date digits return the input as is. A shorter string throws
        // StringIndexOutOfBoundsException, which is not caught here.
        String s = indate;
        int i = 0;
        int j = 0;
        int k = 0;
        String s1 = "";
        String s2 = "";
        String s4 = "";

        try {
            i = Integer.parseInt(s.substring(0, 4));
            j = Integer.parseInt(s.substring(4, 6));
            k = Integer.parseInt(s.substring(6, 8));
            s4 = s.substring(8, 14);
        } catch (NumberFormatException numberformatexception) {
            return s;
        }
        // Months 1-6 wrap into the previous year: month 3 becomes month 9 and month 6 becomes 12.
        // Months 7-12 just subtract 6.
        if (j <= 6) {
            i--;
            j = 12 - (6 - j);
        } else {
            j -= 6;
        }
        // Clamps the day to the length of the target month: month 8 day 31 becomes month 2 day 28,
        // or 29 in a leap year. Target months with 31 days are left as they are.
        switch (j) {
        case 4:
        case 6:
        case 9:
        case 11:
            if (k >= 30) {
                k = 30;
            }
            break;

        case 2:
            boolean flag = i % 4 == 0 && (i % 100 != 0 || i % 400 == 0);
            if (flag) {
                if (k >= 29) {
                    k = 29;
                }
            } else if (k >= 28) {
                k = 28;
            }
            break;
        }
        // Month and day are zero-padded to two digits; the year is written as a plain int without
        // padding.
        if (j < 10) {
            s1 = "0" + j;
        } else {
            s1 = "" + j;
        }
        if (k < 10) {
            s2 = "0" + k;
        } else {
            s2 = "" + k;
        }
        s = i + s1 + s2 + s4;
        return s;
    }

    /**
     * 转sp
     * 
     * @param context
     * @param pxValue
     * @return
     */
    private static int px2sp(Context context, float pxValue) {
        int spValue = 0;
        if (context == null || null == context.getResources()) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        HFLogger.i(TAG, "px2sp" + pxValue + ",scale" + scale);
        // Adds 0.5 before truncating, which rounds to the nearest sp: 50 px at scaledDensity 3
        // gives 16.67 + 0.5, so 17. scaledDensity includes the user's font scale.
        spValue = (int) (pxValue / scale + 0.5f);
        return spValue;
    }

    /**
     * 功能描述：输入流转字符串
     *
     * @param is
     *            输入流
     * @param charsetName
     *            编码
     *
     * @return 字符串
     */
    private static String inputStreamToString(InputStream is, String charsetName) {
        String result = "";
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1, then decodes all bytes at once. Because
            // of that, a multi-byte character split across chunks is still decoded correctly. Any
            // failure, including an unknown charset, is logged and yields "". The input stream is
            // not closed here, so the caller owns it.
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            result = new String(data, charsetName);
        } catch (Exception e) {
            HFLogger.e(TAG, e);
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    // ignore
                }

            }
        }
        return result;
    }

    /**
     * 功能描述：Post方式Toast提示
     *
     * @param context
     *            上下文
     *
     * @param msg
     *            提示消息
     *
     * @param handler
     */
    private static void postToast(final Context context, final String msg, Handler handler) {
        // The toast runs on the handler's thread. This lets a background thread show a toast when
        // the handler is bound to the main looper.
        handler.post(new Runnable() {

            @Override
            public void run() {
                showToast(context, msg, 3);
            }
        });
    }

    private static boolean isLeapYear(int year) {
        // Divisible by 4 means leap, except century years, which are leap only when divisible by
        // 400.
        boolean flag = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        return flag;
    }

    /**
     * 检查已有表tabName中是否已经有数据了
     * 
     * @param database
     *            确定库的位置
     * @param tabName
     *            表的位置
     * @return 是否有数据，true为有
     */
    public static boolean isTableEmpty(SQLiteDatabase database, String tabName) {
        // Returns true when the table holds at least one row. It returns false when the table is
        // empty, when either argument is null, or when the query fails (a missing table, for
        // instance); failures are logged.
        HFLogger.i("DBupdate", "isTableEmpty---》dbName" + database + "---->tabName：" + tabName);
        Cursor cursor = null;
        boolean result = false;
        if (tabName == null || database == null) {
            return result;
        }
        try {
            final String sql = "select count(*) from " + tabName;
            // database is non-null at this point and typed SQLiteDatabase, so the instanceof test
            // holds and the query runs through the NBS instrumentation wrapper.
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.rawQuery(sql, null);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, null);
            }
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0); // count record
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            HFLogger.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        HFLogger.i("DBupdate", "isTableEmpty---》result----->" + result);
        return result;

    }

    public static boolean isTableExist(SQLiteDatabase database, String tabName) {
        HFLogger.i("DBupdate", "isTableExist---》dbName" + database + "---->tabName：" + tabName);
        Cursor cursor = null;
        boolean result = false;
        if (database == null) {
            return result;
        }
        try {

            // Counts sqlite_master entries of type table with the trimmed name, which is bound as
            // a query argument. Returns false for a null database, no match or any exception. A
            // null tabName throws at trim() inside the try, so it also returns false, without
            // logging.
            final String sql = "select count(*) from sqlite_master where type ='table' and name = ? ";
            final String[] args = new String[] { tabName.trim() };
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.rawQuery(sql, args);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
            }
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0); // count record
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        HFLogger.i("DBupdate", "isTableExist---》result----->" + result);
        return result;
    }

    /**
     * 功能描述：隐藏键盘
     *
     * @param activity
     */
    private static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Acts only when a view holds focus, since the window token comes from that view.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 功能描述：判断WIFI是否可用
     *
     * @param context
     *            上下文
     * @return true:可用，false:不可用
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // True only when the active network is Wi-Fi; with no active network the result is false.
        if (info != null) {
            return ConnectivityManager.TYPE_WIFI == info.getType();
        }
        return false;
    }

    /**
     * 功能描述：获取时间
     *
     * @return
     */
    public static String getTime() {
        // A formatter is created per call, so concurrent calls never share a SimpleDateFormat,
        // which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentTime = format.format(new Date());
        return currentTime;
    }

    private static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int version = 0;
        try {
            // Looks up the app's own package; returns 0 if it cannot be found.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            HFLogger.e(TAG, e.toString());
        }
        return version;
    }

    private static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = null;
        try {
            // Looks up the app's own package; returns null if it cannot be found.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HFLogger.e(TAG, e.toString());
        }
        return version;
    }

    /**
     * 判断app是否在前台运行
     * 
     * @param context
     * @return
     */
    private static boolean isAppForeground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查网络是否可用
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        if (context == null)
            return false;
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager manger = (ConnectivityManager) context.getSystemService("connectivity");
        if (manger == null)
            return false;
        NetworkInfo[] infos = manger.getAllNetworkInfo();
        if (infos == null)
            return false;
        // Any network in CONNECTED state counts, not only the active one, and the loop stops at
        // the first match.
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                available = true;
                break;
            }
        }
        return available;
    }

    /**
     * 转dip
     * 
     * @param context
     * @param pxValue
     * @return
     */
    private static int px2dip(Context context, float pxValue) {
        int dp = 0;
        if (context == null || null == context.getResources()) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        HFLogger.i(TAG, "px2dip" + pxValue + ",scale" + scale);
        // Same rounding as px2sp but with density, which ignores the user's font scale: 90 px at
        // density 2 gives 45.5, so 45.
        dp = (int) (pxValue / scale + 0.5f);
        return dp;
    }

    /**
     * 将字符串 base64 编码
     * @param str
     * @return
     */
    private static String base64Encode(String str) {
        // The bytes use the platform default charset, and NO_WRAP keeps the output on one line.
        byte[] arr_byte = str.getBytes();
        return Base64.encodeToString(arr_byte, Base64.NO_WRAP);
    }

    /**
     * 功能描述：field base64解码
     *
     * @param result
     *            待解码字符串
     *
     * @return 解码后的字符串
     */
    private static String base64Decode(String result) {
        String resultStr = null;
        if (result != null) {
            try {
                // Returns null for null input or for text that Base64 rejects. Decoded bytes
                // become a string in the platform default charset.
                byte[] rltbyte = Base64.decode(result, Base64.NO_WRAP);
                resultStr = new String(rltbyte);
            } catch (Exception e) {
                HFLogger.e(TAG, e.toString());
            }
        }
        return resultStr;
    }

    private static boolean isBlank(String jsonStr) {
        return jsonStr == null || "".equals(jsonStr.trim());
    }

    /*
     * 将字符串补足到48，并采样。
     */
    private static String padAndSample(String jsonStr) {
        if (jsonStr == null) {
            return "";
        }
        // Appends the reverse, doubles the text until it has at least 48 characters, then keeps
        // the even positions 0-46, so the result always has 24 characters. Example: "abc" becomes
        // "abccba", is doubled up to 48 characters, and is sampled to "acb" repeated eight times.
        // The input must be non-empty: an empty string stays empty when doubled, so the loop would
        // never end.
        jsonStr += new StringBuilder(jsonStr).reverse();
        while (jsonStr.length() < 48) {
            jsonStr += jsonStr;
        }
        StringBuilder appidBldr = new StringBuilder();
        for (int i = 0; i < 48; i += 2) {
            appidBldr.append(jsonStr.charAt(i));
        }
        return appidBldr.toString();
    }
    
	/**
	 * 功能描述：获取json的content字段
	 * 
	 * @param message
	 *            消息体json
	 * 
	 * @return 消息内容
	 */
	private static String getJsonContent(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				// Returns "" for empty input, for invalid JSON (logged) and for a missing content
				// field.
				return NBSJSONObjectInstrumentation.init(message).optString("content",
						"");
			} catch (Exception e) {
				HFLogger.e(TAG, e.toString());
			}
		}
		return "";
	}

	/**
	 * 功能描述：获取json的type字段
	 * 
	 * @param message
	 *            消息体json
	 * 
	 * @return 消息类型
	 */
	private static String getJsonType(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				// Valid JSON without a type field gives "1", while empty or unparsable input gives
				// "", so the two cases produce different results.
				return NBSJSONObjectInstrumentation.init(message).optString("type",
						"1");
			} catch (Exception e) {
				HFLogger.e(TAG, e.toString());
			}
		}
		return "";
	}

	/**
	 * 功能描述：获取json的usernames字段
	 * 
	 * @param message
	 *            消息体json
	 * 
	 * @return 用户名集合
	 */
	private static Set<String> parseUsernames(String message) {
		Set<String> set = new HashSet<String>();
		if (!TextUtils.isEmpty(message)) {
			String usernames = null;
			try {
				usernames = NBSJSONObjectInstrumentation.init(message).optString("usernames");
				if (!TextUtils.isEmpty(usernames)) {
					// A missing field gives "" and an empty set. Splits on commas; duplicate names
					// collapse in the set, and an empty segment as in "a,,b" adds an empty string.
					// Names are not trimmed.
					String[] ids = usernames.split(",");
					for (int i = 0; i < ids.length; i++) {
						set.add(ids[i]);
					}
				}
			} catch (Exception e) {
				HFLogger.e(TAG, e.toString());
			}

		}
		return set;
	}

}
