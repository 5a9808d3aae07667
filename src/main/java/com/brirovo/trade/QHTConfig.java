/*
 * A lazily created, shared configuration holding the user's identity fields, the selected company,
 * the server addresses and title-bar styling values. setUrlType picks one of three address sets
 * from Constants and appends a channel to each. Channel and OpenChannel must therefore be set
 * before calling it, and calling it again rebuilds the addresses from the base constants. Until
 * setUrlType runs, the getters return the default addresses with no channel appended. The current
 * company falls back to the first entry of signInfoList.
 */
package com.brirovo.trade;

import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.entity.SignInfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QHTConfig {

    /**
     * Created on the first getInstance call and then reused. No lock guards the creation.
     */
    private static QHTConfig qhtConfig;
    public static boolean CUSTOMER_CHOICE = true;

    public static String ip = "";
    public static String IP_URL = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";

    private SignInfoEntity curCompanyEntity;

    /**
     * Public fields that callers write directly. Channel and OpenChannel are read only by
     * setUrlType.
     */
    public String USER_ID = "";
    public String phone = "";
    public String CARD_NO = "";
    public String CARD_TYPE = "";
    public String Channel = "";
    public String OpenChannel = "";


    /**
     * These start as the default constants without a channel, so they are complete only after
     * setUrlType.
     */
    private String mOpenUrl = Constants.KWL_OPEN_LIST_URL;
    private String mTradeUrl = Constants.KWL_URL;
    private String mAvailbleCompanyUrl = Constants.KWL_COMPANY_AVAILABLE_URL;

    public static QHTConfig getInstance() {
        if (qhtConfig == null) {
            qhtConfig = new QHTConfig();
        }
        return qhtConfig;
    }

    public List<SignInfoEntity> signInfoList = new ArrayList<>();
    /**
     * Both maps are null until a caller assigns them.
     */
    public Map<String, String> tradeH5Map;
    public Map<Integer, SecuUrlEntity> secuUrlMap;

    private int mUrlType;
    public SignInfoEntity getCurCompanyEntity() {
        // The first list entry is cached only when the list has entries. An empty list returns
        // null without caching, so a company added later is still picked up. Once cached, the
        // choice stays until setCurCompanyEntity replaces it or clears it with null.
        if(curCompanyEntity == null){
            if(signInfoList.size() <= 0){
                return null;
            }
            curCompanyEntity = signInfoList.get(0);
        }
        return curCompanyEntity;
    }

    public void setCurCompanyEntity(SignInfoEntity curCompanyEntity) {
        this.curCompanyEntity = curCompanyEntity;
    }

    //设置服务器环境

    public void setUrlType(int urlType) {
        mUrlType = urlType;
        // Copying Channel here makes the shared Constants value follow the latest call.
        Constants.USER_ID_CLS = Channel;
        // For example, urlType 1 with Channel "abc" and an empty OpenChannel gives the test open,
        // trade and company addresses, each ending in "abc".
        switch (urlType) {
            case Constants.URL_TYPE_SZT_TEST:
                mOpenUrl = Constants.SZT_TEST_OPEN_LIST_URL;
                mTradeUrl = Constants.SZT_TEST_URL;
                mAvailbleCompanyUrl = Constants.SZT_TEST_COMPANY_AVAILABLE_URL;
                break;
            case Constants.URL_TYPE_SZT_PROD:
                mOpenUrl = Constants.SZT_PROD_OPEN_LIST_URL;
                mTradeUrl = Constants.SZT_PROD_URL;
                mAvailbleCompanyUrl = Constants.SZT_PROD_COMPANY_AVAILABLE_URL;
                break;
            default:
                mOpenUrl = Constants.KWL_OPEN_LIST_URL;
                mTradeUrl = Constants.KWL_URL;
                mAvailbleCompanyUrl = Constants.KWL_COMPANY_AVAILABLE_URL;
                break;
        }
        /*
        开户地址优先使用 OpenChannel 作为渠道号，为空时使用 USER_ID_CLS
         */
        if (!OpenChannel.equals("")) {
            mOpenUrl = mOpenUrl + OpenChannel;
        } else {
            mOpenUrl = mOpenUrl + Constants.USER_ID_CLS;
        }
        mTradeUrl = mTradeUrl + Constants.USER_ID_CLS;
        mAvailbleCompanyUrl = mAvailbleCompanyUrl + Constants.USER_ID_CLS;
    }

    public String getOpenUrl() {
        return mOpenUrl;
    }

    public String getTradeUrl() {
        return mTradeUrl;
    }

    public String getAvailbleCompanyUrl() {
        return mAvailbleCompanyUrl;
    }

    public int getUrlType() {
        return mUrlType;
    }

    /**
     * Styling values all start at -1. Values stored here are only held and returned.
     */
    private int titleBarColor = -1;
    private int titleTextColor = -1;
    private int titleBarLeftRes = -1;
    private int titleBarRightRes = -1;
    private int titleBarRes = -1;

    private boolean isTradeShowTitleBar = false;
    private int statusBarColor = -1;

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public void setTitleBarColor(int titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int getTitleBarLeftRes() {
        return titleBarLeftRes;
    }

    public void setTitleBarLeftRes(int titleBarLeftRes) {
        this.titleBarLeftRes = titleBarLeftRes;
    }

    public int getTitleBarRightRes() {
        return titleBarRightRes;
    }

    public void setTitleBarRightRes(int titleBarRightRes) {
        this.titleBarRightRes = titleBarRightRes;
    }

    public int getTitleBarRes() {
        return titleBarRes;
    }

    public void setTitleBarRes(int titleBarRes) {
        this.titleBarRes = titleBarRes;
    }

    public boolean isTradeShowTitleBar() {
        return isTradeShowTitleBar;
    }

    public void setTradeShowTitleBar(boolean tradeShowTitleBar) {
        isTradeShowTitleBar = tradeShowTitleBar;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }
}
