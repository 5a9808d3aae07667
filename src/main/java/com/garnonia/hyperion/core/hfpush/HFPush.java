/*
 * Static facade that holds one IHFPush implementation, HFMPush by default, and forwards each push
 * call to it. A started flag makes startPush and stopPush alternate: repeated starts do nothing
 * until a stop, and a stop does nothing before a start.
 */
package com.garnonia.hyperion.core.hfpush;

import android.content.Context;

/*
 * push interface
 * */
public class HFPush {

    private static IHFPush mIHFPushImpl = new HFMPush();

    /**
     * Set only after a call has reached the implementation with a non-null context. Replacing the
     * implementation does not reset it, so a later stop goes to the new implementation.
     */
    private static boolean mPushStarted = false;

    public static void setPushImplementaion(IHFPush pushImplementaion) {
        // Null is ignored, so the field always keeps an implementation to forward to.
        if (pushImplementaion != null) {
            mIHFPushImpl = pushImplementaion;
        }
    }

    public static void startPush(Context context) {
        if (!mPushStarted && context != null && mIHFPushImpl != null) {
            mIHFPushImpl.startPush(context);
            mPushStarted = true;
        }
    }

    public static void stopPush(Context context) {
        if (mPushStarted && context != null && mIHFPushImpl != null) {
            mIHFPushImpl.stopPush(context);
            mPushStarted = false;
        }
    }

	public static void setAlias(String alias) {
		if (mIHFPushImpl != null) {
            mIHFPushImpl.setAlias(alias);
        }
	}
    

    /*
    T type in order to avoid depending on the implementation 
    and have the interface include PushBasicNotificationBuilder
    */
    public static  <T>  boolean setNotificationBuilder(T builder) {

        // Returns false without an implementation; otherwise returns whatever the implementation
        // reports for this builder.
        if (mIHFPushImpl != null)
            return mIHFPushImpl.setNotificationBuilder(builder);

        return false;
    }


    /* this is not support now */
    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute){
        if (mIHFPushImpl != null)
            mIHFPushImpl.setSilenceTime(context, startHour, startMinute, endHour, endMinute);
    }
}
