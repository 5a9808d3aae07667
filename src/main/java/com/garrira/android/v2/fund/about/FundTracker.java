/*
 * Sends fund, search and favorite analytics events to EventTracker.trackEvent. Every method builds
 * a fresh map whose "category" and "title" entries carry the event's category and action, plus
 * "product_id" for product events. Each call passes the literal key names "category" and "title"
 * and two empty strings as the other arguments. The earlier methods build the map inline and
 * always include "product_id", even when the id is null or empty. The later ones go through
 * trackEvent, which omits it in that case.
 */
package com.garrira.android.v2.fund.about;

import android.text.TextUtils;

import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class FundTracker {
	public static void trackFundInvestment(boolean isBonus, String id) {
		// isBonus switches both category and action to their "hjb" variants, e.g. true gives
		// "fund_investment_hjb" with "investment_hjb_max".
		String category = isBonus ? "fund_investment_hjb" : "fund_investment";
		String action = isBonus ? "investment_hjb_max" : "investment_max";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		// Put unconditionally, so a null id is sent as a null value under "product_id".
		param.put("product_id", id);
		
		// The first two arguments are the map's key names, not the values; the actual category and
		// action travel only inside param.
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	public static void trackInvestAccountDetail(String id) {
		// Fixed category and action; unlike the surrounding investment methods there is no bonus
		// variant.
		String category = "fund_investment";
		String action = "investment_account_detail";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		param.put("product_id", id);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	public static void trackInvestInput(boolean isBonus, String id) {
		// Same isBonus switch as trackFundInvestment, with "input" actions.
		String category = isBonus ? "fund_investment_hjb" : "fund_investment";
		String action = isBonus ? "investment_hjb_input" : "investment_input";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		param.put("product_id", id);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	public static void trackInvestButton(boolean isBonus, String id) {
		// Same isBonus switch, with "button" actions.
		String category = isBonus ? "fund_investment_hjb" : "fund_investment";
		String action = isBonus ? "investment_hjb_button" : "investment_button";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		param.put("product_id", id);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	/**
	 * Page-level event: only category and title are sent, with no product id at all.
	 */
	public static void trackMyHjb() {
		String category = "fund_myhjb";
		String action = "myaccount_hjb";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	public static void trackMyHjbFaq() {
		String category = "fund_myhjb";
		String action = "myhjb_faq";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	/**
	 * The remaining "fund_myhjb" events each add the product id unconditionally.
	 */
	public static void trackMyHjbDetail(String id) {
		String category = "fund_myhjb";
		String action = "myhjb_detail";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		param.put("product_id", id);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	public static void trackMyHjbRedeem(String id) {
		String category = "fund_myhjb";
		String action = "myhjb_redeem";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		param.put("product_id", id);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	public static void trackMyHjbPurchaseMore(String id) {
		String category = "fund_myhjb";
		String action = "myhjb_purchasemore";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		param.put("product_id", id);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	public static void trackMyHjbPurchaseAnother(String id) {
		String category = "fund_myhjb";
		String action = "myhjb_purchaseanother";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		param.put("product_id", id);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	public static void trackMyHjbPurchase(String id) {
		String category = "fund_myhjb";
		String action = "myhjb_purchase";
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);
		param.put("product_id", id);
		
		EventTracker.trackEvent("category", "title", "", "", param);
	}
	
	/**
	 * Passes null so the shared trackEvent sends no product id.
	 */
	public static void trackMyFavoriteSearch() {
		String category = "myfavorite";
		String action = "myfavorite_search";

		trackEvent(category, action, null);
	}

	/**
	 * Adding and removing a favorite under "financial_detail" share the category and differ only
	 * in action.
	 */
	public static void trackAddOptional(String id) {
		String category = "financial_detail";
		String action = "addfavorite";

		trackEvent(category, action, id);
	}
	
	public static void trackRemoveOptional(String id) {
		String category = "financial_detail";
		String action = "removefavorite";

		trackEvent(category, action, id);
	}
	
	/**
	 * The search-page favorite actions use "fund_search" with "search_"-prefixed actions, kept
	 * apart from the "financial_detail" pair above.
	 */
	public static void trackSearchAddFavorite(String id) {
		String category = "fund_search";
		String action = "search_addfavorite";

		trackEvent(category, action, id);
	}
	
	public static void trackSearchRemoveFavorite(String id) {
		String category = "fund_search";
		String action = "search_removefavorite";

		trackEvent(category, action, id);
	}
	
	/**
	 * Both gold events share the "fund_gold_purchase_input" category and differ only in action.
	 */
	public static void trackGoldSwitch(String id) {
		String category = "fund_gold_purchase_input";
		String action = "fund_gold_switch";

		trackEvent(category, action, id);
	}
	
	public static void trackGoldPurchase(String id) {
		String category = "fund_gold_purchase_input";
		String action = "fund_gold_purchase";

		trackEvent(category, action, id);
	}
	
	/**
	 * Search events without a product pass null; the suggest, history and recommend events below
	 * pass an id, which is dropped if empty.
	 */
	public static void trackFundSearch() {
		String category = "fund_search";
		String action = "fund_search";

		trackEvent(category, action, null);
	}
	
	public static void trackFundSearchClear() {
		String category = "fund_search";
		String action = "fund_search_clear";

		trackEvent(category, action, null);
	}

	public static void trackSearchSuggest(String id) {
		String category = "fund_search";
		String action = "search_suggest";

		trackEvent(category, action, id);
	}
	
	public static void trackSearchHistory(String id) {
		String category = "fund_search";
		String action = "search_history";

		trackEvent(category, action, id);
	}
	
	public static void trackSearchRecommend(String id) {
		String category = "fund_search";
		String action = "search_recommend";

		trackEvent(category, action, id);
	}
	
	public static void trackSearchCancel() {
		String category = "fund_search";
		String action = "cancel";

		trackEvent(category, action, null);
	}
	
	public static void trackSearchClear() {
		String category = "fund_search";
		String action = "clear";

		trackEvent(category, action, null);
	}
	
	public static void trackSearch() {
		String category = "fund_search";
		String action = "search";

		trackEvent(category, action, null);
	}
	
	/**
	 * Shared builder for events whose id is optional. TextUtils.isEmpty treats both null and "" as
	 * empty, so "product_id" is added only for a non-empty id. For example,
	 * trackEvent("fund_search", "search", null) sends just category and title.
	 */
	public static void trackEvent(String category, String action, String id) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", category);
		param.put("title", action);

		if (!TextUtils.isEmpty(id)) {
			param.put("product_id", id);
		}

		// Same fixed argument shape as the inline methods, so both styles reach the tracker
		// identically apart from the optional id.
		EventTracker.trackEvent("category", "title", "", "", param);
	}
}
