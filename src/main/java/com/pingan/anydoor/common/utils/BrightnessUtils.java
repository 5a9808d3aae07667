/*
 * Reads and changes screen brightness at two levels: one window's brightness through its layout
 * attributes, and the global brightness value and automatic mode in Settings.System. Brightness
 * values use the system's 0-255 scale. The system-setting writers go through the activity's
 * ContentResolver, which requires the WRITE_SETTINGS permission.
 */
package com.pingan.anydoor.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.garnonia.hyperion.core.hflog.HFLogger;

/**
 * @description 屏幕亮度utils
 */
public final class BrightnessUtils {


	/**
	 * 将屏幕亮度设置为窗体亮度
	 * @param activity
	 * @param brightness
     */
	public static void setWindowBrightness(Activity activity, int brightness) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 0 <= lp.screenBrightness <= 1 但是 设置的时候 穿的是 int 类型的
		// 这里设置为一个float 类型的 0---1
		float shortValue = Float.valueOf("" + brightness);
		// Maps the 0-255 scale onto the window's 0-1 float: 255 gives 1.0 and 128 gives about
		// 0.502. Nothing is clamped, so values outside 0-255 pass through unchanged.
		lp.screenBrightness = shortValue * (1f / 255f);
		HFLogger.d("brightness", "set  lp.screenBrightness == " + lp.screenBrightness);
		window.setAttributes(lp);
	}


	/**
	 *  saveBrightness
	 * @param resolver
	 * @param brightness
     */
	private static void setSystemBrightness(ContentResolver resolver, int brightness) {
		Uri uri = android.provider.Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		// Notifying the brightness URI lets content observers registered on it react to the new
		// value.
		resolver.notifyChange(uri, null);
	}


	/**
	 * @param resolver
	 * @return true 为自动调节背光
     */
	public static boolean isAutoBrightness(ContentResolver resolver) {
		boolean automicBrightness = false;
		try {
			// A missing mode setting is logged and reported as manual (false).
			automicBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			HFLogger.e(e.toString());
			automicBrightness = false;
		}
		return automicBrightness;
	}

	/**
	 *
	 * @param activity
	 */
	public static int getSystemBrightness(Activity activity) {
		int systemBrightness = 0;
		ContentResolver resolver = activity.getContentResolver();

		try {
			// Any failure, including a missing setting, is logged and leaves the result at 0.
			systemBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			HFLogger.e(e.toString());
		}

		return systemBrightness;

	}

	public static void disableAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static void enableAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}



}
