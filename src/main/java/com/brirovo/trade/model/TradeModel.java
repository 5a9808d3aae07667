/*
 * Each query posts through BriroVoModel to the trade URL from QHTConfig and, on success, builds a
 * whole new map and assigns it in one step. QHTConfig therefore keeps its previous map when an
 * answer fails or has no usable data. data() unwraps an answer and yields null on bad JSON, on a
 * code other than "0", or when "data" is missing. Failures are only logged.
 */
package com.brirovo.trade.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the trade configuration into QHTConfig: the brokers with their trade URLs (800004 into
 * secuUrlMap) and the trade page paths (800005 into tradeH5Map). An answer is used only when its
 * "code" is "0".
 */
public class TradeModel {

    private static final String TAG = "TradeModel";

    public static void querySecuUrl(Context context) {
        BriroVoModel.querySecuUrl(context, QHTConfig.getInstance().getTradeUrl(), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                // The list is used only when "data" is a JSON array; any other shape returns and
                // leaves secuUrlMap as it was.
                JSONArray list = data(body) instanceof JSONArray ? (JSONArray) data(body) : null;
                if (list == null) return;
                Map<Integer, SecuUrlEntity> map = new HashMap<Integer, SecuUrlEntity>();
                for (int i = 0; i < list.size(); i++) {
                    SecuUrlEntity entity = list.getObject(i, SecuUrlEntity.class);
                    // Entries are keyed by COMPANY_ID, so a repeated id keeps the later broker;
                    // ids 5, 7, 5 give a map of two, with the third entry stored under 5.
                    if (entity != null) map.put(entity.COMPANY_ID, entity);
                }
                QHTConfig.getInstance().secuUrlMap = map;
            }

            @Override
            public void onFailure(int code, String message) {
                Log.w(TAG, "secu url query failed: " + code + " " + message);
            }
        });
    }

    public static void queryTradeH5Url(Context context) {
        BriroVoModel.queryTradeH5Url(context, QHTConfig.getInstance().getTradeUrl(), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                Object data = data(body);
                if (!(data instanceof JSONObject)) return;
                Map<String, String> map = new HashMap<String, String>();
                for (Map.Entry<String, Object> entry : ((JSONObject) data).entrySet()) {
                    // Each value is stored in its string form, so a number 3 becomes "3" and a
                    // JSON null becomes "null".
                    map.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                QHTConfig.getInstance().tradeH5Map = map;
            }

            @Override
            public void onFailure(int code, String message) {
                Log.w(TAG, "trade h5 query failed: " + code + " " + message);
            }
        });
    }

    /** The "data" of a successful answer, or null. */
    static Object data(String body) {
        try {
            JSONObject json = JSON.parseObject(body);
            // "code" must read as the string "0"; getString also turns a numeric 0 into "0".
            return json != null && "0".equals(json.getString("code")) ? json.get("data") : null;
        } catch (Exception e) {
            // A parse error counts as no data, so the callers return without changing QHTConfig.
            return null;
        }
    }
}
