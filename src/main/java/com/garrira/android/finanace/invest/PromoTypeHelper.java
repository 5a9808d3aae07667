/*
 * Adds a promoType to the JSON stored in a Bundle under "LAST_PAGE_DATA", whose "lastPageData"
 * field holds a further JSON string. The bundle is left unchanged when promoType is null, when the
 * stored value is empty, or when parsing fails.
 */
package com.garrira.android.finanace.invest;

import android.os.Bundle;

import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoTypeHelper {
    public static Bundle addPromoType(Bundle bundle, String promoType) {
        if (promoType != null) {
            String base64DataStr = bundle.getString("LAST_PAGE_DATA");
            if (StringUtils.isNotEmpty(base64DataStr)) {
                try {
                    JSONObject base64Data = NBSJSONObjectInstrumentation.init(base64DataStr);
                    String lastPageData = base64Data.getString("lastPageData");
                    // The inner string is parsed and given promoType, overwriting any existing
                    // value. It is then put back as a nested object, so the rewritten value no
                    // longer holds lastPageData as a string.
                    if (StringUtils.isNotEmpty(lastPageData)) {
                        JSONObject lastPageDataJson = NBSJSONObjectInstrumentation.init(lastPageData);
                        lastPageDataJson.put("promoType", promoType);
                        base64Data.put("lastPageData", lastPageDataJson);
                        bundle.putString("LAST_PAGE_DATA", !(base64Data instanceof JSONObject) ? base64Data.toString() : NBSJSONObjectInstrumentation.toString(base64Data));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bundle;
    }
}
