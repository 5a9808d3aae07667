/*
 * Builds analytics events for the finance screens. Each method puts its values into a new HashMap
 * under fixed keys such as category, title and product_id, then passes the map to
 * EventTracker.trackEvent. The first four arguments of that call are always key names used in the
 * map, or null, or an empty string, and never the values themselves. Several methods only forward
 * to another with defaults added, and some read the current user from GlobalApp.user, which must
 * then be non-null. No method keeps state between calls.
 */
package com.garrira.android.v2.app.finance.util;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingHelper {

    /**
     * Forwards with empty productId and top, so both keys are still present in the map, holding
     * "".
     */
    public static void trackQuickInvest(String category, String title) {
        trackQuickInvest(category, title, "", "");
    }

    /**
     * The category argument is stored under "time_limit", while the "category" entry is always
     * "quick_invest".
     */
    public static void trackQuickInvest(final String category, final String title, final String productId, final String top) {
        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";
        final String SKEY_TOP = "top";
        final String SKEY_TIMELIMIT="time_limit";
        final String SKEY_PRODUCTID = "product_id";

        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, "quick_invest");
        params.put(SKEY_TITLE, title);
        params.put(SKEY_TOP,top);

        params.put(SKEY_TIMELIMIT, category);
        params.put(SKEY_PRODUCTID, productId);

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, SKEY_TOP, null, params);
    }

    /**
     * Only forwards to trackCategory.
     */
    public static void trackEvent(String category, String title) {
        trackCategory(category, title);
    }

    /**
     * Puts just category and title and names those two keys in the call. trackCategoryTitle and
     * trackCategoryTitleAlt build the same map and make the same call.
     */
    public static void trackCategory(final String category, final String title) {
        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";

        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, category);
        params.put(SKEY_TITLE, title);

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, null, null, params);
    }

    /**
     * Category is fixed to "sort"; only the title varies.
     */
    public static void trackSort(final String title) {
        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";

        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, "sort");
        params.put(SKEY_TITLE, title);

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, null, null, params);
    }

    /**
     * Category is fixed to "financial_list", and top is the third key named in the call.
     */
    public static void trackFinancialList(final String title,final String productId, final String top){
        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";
        final String SKEY_TOP = "top";
        final String SKEY_PRODUCTID = "product_id";

        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, "financial_list");
        params.put(SKEY_TITLE, title);
        params.put(SKEY_TOP, top);
        params.put(SKEY_PRODUCTID, productId);

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, SKEY_TOP, null, params);
    }

    /**
     * Forwards unchanged to trackProductSyn, which in turn passes a null book to
     * trackProductSynWithBook.
     */
    public static void trackEvent(final String category, final String title, final String productId, final String top, final String syn, final String synList) {
        trackProductSyn(category, title, productId, top, syn, synList);
    }

    public static void trackProductSyn(final String category, final String title, final String productId, final String top,final String syn,final String synList) {
        trackProductSynWithBook(category,title,productId,top,syn,synList,null);
    }

    public static void trackProductSynWithBook(final String category, final String title, final String productId, final String top,final String syn,final String synList,final String book){
        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";
        final String SKEY_TOP = "top";
        final String SKEY_PRODUCTID = "product_id";

        final String SKEY_SYN = "syn";
        final String SKEY_SYNLIST = "syn_list";


        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, category);
        params.put(SKEY_TITLE, title);
        params.put(SKEY_TOP, top);
        params.put(SKEY_PRODUCTID, productId);
        params.put(SKEY_SYN,syn);
        params.put(SKEY_SYNLIST,synList);
        // book is put only when non-empty, unlike the other six values, which are put even when
        // null.
        if (StringUtils.isNotEmpty((CharSequence) book)) {
            params.put("book",book);
        }

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, SKEY_TOP, null, params);
    }

    public static void trackCategoryTitle(String category, String title) {
        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";

        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, category);
        params.put(SKEY_TITLE, title);

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, null, null, params);

    }

    /**
     * Builds the same map as trackCategory plus a dest value, with "dest" named as the third key.
     */
    public static void trackDestination(String category, String title,String dest) {

        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";
        final String SKEY_DEST = "dest";

        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, category);
        params.put(SKEY_TITLE, title);
        params.put(SKEY_DEST, dest);

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, SKEY_DEST, null, params);
    }

    /**
     * Names product_id as the second key and passes "" rather than null for the third and fourth.
     */
    public static void trackProductView(String category, String productId) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, "", "", props);
    }

    /**
     * type goes into the map, but only category, product_id and title are named in the call.
     */
    public static void trackProductType(String category, String productId,String title,String type) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_TYPE = "type";
        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE, title);
        props.put(TAG_TYPE, type);
        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }

    /**
     * Same pattern as trackProductType, with eye in place of type.
     */
    public static void trackProductEye(String category, String productId,String title,String eye) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_EYE = "eye";
        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE, title);
        props.put(TAG_EYE, eye);

        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }

    /**
     * coin is "0" only for index 0 and "1" otherwise, and choose is "1" only when index equals
     * current. Index 2 with current 2 gives coin "1" and choose "1"; index 0 with current 1 gives
     * coin "0" and choose "0".
     */
    public static void trackCoinChoose(String category, String productId,String title,String type,int index,int current) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_TYPE = "type";
        final String TAG_COIN = "coin";
        final String TAG_CHOOSE = "choose";
        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE, title);
        props.put(TAG_TYPE, type);
        if (index == 0) {
            props.put(TAG_COIN, "0");
        } else {
            props.put(TAG_COIN, "1");
        }

        if (index == current) {
            props.put(TAG_CHOOSE,"1");
        } else {
            props.put(TAG_CHOOSE,"0");
        }
        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }


    /**
     * Records invest_id with the product; only category and product_id are named in the call.
     */
    public static void trackInvestId(String category, String productId,String investId) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_INVESTID = "invest_id";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_INVESTID,investId);
        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, "", "", props);
    }

    /**
     * Same as trackInvestId with a title, which is named as the third key.
     */
    public static void trackInvestTitle(String category, String productId,String title,String investId) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_INVESTID = "invest_id";
        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE,title);
        props.put(TAG_INVESTID,investId);

        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }

    /**
     * Carries the most fields of the invest events, all put as given, including nulls.
     */
    public static void trackInvestUrlPoint(String category, String productId,String title,String investId,String url_point,String type) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_INVESTID = "invest_id";
        final String TAG_URLPOINT = "url_point";
        final String TAG_TYPE = "type";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE,title);
        props.put(TAG_INVESTID,investId);
        props.put(TAG_URLPOINT,url_point);
        props.put(TAG_TYPE,type);
        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }

    /**
     * Has no product id, so the second key argument is "". user_id is read from GlobalApp.user at
     * call time.
     */
    public static void trackMobileTokenFail(String category, String title,String mobileToken,String eye,String fail_reason) {
        final String TAG_CATEGORY = "category";
        final String TAG_TITLE = "title";
        final String TAG_EYE = "eye";
        final String TAG_MOBILETOKEN = "mobile_token";
        final String TAG_FAILREASON = "fail_reason";
        final String TAG_USERID = "user_id";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_MOBILETOKEN, mobileToken);
        props.put(TAG_TITLE,title);
        props.put(TAG_EYE,eye);
        props.put(TAG_FAILREASON,fail_reason);
        props.put(TAG_USERID, GlobalApp.user.getUserId());
        EventTracker.trackEvent(TAG_CATEGORY, "", TAG_TITLE, "", props);
    }



    /**
     * pay_style and lujinbao go into the map but are not named in the call.
     */
    public static void trackPayStyle(String category, String productId,String title,String pay_style,String lujinbao) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_PAYSTYLE = "pay_style";
        final String TAG_LUJINBAO = "lujinbao";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE,title);
        props.put(TAG_PAYSTYLE,pay_style);
        props.put(TAG_LUJINBAO,lujinbao);
        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }

    /**
     * Same shape as trackPayStyle, carrying eye, otp and first_pay in the map only.
     */
    public static void trackFirstPay(String category, String productId,String title,String eye,String otp,String firstPay) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_EYE = "eye";
        final String TAG_OTP = "otp";
        final String TAG_FIRST_PAY = "first_pay";



        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE,title);
        props.put(TAG_EYE,eye);
        props.put(TAG_OTP,otp);
        props.put(TAG_FIRST_PAY,firstPay);

        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }

    /**
     * The plainest product event, with category, product_id and title, all three named in the
     * call.
     */
    public static void trackProductTitle(String category, String productId,String title) {
        final String TAG_CATEGORY = "category";
        final String TAG_TITLE = "title";
        final String TAG_PRODUCTID = "product_id";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE,title);

        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }


    public static void trackCategoryTitleAlt(String category, String title) {
        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";

        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, category);
        params.put(SKEY_TITLE, title);

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, null, null, params);
    }

    /**
     * title is always the literal "product", whatever the caller passes; address and product_level
     * travel in the map only.
     */
    public static void trackProductAddress(String category, String productId, String address,String productLevel) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_ADDRESS = "address";
        final String TAG_PRODUCT_LEVEL = "product_level";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE, "product");
        props.put(TAG_ADDRESS, address);
        props.put(TAG_PRODUCT_LEVEL, productLevel);

        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }

    /**
     * Like trackProductAddress, but the caller supplies the title.
     */
    public static void trackAddressByProduct(String category, String title, String productId, String address) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_ADDRESS = "address";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_TITLE, title);
        props.put(TAG_PRODUCTID,productId);
        props.put(TAG_ADDRESS,address);
        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }

    /**
     * style is named as the third key here, where most methods name title.
     */
    public static void trackStyle(String category, String title, String style) {
        final String TAG_CATEGORY = "category";
        final String TAG_TITLE = "title";
        final String TAG_STYLE = "style";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_TITLE, title);
        props.put(TAG_STYLE,style);
        EventTracker.trackEvent(TAG_CATEGORY, TAG_TITLE, TAG_STYLE, "", props);
    }


    /**
     * Same as trackStyle, with product_id added to the map only.
     */
    public static void trackStyleProduct(String category, String title, String style,String productId) {
        final String TAG_CATEGORY = "category";
        final String TAG_TITLE = "title";
        final String TAG_STYLE = "style";
        final String TAG_PRODUCTID = "product_id";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_TITLE, title);
        props.put(TAG_STYLE,style);
        props.put(TAG_PRODUCTID,productId);
        EventTracker.trackEvent(TAG_CATEGORY, TAG_TITLE, TAG_STYLE, "", props);
    }




    /**
     * Category is fixed to "financial_detail", as in trackProductDetail.
     */
    public static void trackFinancialDetail(String productId,String title) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, "financial_detail");
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE, title);

        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }


    /**
     * Category and title are fixed to "invest" and "kyc_check", and un is the current user's name,
     * so GlobalApp.user must be set. The fourth key argument is null, as in trackInvestAmount and
     * trackInvestOtp.
     */
    public static void trackKycCheck(String productId,String money,String intercept,String interceptType) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_INVEST_AMOUNT = "invest_amount";
        final String TAG_UN = "un";
        final String TAG_INTERCEPT ="intercept";
        final String TAG_INTERCEPT_TYPE = "intercept_type";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, "invest");
        props.put(TAG_TITLE, "kyc_check");
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_INVEST_AMOUNT,money);
        props.put(TAG_UN,GlobalApp.user.getUserName());
        props.put(TAG_INTERCEPT,intercept);
        props.put(TAG_INTERCEPT_TYPE,interceptType);

        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, null, props);
    }

    /**
     * Same as trackKycCheck with a caller-given category and title and without the intercept
     * fields.
     */
    public static void trackInvestAmount(String category, String title,String productId,String invest_amount) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_INVEST_AMOUNT = "invest_amount";
        final String TAG_UN = "un";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_TITLE, title);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_INVEST_AMOUNT,invest_amount);
        props.put(TAG_UN,GlobalApp.user.getUserName());
        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, null, props);
    }

    /**
     * trackInvestAmount plus an otp value.
     */
    public static void trackInvestOtp(String category, String title,String productId,String invest_amount,String otp) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_INVEST_AMOUNT = "invest_amount";
        final String TAG_UN = "un";
        final String TAG_OTP = "otp";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, category);
        props.put(TAG_TITLE, title);
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_INVEST_AMOUNT,invest_amount);
        props.put(TAG_UN,GlobalApp.user.getUserName());
        props.put(TAG_OTP,otp);
        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, null, props);
    }

    /**
     * productJson must be non-null. Its four fields are read as strings and feed the product_id,
     * type, invest_amount and salesarea entries.
     */
    public static void trackProductDetail(String title, JSONObject productJson,String style, String level_adjust) {
        final String TAG_CATEGORY = "category";
        final String TAG_PRODUCTID = "product_id";
        final String TAG_TITLE = "title";
        final String TAG_TYPE = "type";
        final String TAG_INVEST_AMOUNT = "invest_amount";
        final String TAG_USER_NAME = "user_name";
        final String TAG_STYLE = "style";
        final String TAG_SALESAREA = "salesarea";
        final String TAG_LEVEL_ADJUST = "level_adjust";

        String productId = null;
        String productCategory = null;
        String amount = null;
        String salesArea = null;
        String level_adjust_result = null;

        try {
            // getString throws when a key is missing, which skips the remaining reads. Without
            // "amount", for example, productId and productCategory are set, but amount and
            // salesArea stay null, so invest_amount is put as null and salesarea is left out.
            productId = productJson.getString("productId");
            productCategory = productJson.getString("productCategory");
            amount = productJson.getString("amount");
            salesArea = productJson.getString("salesArea");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, "financial_detail");
        props.put(TAG_PRODUCTID, productId);
        props.put(TAG_TITLE, title);
        props.put(TAG_TYPE, productCategory);
        props.put(TAG_INVEST_AMOUNT,amount);
        props.put(TAG_USER_NAME, GlobalApp.user.getUserName());

        // salesarea is recorded only together with a non-empty style, and only when the JSON gave
        // a non-empty value.
        if (StringUtils.isNotEmpty((CharSequence) style)) {
            props.put(TAG_STYLE,style);

            if (StringUtils.isNotEmpty((CharSequence) salesArea)) {
                props.put(TAG_SALESAREA, salesArea);
            }
        }

        String[] result;
        if (StringUtils.isNotEmpty((CharSequence) level_adjust)) {
            if (StringUtils.isEmpty((CharSequence) level_adjust)) {
                result = null;
            } else {
                // The pipe is escaped because split takes a regex, and the second segment is
                // recorded. "A|B|C" gives "B", while "A" and "A|" both split to one element, since
                // trailing empty strings are dropped, and add nothing.
                result = level_adjust.split("\\|");
            }

            if (result != null && result.length > 1) {
                level_adjust_result = result[1];
                props.put(TAG_LEVEL_ADJUST,level_adjust_result);
            }
        }

        EventTracker.trackEvent(TAG_CATEGORY, TAG_PRODUCTID, TAG_TITLE, "", props);
    }

    /** The same event, with the list category given in place of "financial_detail". */
    public static void trackFinancialDetailTitle(String category, String title) {
        // These literal key names must stay equal to the ones named in the call below. The second
        // key argument is "", so no product id key is named.
        Map<String, Object> props = new HashMap<>();
        props.put("category", category);
        props.put("title", title);
        EventTracker.trackEvent("category", "", "title", "", props);
    }

    /**
     * title is the third key argument and the second is "", matching the overload above.
     */
    public static void trackFinancialDetailTitle(String title) {
        final String TAG_CATEGORY = "category";
        final String TAG_TITLE = "title";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_CATEGORY, "financial_detail");
        props.put(TAG_TITLE, title);

        EventTracker.trackEvent(TAG_CATEGORY, "", TAG_TITLE, "", props);
    }


    /**
     * Only forwards to trackCustomAd.
     */
    public static void track(Object category, Object title, Object address, Object url_point, Object url_local, Object customer_base, Object ad_id) {
        trackCustomAd(category, title, address, url_point, url_local, customer_base, ad_id);
    }

    /**
     * Parameters are Objects and are stored as passed, without conversion to strings. Only
     * category and title are named in the call.
     */
    public static void trackCustomAd(Object category, Object title, Object address, Object url_point, Object url_local, Object customer_base,Object ad_id) {
        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";
        final String SKEY_ADDRESS = "address";
        final String SKEY_URL_POINT = "url_point";
        final String SKEY_URL_LOCAL = "url_local";
        final String SKEY_CUSTOMER_BASE = "customer_base";
        final String SKEY_AD_ID = "ad_id";

        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, category);
        params.put(SKEY_TITLE, title);
        params.put(SKEY_ADDRESS, address);
        params.put(SKEY_URL_POINT, url_point);
        params.put(SKEY_URL_LOCAL, url_local);
        params.put(SKEY_CUSTOMER_BASE,customer_base);
        params.put(SKEY_AD_ID,ad_id);

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, null, null, params);
    }

    /**
     * No category key is put, and the first key argument is "", with name second and title third.
     * product_id and listType are added only when non-empty.
     */
    public static void trackListType(String product_id, String title, String name, String listType) {

        final String TAG_TITLE = "title";
        final String TAG_NAME = "name";

        Map<String, Object> props = new HashMap<>();
        props.put(TAG_TITLE, title);
        props.put(TAG_NAME, name);
        if (StringUtils.isNotEmpty((CharSequence) product_id)) {
            props.put("product_id",product_id);
        }
        if (StringUtils.isNotEmpty((CharSequence) listType)) {
            props.put("listType",listType);
        }

        EventTracker.trackEvent("", TAG_NAME, TAG_TITLE, "", props);

    }

    /**
     * amount is stored as the BigDecimal object itself, not as a string.
     */
    public static void trackAmount(String category, String title, String from, BigDecimal amount) {
        final String SKEY_CATEGORY = "category";
        final String SKEY_TITLE = "title";
        final String SKEY_FROM = "from";
        final String SKEY_AMOUNT = "amount";

        Map<String,Object> params = new HashMap<>();
        params.put(SKEY_CATEGORY, category);
        params.put(SKEY_TITLE, title);
        params.put(SKEY_FROM,from);
        params.put(SKEY_AMOUNT,amount);

        EventTracker.trackEvent(SKEY_CATEGORY, SKEY_TITLE, null, null, params);
    }

    /**
     * 问卷调查的track
     */
    public static void trackNps(String category,String npsType,String type,String click,String url) {
        // Only category is named in the call; npstype, type, click and click_url travel in the map
        // alone, with url stored under click_url.
        final String TAG_CATEGORY = "category";
        final String TAG_NPSTYPE = "npstype";
        final String TAG_TYPE = "type";
        final String TAG_CLICK = "click";
        final String TAG_CLICK_URL = "click_url";
        Map<String, Object> map = new HashMap<>();
        map.put(TAG_CATEGORY, category);
        map.put(TAG_NPSTYPE, npsType);
        map.put(TAG_TYPE, type);
        map.put(TAG_CLICK, click);
        map.put(TAG_CLICK_URL, url);
        EventTracker.trackEvent(TAG_CATEGORY, "", "", "", map);
    }
}
