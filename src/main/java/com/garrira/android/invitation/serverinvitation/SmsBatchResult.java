/*
 * Parses a batch SMS response into the result string, the send counts, and success and failed
 * lists whose entries are each passed through StringUtils.sha256UrlSafe. Only the failed entries
 * are also joined into a pipe-separated summary.
 */
package com.garrira.android.invitation.serverinvitation;

import com.garrira.android.entity.BaseEntity;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsBatchResult extends BaseEntity {
    public String result;
    /**
     * These counts are package-private, so only classes in this package can read them.
     */
    int sendNumber;
    int maxSendNumber;
    public List<String> failedList = new ArrayList<>();
    public List<String> successList = new ArrayList<>();
    public String failedSummary = "";

    @Override
    protected void getResult(JSONObject objResult) {
        if (objResult != null) {
            try {
                // The opt calls never throw on missing keys: result becomes "" and both counts
                // become 0.
                result = objResult.optString("result");
                sendNumber = objResult.optInt("sendNumber");
                maxSendNumber = objResult.optInt("maxSendNumber");

                // Success entries are collected before failed ones, so an exception here leaves
                // failedList empty. An exception partway through a loop keeps the entries already
                // added.
                JSONArray jSuccessArray = objResult.optJSONArray("successList");

                if (jSuccessArray != null)
                {
                    for (int i = 0; i<jSuccessArray.length(); i++)
                    {
                        Object md5Obj = jSuccessArray.get(i);

                        if (md5Obj != null) {
                            String md5String = StringUtils.sha256UrlSafe(md5Obj.toString());
                            successList.add(md5String);
                        }
                    }
                }

                JSONArray jFailedArray = objResult.optJSONArray("failedList");

                if (jFailedArray != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i<jFailedArray.length(); i++)
                    {
                        Object md5Obj = jFailedArray.get(i);

                        if (md5Obj != null) {
                            String md5String = StringUtils.sha256UrlSafe(md5Obj.toString());
                            failedList.add(md5String);
                            // A separator precedes each entry after index 0, so three entries give
                            // h1|h2|h3.
                            if (i != 0) {
                                sb.append("|");
                            }
                            sb.append(md5String);
                        }
                    }
                    failedSummary = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
