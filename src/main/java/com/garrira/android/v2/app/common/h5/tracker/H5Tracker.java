/*
 * Static helpers that turn data from H5 pages into analytics calls on EventTracker. trackJson
 * sends screen views and events described by a page's JSON. trackProductIds scans a raw callback
 * string such as cb({"productId":"12345678"}) and reports numeric product ids through
 * trackProduct, which adds the request URL and the callback name. getPathTail and isVersion2 are
 * standalone readers of a URL and a JSON payload. Parse failures are caught and printed, so no
 * method here throws to its caller.
 */
package com.garrira.android.v2.app.common.h5.tracker;

import android.text.TextUtils;

import com.garrira.android.util.RegexUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking helpers for H5 pages
 */
public class H5Tracker {
  /**
   * get path name
   * @param url api address
   * @return path name
   */
    public static String getPathTail(String url) {
        String pathTail = null;
        try {
            // java.net.URL rejects an unknown bundle scheme, so it is swapped for http first; only
            // the path is used afterwards.
            if (url.startsWith("bundle://")) {
                url = url.replace("bundle://", "http://");
            }
            URL urlParser = new URL(url);
            pathTail = urlParser.getPath();
            if(pathTail.contains("/")){
            	int idx = pathTail.lastIndexOf("/");
            	pathTail = pathTail.substring(idx + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathTail;
    }

	/**
	 * Get tracking information from H5 page data
	 * 
	 * @param jsonObject	JSON data from H5
	 */
  public static void trackJson(JSONObject jsonObject) {
    String type = jsonObject.optString("type");
    if ("screen".equals(type)) {
      // tracking screen view
      EventTracker.trackScreen(jsonObject.optString("screenName"));
    } else if ("event".equals(type)) {
      // eventDic may arrive as a nested object or as a JSON string, so the string form is parsed
      // as a fallback; if neither yields an object, nothing is tracked.
      JSONObject dic = jsonObject.optJSONObject("eventDic");
      if (dic == null) {
          String json=jsonObject.optString("eventDic");
          try {
        	  dic = NBSJSONObjectInstrumentation.init(json);
          } catch (JSONException e) {
              e.printStackTrace();
          }
      }
      if (dic != null) {
        EventTracker.trackEvent(dic);
      }
    }
  }
  
   private static final String[] PRODUCT_ID_KEYS = new String[] { "productId", "productid", "product_id" };

  /**
   * Tracks product ids found in an API callback
   *
   * @param text Callback
   * @param url URL
   */
  public static void trackProductIds(String text, String url) {
    // The keys are tried in order and only the first one present is used; the first-argument scan
    // below then always runs too, so one callback can send two productIdTracker events.
    for (int i = 0; i < PRODUCT_ID_KEYS.length; i++) {
      if (containsText(text, "\"" + PRODUCT_ID_KEYS[i] + "\":")) {
        trackAfterKey(text, "\"" + PRODUCT_ID_KEYS[i] + "\":", url);
        break;
      }
    }
        trackFirstCallArg(text, url);
}

/**
 * 将回调中第一个足够长的数字参数作为产品id上报
 *
 * @param text
 *          回调内容
 * @param url
 *          请求地址
 */
private static void trackFirstCallArg(String text, String url) {
    try {
      if (!StringUtils.isEmpty(text)) {
            // Only the text between the first and second opening parentheses is read:
            // cb("12345678",'x') leaves "12345678",'x'), quotes are stripped to 12345678,x), and
            // the comma split yields 12345678 and x).
            String[] originTop = text.split("\\(");
            if (originTop != null && originTop.length > 1) {
                if (StringUtils.isNotEmpty(originTop[1])) {
                     String originPer = originTop[1].replaceAll("\"", "").replaceAll("'", "");
                    String[] all = originPer.split(",");
                    if (all != null) {
                        for (String temp : all) {
                            // The first piece of at least eight characters that RegexUtil.isDigits
                            // accepts is reported and the scan stops; the last argument still
                            // carries the closing parenthesis.
                            if (temp.length() >= 8 && RegexUtil.isDigits(temp)) {
                                trackProduct(text, url, temp);
                                break;
                          }
                     }
                  }
                }
            }
        }
    } catch (Exception e) {
            e.printStackTrace();
        }
  }

    private static void trackProduct(String text, String url, String productId) {
        // The callback name is the text before the first parenthesis, or null when the text has
        // none.
        String callName = extractCallbackName(text);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("requestUrl", url);
        map.put("callback", callName);
        map.put("productId", productId);
        EventTracker.trackWithParams("productIdTracker", "", map);
    }

  private static boolean containsText(String text, String subString) {
    return StringUtils.isEmpty(text) ? false : text.contains(subString);
  }

  private static void trackAfterKey(String text, String key, String url) {
    try {
      // Uses only the value up to the first comma or closing brace after the key:
      // {"productId":"12345678","a":1} gives 12345678.
      String[] originTop = text.split(key);
      // Only the text after the first occurrence of the key is read, and the value must be at
      // least eight characters long and accepted by RegexUtil.isDigits.
      if (originTop != null && originTop.length > 1 && StringUtils.isNotEmpty(originTop[1])) {
        // clean string
        String originPer = originTop[1].replaceAll("\"", "").replaceAll("'", "");
        String[] all = originPer.split("[,}]");
        if (all != null && all.length > 0 && StringUtils.isNotEmpty(all[0]) && all[0].length() >= 8 && RegexUtil.isDigits(all[0])) {
            trackProduct(text, url, all[0]);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private static String extractCallbackName(String otherData) {
    int index = TextUtils.indexOf(otherData, "(");
    if (index != -1) {
      return otherData.substring(0, index);
    }
    return null;
  }

  /**
   * return true if jsonObject exists parameter version and equals to 2
   */
  public static boolean isVersion2(JSONObject jsonObject) {
    return jsonObject != null ? "2".equals(jsonObject.optString("version")) : false;
  }
}
