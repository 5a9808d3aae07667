/*
 * Contract for an analytics back end. HFStatistics holds one implementation set through
 * setStatisticsInstance and relays each static call to it, skipping the call when none is set.
 */
package com.garnonia.hyperion.core.hfstatistics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface IHFStatistics {
	public void init(Context context);
	public void init(Context context, String appKey,String channel);
    public void onResume(Activity activity);
    public void onPause(Activity activity);

    public void onPageStart(Activity activity, String pageName);
    public void onPageEnd(Activity activity, String pageName);
    
    public void onEvent(Context context, String eventId);
    public void onEvent(Context context, String eventId, String label);
    /**
     * Implementations may throw UnsupportedOperationException for methods their SDK lacks, as two
     * of them do for getDeviceId.
     */
    public void onEvent(Context context, String eventId, String label, Map<String, String> attributes);
    
    public void onError(Activity activity, Throwable throwable);
    
    public String getDeviceId(Context context);

    public void setReportUncaughtExceptions(boolean enabled);
}
