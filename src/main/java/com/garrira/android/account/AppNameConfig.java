/*
 * Keeps a raw JSON config string and a product name parsed from it. setConfigJson stores the text
 * and parses it at once, taking the name from the "Lujinbao" object's "name" field and otherwise
 * keeping the default or previous name.
 */
package com.garrira.android.account;

import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

public class AppNameConfig {

    private String configJson = "";
    private String productName = "陆金宝";

    public String getConfigJson() {
        return configJson;
    }

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
        parseConfig();
    }
    
    public String getProductName() {
        return productName;
    }
    
    /**
     * A missing object, an empty name or a parse error leaves productName unchanged, so a later
     * config without a name keeps the earlier one. Errors are only printed.
     */
    private void parseConfig() {
        if(StringUtils.isNotEmpty(configJson)) {
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(configJson);
                if(json != null) {
                    JSONObject lujinbao = json.optJSONObject("Lujinbao");
                    if(lujinbao != null) {
                        String name = lujinbao.optString("name");
                        if(StringUtils.isNotEmpty(name)) {
                            productName = name;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These aliases all return the product name; getContent returns the raw JSON.
     */
    public String getLjbName() {
        return getProductName();
    }

    public String getAreaInfo() {
        return getProductName();
    }

    public String getAvailableBalance() {
        return getProductName();
    }

    public String getBookingPrefix() {
        return getProductName();
    }

    public String getContent() {
        return getConfigJson();
    }
}
