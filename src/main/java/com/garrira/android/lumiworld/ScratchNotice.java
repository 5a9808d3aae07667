/*
 * Reads resultId and content from a JSON reply into public fields. Missing keys become empty
 * strings, and a null object leaves both unset.
 */
package com.garrira.android.lumiworld;

import com.garrira.android.entity.BaseEntity;

import org.json.JSONObject;

public class ScratchNotice extends BaseEntity
{
    public String resultId;
    public String content;

    @Override
    protected void getResult(JSONObject json)
    {
        if (json != null)
        {
            resultId = json.optString("resultId");
            content = json.optString("content");
        }
    }
}
