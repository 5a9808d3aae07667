/*
 * Two static wrappers that obtain AccountCalendarApi from ApiClient as a Json request and pass the
 * caller's map and callback through unchanged, one for the calendar and one for a BXian invest
 * detail.
 */
package com.garrira.android.v2.app.myaccount.request;

import com.garrira.android.v2.app.api.AccountCalendarApi;
import com.garrira.android.v2.app.api.entity.myaccount.BXianInvestDetailJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.CalendarJsonModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ApiClient.ResponseType;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

public class InvestCalendarRequests {

	/**
	 * params goes out exactly as given; no keys are added or removed here.
	 */
	public static void fetchCalendar(Map<String, String> params,
			ResponseCallback<CalendarJsonModel> responseCallback) {
		ApiClient.request(AccountCalendarApi.class, ResponseType.Json).getCalendar(
				params, responseCallback);
	}

	public static void fetchBXianInvestDetail(Map<String, String> params,
			ResponseCallback<BXianInvestDetailJsonModel> responseCallback) {
		ApiClient.request(AccountCalendarApi.class, ResponseType.Json).getBXianInvestDetail(
				params, responseCallback);
	}
}
