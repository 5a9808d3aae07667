/*
 * Singleton request bound to the M3012 endpoint with no fallback key; it adds no reply handling of
 * its own to AuthBase. getInstance rebinds the shared instance to the given activity on every
 * call.
 */
package com.garrira.android.authentication;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;

public class QuickPaySmsController extends AuthBase {
	private static volatile QuickPaySmsController instance;

	public static QuickPaySmsController getInstance(Activity activity) {
		if (instance == null) {
			synchronized (QuickPaySmsController.class) {
				if (instance == null) {
					instance = new QuickPaySmsController();
				}
			}
		}
		instance.bindActivity(activity);
		return instance;
	}

	@Override
	public String getRequestUrl() {
		return UrlBuilder.buildScopedUrl(true, UrlBuilder.codeM3012);
	}

	@Override
	public String getFallbackKey() {
		return null;
	}

	@Override
	public String getBaseUrl() {
		return UrlBuilder.codeM3012;
	}
}
