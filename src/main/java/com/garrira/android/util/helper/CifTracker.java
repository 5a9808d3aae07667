/*
 * Gathers a fixed set of device and visit fields into one analytics event. saveVisitTime stores
 * the current local time under "cifVisitTime". trackUserInfo reads that value back, together with
 * the device id, MAC, channel and IP, and passes the map to EventTracker. saveVisitTime must have
 * run earlier for visit_time to hold a time.
 */
package com.garrira.android.util.helper;

import android.content.Context;

import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CifTracker {
	
	public static String getPlatform(){
		return "Android";
	}
	
	public static String getDeviceId(Context ctx){
		return TCAgent.getDeviceId(ctx);
	}
	
	public static String getMacId(Context ctx){
		return DeviceUtils2.getMacAddress(ctx);
	}
	
	public static String getChannelId(){
		return "YOUR_CHANNEL_ID";
	}
	
	public static String getIp(){
		return DensityUtil.getIpAddress();
	}
	
	public static void saveVisitTime() {
		String visitTime;   
        // HH is the 24-hour clock, so 2:05:09 PM is formatted as 14:05:09.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");        
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间        
        visitTime = formatter.format(curDate); 
        
        PrefsManagerV2.getInstance().setString("cifVisitTime", visitTime);
	}
	
	public static String getVisitTime(){
		return PrefsManagerV2.getInstance().getString("cifVisitTime");
	}
	
	public static void trackUserInfo(String userId, Context ctx) {
		Map<String, Object> event = new HashMap<String, Object>();
        event.put("category", "cif2");
        event.put("title", "user_info");
        // A null or empty userId is sent as ""; the other values are passed on exactly as their
        // getters return them.
        event.put("user_id", StringUtils.isEmpty(userId)?"":userId);
        event.put("device_type", getPlatform());
        event.put("device_id", getDeviceId(ctx));
        event.put("mac_id",getMacId(ctx));
        event.put("channel_id",getChannelId());
        event.put("ip", getIp());
        event.put("visit_time",getVisitTime());
        
        // The literal strings "category" and "title" go in as the call's first two arguments. The
        // map's own "cif2" and "user_info" entries travel inside the event.
        EventTracker.trackEvent("category", "title", null, null, event);
    }



}
