/*
 * Adapts IHFStatistics to MobclickAgent. Lifecycle, page, event and error calls are forwarded,
 * while both init methods and setReportUncaughtExceptions do nothing. getDeviceId throws
 * UnsupportedOperationException, which HFStatistics passes on to its caller.
 */
package com.garnonia.hyperion.core.hfstatistics;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class HFUmengInstance implements IHFStatistics {

	@Override
	public void init(Context context) {
	}
	
	@Override
	public void init(Context context, String appKey, String channelId) {
		// no need to override this method. 
	}
	
	@Override
	public void onResume(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onPageStart(Activity activity, String pageName) {
		// Pages are tracked by name only; the activity argument is not passed on.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPageEnd(Activity activity, String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	@Override
	public void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId);
	}

	@Override
	public void onEvent(Context context, String eventId, String label, Map<String, String> attributes) {
		// The attribute map is forwarded together with the event id, without the label.
		MobclickAgent.onEvent(context, eventId, attributes);
	}

	@Override
	public void onError(Activity activity, Throwable throwable) {
		// Errors are sent through reportError, with the activity serving as its context.
		MobclickAgent.reportError(activity, throwable);
	}

	@Override
	public String getDeviceId(Context context) {
		throw new UnsupportedOperationException("getDeviceId is not supported");
	}

	@Override
	public void setReportUncaughtExceptions(boolean enabled) {
		// no need to override this method. 
	}
}
