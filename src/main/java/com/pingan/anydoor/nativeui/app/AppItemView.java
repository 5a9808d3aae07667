/*
 * Base tile for one app in a download grid. setViewData fills the name, description, icon, size
 * and background, then picks a light state (app installed or its package file present locally) or
 * a dark state, and each state installs its own click listeners. A dark tile reveals a progress
 * bar whose click starts a download. A light tile launches the app, installs a stored package
 * after an MD5 check, or falls back to dark. While the view is attached, progress, success,
 * failure and state-flip requests arrive as bus events filtered by the tile's frontDisplayIndex,
 * and the last known light state per package is kept in the anyDoor_preferences shared
 * preferences.
 */
package com.pingan.anydoor.nativeui.app;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.ShareHelper2;
import com.pingan.anydoor.module.app.AppDownloadManager;
import com.pingan.anydoor.module.app.AppItemProgressBarManager;
import com.pingan.anydoor.module.app.AppManager;
import com.pingan.anydoor.module.app.model.AppInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Subclasses build the child views in initView, which the constructor calls, so the text views,
 * progress bar, icon, back and mask image views are expected to exist after it returns. isBig
 * chooses the description width factor.
 */
public abstract class AppItemView extends RelativeLayout {
	/**
	 * Suffix added to a package name to form the preference key for the tile's last recorded light
	 * state; for example, package "a.b" gives the key "a.b_isLight".
	 */
	public static final String IS_LIGHT_STATE = "_isLight";
	private static final String TAG = "UninstallItem";
	protected TextView mAppnameTextView;
	protected TextView mAppdetailTextView;
	protected AppInfo mCurrentAppInfo;
	protected RoundProgressBar mProgressBar;
	protected ImageView mIcon;
	protected ImageView mBackImgView, mMaskImgView;
	/**
	 * Tile width in pixels, set in the constructor from a dimension resource; it stays 0 when
	 * resources are unavailable.
	 */
	public int mItemWidth = 0;
	/**
	 * When false, most setters, state changes and bus events return at once and leave the tile as
	 * it is.
	 */
	public boolean mCanRun  = true;
	private static final int STATE_LIGHT = 0;
	private static final int STATE_DARK = 1;
	/**
	 * True from the start of the first half of the reverse rotation until its second half ends,
	 * and progress bar clicks are ignored meanwhile; only startRotateReverse sets it.
	 */
	private boolean isRotateAnimating = false;
	/**
	 * Holds STATE_LIGHT or STATE_DARK as last applied; the bus handler uses it to decide whether
	 * to hide an idle progress bar.
	 */
	public int  mState;
	/**
	 * Multipliers on the tile's inner width: a description may take about 2.32 (big) or 1.32
	 * (small) times that width before it is cut.
	 */
	public static final float LEN_FACTOR_OF_BIG = 2.32f;// 大图倍数
	public static final float LEN_FACTOR_OF_SMALL = 1.32f;// 小图倍数
	
	/**
	 * startRotateAnimate runs these at the edge-on midpoint and at the end. They are read only
	 * when each half ends, so setting them again before then changes what runs.
	 */
	private RotateTask mRotateHalfTask, mRotateEndTask;
	

	public interface RotateTask {
		void run();
	}

	/**
	 * @param mRotateEndTask
	 *            the task to run when the rotation ends
	 */
	public void setRotateEndTask(RotateTask mRotateEndTask) {
		this.mRotateEndTask = mRotateEndTask;
	}

	/**
	 * @param mRotateHalfTask
	 *            the task to run at the half of the rotation
	 */
	public void setRotateHalfTask(RotateTask mRotateHalfTask) {
		this.mRotateHalfTask = mRotateHalfTask;
	}

	protected abstract void initView();
	
	
	public abstract boolean isBig();

	/**
	 * On first install (the flag defaults to true, or there is no context), the new state is
	 * applied directly. Otherwise, if the stored state differs from the new one and the tile is
	 * off screen, the old state is shown so a later flip event can animate the change. When the
	 * tile is on screen, or the state is unchanged, the new state is applied.
	 */
	private void setItemState(AppInfo appInfo) {
		if (appInfo != null) {
			boolean isNewState =isLight(appInfo);
			boolean oldIsLight = false;
			// 第一次安装,不需要翻转效果
			Context context = getContext();
			boolean isFirstInstall = context == null || context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getBoolean("sdk_first_install", true);
			if (!isFirstInstall) {
				Context context2 = getContext();
				String key = getAppinfoByTag().androidPkg + IS_LIGHT_STATE;
				oldIsLight = context2 != null && context2.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getBoolean(key, false);
				// 状态改变了且不在屏幕中,先保持原来的状态
				if ((oldIsLight ^ isNewState) && !isInScreen()) {
					reverseSates(isNewState);
					return;
				}
			}
			correctStates(isNewState);
		}

	}

	/**
	 * 状态纠正
	 * 
	 * @param isNewState
	 */
	private void correctStates(boolean isNewState) {
		if (isNewState) {
			changeToLightState();
		} else {
			changeToDarkState();
		}
	}

	/**
	 * 状态翻转
	 * 
	 * @param isNewStateLight
	 */
	private void reverseSates(boolean isNewStateLight) {
		if (isNewStateLight) {
			changeToDarkState();
		} else {
			changeToLightState();
		}
	}

	/**
	 * Passing true gives translucent white (alpha 0x99) for dark tiles; passing false gives opaque
	 * white, since -1 is 0xFFFFFFFF.
	 */
	protected void changeTextAlpha(boolean isChange) {
		if (!mCanRun) {
			return;
		}
		int alpha = isChange ? 0x99FFFFFF : -0x1;
		mAppnameTextView.setTextColor(alpha);
		mAppdetailTextView.setTextColor(alpha);
	}

	/**
	 * Hides the progress bar, shows the mask and dims the text, then replaces both click
	 * listeners. Tile clicks that repeat within 700 ms, or that come while the bar animates, are
	 * dropped; any other tile click reveals the bar. Progress bar clicks are ignored while
	 * downloading and otherwise start a download.
	 */
	private void changeToDarkState() {
		if (!mCanRun) {
			return;
		}
		mState = STATE_DARK;
		mProgressBar.setVisibility(View.INVISIBLE, false);
		mMaskImgView.setVisibility(View.VISIBLE);
		changeTextAlpha(true);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (AnydoorDbHelper.PullTimeTable.isRapidRepeatWithin(700L)) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				
				if (mProgressBar.isAnimate()) { // 动画进行中不响应点击
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				
				onDarkStateClicked();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		mProgressBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (mProgressBar.isDownloading()) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// getTag resolves to this tile's tag, because the listener is an inner class of
				// the view; the clicked bar's own tag is not used.
				AppInfo info = (AppInfo) getTag();
				onPrograssBarClick(info);
				NBSEventTraceEngine.onClickEventExit();
			}


		});
	}


	/**
	 * Hides the mask, restores the text to opaque white and sets a tile click that acts on the
	 * clicked view's tag, which here is this tile's AppInfo. The progress bar listener from an
	 * earlier dark state is left as it was.
	 */
	private void changeToLightState() {
		if (!mCanRun) {
			return;
		}
		mState = STATE_LIGHT;
		mMaskImgView.setVisibility(View.INVISIBLE);
		changeTextAlpha(false);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				AppInfo appInfo = (AppInfo) v.getTag();
				onLightStateClicked(appInfo);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	private void setItemSize(String text) {
		if (!mCanRun) {
			return;
		}
		if (mProgressBar == null || TextUtils.isEmpty(text)) {
			return;
		}
		mProgressBar.setSizeText(text);
	}

	/**
	 * The background colour comes from bgColor when parseRgbColor returns anything but -1.
	 * Otherwise AppManager is asked to set a default on the AppInfo, and mode.bgColor is parsed
	 * again. Only the first background image URL is loaded.
	 */
	private void setItemImg(AppInfo mode) {
		if (mode != null) {
			// 默认背景颜色
			int color = CommonTools.parseRgbColor(mode.bgColor);
			if (color != -1) {
				// 如果服务器传过来了背景颜色,就设置背景颜色
				setBackgroundColor(color);
			} else {
				AppManager.getInstance().setDefaultBgColor(mode);
				setBackgroundColor(CommonTools.parseRgbColor(mode.bgColor));
			}
			// 背景图片
			if (mode.bgImgs != null && mode.bgImgs.size() > 0) {
				loadImage(mode.bgImgs.get(0).imgUrl);
			} 
		}
	}

	protected void loadImage(String url) {
		if (!mCanRun) {
			return;
		}
		PAAnydoor.getInstance().getImageFetcher().loadImage(url, mBackImgView);
	}

	/**
	 * A picSrc starting with http, in any letter case, is loaded remotely into mIcon. For any
	 * other non-empty value, picSrc itself is not used: a bundled drawable named rym_icon_ plus
	 * the lowercased appId is looked up and applied only when its id is not -1.
	 */
	public void setItemIcon(AppInfo mode) {
		if (!mCanRun) {
			return;
		}
		if (JarResources.getResources() == null || TextUtils.isEmpty(mode.picSrc)) {
			return;
		}
		// 图标
		int resid = 0;
		if (mode.picSrc.toLowerCase(Locale.CHINA).startsWith("http")) {
			PAAnydoor.getInstance().getImageFetcher().loadImage(mode.picSrc, mIcon);
		} else {
			resid = JarResources.getInnerRIdValue("com.pingan.anydoor.R.drawable.rym_icon_" + mode.appId.toLowerCase(Locale.CHINA));
			Drawable background = null ;
			if(resid != -1){
				background = JarResources.getResources().getDrawable(resid);
			}
			if (background != null) {
				mIcon.setBackgroundDrawable(background);
			}
		}
	}

	public void setItemName(String name) {
		if (!mCanRun) {
			return;
		}
		if (mAppnameTextView == null || TextUtils.isEmpty(name)) {
			return;
		}
		mAppnameTextView.setText(name);
	}


	/**
	 * The argument is only checked for emptiness and shown briefly. The text finally set comes
	 * from getProcessDetail, which reads the tag's description, so setTag must already have run,
	 * as setViewData ensures.
	 */
	public void setItemDescribetion(String description) {
		if (!mCanRun) {
			return;
		}
		if (mAppdetailTextView == null || TextUtils.isEmpty(description)) {
			return;
		}
		mAppdetailTextView.setText(description);
		String result = getProcessDetail(isBig());
		mAppdetailTextView.setText(result);
	}
	
	/**
	 * Cuts the tag's description to fit factor times the inner width (mItemWidth less twice the
	 * left margin) and appends "...". The first cut point is the width divided by the text size,
	 * treating each character as one text size wide. It then moves back one character if that
	 * prefix is too wide, and forward one otherwise. Example: text size 30 and 600 px allowed give
	 * 20 characters; if those measure 620 px, 19 are kept. Any exception returns the full
	 * description.
	 */
	public String getProcessDetail(boolean isBig) {

		String description = "";
		try {
			float mtextSize = mAppdetailTextView.getTextSize();
			Paint textPaint = new Paint();
			textPaint.setTextSize(mtextSize);
			int length = 0;
			description = getAppinfoByTag().description;

			float len = textPaint.measureText(description.toString());

			// An empty description measures 0, so an empty string is returned.
			if (len <= 0) {
				return "";
			}

			float marginText = JarResources.getResources().getDimension(R.dimen.rym_appname_to_left);

			float factor = isBig ? LEN_FACTOR_OF_BIG : LEN_FACTOR_OF_SMALL;

			float totalWidth = factor * (mItemWidth - 2 * marginText);

			// Text that fits is returned unchanged, with no ellipsis.
			if (len <= totalWidth) {
				return description;
			}

			length = (int) (totalWidth / mtextSize);
			if (length < description.toString().length() && textPaint.measureText(description.toString().substring(0, length)) > totalWidth) {
				if (length - 1 >= 0) {
					length -= 1;
				} else {
					length = 0;
				}
			} else if (length + 1 <= description.toString().length() && textPaint.measureText(description.toString().substring(0, length + 1)) <= totalWidth) {
				length += 1;
			} else {
				length += 1;
			}

			// The clamp keeps substring in bounds after the forward step; for example, 12 on an
			// 11-character text becomes 11.
			if (length > description.length()) {
				length = description.length();
			}
			description = description.substring(0, length) + "...";
		} catch (Exception e) {
			HFLogger.e(TAG,e);
			description = getAppinfoByTag().description;
		}
		return description;
	}

	/**
	 * Counts as on screen when the view is shown and its left edge in window coordinates is at -20
	 * px or more; a tile scrolled further left counts as off screen.
	 */
	public boolean isInScreen() {
		if (!isShown())
			return false;
		int[] location = new int[2];
		getLocationInWindow(location);
		if (location[0] < -20)// 20的偏移量
			return false;
		return true;
	}

	/**
	 * Starts a download only when the URL contains http. Otherwise it shows an invalid-URL toast,
	 * hides the bar and removes this index from the progress bar manager. Progress is reset to 0
	 * first, so the bar counts up from empty.
	 */
	private void onPrograssBarClick(AppInfo appInfo) {
		if (!mCanRun) {
			return;
		}
		if (JarResources.getResources() == null || appInfo == null) {
			return;
		}
		if (isRotateAnimating) {// 翻转动画没有结束,不能进行点击
			return;
		}
		String apkUrl = appInfo.androidUrl;
		if (TextUtils.isEmpty(apkUrl) ||  !apkUrl.contains("http")) {
			Toast.makeText(getContext(), JarResources.getResources().getString(R.string.rym_unInvilid_url), Toast.LENGTH_SHORT).show();
			mProgressBar.setVisibility(View.INVISIBLE, false);
			AppItemProgressBarManager.getInstance().remove(appInfo.frontDisplayIndex);
			return;
		}

		mProgressBar.setProgress(0);
		AppDownloadManager.getInstance().startDownload(appInfo);

		// 开始下载,点击统计
		HashMap<String, String> publicParamsForTalkingData = new HashMap<String, String>();
		publicParamsForTalkingData.put("TgtAppid", appInfo.appId);
		publicParamsForTalkingData.put("Loc", appInfo.displayIndex);
		TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_App_download_Center), JarResources.getResources().getString(R.string.rym_TalkingData_Not_click_download), publicParamsForTalkingData);
	}

	private void onDownloadFailed() {
		HFLogger.i("wuming", "onDownloadFailed()");
		startRotateReverse(false);
	}

	/**
	 * Turns the tile from 0 to -90 degrees, then from 90 to 0, taking 500 ms each, which is the
	 * mirror of startRotateAnimate. At the midpoint, onReverseRotateHalf switches the tile to
	 * dark. A true argument does nothing.
	 */
	public void startRotateReverse(boolean onrystopedNeedReverse) {
		if (onrystopedNeedReverse) {
			return;
		}
		AnimatorSet animatorSet = new AnimatorSet(); //组合动画
		ObjectAnimator  rotationHalf = ObjectAnimator.ofFloat(this, "rotationY", 0.0f, -90.0f);
		rotationHalf.setDuration(500);
		rotationHalf.setInterpolator(new LinearInterpolator());
		rotationHalf.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onReverseRotateHalf();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				isRotateAnimating = true;
			}
		});

		ObjectAnimator  rotationEnd = ObjectAnimator.ofFloat(this, "rotationY", 90.0f, 0.0f);
		rotationEnd.setDuration(500);
		rotationEnd.setInterpolator(new LinearInterpolator());
		rotationEnd.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isRotateAnimating = false;
			}
		});
		// play(rotationEnd).after(rotationHalf) runs the halves in sequence, and the jump between
		// them happens while the tile is edge-on.
		animatorSet.play(rotationEnd).after(rotationHalf);
		animatorSet.start();
	}

	/**
	 * Frees this tile's slot in the progress bar manager and shows the dark state, whose listeners
	 * allow the download to be started again.
	 */
	public void onReverseRotateHalf() {
		AppItemProgressBarManager.getInstance().remove(getAppinfoByTag().frontDisplayIndex);
		changeToDarkState();
	}

	/**
	 * Logs the tile click, then launches the app if it is installed. Otherwise, a stored package
	 * file is checked against the MD5 saved under the package name plus "md5". A mismatch deletes
	 * the file, flips the tile to dark and stores false at the end of the flip. A match asks to
	 * install and logs the click. If there is no file, the tile goes dark at once, without
	 * animation, and a package-not-found toast shows.
	 */
	private void onLightStateClicked(AppInfo appInfo) {
		if (appInfo == null) {
			return;
		}
		// 暗转亮中的下载按钮点击统计
		HashMap<String, String> publicParamsForOptimize = new HashMap<String, String>();
		publicParamsForOptimize.put("Pluginid", getAppinfoByTag().appId);
		TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_app_download_center_optimize), "磁贴点击", publicParamsForOptimize);
		
		if (AppManager.getInstance().isAppInstalled(appInfo.androidPkg)) {
			AppDownloadManager.getInstance().launchApp(appInfo.androidPkg);
			// 已安装点击统计
			HashMap<String, String> publicParamsForTalkingData = new HashMap<String, String>();
			publicParamsForTalkingData.put("TgtAppid", appInfo.appId);
			publicParamsForTalkingData.put("Loc", appInfo.displayIndex);
			TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_App_download_Center), JarResources.getResources().getString(R.string.rym_TalkingData_Have_to_installed_Click), publicParamsForTalkingData);
		} else {
			if (AppDownloadManager.getInstance().isFileExists(AppDownloadManager.getInstance().getApkPath(appInfo.androidPkg))) {
				// 校验文件md5
				Context context = PAAnydoor.getInstance().getContext();

				String key = appInfo.androidPkg + "md5";
				String md5 = context == null ? "" : context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE)
						.getString(key, "");
				File file = new File(AppDownloadManager.getInstance().getApkPath(appInfo.androidPkg));
				if (!md5.equals(ShareHelper2.fileMd5(file))) {
					Toast.makeText(PAAnydoor.getInstance().getContext(), "文件可能已经被修改,无法安装", Toast.LENGTH_SHORT).show();
					file.delete();
					setRotateHalfTask(new RotateTask() {
						public void run() {
							changeToDarkState();
						}
					});
					setRotateEndTask(new RotateTask() {
						public void run() {
							PreferencesUtils.putBoolean(getContext(), getAppinfoByTag().androidPkg + IS_LIGHT_STATE, false);
						}
					});
					startRotateAnimate();
					return;
				}
				// 本地已有安装包,提示安装
				AppDownloadManager.getInstance().installApk(appInfo.androidPkg);
				// 已下载点击统计
				HashMap<String, String> publicParamsForTalkingData = new HashMap<String, String>();
				publicParamsForTalkingData.put("TgtAppid", appInfo.appId);
				publicParamsForTalkingData.put("Loc", appInfo.displayIndex);
				TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_App_download_Center), JarResources.getResources().getString(R.string.rym_TalkingData_Have_to_download_Click), publicParamsForTalkingData);
			} else {	
				// 本地在未安装,也没有文件.这时候需要重新下载
				changeToDarkState();
				Toast.makeText(this.getContext(), JarResources.getResources().getString(R.string.rym_packge_is_not_found), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Does nothing without resources. When a tag exists, the flip is logged on a background
	 * thread. The tile then turns from 0 to 90 and from -90 to 0 degrees, 300 ms each.
	 * mRotateHalfTask runs at the edge-on midpoint, where the new look is swapped in, and
	 * mRotateEndTask runs at the end; null tasks are skipped.
	 */
	public void startRotateAnimate() {
		if (JarResources.getResources() == null) {
			return;
		}

		AppInfo tagInfo = (AppInfo) getTag();
		if (tagInfo != null) {
			final AppInfo info = tagInfo;
			// 磁贴翻转点击统计
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> publicParamsForTalkingData = new HashMap<String, String>();
					publicParamsForTalkingData.put("TgtAppid", info.appId);
					publicParamsForTalkingData.put("Loc", info.displayIndex);
					TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_App_download_Center), JarResources.getResources().getString(R.string.rym_TalkingData_App_download_rotate_click), publicParamsForTalkingData);
				}
			}).start();
		}

		AnimatorSet animatorSet = new AnimatorSet(); //组合动画 
		ObjectAnimator  rotationHalf = ObjectAnimator.ofFloat(this, "rotationY", 0.0f, 90.0f);
		rotationHalf.setDuration(300);
		rotationHalf.setInterpolator(new LinearInterpolator());
		rotationHalf.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mRotateHalfTask != null) {
					mRotateHalfTask.run();
				}
			}
		});

		ObjectAnimator  rotationEnd = ObjectAnimator.ofFloat(this, "rotationY", -90.0f, 0.0f);
		rotationEnd.setDuration(300);
		rotationEnd.setInterpolator(new LinearInterpolator());
		rotationEnd.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mRotateEndTask != null) {
					mRotateEndTask.run();
				}
			}
		});
		// The second half starts only after the first ends, so the half task always runs before
		// the end task.
		animatorSet.play(rotationEnd).after(rotationHalf);
		animatorSet.start();
		
		
	}

	/**
	 * A bar that is already visible makes the click a no-op. Otherwise the bar is revealed, the
	 * manager is asked to hide the previously registered one, and this tile's index is registered
	 * as waiting to hide after 350 ms. Two analytics events are logged for the click.
	 */
	private void onDarkStateClicked() {
		if (!mCanRun || mProgressBar == null) {
			return;
		}
		if (mProgressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		AppItemProgressBarManager.getInstance().playLastItemHide();

		postDelayed(new Runnable() {
			@Override
			public void run() {
				AppItemProgressBarManager.getInstance().registerItemWaitToHide(getAppinfoByTag().frontDisplayIndex);
			}
		}, 350L); // mProgressBar隐藏的动画延迟

		// 没有点击下载按钮点击下载按钮统计
		HashMap<String, String> publicParamsForTalkingData = new HashMap<String, String>();
		publicParamsForTalkingData.put("TgtAppid", getAppinfoByTag().appId);
		publicParamsForTalkingData.put("Loc", getAppinfoByTag().displayIndex);
		TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_App_download_Center), JarResources.getResources().getString(R.string.rym_TalkingData_Not_click_download), publicParamsForTalkingData);
		//暗转亮中的下载按钮点击统计
		HashMap<String, String> publicParamsForOptimize = new HashMap<String, String>();
		publicParamsForOptimize.put("Pluginid", getAppinfoByTag().appId);
		TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_app_download_center_optimize), "磁贴点击", publicParamsForOptimize);
	}

	/**
	 * Values outside 0 to 100 are ignored; for example, -1 or 101 leave the bar unchanged.
	 */
	public void updateProgress(int progress) {
		if (!mCanRun) {
			return;
		}
		if (progress >= 0 && progress <= 100) {
			mProgressBar.setProgress(progress);
		}
	}

	/**
	 * A screen 720 px wide or more selects rym_middle_size, and a narrower one selects the
	 * three-column dimension. initView runs last, after mItemWidth is known, and before any
	 * subclass field initializers run.
	 */
	public AppItemView(Context context) {
		super(context);
		if (JarResources.getResources() != null) {
			if (720 <= CommonTools.getScreenWidth(getContext())) {
				mItemWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_middle_size);
			} else {
				mItemWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_middle_size_three_col);
			}
		}
		initView();
	}

	public AppItemView(Context context, AppInfo info) {
		this(context);
		setViewData(info);
	}

	/**
	 * Ignores null and any AppInfo equal to the current one, so binding the same data again does
	 * not reset the state. A clone is kept for that comparison, while the original object is set
	 * as the tag and read by the setters. If cloning fails, the previous copy stays.
	 */
	public void setViewData(AppInfo tag) {
		if (tag == null || tag.equals(mCurrentAppInfo)) {
			return;
		}
		try {
			mCurrentAppInfo = (AppInfo) tag.clone();
		} catch (CloneNotSupportedException e) {
			HFLogger.i(TAG, e.toString());
		}
		// setTag must come before the description setter and setItemState, because both read the
		// AppInfo through the tag.
		setTag(tag);
		setItemName(tag.appName);
		setItemDescribetion(tag.description);
		setItemIcon(tag);
		setItemSize(tag.appSize);
		setItemImg(tag);
		setItemState(tag); // 判断是亮态还是暗态
	}
	
	/**
	 * Never returns null: with no tag, a new empty AppInfo is returned, so the null checks on it
	 * in the bus handler always pass.
	 */
	public AppInfo getAppinfoByTag() {
		AppInfo appinfo = (AppInfo)getTag();
		return appinfo == null ? new AppInfo() : appinfo;
	}
	
	/**
	 * Events 45, 46 and 47 carry an AppInfo and act only when its frontDisplayIndex matches this
	 * tile's, giving a progress update, success handling and failure handling. Event 56 carries an
	 * index and hides this tile's idle bar in the dark state. Event 57 flips an on-screen tile
	 * whose stored state differs from the current one, unless its Boolean param is true. Event 58
	 * stores the current state and clears the first-install flag.
	 */
	public void onEventMainThread(BusEvent event) {
		if (!mCanRun) {
			return;
		}
		switch (event.getType()) {
		//场景应用进度变化推送
		case 45:
			AppInfo appInfo = (AppInfo) event.getParam();
			int progress = event.getIntParam();
			AppInfo info = getAppinfoByTag();
			if (info != null && appInfo != null && info.frontDisplayIndex.equals(appInfo.frontDisplayIndex)) {
				updateProgress(progress);
			}
			break;
		//场景应用下载成功，更改磁贴状态为亮
		case 46:
			AppInfo appInfo1 = (AppInfo) event.getParam();
			AppInfo info2 = getAppinfoByTag();
			if (info2 != null && appInfo1 != null && info2.frontDisplayIndex.equals(appInfo1.frontDisplayIndex)) {
				onDownloadSuccess();
			}
			break;
		//场景应用下载失败，更改磁贴状态为暗
		case 47:
			AppInfo appInfo2 = (AppInfo) event.getParam();
			AppInfo info1 = getAppinfoByTag();
			if (info1 != null && appInfo2 != null && info1.frontDisplayIndex.equals(appInfo2.frontDisplayIndex)) {
				onDownloadFailed();
			}
			break;
		//移除等待隐藏的进度条
		case 56:
			String displayIndex = (String)event.getParam();
			AppInfo info3 = getAppinfoByTag();
			if (info3 != null && !TextUtils.isEmpty(displayIndex) && displayIndex.equals(info3.frontDisplayIndex)) {
				AppItemProgressBarManager.getInstance().remove(displayIndex);
				if (mState == STATE_DARK && mProgressBar != null && !mProgressBar.isDownloading()) {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			}
			break;
		//触发场景翻转推送，（如亮转暗，暗转亮）
		case 57:
			boolean onrystopedNeedReverse = (Boolean)event.getParam();
			if (!onrystopedNeedReverse) {
				// 状态改变了,并且在屏幕中的都需要产生翻转效果
				boolean preIsLight = false;
				Context context = getContext();
				String key = getAppinfoByTag().androidPkg + AppItemView.IS_LIGHT_STATE;
				preIsLight = (context != null && context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getBoolean(key, false));
				// The flip runs only when the stored and current states differ and the tile is
				// visible; off-screen tiles keep their stored value for a later event.
				if ((preIsLight ^ isLight(getAppinfoByTag())) && isInScreen()) {
					setRotateEndTask(null);
					setRotateHalfTask(new RotateTask() {
						public void run() {
							AppInfo tagInfo = getAppinfoByTag();
							boolean isNewState =isLight(tagInfo);
							correctStates(isNewState);
						}
					});

					postDelayed(new Runnable() { // 延时250毫秒开始翻转
						@Override
						public void run() {
							startRotateAnimate();
						}
					}, 250L);
					// The new state is stored at once, before the flip starts 250 ms later, so a
					// repeated event sees no difference and does not flip again.
					PreferencesUtils.putBoolean(getContext(), getAppinfoByTag().androidPkg + IS_LIGHT_STATE, isLight(getAppinfoByTag()));
				}
			}
			break;
		//记录当前亮暗状态，并标记为非首次安装
		case 58:
			// The writes run off the main thread; once they are done, setItemState stops treating
			// binds as a first install.
			new Thread(new Runnable() {
				@Override
				public void run() {
					PreferencesUtils.putBoolean(getContext(), getAppinfoByTag().androidPkg + IS_LIGHT_STATE, isLight(getAppinfoByTag()));
					PreferencesUtils.putBoolean(getContext(), "sdk_first_install", false);
				}
			}).start();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否亮态
	 * 1.判断应用是否安装            安装则为亮态
	 * 2.判断本地是否已有安装包      有则为亮态
	 * 
	 * 以上 只要有一种情况为真则为亮态
	 */
	private boolean isLight(AppInfo appInfo) {
		boolean isInstalled =false;
		if (appInfo != null){
			AppManager.getInstance().refreshInstallState(appInfo);
			isInstalled ="Y".equals(appInfo.isInstalled) || appInfo.localExists ;
		}

		return isInstalled ;
	}

	/**
	 * Fills the bar and then hides it. On screen, the tile flips to light at the midpoint, and at
	 * the end it stores the light state and asks to install. Off screen, it asks to install at
	 * once without changing the state or the stored value.
	 */
	public void onDownloadSuccess() {
		HFLogger.i("wuming", "onDownloadSuccess()");
		updateProgress(100);
		mProgressBar.setVisibility(View.INVISIBLE, false);
		if (isInScreen()) {
			setRotateHalfTask(new RotateTask() {
				@Override
				public void run() {
					changeToLightState();
				}
			});

			setRotateEndTask(new RotateTask() {
				@Override
				public void run() {
					PreferencesUtils.putBoolean(getContext(), getAppinfoByTag().androidPkg + IS_LIGHT_STATE, true);
					AppDownloadManager.getInstance().installApk(getAppinfoByTag().androidPkg); // 下载完成后提示安装
				}
			});
			startRotateAnimate();
		} else {
			AppDownloadManager.getInstance().installApk(getAppinfoByTag().androidPkg); // 下载完成后提示安装
		}
	}

	/**
	 * Registration here pairs with unregister on detach, so only attached tiles receive bus
	 * events.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	// 从界面移除时清理mProgressBar的点击监听和动画
	@Override
	protected void onDetachedFromWindow() {
		mProgressBar.setOnClickListener(null);
		mProgressBar.clearAnimation();
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}
}
