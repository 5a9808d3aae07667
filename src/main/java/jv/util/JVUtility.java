/*
 * Static helpers shared across the package: debug-gated logging, JSON parsing, conversion of JSON
 * trees into plain maps and lists, merging JSON objects, API level checks, color and string
 * formatting, keyboard hiding and rounded background drawables. All three DLOG methods write only
 * while IS_DEBUG is true, and the string-to-JSON parsers log their failures through that gate, so
 * parse errors are silent unless debugging is on. toMap and toList call each other recursively, so
 * nested objects and arrays become nested Map and List values.
 */
package jv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @fileOverview JV的静态工具
 */

/**
 * @description 静态工具
 */
public class JVUtility {
    final static public String KEY_FRAGMENT_INSTACE = "fragment_instace";
    final static public String LAST_PAGE_DATA = "LAST_PAGE_DATA";

    /**
     * Public and mutable; every DLOG method reads it at call time, so switching it on takes effect
     * on the next log call.
     */
    public static boolean IS_DEBUG = false;

    // Fragment的状态
    public enum JV_FRAGMENT_STATUS {
        CREATE,
        DEALLOC
    }


    /**
     * DEBUG日志
     *
     * @param msg
     */
    public static void DLOG_DEBUG(String msg) {
        if (IS_DEBUG) {
            Logger.debug("JVUtility_DLOG", msg);
        }
    }

    /**
     * 错误日志
     *
     * @param tag
     * @param errorMsg
     */
    public static void DLOG_ERROR(String tag, String errorMsg) {
        if (IS_DEBUG) {
            Logger.error(tag, errorMsg);
        }
    }


    public static void DLOG_DEBUG(String tag, String msg) {
        if (IS_DEBUG) {
            Logger.debug(tag, msg);
        }
    }

    /**
     * 字符串转JSONObject
     *
     * @param data
     * @return
     */
    public static JSONObject STRING_TO_JSON_OBJECT(String data) {
        // Stays null when parsing throws, so malformed input gives null rather than an exception;
        // the error is logged only when IS_DEBUG is set.
        JSONObject json = null;
        try {
            json = NBSJSONObjectInstrumentation.init(data);
        } catch (JSONException e) {
            JVUtility.DLOG_ERROR("STRING_TO_JSON_OBJECT", "transfer error");
        }
        return json;
    }

    /**
     * 字符串转JSONArray
     *
     * @param data
     * @return
     */
    public static JSONArray STRING_TO_JSON_ARRAY(String data) {
        JSONArray json = null;
        try {
            json = NBSJSONArrayInstrumentation.init(data);
        } catch (JSONException e) {
            JVUtility.DLOG_ERROR("STRING_TO_JSON_OBJECT", "transfer error");
        }
        return json;
    }

    /**
     * JSONObject转为MAP
     *
     * @param object
     * @return
     * @throws JSONException
     */
    public static Map JSON_TO_MAP(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        // Compares by reference against the JSONObject.NULL sentinel, for which an empty map is
        // returned; a Java null does not match it and reaches toMap, where object.keys() throws
        // NullPointerException.
        if (object != JSONObject.NULL) {
            map = toMap(object);
        }
        return map;
    }

    /**
     * json 转为 map
     *
     * @param object
     * @return
     * @throws JSONException
     */
    public static Map toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            // Nested arrays and objects are converted recursively; any other value, including the
            // JSONObject.NULL sentinel, is stored unchanged.
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * JSONArray 转换成list
     *
     * @param array
     * @return
     * @throws JSONException
     */
    public static List toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();

        for (int i = 0; i < array.length(); i++) {
            // Element order is kept and nesting is handled as in toMap, e.g. [1,{"a":[2]}] becomes
            // a List holding 1 and a Map whose "a" entry is a List holding 2.
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * 合并两个JSONObject
     *
     * @param o1 被动的JSON
     * @param o2 主动JSON
     * @return
     */
    public static JSONObject extendsJSONObject(JSONObject o1, JSONObject o2) {
        // o1 is modified in place and also returned; entries from o2 overwrite same-named entries
        // in o1, e.g. o1 {a:1,b:2} and o2 {b:3} give {a:1,b:3}. Empty keys are skipped.
        Iterator<?> keys = o2.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            if (StringUtils.isNotEmpty(key)) {
                try {
                    o1.putOpt(key, o2.opt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return o1;
    }

    /**
     * bitmap回收
     */
    public static void recycle(Bitmap bitmap) {
        // 回收Bitmap
        if (bitmap != null && !bitmap.isRecycled()) {
            // The isRecycled check prevents recycling twice; System.gc is only a request to the
            // runtime, not a guaranteed collection.
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * 是否是API-11以上版本
     *
     * @return
     */
    public static boolean isAPI11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 是否是API-16以上版本
     *
     * @return
     */
    public static boolean isAPI16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * 是否是API-19以上版本
     *
     * @return
     */
    public static boolean isAPI19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int color(String color) {
        if (color != null) {
            // Short codes are repeated to six hex digits: "ab" becomes "ababab" and "abc" becomes
            // "abcabc"; other lengths pass through unchanged.
            if (color.length() == 2) {
                color = new StringBuffer().append(color).append(color).append(color).toString();
            } else if (color.length() == 3) {
                color = new StringBuffer().append(color).append(color).toString();
            }
        }

        // A null argument becomes "#null", which Color.parseColor rejects with
        // IllegalArgumentException, as it does any other unparseable string.
        color = "#" + color;

        return Color.parseColor(color);
    }

    public static String camelCase(String strWithUnderline) {
        // split drops trailing empty pieces, so "foo_bar_" gives "FooBar"; an empty piece at the
        // start or middle, as in "foo__bar", reaches capitalized and throws.
        String[] ss = strWithUnderline.split("_");

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < ss.length; i++) {
            result.append(capitalized(ss[i]));
        }

        return result.toString();
    }

    public static String capitalized(String str) {
        // An empty string makes substring(0, 1) throw StringIndexOutOfBoundsException.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // A focused view is needed because its window token names the window whose keyboard is
        // hidden; without focus nothing happens.
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public static String formatSpaceWithUnderline(String str) {
        // The pattern is a regular expression matching only the space character, so tabs and other
        // whitespace stay.
        return str.replaceAll(" ", "_");
    }

    /**
     * 创建圆角背景方法
     * <p/>
     */
    public static GradientDrawable createBgWithBorderRadius(int type,
                                                            int backgroundColor, int borderRadius, int borderWidth, int
                                                                    borderColor) {
        // Both gradient stops use the same color, so the drawable paints a solid fill.
        int[] colors = new int[]{backgroundColor, backgroundColor};
        //创建自定义形状，背景渐变
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        if (type == 0) {//左侧圆角
            // Radii come as x/y pairs in the order top-left, top-right, bottom-right, bottom-left,
            // so this rounds top-left and bottom-left; any type other than 0, 1 or 2 leaves square
            // corners.
            gradientDrawable.setCornerRadii(new float[]{borderRadius, borderRadius, 0, 0, 0, 0,
                    borderRadius, borderRadius});
        } else if (type == 1) {//右侧圆角
            gradientDrawable.setCornerRadii(new float[]{0, 0, borderRadius, borderRadius,
                    borderRadius, borderRadius, 0, 0});
        } else if (type == 2) {//全部圆角
            gradientDrawable.setCornerRadii(new float[]{borderRadius, borderRadius, borderRadius,
                    borderRadius, borderRadius, borderRadius, borderRadius, borderRadius});
        }
        //设置描边，
        gradientDrawable.setStroke(borderWidth, borderColor);

        return gradientDrawable;
    }


    /**
     * 16进制转10进制
     */
    public static int hexStringToInt(String hexString) {
        return Integer.parseInt(hexString, 16);
    }

    /**
     * 16进制转iconFont的unicode
     */
    public static String iconFontTransfer(String hexString) {
        int num = hexStringToInt(hexString);
        // The int is narrowed to one char, so only values up to FFFF map to a single character
        // unchanged.
        return String.valueOf((char) num);
    }

    public static String mapToString(HashMap map){
        String currentParams="";

        if (map!=null) {
            // 使用迭代器读取Map
            Iterator iterator = map.entrySet().iterator();
            JSONObject jsonObject = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Keys and values go through String.valueOf, so every value becomes a JSON string,
                // e.g. {count=3} gives {"count":"3"}, and a null becomes the text "null".
                String inputKey = String.valueOf(entry.getKey());
                String inputValue = String.valueOf(entry.getValue());

                try {
                    jsonObject.put(inputKey, inputValue);
                } catch (JSONException e) {
                    // Returns the empty string, as for a null map, if any entry cannot be added.
                    return currentParams;
                }
            }

            currentParams=!(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject);
        }
        return currentParams;
    }
}
