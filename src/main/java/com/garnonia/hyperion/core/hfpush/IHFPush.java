package com.garnonia.hyperion.core.hfpush;

import android.content.Context;

/*
 * push interface
 * */
public interface IHFPush {


	/**
	 * Called at most once per start/stop cycle by HFPush.
	 */
	void startPush(Context context);

	/**
	 * HFMPush leaves this empty.
	 */
	void stopPush(Context context);
	


    /*
    T type in order to avoid depending on the implementation
    and have the interface include PushBasicNotificationBuilder
    */
	<T> boolean setNotificationBuilder(T builder);



	/**
	 * HFMPush ignores a null or empty alias.
	 */
	void setAlias(String alias);

                                 
	/* this is not support now */
	void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute);
}
