/*
 * Fetches one notice with a GET, passing noticeId as a query parameter, and hands the raw reply to
 * the callback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.v2.base.net.callback.RawResponseCallback;

import retrofit.http.GET;
import retrofit.http.Query;

public interface NoticeApi {

	@GET("/service/notice/detail")
	void fetchNoticeDetail(@Query("noticeId") String noticeId, RawResponseCallback responseCallback);

}
