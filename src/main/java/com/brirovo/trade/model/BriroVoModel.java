/*
 * Builds request bodies for the backend query services and posts them. Each public method fills a
 * fresh map with the fixed client user id from Constants plus its own fields. It serializes the
 * map to JSON with fastjson and passes it, with a service code, to sendRequest. sendRequest signs
 * the body through RequestSigner and posts it with HttpClient2, and the response goes to the
 * caller's callback. The two querySecuUrl overloads differ only in whether a company id is sent.
 */
package com.brirovo.trade.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brirovo.trade.Constants;
import com.brirovo.trade.net.HttpClient2;
import com.brirovo.trade.net.RequestSigner;
import com.brirovo.trade.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class BriroVoModel {
	
    /**
     * Service codes passed with the body to RequestSigner.sign; each public method uses exactly
     * one, and both querySecuUrl overloads share the same one.
     */
    private static final String SERVICE_QUERY_TRADE_H5_URL = "800005";
    private static final String SERVICE_QUERY_SECU_URL = "800004";
    private static final String SERVICE_QUERY_SIGN_INFO = "600003";
    private static final String SERVICE_QUERY_CAPITAL_INFO = "600120";
    
    public static void queryCapitalInfo(Context context,String url,  String cuacctCode, String userId, int companyId, String secuCode, ResponseCallback callback) {
    	Map<String,Object> params = getCommData();
    	// userIdKey always carries the fixed Constants value, while the caller's userId argument
    	// goes under accountKey.
    	params.put(RequestSigner.userIdKey, Constants.USER_ID_CLS);
    	params.put(RequestSigner.accountKey, userId);
    	params.put(RequestSigner.companyIdKey, companyId);
    	params.put(RequestSigner.secuCodeKey, secuCode);
    	params.put(RequestSigner.cuacctCodeKey, cuacctCode);
    	sendRequest(context,url, JSON.toJSONString(params), SERVICE_QUERY_CAPITAL_INFO, callback);
    }
    
    public static void querySignInfo(Context context,String url,  String userId, int companyId,  ResponseCallback callback) {
    	Map<String,Object> params = getCommData();
    	params.put(RequestSigner.userIdKey, Constants.USER_ID_CLS);
    	params.put(RequestSigner.accountKey, userId);
    	params.put(RequestSigner.companyIdKey, companyId);
    	sendRequest(context,url, JSON.toJSONString(params), SERVICE_QUERY_SIGN_INFO, callback);
    }
    
    public static void querySecuUrl(Context context,String url, int companyId, ResponseCallback callback) {
    	Map<String,Object> params = getCommData();
    	params.put(RequestSigner.userIdKey, Constants.USER_ID_CLS);
    	params.put(RequestSigner.companyIdKey, companyId);
    	sendRequest(context,url, JSON.toJSONString(params), SERVICE_QUERY_SECU_URL, callback);
    }
    
    public static void querySecuUrl(Context context,String url, ResponseCallback callback) {
    	Map<String,Object> params = getCommData();
    	params.put(RequestSigner.userIdKey, Constants.USER_ID_CLS);
    	sendRequest(context,url, JSON.toJSONString(params), SERVICE_QUERY_SECU_URL, callback);
    }
    
    public static void queryTradeH5Url(Context context,String url, ResponseCallback callback) {
    	Map<String,Object> params = getCommData();
    	params.put(RequestSigner.userIdKey, Constants.USER_ID_CLS);
    	sendRequest(context,url, JSON.toJSONString(params), SERVICE_QUERY_TRADE_H5_URL, callback);
    }
    
    private static void sendRequest(Context context,String url, String params, String serviceType, ResponseCallback callback) {
        // The body is logged before signing, so the log shows the plain JSON.
        Log.d(BriroVoModel.class.getName(), "params->" + params);
        params = RequestSigner.sign(params,serviceType);
        // When the signer returns null, no post is made and the callback is never invoked.
        if (params != null) {
        	HttpClient2.getInstance().post(context, url, params, callback);
        }
    }
    
    /**
     * Returns a new empty map on every call, so requests never share parameters.
     */
    private static Map<String,Object>  getCommData() {
    	return new HashMap<String,Object>();
    }
}
