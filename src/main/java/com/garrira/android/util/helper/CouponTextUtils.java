package com.garrira.android.util.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.cache2.PrefsManagerV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The names of the app's coins and points, as the server config sets them (ConfigPersister keeps
 * them as "invest_coupon" and "jifen_name"), with plain defaults before the config has come.
 */
public class CouponTextUtils {
    private static final String DEFAULT_COUPON_NAME = "金币";
    private static final String DEFAULT_POINTS_NAME = "积分";

    public static String getCouponName() {
        return nameOr("invest_coupon", DEFAULT_COUPON_NAME);
    }

    public static String getPointsName() {
        return nameOr("jifen_name", DEFAULT_POINTS_NAME);
    }

    /** The category under which member shares are tracked. */
    public static String getMemberDeptName() {
        return "会员中心";
    }

    /** Sets the text view to the string resource, with the coin name in its %s. */
    public static void setCouponText(Context context, int resId, View textView) {
        ((TextView) textView).setText(context.getString(resId, getCouponName()));
    }

    /** Both names for the pages, as {"garriraCoinText": ..., "jifenName": ...}. */
    public static JSONObject buildCoinInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("garriraCoinText", getCouponName());
            info.put("jifenName", getPointsName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private static String nameOr(String key, String defaultName) {
        String name = PrefsManagerV2.getInstance().getString(key);
        return StringUtils.isEmpty(name) ? defaultName : name;
    }
}
