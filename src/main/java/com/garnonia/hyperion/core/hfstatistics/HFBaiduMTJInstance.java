/*
 * Adapts IHFStatistics to the StatService SDK, forwarding resume, pause, page and simple event
 * calls unchanged. The two init methods and setReportUncaughtExceptions do nothing. Attribute
 * events, onError and getDeviceId throw UnsupportedOperationException, and since HFStatistics only
 * checks for a missing instance, those exceptions reach its callers.
 */
package com.garnonia.hyperion.core.hfstatistics;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.Map;

public class HFBaiduMTJInstance implements IHFStatistics{

	@Override
	public void init(Context context) {
		// no need to override this method. 
	}

	@Override
	public void init(Context context, String appKey, String channel) {
		// no need to override this method. 
	}
	
	@Override
	public void onResume(Activity activity) {
		StatService.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		StatService.onPause(activity);
	}

	@Override
	public void onPageStart(Activity activity, String pageName) {
		StatService.onPageStart(activity, pageName);
	}

	@Override
	public void onPageEnd(Activity activity, String pageName) {
		StatService.onPageEnd(activity, pageName);
	}

	@Override
	public void onEvent(Context context, String eventId) {
		// The one-argument event is sent with an empty label, so both event overloads end in the
		// same StatService call.
		StatService.onEvent(context, eventId, "");
	}

	@Override
	public void onEvent(Context context, String eventId, String label) {
		StatService.onEvent(context, eventId, label);
	}

	@Override
	public void onEvent(Context context, String eventId, String label, Map<String, String> attributes) {
		throw new UnsupportedOperationException("param type Map<String,String> is not supported");
	}

	@Override
	public void onError(Activity activity, Throwable throwable) {
		throw new UnsupportedOperationException("onError is not supported");
	}

	@Override
	public String getDeviceId(Context context) {
		throw new UnsupportedOperationException("getDeviceId is not supported");
	}

	@Override
	public void setReportUncaughtExceptions(boolean reportUncaughtExceptions) {
		// no need to override this method. 
	}
}
