/*
 * Receives calls from Cordova web pages and routes them to native code. execute compares the
 * action name against fixed strings and reads parameters from the first JSON object in args. It
 * then forwards them to an abstract method that a concrete subclass must supply. loadAccountInfo
 * is the only action answered here: it gathers account and device data through initUserInfo and
 * QHTConfig and returns it through the callback.
 */
package com.brirovo.trade.plugin;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.brirovo.sdk.LogUtils;
import com.brirovo.trade.Constants;
import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.UserInfoEtity;
import com.brirovo.trade.url.StringValidator;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class QHTCordovaPlugin extends CordovaPlugin {


    /**
     * Log tag, the simple class name.
     */
    private static String tag = QHTCordovaPlugin.class.getSimpleName();

    /**
     * Every incoming call is logged first as the action and the serialized args joined by '&'.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Stays true for the navigation and account actions. loadUid, quitToTradeList,
        // quitToOpenList, showPosition and any unrecognised action return false.
        boolean excuteFLag = true;
        LogUtils.i(tag, new StringBuilder().append(action).append("&")
                .append(!(args instanceof JSONArray) ? args.toString() : NBSJSONArrayInstrumentation.toString(args)).toString());
        if (action.equals("loadAccountInfo")) {
            loadAccountInfo(cordova, callbackContext);
        } else if (action.equals("startWebActivity")) {
            String title = "";
            String url = "";
            int type = 0;
            int companyId = -1;
            // Fields are read in order and each keeps its default until read. If TYPE is missing,
            // title and url are already set but type stays 0 and companyId stays -1, and
            // startWebActivity is still called.
            try {
                title = args.getJSONObject(0).getString("TITLE");
                url = args.getJSONObject(0).getString("URL");
                type = args.getJSONObject(0).getInt("TYPE");
                companyId = args.getJSONObject(0).getInt("COMPANY_ID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startWebActivity(cordova.getActivity(), title, url, type, companyId);
        } else if (action.equals("loadUid")) {
            // The subclass receives the callback context and must answer the page itself.
            LoadUid(cordova, callbackContext);
            excuteFLag = false;
        } else if (action.equals("quitToTradeList")) {
            quitToTradeList(cordova.getActivity());
            excuteFLag = false;
        } else if (action.equals("quitToOpenList")) {
            quitToOpenList(cordova.getActivity());
            excuteFLag = false;
        } else if (action.equals("showPosition")) {
            int companyId = -1;
            try {
                companyId = args.getJSONObject(0).getInt("COMPANY_ID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showPosition(cordova.getActivity(), companyId);
            excuteFLag = false;
        } else if (action.equals("startBuySellActivity")) {
            String url = "";
            String market = "";
            String secuCode = "";
            // Defaults to 1, so a missing BUY_OR_SELL still reaches startBuySellActivity with that
            // value.
            int buyOrSell = 1;
            try {
                url = args.getJSONObject(0).getString("URL");
                market = args.getJSONObject(0).getString("MARKET");
                secuCode = args.getJSONObject(0).getString("SECU_CODE");
                buyOrSell = args.getJSONObject(0).getInt("BUY_OR_SELL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startBuySellActivity(cordova.getActivity(), url, market, secuCode, buyOrSell);
        } else if (action.equals("startTransActivity")) {
            // The call is inside the try, so a missing TYPE or an empty args array skips the
            // navigation entirely; the same holds for the record, market-detail and customer
            // branches.
            try {
                int type = args.getJSONObject(0).getInt("TYPE");
                startTransActivity(cordova.getActivity(), type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("startRecordActivity")) {
            try {
                int type = args.getJSONObject(0).getInt("TYPE");
                startRecordActivity(cordova.getActivity(), type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("orderFinish")) {
            orderFinish(cordova.getActivity());
        } else if (action.equals("checkLogin")) {
            // A missing IS_TRADE is ignored without logging and checkLogin runs with false.
            boolean isTrade = false;
            try {
                isTrade = args.getJSONObject(0).getBoolean("IS_TRADE");
            } catch (JSONException e) {
            }
            checkLogin(cordova,callbackContext,isTrade);
        } else if (action.equals("startMarketDetailActivity")) {
            try {
                String market = args.getJSONObject(0).getString("MARKET");
                String secuCode = args.getJSONObject(0).getString("SECU_CODE");
                String secuName = args.getJSONObject(0).getString("SECU_NAME");
                startMarketDetailActivity(cordova.getActivity(), market, secuCode, secuName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("customerSigned")) {
            try {
                int status = args.getJSONObject(0).getInt("STATUS");
                int companyId = args.getJSONObject(0).getInt("COMPANY_ID");
                String cuacctCode = args.getJSONObject(0).getString("CUACCT_CODE");
                customerSigned(cordova, status, companyId, cuacctCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("customerUnsigned")) {
            try {
                int status = args.getJSONObject(0).getInt("STATUS");
                int companyId = args.getJSONObject(0).getInt("COMPANY_ID");
                String cuacctCode = args.getJSONObject(0).getString("CUACCT_CODE");
                // Unlike customerSigned, this branch passes the callback on, so the subclass can
                // answer the page.
                customerUnsigned(cordova, status, companyId, cuacctCode, callbackContext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("startCustomerSign")) {
            try {
                int companyId = args.getJSONObject(0).getInt("COMPANY_ID");
                startCustomerSign(cordova.getActivity(), companyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            excuteFLag = false;
        }
        return excuteFLag;
    }

    /**
     * Returns nothing when cordova or callbackContext is null. Any exception while building the
     * payload is only printed, so the page then gets no callback result.
     */
    private void loadAccountInfo(CordovaInterface cordova, CallbackContext callbackContext) {
        if (cordova != null) {
            if (callbackContext != null) {
                try {
                    Map<String, String> userInfoMap = new HashMap<String, String>();
                    UserInfoEtity userInfoItem = new UserInfoEtity();
                    // The subclass fills the entity before any getter below is read.
                    initUserInfo(userInfoItem);
                    userInfoMap.put("USER_ID", userInfoItem.getUserId());             // 用户id
                    userInfoMap.put("USER_ID_CLS", Constants.USER_ID_CLS);
                    Map<String, String> userMap = new HashMap<String, String>();
                    userMap.put("deviceId", userInfoItem.getDeviceId());
                    userMap.put("appver", userInfoItem.getAppVer());
                    userMap.put("osVer", userInfoItem.getOsVer());
                    userMap.put("appName", userInfoItem.getAppName());
                    userMap.put("ip", userInfoItem.getIp());
                    userMap.put("CARD_NO", QHTConfig.getInstance().CARD_NO);
                    userMap.put("CARD_TYPE", QHTConfig.getInstance().CARD_TYPE);
                    // The channel is prefixed with USER_ID_CLS and '-'. An empty value, or one
                    // StringValidator.isNullOrZero flags, becomes USER_ID_CLS + "-0"; channel 15
                    // gives USER_ID_CLS + "-15".
                    if (StringValidator.isEmpty(userInfoItem.getChannelNo()) || StringValidator.isNullOrZero(userInfoItem
                            .getChannelNo())) {
                        userMap.put("channelNo", Constants.USER_ID_CLS + "-" + "0");
                    } else {
                        userMap.put("channelNo", Constants.USER_ID_CLS + "-" + userInfoItem.getChannelNo());
                    }
                    userMap.put("phone", userInfoItem.getPhone());                                             // 手机号
                    // The inner map is serialized into a string and stored under TCC, so the reply
                    // carries TCC as a JSON text nested inside the outer JSON object.
                    String userInfoTCC = JSON.toJSONString(userMap);                                                // 转Json串
                    userInfoMap.put("TCC", userInfoTCC);
                    callbackContext.success(JSON.toJSONString(userInfoMap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 初始化用户信息
     */
    public abstract void initUserInfo(UserInfoEtity userInfoItem);

    /**
     * Receives the callback and must answer the page itself; execute sends no result for this
     * action.
     */
    public abstract void LoadUid(CordovaInterface cordova, CallbackContext callbackContext);

    public abstract void quitToTradeList(Context context);

    public abstract void quitToOpenList(Context context);

    public abstract void startTransActivity(Context context, int type);

    public abstract void startRecordActivity(Context context, int type);

    public abstract void showPosition(Context context, int companyId);

    public abstract void orderFinish(Activity activity);

    /**
     * The last argument receives the COMPANY_ID value taken from the page arguments.
     */
    public abstract void startWebActivity(Context context, String title, String url, int type, int securityId);

    /**
     * buyOrSell carries the page's BUY_OR_SELL value, or 1 when it is missing.
     */
    public abstract void startBuySellActivity(Context context, String url, String market, String secuCode, int buyOrSell);//跳转到买入/卖出

    /**
     * isTrade comes from the page's IS_TRADE flag, or false when it is absent; the subclass
     * answers through the callback.
     */
    public abstract void checkLogin(CordovaInterface cordova, CallbackContext callbackContext,boolean isTrade);


    public abstract void startMarketDetailActivity(Context context, String market, String secuCode, String secuName);//查看证券行情详情

    public abstract void customerSigned(CordovaInterface cordova,int status, int companyId, String cuacctCode);

    /**
     * Gets the callback, so the subclass can report the unsigning result to the page.
     */
    public abstract void customerUnsigned(CordovaInterface cordova,int status, int companyId, String cuacctCode,CallbackContext callbackContext);

    /**
     * companyId is the page's COMPANY_ID value; a missing id skips this call.
     */
    public abstract void startCustomerSign(Context context,int companyId);//开立客户号

}
