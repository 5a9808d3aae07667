/*
 * Converts between dp and pixels and resolves layout frame strings into pixel rectangles, caching
 * screen data in static fields. init stores a context and, on its first call only, saves the
 * screen size as the strings APP_WIDTH and APP_HEIGHT that getAppSize joins; dip2px and px2dip use
 * the first stored context, and formatMyLenStr calls dip2px with a null context, so frame parsing
 * needs init or an earlier conversion to have stored one. getOffsetHeight and getOffsetWidth fill
 * a separate numeric cache of both dimensions on first use.
 */
package jv.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeUtility {
    public static String APP_WIDTH;
    public static String APP_HEIGHT;
    private static float displayWidth = 0;
    private static float displayHeight = 0;
    private static Context lastContext = null;
    public static float defaultScale = 2;

    public static void init(Context context) {
        // lastContext is replaced on every call while the size strings are set once, so a later
        // context changes density lookups but not APP_WIDTH or APP_HEIGHT.
        lastContext = context;
        // only inited once
        if (APP_WIDTH == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            APP_WIDTH = String.valueOf(dm.widthPixels);
            APP_HEIGHT = String.valueOf(dm.heightPixels);
        }
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // The passed context is used only when none is stored yet; after that it is ignored.
        if (lastContext == null) {
            lastContext = context;
        }

        final float scale = lastContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for positive values: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        if (lastContext == null) {
            lastContext = context;
        }

        final float scale = lastContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 获取屏幕可视区域高度
     *
     * @param context
     * @return
     */
    public static float getOffsetHeight(Context context) {
        return getOffsetHeight(context, 0);
    }

    public static float getOffsetHeight(Context context, float offsetY) {
        // Both dimensions are cached together on the first call with a context; with a null
        // context before that, 0 minus the offset is returned.
        if (displayHeight <= 0 && context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            displayHeight = dm.heightPixels;
            displayWidth = dm.widthPixels;
        }
        return displayHeight - offsetY;
    }

    /**
     * 获取屏幕可视区域宽度
     *
     * @param context
     * @return
     */
    public static float getOffsetWidth(Context context) {
        return getOffsetWidth(context, 0);
    }

    public static float getOffsetWidth(Context context, float offsetX) {
        if (displayWidth <= 0 && context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            displayHeight = dm.heightPixels;
            displayWidth = dm.widthPixels;
        }
        return displayWidth - offsetX;
    }


    public static JSONObject deviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String ppi = String.valueOf(dm.density);
        String widthinpixels = String.valueOf(dm.widthPixels);
        String heightinpixels = String.valueOf(dm.heightPixels);
        // width and height are in dp (pixels divided by density), while the "ppi" entry carries
        // the density factor itself; all values are stored as strings.
        String width = String.valueOf(dm.widthPixels / dm.density);
        String height = String.valueOf(dm.heightPixels / dm.density);
        String model = android.os.Build.MODEL;

        String version = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String release = android.os.Build.VERSION.RELEASE;

        JSONObject info = new JSONObject();
        try {
            info.put("desc", model);
            info.put("osVersion", version);
            info.put("os", "Android");
            info.put("width", width);
            info.put("height", height);
            info.put("widthInPixels", widthinpixels);
            info.put("heightInPixels", heightinpixels);
            info.put("ppi", ppi);
        } catch (JSONException e) {
            info = null;
        }

        return info;
    }


    public static String getAppSize() {
        // Before init this yields "null,null".
        return APP_WIDTH + "," + APP_HEIGHT;
    }

    public static String[] rectFromMyFrameStr(String myframestr) {
        return rectFromMyFrameStr(myframestr, getAppSize());
    }

    public static String[] rectFromMyFrameStr(String myframestr, String sizestr) {
        String[] rect = null;
        if (myframestr != null && sizestr != null) {
            String[] rectStatic = myframestr.split(",");
            // Only a four-part "x,y,width,height" string is accepted, otherwise null is returned;
            // i % 2 picks the base, the width for x and width, the height for y and height.
            if (rectStatic.length == 4) {
                String[] appSizeArr = sizestr.split(",");
                rect = new String[rectStatic.length];
                for (int i = 0; i < rectStatic.length; i++) {
                    String item = rectStatic[i];
                    if (item.contains("+")) {
                        String[] items = item.split("[+]");
                        rect[i] = String.valueOf(formatMyLenStr(items[0], appSizeArr[(i % 2)]) + formatMyLenStr(items[1], appSizeArr[(i % 2)]));
                    } else if (item.indexOf("-") > 0) {
                        String[] items = item.split("[-]");
                        rect[i] = String.valueOf(formatMyLenStr(items[0], appSizeArr[(i % 2)]) - formatMyLenStr(items[1], appSizeArr[(i % 2)]));
                    } else if ((item.equals("-1") || item.equals("-2")) && (i == 2 || i == 3)) {
                        rect[i] = item;
                    } else {
                        rect[i] = String.valueOf(formatMyLenStr(item, appSizeArr[(i % 2)]));
                    }
                }
            }
        }
        return rect;
    }

    public static double formatMyLenStr(String lenStr, String base) {
        // Percentages scale the base: "50%" against "1920" gives 50 * 1920 / 100 = 960.0; plain
        // numbers are dp converted by dip2px with the stored context.
        return (lenStr.contains("%")) ? Float.parseFloat(lenStr.replace("%", "")) * Float.parseFloat(base) / 100.0 : dip2px(null, Float.parseFloat(lenStr));
    }

    public static float getDp(float dpValue, Context context) {
        Resources r = context.getResources();
        // Unlike dip2px, this uses the given context and returns an unrounded float.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                r.getDisplayMetrics());

        return px;
    }
}
