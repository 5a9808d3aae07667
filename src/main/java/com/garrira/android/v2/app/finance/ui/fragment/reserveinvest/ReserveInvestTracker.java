/*
 * Builds analytics payloads for investment-reservation screens. Each static method copies its
 * arguments into a new HashMap under fixed snake_case keys and passes that map to
 * EventTracker.trackEvent. No state is kept between calls, so the methods can be called in any
 * order and from any screen.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;

/**
 * 预约投资埋点
 */
public class ReserveInvestTracker {


    /**
     * Reports the full investment detail. Every argument goes into the map as given, so a null
     * argument is stored as a null value, since HashMap accepts null values, rather than being
     * left out.
     */
    public static void trackInvestDetail(String category, String title, String rate,
                                         String rateRecom, String bookAmount, String amountRecom,
                                         String investHorizon, String coin, String autoInvest, String bianxian,
                                         String risk, String rateRequestId, String bookList, String transactionList) {
        HashMap<String, Object> pv = new HashMap<>();
        pv.put("category", category);
        pv.put("title", title);
        // product_type is filled from title, so it always equals the title argument; this method
        // takes no separate product type.
        pv.put("product_type", title);
        pv.put("rate", rate);
        pv.put("rate_recom", rateRecom);
        pv.put("book_amount", bookAmount);
        pv.put("amount_recom", amountRecom);
        pv.put("invest_horizon", investHorizon);
        pv.put("coin", coin);
        pv.put("auto_invest", autoInvest);
        pv.put("bianxian", bianxian);
        pv.put("risk", risk);
        pv.put("rate_request_id", rateRequestId);
        pv.put("book_list", bookList);
        pv.put("transaction_list", transactionList);
        EventTracker.trackEvent("category", "title", null, null, pv);
    }

    public static void trackBookInvest(String category, String title, String productType, String rateRequestId, String bookId, String bookType, String kycIntercept) {
        HashMap<String, Object> pv = new HashMap<>();
        pv.put("category", category);
        pv.put("title", title);
        // product_type is written only when StringUtils.isNotEmpty accepts productType; all the
        // other keys are always written, even when their values are null.
        if (StringUtils.isNotEmpty(productType)) pv.put("product_type", productType);
        pv.put("rate_request_id", rateRequestId);
        pv.put("book_id", bookId);
        pv.put("book_type", bookType);
        pv.put("kyc_intercept", kycIntercept);
        EventTracker.trackEvent("category", "title", null, null, pv);
    }

    public static void trackProductView(String category, String title, String productType) {
        HashMap<String, Object> pv = new HashMap<>();
        pv.put("category", category);
        pv.put("title", title);
        if (StringUtils.isNotEmpty(productType)) pv.put("product_type", productType);
        EventTracker.trackEvent("category", "title", null, null, pv);
    }

    public static void trackRecomClick(String category, String title, String type) {
        HashMap<String, Object> pv = new HashMap<>();
        pv.put("category", category);
        pv.put("title", title);
        // The type argument is stored under the recom_type key.
        pv.put("recom_type", type);
        EventTracker.trackEvent("category", "title", null, null, pv);
    }

    /**
     * index 大于 3 时统一上报为 4
     */
    public static void trackRecomIndex(String category, String title, String type, int index) {
        HashMap<String, Object> pv = new HashMap<>();
        pv.put("category", category);
        pv.put("title", title);
        pv.put("recom_type", type);
        // Only values above 3 are clamped: 9 becomes 4, 3 stays 3, and 0 or a negative index is
        // sent unchanged.
        pv.put("index", index > 3 ? 4 : index);
        EventTracker.trackEvent("category", "title", null, null, pv);
    }

}
