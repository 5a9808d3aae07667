/*
 * Gathers network-call records into a batch and serializes them as a JSON body. The body holds the
 * batch time ut and a data array with one object per record, using the field names of CatDataItem.
 */
package com.garrira.android.cat.bean;

import com.garrira.android.util.ServerTimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * One upload batch of network samples (CatReporter): the items and the server time the batch was
 * built (ut); toString is the JSON body that is posted.
 */
public class CatData {

    /**
     * Taken once when the batch is created, not when it is serialized, so a batch sent later still
     * carries its build time.
     */
    public long ut = ServerTimeUtil.getServerTime();

    private final LinkedList<CatDataItem> catDataItems = new LinkedList<CatDataItem>();

    public void addCatDataItems(List<CatDataItem> items) {
        // Items are appended in order. getCatDataItems returns this same list rather than a copy,
        // so changes made through it change what toString sends.
        catDataItems.addAll(items);
    }

    public boolean hasCatDataItem() {
        return !catDataItems.isEmpty();
    }

    public LinkedList<CatDataItem> getCatDataItems() {
        return catDataItems;
    }

    @Override
    public String toString() {
        JSONObject body = new JSONObject();
        try {
            body.put("ut", ut);
            JSONArray list = new JSONArray();
            for (CatDataItem item : catDataItems) {
                JSONObject json = new JSONObject();
                json.put("url", item.url);
                json.put("reqId", item.reqId);
                json.put("startTime", item.startTime);
                json.put("status", item.status);
                json.put("requestBytes", item.requestBytes);
                json.put("responseBytes", item.responseBytes);
                json.put("responseTime", item.responseTime);
                json.put("convertTime", item.convertTime);
                json.put("threadCount", item.threadCount);
                // JSONObject.put with a null value leaves the key out, so a call with no error,
                // businessCode or subCode omits that key from its object.
                json.put("error", item.error);
                json.put("businessCode", item.businessCode);
                json.put("subCode", item.subCode);
                list.put(json);
            }
            body.put("data", list);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the partly built body is still
            // returned.
            e.printStackTrace();
        }
        return body.toString();
    }
}
