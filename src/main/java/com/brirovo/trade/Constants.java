/*
 * Holds shared constants for the trade SDK. These are base addresses for a default environment, a
 * test environment and a production environment, the query-string pieces appended to them, and
 * integer codes for the environment, transfer direction, order side and page type. It also has
 * string keys and an IPv4-shaped pattern. Most address strings end in "channel=", so appending a
 * channel value completes the query. USER_ID_CLS is the only value changed at run time:
 * QHTConfig.setUrlType overwrites it with the current channel.
 */
package com.brirovo.trade;

public class Constants {

    public static final String FOLDER_NAME = "kwldemo";

    /**
     * Starts empty and is replaced with QHTConfig's Channel on every setUrlType call. It is then
     * appended to the trade, company list and (as a fallback) account opening addresses.
     */
    public static String USER_ID_CLS = "";

    /**
     * Default trade base address, which is also QHTConfig's choice for any unknown environment
     * code. It is not final, so it can be changed at run time.
     */
    public static String KWL_URL = "http://203.0.113.10:8911/qht/";

    public static final String KWL_OPEN_LIST_URL = "http://172.16.30.182:8080/openAcct/app/index.html#/index?model=sdk&Cordova_V=6&channel=";

    public static final String KWL_COMPANY_AVAILABLE_URL = "http://203.0.113.10:81/#/page/brokerList?Cordova_V=6&channel=";

    public static final String KWL_COMPANY_LOGO_URL = "http://203.0.113.10:81";

    public static final String SZT_PROD_URL = "http://www.trade-host.example:5080/kesb_req?channel=";

    public static final String SZT_TEST_URL = "http://203.0.113.20:7200/kesb_req?channel=";

    public static final String SZT_PROD_OPEN_LIST_URL = "http://www.trade-host.example:9988/openAcct/app/index.html#/index?model=sdk&Cordova_V=6&channel=";

    public static final String SZT_TEST_OPEN_LIST_URL = "http://203.0.113.30:9911/openAcct/app/index.html#/index?model=sdk&Cordova_V=6&channel=";

    public static final String SZT_PROD_COMPANY_AVAILABLE_URL = "http://www.trade-host.example:5081/#/page/brokerList?Cordova_V=6&channel=";

    public static final String SZT_TEST_COMPANY_AVAILABLE_URL = "http://203.0.113.20:81/#/page/brokerList?Cordova_V=6&channel=";

    public static final String SZT_TEST_COMPANY_LOGO_URL = "http://203.0.113.20:81";

    /**
     * Each fragment starts with "&" so it can follow an address that already has a query string.
     */
    public static final String PARAM_MARKET = "&market=";

    public static final String PARAM_SECUCODE = "&secucode=";

    public static final String PARAM_CUACCT_CODE = "&cuacctCode=";

    public static final String PARAM_CORDOVA_VERSION = "&Cordova_V=6";

    public static final String PARAM_COMPANY_NAME = "&company_name=";
    public static final String PARAM_COMPANY_ID = "&company_id=";

    /**
     * Values accepted by QHTConfig.setUrlType; any other number selects the default set of
     * addresses.
     */
    public static final int URL_TYPE_SZT_TEST = 1;
    public static final int URL_TYPE_SZT_PROD = 2;

    public static final int TRADE_TRANS_TYPE_ROLL_OUT = 1;
    public static final int TRADE_TRANS_TYPE_ROLL_IN = 0;

    public static final int TRADE_ORDER_TYPE_BUY = 1;
    public static final int TRADE_ORDER_TYPE_SEL = 2;

    public static final int CORDOVA_WEB_TYPE_DECLARE = 1;
    public static final int CORDOVA_WEB_TYPE_ADD_COMPANY = 2;
    public static final int CORDOVA_WEB_TYPE_ORDER = 3;
    public static final int CORDOVA_WEB_TYPE_CAPITAL = 4;
    public static final int CORDOVA_WEB_TYPE_RECORD = 5;
    public static final int CORDOVA_WEB_TYPE_TRANS = 6;
    public static final int CORDOVA_WEB_TYPE_PHONE_VERIFY = 7;

    /**
     * Each key's value equals its own name.
     */
    public static final String SIGN_URL = "SIGN_URL";
    public static final String UNSIGN_URL = "UNSIGN_URL";
    public static final String PHONE_VER_URL = "PHONE_VER_URL";
    public static final String CAPITAL_URL = "CAPITAL_URL";
    public static final String CAPITAL_WITHDRAW_URL = "CAPITAL_WITHDRAW_URL";
    public static final String CAPITAL_TRANS_URL = "CAPITAL_TRANS_URL";
    public static final String BUY_URL = "BUY_URL";
    public static final String SELL_URL = "SELL_URL";
    public static final String POSITION_URL = "POSITION_URL";
    public static final String RECORD_ORDER_URL = "RECORD_ORDER_URL";
    public static final String RECORD_STATE_URL = "RECORD_STATE_URL";
    public static final String RECORD_MATCHED_URL = "RECORD_MATCHED_URL";
    public static final String RECORD_TRANS_URL = "RECORD_TRANS_URL";

    public static final String IP_REGEX = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
}
