package com.brirovo.trade.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Builds the body of a trade-service request: the service code and the parameters under the key
 * names the service reads.
 */
public class RequestSigner {

    public static final String userIdKey = "USER_ID_CLS";
    public static final String accountKey = "USER_ID";
    public static final String companyIdKey = "COMPANY_ID";
    public static final String secuCodeKey = "SECU_CODE";
    public static final String cuacctCodeKey = "CUACCT_CODE";

    /** {"serviceType": code, "data": params}; null when params is not a JSON object. */
    public static String sign(String params, String serviceType) {
        try {
            JSONObject body = new JSONObject();
            body.put("serviceType", serviceType);
            body.put("data", JSON.parseObject(params));
            return body.toJSONString();
        } catch (Exception e) {
            return null;
        }
    }
}
