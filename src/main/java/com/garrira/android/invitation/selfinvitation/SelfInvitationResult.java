/*
 * Parses an invitation response into a result id, a list of failed entries that are each passed
 * through StringUtils.sha256UrlSafe, and a pipe-joined summary of those entries; parsing runs
 * through the inherited getResult hook.
 */
package com.garrira.android.invitation.selfinvitation;

import com.garrira.android.entity.BaseEntity;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfInvitationResult extends BaseEntity {
    public String resultId;
    public List<String> failedList = new ArrayList<>();
    public String failedSummary = "";

    @Override
    protected void getResult(JSONObject objResult) {
        if (objResult != null) {
            try {
                // getString throws when resultId is absent, and the catch below swallows it, so
                // failedList stays empty and failedSummary stays "".
                resultId = objResult.getString("resultId");
                JSONArray jFailedArray = objResult.optJSONArray("failedList");

                if (jFailedArray != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i<jFailedArray.length(); i++)
                    {
                        Object md5Obj = jFailedArray.get(i);

                        if (md5Obj != null) {
                            String md5String = StringUtils.sha256UrlSafe(md5Obj.toString());
                            failedList.add(md5String);
                            // A separator goes before every entry except index 0, so two entries a
                            // and b give hash(a)|hash(b).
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
