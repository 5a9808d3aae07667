/*
 * Adapts the push library's PushManager to IHFPush. Starting the service needs a non-null context,
 * a notification builder is accepted only when it is a PushBasicNotificationBuilder, and an alias
 * is forwarded only when it is non-empty.
 */
package com.garnonia.hyperion.core.hfpush;

import android.content.Context;
import android.text.TextUtils;

import com.mrocker.push.PushManager;
import com.mrocker.push.service.PushBasicNotificationBuilder;

/*
 * manage all push interface
 * */
public class HFMPush implements IHFPush{

	@Override
	public void startPush(Context context) {
		if (context != null)
			PushManager.startPushService(context);
	}
	
	@Override
	public void stopPush(Context context) {
	}

	@Override
	public <T> boolean setNotificationBuilder(T builder) {
		// Any other builder type returns false, including null, because instanceof is false for
		// null.
		if (builder instanceof PushBasicNotificationBuilder){
			PushManager.setNotificationBuilder((PushBasicNotificationBuilder)builder);
			return true;
		}
		return false;
	}

	@Override
	public void setSilenceTime(Context context, int startHour,
			int startMinute, int endHour, int endMinute) {

	}

	@Override
	public void setAlias(String alias) {
		if (!TextUtils.isEmpty(alias)){
			
			PushManager.setAlias(alias);
		}
        
	}

}
