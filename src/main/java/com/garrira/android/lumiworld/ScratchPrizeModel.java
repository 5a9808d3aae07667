/*
 * Parses the winners list for the M2140 reply. After base parsing, it reads the data string as a
 * JSON array and builds one LotteryEntry per element from userName and date. ScratchBiz passes the
 * list to the view's flipper, and destroy empties it on release.
 */
package com.garrira.android.lumiworld;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.model.LuJson;

public class ScratchPrizeModel extends LuJson
{
    public String data;
    public List<LotteryEntry> mLotteryList;

    @Override
    public void modelFromJsonObject(JSONObject json)
    {
        super.modelFromJsonObject(json);
        try
        {
            // If data does not parse, the exception is caught and mLotteryList keeps its earlier
            // value, null for a new model.
            JSONArray array = NBSJSONArrayInstrumentation.init(data);
            if (array != null)
            {
                mLotteryList = new ArrayList<LotteryEntry>();
                for (int i = 0; i < array.length(); i++)
                {
                    LotteryEntry entry = new LotteryEntry();
                    JSONObject itemObject = array.optJSONObject(i);
                    entry.userName = itemObject.optString("userName");
                    entry.date = itemObject.optString("date");
                    mLotteryList.add(entry);
                }
            }
            
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Clears the list and then drops the reference, so later readers see null rather than an empty
     * list.
     */
    public void destroy()
    {
        if(mLotteryList != null)
        {
            mLotteryList.clear();
            mLotteryList = null;
        }
    }
    
    public static class LotteryEntry
    {
        public String userName;
        public String date;
    }
}
