/*
 * Reports whether the current login user name has a non-empty stored lock key.
 */
package com.garrira.android.gesturelock;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.util.LoginPrefs;

public class GestureLockChecker {
	public static boolean hasGesturePassword(){
		return StringUtils.isNotEmpty(LoginPrefs.getLockKey(LoginPrefs.getUserName()));
	}
}
