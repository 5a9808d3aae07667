/*
 * Wraps either an EToast or a platform Toast behind one API, picking EToast when app notifications
 * are found disabled. The check runs at most once per loaded class and is cached in a static field
 * shared by every instance. show, cancel and setText dispatch on the runtime type of the wrapped
 * object, so they do nothing when construction left it null.
 */
package com.zenvatix.lib.view;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.Gravity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

//为了拦截notification禁用，导致消息提醒不服
public class Toast {
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;
	private Object mToast;
	/**
	 * Member names looked up by reflection on AppOpsManager.
	 */
	private final static String CHECK_OP_NO_THROW = "checkOpNoThrow";
	private final static String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
	// -1-未检查，0-已开启，1-未开启
	private static int checkNotification = -1;

	private Toast(Context context, String msg, int duration) {
		try {
			// The text constructor checks with any context but uses EToast only for an Activity;
			// any exception is printed and leaves the wrapped toast null.
			if (checkNotification == -1)
				checkNotification = isNotificationEnabled(context) ? 0 : 1;
			if (checkNotification == 1 && context instanceof Activity) {
				mToast = EToast.makeText(context, msg, duration);
			} else {
				mToast = android.widget.Toast.makeText(context, msg, duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Toast(Context context, int resId, int duration) {
		// The resource constructor checks only for an Activity context, yet a cached result of 1
		// selects EToast for any context; exceptions here are not caught.
		if (checkNotification == -1 && context instanceof Activity)
			checkNotification = isNotificationEnabled(context) ? 0 : 1;
		if (checkNotification == 1) {
			mToast = EToast.makeText(context, resId, duration);
		} else {
			android.widget.Toast mToast2 = android.widget.Toast.makeText(
					context, resId, duration);
			// Only the platform toast built from a resource id is centered on screen.
			mToast2.setGravity(Gravity.CENTER, 0, 0);
			mToast = mToast2;
		}
	}

	public static Toast makeText(Context context, String msg, int duration) {
		Toast mToast = new Toast(context, msg, duration);
		return mToast;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		Toast mToast = new Toast(context, resId, duration);
		return mToast;
	}

	public void show() {
		// A null wrapped toast, after a failed construction, falls through both checks.
		if (mToast instanceof EToast) {
			((EToast) mToast).show();
		} else if (mToast instanceof android.widget.Toast) {
			((android.widget.Toast) mToast).show();
		}
	}

	public void cancel() {
		if (mToast instanceof EToast) {
			((EToast) mToast).cancel();
		} else if (mToast instanceof android.widget.Toast) {
			((android.widget.Toast) mToast).cancel();
		}
	}

	public void setText(int resId) {
		if (mToast instanceof EToast) {
			((EToast) mToast).setText(resId);
		} else if (mToast instanceof android.widget.Toast) {
			((android.widget.Toast) mToast).setText(resId);
		}
	}

	public void setText(CharSequence s) {
		if (mToast instanceof EToast) {
			((EToast) mToast).setText(s);
		} else if (mToast instanceof android.widget.Toast) {
			((android.widget.Toast) mToast).setText(s);
		}
	}

	private static boolean isNotificationEnabled(Context context) {
		boolean checkOpNoThrow = true;
		// Below KitKat no check is made and notifications count as enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager mAppOps = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;
			Class<?> appOpsClass = null;
			try {
				// Reads the static OP_POST_NOTIFICATION op code and calls checkOpNoThrow(op, uid,
				// package); a result of 0 is AppOpsManager.MODE_ALLOWED.
				appOpsClass = Class.forName(AppOpsManager.class.getName());

				Method checkOpNoThrowMethod = appOpsClass.getMethod(
						CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
						String.class);

				Field opPostNotificationValue = appOpsClass
						.getDeclaredField(OP_POST_NOTIFICATION);

				// The argument to Field.get is ignored for a static field.
				int value = (int) opPostNotificationValue.get(Integer.class);
				checkOpNoThrow = ((int) checkOpNoThrowMethod.invoke(mAppOps,
						value, uid, pkg) == 0);
			} catch (Exception e) {
				// Any reflection failure leaves the default true, so the platform toast is used.
				e.printStackTrace();
			}
		}
		return checkOpNoThrow != false;
	}
}
