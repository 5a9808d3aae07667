/*
 * Watches incoming SMS for a one-time code and hands it to a listener, an input field or the
 * clipboard. startMonitor starts two sources together, a broadcast receiver for arriving messages
 * and a content observer on the SMS provider. Both pass each message to handleMessage through the
 * shared monitorCallback. handleMessage checks the sender keyword and the code keywords,
 * extractCode picks a 4 to 8 digit run, and fillCode delivers it on the main thread. stopMonitor
 * unregisters both sources and drops the listener and references; auto-dismiss, view detach or the
 * bindInput timeout can trigger it.
 */
package com.garrira.android.common.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtpAutoFiller {
	interface Monitor {
		void start(Activity activity, MonitorCallback callback);
		void stop(Activity activity);
	}
	
	private interface MonitorCallback {
		boolean onCodeFound(Monitor monitor, String msgFrom, String content);
	}
	
	/**
	 * Returning true consumes the code, so fillCode skips the input and the clipboard. code can be
	 * null when a message matched the keywords but held no 4 to 8 digit run.
	 */
	public interface CodeListener {
		boolean onCodeReady(String content, String code);
	}
	
	private WeakReference<Activity> activityRef = null;
	private CodeListener callback;
	private String[] codeKeywords;
	/**
	 * A message passes only if this text appears in its sender or its body; a blank value turns
	 * the sender check off.
	 */
	private String keyword = "示例平台";
	private String hintText;
	private boolean autoDismiss;
	
	/**
	 * Hash of the last body that fillCode delivered, with 0 meaning none yet. With dedupe on, a
	 * body seen by both monitors is delivered once.
	 */
	private int lastCodeHash = 0;
	/**
	 * Set by startMonitor and reset to 0 by stopMonitor. bindInput's detach and timeout handlers
	 * compare it with a captured copy, so they only stop the session they started.
	 */
	private long startTime = 0;
	private boolean dedupe = true;
	
	private Monitor smsMonitor = null;
	private Monitor observerMonitor = null;
	private WeakReference<EditText> inputRef = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private MonitorCallback monitorCallback = new MonitorCallback() {

		@Override
		public boolean onCodeFound(Monitor monitor, String msgFrom, String content) {
			return handleMessage(monitor, msgFrom, content);
		}
	};

	/**
	 * No arguments, null, or a single null entry all fall back to the two default code keywords;
	 * for example, new OtpAutoFiller() gets the defaults.
	 */
	public OtpAutoFiller(String... codeKeywords) {
		if (codeKeywords == null || codeKeywords.length == 0 || (codeKeywords[0] == null && codeKeywords.length == 1)) {
			codeKeywords = new String[] { "动态码", "验证码" };
		}
		this.codeKeywords = codeKeywords;
	}

	/**
	 * Does nothing unless an activity can be resolved from the view. Otherwise it turns on
	 * auto-dismiss, so the first accepted message ends monitoring, and starts both monitors.
	 * Monitoring also stops on view detach or, when monitorMillis is positive, after that delay.
	 */
	public OtpAutoFiller bindInput(EditText input, int monitorMillis) {
		final Activity activity = ViewUtils.getActivity(input);
		if (activity != null) {
			inputRef = new WeakReference<EditText>(input);
			activityRef = new WeakReference<Activity>(activity);
			autoDismiss = true;
			startMonitor(activity);
			// Captured after startMonitor has set startTime. A stop, or a stop followed by a
			// restart, changes startTime and turns the later handlers into no-ops.
			final long monitorStart = startTime;
			input.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

				@Override
				public void onViewAttachedToWindow(View v) {

				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					if (inputRef != null && inputRef.get() != null) {
						inputRef.get().removeOnAttachStateChangeListener(this);
					}
					if (startTime == monitorStart && activityRef != null) {
						stopMonitor(activityRef.get());
					}
				}
			});
			if (monitorMillis > 0) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (startTime == monitorStart && GarriraUtils.isContextAlive(activityRef == null ? null : activityRef.get())) {
							stopMonitor(activityRef.get());
						}
					}
				}, monitorMillis);
			}
		}
		return this;
	}

	public OtpAutoFiller setCallback(CodeListener callback) {
		this.callback = callback;
		return this;
	}

	public OtpAutoFiller setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
		return this;
	}

	/**
	 * Creates each monitor on first use; stopMonitor nulls them, so every restart gets fresh
	 * monitor objects.
	 */
	public OtpAutoFiller startMonitor(Activity activity) {
		if (activity != null) {
			activityRef = new WeakReference<Activity>(activity);
			if (smsMonitor == null) {
				smsMonitor = new SmsReceiverMonitor();
			}
			if (observerMonitor == null) {
				observerMonitor = new SmsObserverMonitor();
			}
			smsMonitor.start(activity, monitorCallback);
			observerMonitor.start(activity, monitorCallback);
			startTime = System.currentTimeMillis();
			EventTracker.trackEvent("otp_monitor", "start", null);
		}
		return this;
	}

	/**
	 * With a null activity nothing is unregistered and the listener and startTime are kept, but
	 * the weak references are still cleared. A listener from setCallback has to be set again
	 * before a later start.
	 */
	public void stopMonitor(Activity activity) {
		if (activity != null) {
			if (smsMonitor != null) {
				smsMonitor.stop(activity);
				smsMonitor = null;
			}
			if (observerMonitor != null) {
				observerMonitor.stop(activity);
				observerMonitor = null;
			}
			callback = null;
			startTime = 0;
			EventTracker.trackEvent("otp_monitor", "stop", null);
		}
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
		if (inputRef != null) {
			inputRef.clear();
			inputRef = null;
		}
	}

	/**
	 * Accepts a message when both checks pass. The sender keyword must be blank or appear in
	 * msgFrom or content, and the keyword list must be empty or have an entry found in content.
	 * keyIndex keeps where that keyword starts, so extractCode can prefer a number after it.
	 */
	protected boolean handleMessage(Monitor monitor, String msgFrom, String content) {
		if (!StringUtils.isBlank(content)) {
			boolean fromFlag = StringUtils.isBlank(keyword);
			boolean keyFlag = codeKeywords == null || codeKeywords.length == 0 || codeKeywords[0] == null;
			int keyIndex = -1;
			if (!fromFlag) {
				if (!StringUtils.isBlank(msgFrom) && msgFrom.contains(keyword)) {
					fromFlag = true;
				}
				fromFlag = !fromFlag && content.contains(keyword) ? true : fromFlag;
			}
			if (!keyFlag) {
				for (String key : codeKeywords) {
					if (key != null) {
						// Keywords are tried in array order, and the first one found wins even if
						// another keyword appears earlier in the text.
						keyIndex = content.indexOf(key);
						if (keyIndex >= 0) {
							keyFlag = true;
							break;
						}
					}
				}
			}
			if (fromFlag && keyFlag) {
				String code = extractCode(content, keyIndex);
				fillCode(monitor, content, code);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The listener gets first refusal. If it is absent or returns false, the code goes into the
	 * input with the cursor at the end, and onto the clipboard when hintText is set. Auto-dismiss
	 * then stops monitoring even when nothing was filled.
	 */
	private void fillCode(Monitor monitor, final String content, final String code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean codeFlag = !StringUtils.isBlank(code);
				boolean setFlag = false;
				boolean clipFlag = codeFlag && !StringUtils.isBlank(hintText) && activityRef != null && activityRef.get() != null;
				boolean inputFlag = codeFlag && (inputRef != null && inputRef.get() != null);
				int contentHash;
				if (callback != null || inputFlag || clipFlag) {
					contentHash = String.valueOf(content).hashCode();
					
					// A hash of 0 always passes because 0 also marks that no body has been
					// delivered yet.
					if (!dedupe || lastCodeHash != contentHash || lastCodeHash == 0) {
						lastCodeHash = contentHash;
						
						if (callback == null || !callback.onCodeReady(content, code)) {
							if (inputFlag) {
								inputRef.get().setText(code);
								inputRef.get().setSelection(code.length());
								setFlag = true;
							}
							if (clipFlag) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									@SuppressWarnings("deprecation")
									android.text.ClipboardManager clipboard = (android.text.ClipboardManager)activityRef.get().getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setText(code);
								} else {
									android.content.ClipboardManager clipboard = (android.content.ClipboardManager)activityRef.get().getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setPrimaryClip(ClipData.newPlainText("验证码", code));
								}
								Toasts.showText(hintText);
							}
						}
					}
				}
				
				if (codeFlag) {
					// success_set means the input was filled. success_get covers a code that was
					// consumed by the listener, only copied, or skipped as a duplicate.
					EventTracker.trackEvent("otp_monitor", setFlag ? "success_set" : "success_get", null);
				}
				
				if (autoDismiss) {
					stopMonitor(activityRef == null ? null : activityRef.get());
				}
				
			}
		});
	}
	
	/**
	 * Collects every run of 4 to 8 digits: "order 12345, code 678901" gives [12345, 678901]. With
	 * a keyword position and two or more runs, it picks the first run whose earliest occurrence
	 * lies after the keyword. Otherwise it picks the first run. It returns null when no run
	 * qualifies.
	 */
	private String extractCode(String content, int keyIndex) {
		String code = null;
		List<String> codes = new ArrayList<String>();
		Pattern p = Pattern.compile("[0-9]{4,8}");
		Matcher m = p.matcher(content);
		while (m.find()) {
			codes.add(m.group());
		}
		if (keyIndex != -1 && codes.size() > 1) {
			for (String str : codes) {
				if (content.indexOf(str) > keyIndex) {
					code = str;
					break;
				}
			}
		} else if (codes.size() > 0) {
			code = codes.get(0);
		}
		return code;
	}

	/**
	 * On each provider change, scans unread inbox rows newest first for messages newer than the
	 * start time. It remembers the id of an accepted message so that a repeated notification skips
	 * it.
	 */
	static class SmsObserverMonitor extends ContentObserver implements Monitor {
		private static final String[] smsColumns = {"address", "body", "date", "_id"};
		private WeakReference<MonitorCallback> listenerRef = null;
		private WeakReference<Activity> activityRef = null;
		private long lastSmsTime;
		private String lastSmsId = null;

		public SmsObserverMonitor() {
			super(null);
		}

		@Override
		public void start(Activity activity, MonitorCallback callback) {
			if (activity != null) {
				activityRef = new WeakReference<Activity>(activity);
				// Messages dated at or before this moment are ignored, so inbox contents from
				// before monitoring began are never offered.
				lastSmsTime = System.currentTimeMillis();
				activity.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, this);
			}
			if (callback != null) {
				listenerRef = new WeakReference<MonitorCallback>(callback);
			}
		}

		@Override
		public void stop(Activity activity) {
			if (activity != null) {
				lastSmsTime = 0;
				activity.getContentResolver().unregisterContentObserver(this);
			}
			if (activityRef != null) {
				activityRef.clear();
				activityRef = null;
			}
			if (listenerRef != null) {
				listenerRef.clear();
				listenerRef = null;
			}
			lastSmsTime = 0;
			lastSmsId = null;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (listenerRef != null && listenerRef.get() != null && activityRef != null && activityRef.get() != null) {
				Cursor cursor = activityRef.get().getContentResolver().query(Uri.parse("content://sms/inbox"), smsColumns, "read=?", new String[] { "0" }, "date desc");
				if (cursor != null && !cursor.isClosed()) {
					try {
						int addrColIndex = cursor.getColumnIndex("address");
						int bodyColIndex = cursor.getColumnIndex("body");
						int timeColIndex = cursor.getColumnIndex("date");
						int idColIndex = cursor.getColumnIndex("_id");
						if (cursor.moveToFirst()) {
							do {
								long smsTime = timeColIndex == -1 ? 0 : cursor.getLong(timeColIndex);
								if (smsTime > lastSmsTime) {
									String smsId = idColIndex == -1 ? null : cursor.getString(idColIndex);
									if (lastSmsId != null && TextUtils.equals(lastSmsId, smsId)) {
										// Inside a do-while, continue jumps to the moveToNext
										// condition, so older rows are still checked.
										continue;
									}
									String smsFrom = addrColIndex == -1 ? null : cursor.getString(addrColIndex);
									String smsBody = bodyColIndex == -1 ? null : cursor.getString(bodyColIndex);
									// A rejected message does not end the scan; the next older
									// qualifying row is tried.
									if (listenerRef.get().onCodeFound(this, smsFrom, smsBody)) {
										lastSmsId = smsId;
										break;
									}
								}
							} while (cursor.moveToNext());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						cursor.close();
					}
				}
			}
		}
	}
	
	/**
	 * Receives the SMS_RECEIVED broadcast at maximum priority and hands each PDU's sender and body
	 * to the callback; the callback's result is ignored.
	 */
	static class SmsReceiverMonitor extends BroadcastReceiver implements Monitor {
		private WeakReference<MonitorCallback> listenerRef = null;

		@Override
		public void start(Activity activity, MonitorCallback callback) {
			if (activity != null) {
				IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				filter.setPriority(Integer.MAX_VALUE);
				activity.registerReceiver(this, filter);
			}
			if (callback != null) {
				listenerRef = new WeakReference<MonitorCallback>(callback);
			}
		}

		@Override
		public void stop(Activity activity) {
			if (activity != null) {
				// unregisterReceiver throws if this receiver is not registered with that activity.
				activity.unregisterReceiver(this);
			}
			if (listenerRef != null) {
				listenerRef.clear();
				listenerRef = null;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (listenerRef == null || listenerRef.get() == null) return;
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				SmsMessage smsMessage;
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus != null) {
					for (Object pdu : pdus) {
						smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
						listenerRef.get().onCodeFound(this, smsMessage.getDisplayOriginatingAddress(), smsMessage.getDisplayMessageBody());
					}
				}
			}
		}
	}

}
