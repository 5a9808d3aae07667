/*
 * Adapts IHFStatistics to RYMAgent by handing each call, with the same arguments, straight to the
 * matching RYMAgent method. Every interface method is backed here, including device id and
 * uncaught-exception reporting. Which init overload the app calls decides how the agent starts,
 * and HFStatistics relays whichever one is used.
 */
package com.garnonia.hyperion.core.hfstatistics;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.rym.RYMAgent;

import java.util.Map;

public class HFTalkingDataInstance implements IHFStatistics{
	@Override
	public void init(Context context) {
		RYMAgent.init(context);
	}
	
	@Override
	public void init(Context context, String appKey, String channelId) {
		RYMAgent.init(context,appKey,channelId);
	}
	
	@Override
	public void onResume(Activity activity) {
		RYMAgent.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		RYMAgent.onPause(activity);
	}

	@Override
	public void onPageStart(Activity activity, String pageName) {
		RYMAgent.onPageStart(activity, pageName);
	}

	@Override
	public void onPageEnd(Activity activity, String pageName) {
		RYMAgent.onPageEnd(activity, pageName);
	}

	@Override
	public void onEvent(Context context, String eventId) {
		RYMAgent.onEvent(context, eventId);
	}

	@Override
	public void onEvent(Context context, String eventId, String label) {
		RYMAgent.onEvent(context, eventId, label);
	}

	@Override
	public void onEvent(Context context, String eventId, String label, Map<String, String> attributes) {
		RYMAgent.onEvent(context, eventId, label, attributes);
	}

	@Override
	public void onError(Activity activity, Throwable throwable) {
		RYMAgent.onError(activity, throwable);
	}

	@Override
	public String getDeviceId(Context context) {
		// The id comes straight from the agent; HFStatistics substitutes an empty string only when
		// no instance is set.
		return RYMAgent.getDeviceId(context);
	}

	@Override
	public void setReportUncaughtExceptions(boolean enabled) {
		RYMAgent.setReportUncaughtExceptions(enabled);
	}
}
