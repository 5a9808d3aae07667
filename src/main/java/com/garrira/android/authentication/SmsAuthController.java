/*
 * Singleton request bound to the M3009 endpoint with no fallback key, adding no reply handling to
 * AuthBase. Both factory methods share one lazily created instance and rebind it to the caller's
 * activity.
 */
package com.garrira.android.authentication;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;

public class SmsAuthController extends AuthBase {
	private static volatile SmsAuthController instance;

	public static SmsAuthController getInstance(Activity activity) {
		if (instance == null) {
			synchronized (SmsAuthController.class) {
				if (instance == null) {
					instance = new SmsAuthController();
				}
			}
		}
		instance.bindActivity(activity);
		return instance;
	}

	/**
	 * Uses the same shared instance as getInstance, but binds the activity through
	 * bindActivityWithCallback with withFlag instead of bindActivity.
	 */
	public static SmsAuthController getInstanceWithFlag(Activity activity, boolean withFlag) {
		if (instance == null) {
			synchronized (SmsAuthController.class) {
				if (instance == null) {
					instance = new SmsAuthController();
				}
			}
		}
		instance.bindActivityWithCallback(activity, withFlag);
		return instance;
	}

	@Override
	public String getRequestUrl() {
		return UrlBuilder.buildScopedUrl(true, UrlBuilder.codeM3009);
	}

	@Override
	public String getFallbackKey() {
		return null;
	}

	@Override
	public String getBaseUrl() {
		return UrlBuilder.codeM3009;
	}
}
