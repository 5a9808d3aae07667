/*
 * Parses a JSON string of product tracking fields into an object whose fields default to empty
 * strings. parse never returns null: empty input, malformed JSON or missing keys all leave the
 * affected fields as empty strings.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductTrackInfo {
    public String task = "";
    public String productId = "";
    public String iconTag = "";
    public String productStatus = "";
    public String modelId = "";
    public String productCategory = "";
    public String salesArea = "";
    public String sourceType = "";
    public String productType = "";
    public String subProductCategory = "";

    public static ProductTrackInfo parse(String data) {
        ProductTrackInfo info = new ProductTrackInfo();
        try {
            if (StringUtils.isNotEmpty(data)) {
                // Some keys are snake_case (product_id, product_status, model_id) and the rest
                // camelCase, so each name must match the sender exactly.
                JSONObject obj = NBSJSONObjectInstrumentation.init(data);
                info.task = obj.optString("task");
                info.productId = obj.optString("product_id");
                info.iconTag = obj.optString("iconTag");
                info.productStatus = obj.optString("product_status");
                info.modelId = obj.optString("model_id");
                info.productCategory = obj.optString("productCategory");
                info.salesArea = obj.optString("salesArea");
                info.sourceType = obj.optString("sourceType");
                info.productType = obj.optString("productType");
                info.subProductCategory = obj.optString("subProductCategory");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
