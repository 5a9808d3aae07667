package com.garnonia.hyperion.core.hfstatistics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Static facade over one backend. Until setStatisticsInstance is called every method does nothing,
 * and getDeviceId returns "".
 */
public class HFStatistics {
	private static IHFStatistics mStatistics;

	/**
	 * 设置统计分析此processor
	 * 
	 * @param statistics
	 */
	public static void setStatisticsInstance(IHFStatistics statistics) {
		// Replaces any earlier backend. Passing null turns all calls back into no-ops. There is no
		// synchronization.
		mStatistics = statistics;
	}
	
	/**
	 * 初始化统计
	 * @param context
	 */
	public static void init(Context context) {
		if(null != mStatistics) {
			mStatistics.init(context);
		}
	}
	
	/**
	 * 初始化统计
	 * @param context
	 * @param appKey
	 * @param channelId
	 */
	public static void init(Context context,String appKey,String channelId) {
		if(null != mStatistics) {
			mStatistics.init(context,appKey, channelId);
		}
	}

	/**
	 * 页面展示时调用
	 * 
	 * @param activity
	 */
    public static void onResume(Activity activity) {
    	if(null != mStatistics) {
    		mStatistics.onResume(activity);
    	}
    }

	/**
	 * 页面失去焦点时调用
	 * 
	 * @param activity
	 */
    public static void onPause(Activity activity) {
    	if(null != mStatistics) {
    		mStatistics.onPause(activity);
    	}
    }

	/**
	 * 页面开始时调用
	 * 
	 * @param activity
	 * @param pageName
	 */
    public static void onPageStart(Activity activity, String pageName) {
    	if(null != mStatistics) {
    		mStatistics.onPageStart(activity, pageName);
    	}
    }

	/**
	 * 页面结束时调用
	 * 
	 * @param activity
	 * @param pageName
	 */
    public static void onPageEnd(Activity activity, String pageName) {
    	if(null != mStatistics) {
    		mStatistics.onPageEnd(activity, pageName);
    	}
    }
    
    /**
     * 事件(消息)触发调用(同数据统计中的事件统计)
     * @param context
     * @param eventId
     */
    public static void onEvent(Context context, String eventId) {
    	if(null != mStatistics) {
    		mStatistics.onEvent(context, eventId);
    	}
    }
    
    /**
     * 事件触发调用（标识，同数据统计中的事件统计）
     * @param context
     * @param eventId
     * @param label
     */
    public static void onEvent(Context context, String eventId, String label) {
    	if(null != mStatistics) {
    		mStatistics.onEvent(context, eventId, label);
    	}
    }
    
    /**
     * 事件触发调用（包括标识和属性，使用此方法可以更好的区分相同eventId，代码也方便阅读和书写）
     * @param context
     * @param eventId
     * @param label
     * @param attributes
     */
    public static void onEvent(Context context, String eventId, String label, Map<String, String> attributes) {
    	// Exceptions from the backend are not caught here. The Baidu backend throws for this call.
    	if(null != mStatistics) {
    		mStatistics.onEvent(context, eventId, label, attributes);
    	}
    }
    
    /**
     * Error报错
     * @param activity
     * @param throwable
     */
    public static void onError(Activity activity, Throwable throwable) {
    	// The Baidu backend throws UnsupportedOperationException here.
    	if(null != mStatistics) {
    		mStatistics.onError(activity, throwable);
    	}
    }
    
    /**
     * 获取设备ID
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
    	// Exceptions from the backend are not caught here. The Baidu and Umeng backends throw
    	// here.
    	if(null != mStatistics) {
    		return mStatistics.getDeviceId(context);
    	}
    	return "";
    }
    
    /**
     * 设置自动报错开关
     * @param enabled
     */
    public static void setReportUncaughtExceptions(boolean enabled) {
    	if(null != mStatistics) {
    		mStatistics.setReportUncaughtExceptions(enabled);
    	}
    }
}
