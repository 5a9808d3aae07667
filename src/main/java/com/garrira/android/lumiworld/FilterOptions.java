/*
 * Holds the period and status filter choices as lists of code/label pairs. Each list starts with
 * one default entry. loadFilters replaces an entry list with pairs parsed from a JSON array
 * string, and extractValues turns a list into its labels for display.
 */
package com.garrira.android.lumiworld;

import com.garrira.android.common.KeyValuePair;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterOptions
{
    /**
     * The constructor seeds this list with one entry. loadFilters replaces it only when the
     * response carries a non-empty, parseable periodList.
     */
    public ArrayList<KeyValuePair<String, String>> periods = new ArrayList<KeyValuePair<String, String>>();
    public ArrayList<KeyValuePair<String, String>> statuses = new ArrayList<KeyValuePair<String, String>>();

    public FilterOptions()
    {
        periods.add(new KeyValuePair<String, String>("3", "最近三个月"));
        statuses.add(new KeyValuePair<String, String>("1", "全部状态"));
    }

    public void loadFilters(JSONObject json)
    {
        if (json != null)
        {
            // optString yields an empty string for a missing key, so parseFilterList skips that
            // list and its default entry stays.
            parseFilterList(periods, json.optString("periodList"), "periodCode", "periodValue");
            parseFilterList(statuses, json.optString("statusList"), "statusCode", "statusValue");
        }
    }

    /**
     * The list is cleared only after the string has parsed as an array, so an empty or absent
     * string keeps the current entries. key and value name the JSON fields to read, for example
     * "statusCode" and "statusValue".
     */
    private void parseFilterList(ArrayList<KeyValuePair<String, String>> list, String jsonString, String key, String value)
    {
        try
        {
            if (!StringUtils.isEmpty(jsonString))
            {
                JSONArray array = NBSJSONArrayInstrumentation.init(jsonString);
                if (array != null)
                {
                    list.clear();
                    int size = array.length();
                    for (int i = 0; i < size; i++)
                    {
                        // If an element is not an object, getJSONObject throws. The catch below
                        // then leaves the list holding only the pairs added before that element.
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null)
                        {
                            KeyValuePair<String, String> filterPair = new KeyValuePair<String, String>();
                            filterPair.setKey(obj.optString(key));
                            filterPair.setValue(obj.optString(value));
                            list.add(filterPair);
                        }
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the labels in list order, one per pair, so index i of the result matches index i of
     * the pairs.
     */
    public ArrayList<String> extractValues(ArrayList<KeyValuePair<String, String>> pairs)
    {
        ArrayList<String> values = new ArrayList<String>(pairs.size());
        for (KeyValuePair<String, String> pair : pairs)
        {
            values.add(pair.getValue());
        }
        return values;
    }
}
