/*
 * Hosts a plugin web page with a title bar, a two-stage progress bar, an error frame, an optional
 * text or image ad strip, a draggable floating button in its own window and a movable close
 * button. onCreate runs findView, init, initView, initEvent and then enterAnim, and the first URL
 * loads only when the slide-in animation ends. The presenter owns loading and reporting and calls
 * back through onPageStart, onPageError and onPageFinish. Bus events handled in onEventMainThread
 * toggle the title, spinner, close button, brightness and QR scanning. Lifecycle callbacks detach
 * and reattach the floating button and the share listener, and onDestroy restores any saved
 * brightness.
 */
package com.pingan.anydoor.hybrid.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garnonia.hyperion.core.hfbitmapfun.util.ImageFetcher;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFWebChromeClientInterface;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfshare.model.ShareEntity;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.db.AnydoorDbHelper.NotificationTable;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.reflect.AnydoorShareViewMgrProxy;
import com.pingan.anydoor.hybrid.bridge.ADH5IfCommon;
import com.pingan.anydoor.hybrid.bridge.ADH5IfShare;
import com.pingan.anydoor.hybrid.bridge.ADH5Interface;
import com.pingan.anydoor.hybrid.i.WebPageCallback;
import com.pingan.anydoor.hybrid.model.NavState;
import com.pingan.anydoor.hybrid.model.PageInfo;
import com.pingan.anydoor.hybrid.presentor.CacheWebViewPresentor;
import com.pingan.anydoor.hybrid.view.RYMManifestWebView;
import com.pingan.anydoor.hybrid.view.RYMProgressBar;
import com.pingan.anydoor.hybrid.view.title.PAKitchenTitle;
import com.pingan.anydoor.module.pluginad.PluginAdManager;
import com.pingan.anydoor.module.pluginad.model.PluginAdInfo;
import com.pingan.anydoor.module.pluginad.model.TuchaoInfo;
import com.pingan.anydoor.module.share.BundleCallback;
import com.pingan.anydoor.zxing.activity.CaptureActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CacheableWebViewActivity extends BaseActivity implements
		WebPageCallback {
	private static final String TAG = "CacheableWebViewActivity";
	/**
	 * Bar colour set through setProgressBarColor before the activity builds its view; initView
	 * reads it once.
	 */
	private static int PROGRESS_COLOR;
	/**
	 * Upper bound of the timed start-up progress animation, and the threshold real progress must
	 * pass before it is shown. For example, a reported 40 is ignored while the animation still
	 * runs toward 50.
	 */
	private static final int PROGRESS_FIX_NUM = 50;
	/**
	 * Request code that ties the QR scan started by bus event 98 to its result in
	 * onActivityResult.
	 */
	private static final int START_ACTIVITY_REQUEST_CODE = 101;// 加上二维码的扫描
	/**
	 * Last page error code. onPageStart resets it to 0, and onPageFinish shows the final menu only
	 * while it is still 0.
	 */
	private int mErrCode;
	private CacheWebViewPresentor mPresentor;
	private RYMManifestWebView mWebview;
	protected int mScreenWidth;
	private PAKitchenTitle mTitle;
	private RYMProgressBar mProgressBar;
	private View mCircleLoadingView;
	private ObjectAnimator mInitProgressAnim;
	private View mErrorFrame; 
	private ImageView mErrImage;
	private TextView mErrText;
	private BundleCallback mH5ShareDataListener;// H5数据分享回调
	/**
	 * Created lazily the first time page share data arrives; backPress first tries to withdraw its
	 * view.
	 */
	private AnydoorShareViewMgrProxy mProxy;

	/** 添加的关闭按钮 **/
	private View mCloseBtn;
	/**
	 * Right margin of the close button in pixels, read in initCloseBtn and used as the minimum
	 * right offset in setWebCloseButton.
	 */
	protected int closeRight;
	/**
	 * Set from NavState by bus event 31; only "Y", in any case, lets scrolling move the close
	 * button.
	 */
	protected String canMove = "N";
	/**
	 * True while the close button sits at mOffset. The scroll listener flips it so each animation
	 * starts only once per change of state.
	 */
	private boolean ismove = true;
	/**
	 * Side the close-button position is measured from. With any value other than "right" or
	 * "left", setWebCloseButton moves the button to the left screen edge.
	 */
	private String mDirection = "right";
	/**
	 * Percentage of screen width, as a string; setWebCloseButton parses it and clamps it to
	 * 0..100.
	 */
	private String mPosition = "0";
	/**
	 * Horizontal translation in pixels computed by setWebCloseButton and reused when scrolling
	 * brings the page back to the top.
	 */
	private float mOffset = 0;

	// 广告栏模块
	FrameLayout mAdContainer;
	private TextView mTvAd;
	/**
	 * Created in code and inserted into the ad container only for image ads; ShowAdImageTask fills
	 * and reveals it.
	 */
	GifImageView mIvAd;

	// 吐槽模块
	private GifImageView mTucaoBtn;
	/**
	 * Touch travel below this many pixels (2dp) in both axes counts as a tap on the floating
	 * button rather than a drag.
	 */
	int moveOffset;
	/**
	 * Gap in pixels (20dp) kept between the floating button and the screen edges when it is placed
	 * or snapped.
	 */
	int boundMargin;
	/**
	 * Window layout of the floating button. The button is added to the window manager, not the
	 * activity layout, so x and y are window coordinates.
	 */
	private WindowManager.LayoutParams mTucaoParams;
	/**
	 * Offset from the touch point to the button's window origin at ACTION_DOWN, so a drag does not
	 * make the button jump under the finger.
	 */
	private int dx;
	private int dy;
	/**
	 * Raw touch position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	private int sx;
	private int sy;
	/**
	 * Measured height of the content view, known only once the enter animation ends; it bounds
	 * floating-button drags and snapping.
	 */
	protected int mScreenHeight;
	/**
	 * Whether automatic brightness was on when event 85 raised brightness, so that event 86 or
	 * onDestroy can switch it back on.
	 */
	private boolean isScreenBrightnessAuto = false;
	/**
	 * Brightness level saved by event 85; 0 means there is nothing to restore.
	 */
	private int mBrightness = 0;

	/**
	 * Releases the presenter, share proxy, title and drawables, and undoes the brightness change
	 * made by event 85.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (this.mPresentor != null) {
			this.mPresentor.release();
		}
		// Automatic mode takes precedence over the saved level. Otherwise a saved level below 80
		// is raised to 100 before it is written back, so a saved 50 is restored as 100.
		if (isScreenBrightnessAuto) {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else if (mBrightness != 0) {
			if (mBrightness < 80) {
				mBrightness = 100;
			}
			NotificationTable.setScreenBrightness(this, mBrightness);
		}
		// Undoes the registration made in onResume.
		ADH5IfShare.unregH5ShareDataListener(mH5ShareDataListener);
		mH5ShareDataListener = null;
		if (mProxy != null) {
			mProxy.release();
			mProxy = null;
		}
		if (mTucaoBtn != null) {
			mTucaoBtn.setImageDrawable(null);
			mTucaoBtn = null;
		}
		if (mTitle != null) {
			mTitle.clear();
			mTitle = null;
		}
		if (mIvAd != null) {
			mIvAd.setImageDrawable(null);
		}
		if (mTucaoBtn != null) {
			mTucaoBtn.setImageDrawable(null);
			mTucaoBtn = null;
		}
	}

	/**
	 * Chooses between the title bar and the floating close button, adds the optional floating
	 * button and ad, and positions the web view. It needs the mPresentor created in init.
	 */
	private void initView() {
		// Navigation version "2" shows the title bar and hides the close button. Any other
		// version, or no plugin at all, hides the title and shows the close button.
		if (mPresentor.plugin != null
				&& "2".equalsIgnoreCase(mPresentor.plugin.getNavigationVersion())) {
			showNavigationBar();
		} else {
			hideNavigationBar();
		}
		mProgressBar.setForColor(PROGRESS_COLOR);
		setKitchenTitleText();
		mTitle.showShareBtn();

		PluginAdManager pam = PluginAdManager.getInstance();
		List<TuchaoInfo> tucaoInfos = pam.getTucaoInfos();
		// Takes the first entry whose plugin id matches the current plugin uid; without a match no
		// floating button is created.
		TuchaoInfo ti = null;
		// 查找属于当前插件的吐槽配置
		if (tucaoInfos != null && mPresentor.plugin != null
				&& mPresentor.plugin.pluginUid != null) {
			for (TuchaoInfo info : tucaoInfos) {
				if (mPresentor.plugin.pluginUid.equals(info.getPluginId())) {
					ti = info;
					break;
				}
			}
		}
		if (ti != null) {
			addFloatBtn(ti);
		}

		PluginAdInfo pai = mPresentor.findAdForPlugin();
		if (pai != null) {
			showPluginAd(pai);
		} else {
			// Without an ad, the web view sits directly below the title; showPluginAd sets its own
			// rules otherwise.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mWebview.getLayoutParams();
			param.addRule(RelativeLayout.BELOW, R.id.webview_title);
			mWebview.setLayoutParams(param);
		}
		// Runs after the ad decisions because it measures the ad container to place the close
		// button.
		initCloseBtn();

	}

	/**
	 * Installs the listeners. It must run before onResume, which registers the
	 * mH5ShareDataListener created here.
	 */
	private void initEvent() {
		final CacheableWebViewActivity activity = this;
		mTitle.setPAKitchenTitleListener(new PAKitchenTitle.PAKitchenTitleListener() {

			// Reports the page title to the tracker under a key from the shared resources; skipped
			// when those resources are unavailable.
			@Override
			public void setTitle(String titleStr) {
				Resources r = JarResources.getResources();
				if (r != null) {
					String key = r
							.getString(R.string.rym_talkingdata_title_str);
					String value = titleStr;
					TalkingDataTracker.setTalkingData(key, value, null);
				}
			}

			@Override
			public void onShareMenuClick() {
				activity.mPresentor.openUserCenter();
			}

			// The share-click callback reloads the current page and restarts the start-up progress
			// animation.
			@Override
			public void onShareClick() {
				activity.mPresentor.retryLoad();
				activity.startProgress();
			}

			@Override
			public ShareEntity getShareEntity() {
				ShareEntity e = new ShareEntity(activity.mPresentor
						.getDisplayTitle(), activity.mPresentor
						.getShareContent(), activity.mWebview.getUrl(),
						activity.mPresentor.getOriginalTitle());
				return e;
			}

			@Override
			public void onCloseClick() {
				activity.mPresentor.reportClose();
				activity.finish();
			}

			@Override
			public void onBackClick() {
				activity.backPress();
			}

			// True only when a plugin is present and its needLogin is neither "Y" nor "H" in any
			// case; a null needLogin also yields true.
			@Override
			public boolean isMoreMenuVisible() {
				boolean result = false;
				if (activity.mPresentor.plugin != null
						&& !"Y"
								.equalsIgnoreCase(activity.mPresentor.plugin.needLogin)
						&& !"H".equalsIgnoreCase(activity.mPresentor.plugin.needLogin)) {
					result = true;
				}
				return result;
			}
		});
		webViewScroolChangeListener(mWebview);
		mWebview.setHFWebCharomClient(new HFWebChromeClientInterface() {

			@Override
			public void receiveTitle(String title) {

			}

			// Real progress is shown only above PROGRESS_FIX_NUM. The first value above it cancels
			// the timed 0-to-50 animation so the two do not both drive the bar.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress > PROGRESS_FIX_NUM) {
					if ((mInitProgressAnim != null)
							&& mInitProgressAnim.isRunning()) {
						mInitProgressAnim.cancel();
					}
					mProgressBar.setProgress(newProgress);
				}
			}
		});
		// Tapping the error frame retries the load and restarts the progress animation.
		mErrorFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.mPresentor.retryLoad();
				activity.startProgress();
			}
		});
		// The close button gets a click listener only when a plugin is present.
		if (this.mPresentor.plugin != null) {
			this.mCloseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.mPresentor.reportClose();
					activity.finish();
				}
			});
		}
		ADH5IfCommon
				.setLoadingControlListener(new ADH5IfCommon.LoadingControlListener() {

					// showOrNot 0 shows the spinner and 1 hides it. optInt yields 0 for a missing
					// key, so a payload without it shows the spinner. Parse failures are only
					// logged.
					@Override
					public void onLoadingControl(String loadingParams) {
						try {
							JSONObject obj = NBSJSONObjectInstrumentation.init(loadingParams);
							HFLogger.i("loadingCtrl", "setLoadingControlListener====》"+ NBSJSONObjectInstrumentation.toString(obj));
							int loadingtControl = obj.optInt("showOrNot");
							if (loadingtControl == 0) {
								activity.showCircleProgressBar();
								HFLogger.i("showOrNot", "showOrNot=>"+ loadingtControl);
							} else if (loadingtControl == 1) {
								activity.hideCircleProgressBar();
								HFLogger.i("showOrNot", "showOrNot=>"+ loadingtControl);
							}
						} catch (Exception e) {
							HFLogger.e(e.toString());
						}
					}
				});

		// Returning true consumes every touch, so the page below cannot be tapped while the
		// spinner covers it.
		mCircleLoadingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		mH5ShareDataListener = new BundleCallback() {

			// On the first data, creates the share proxy, then attaches its view to the content
			// root and updates its entity and plugin uid. A runtime failure, such as a missing
			// plugin, is logged and the remaining steps are skipped.
			@Override
			public void accept(Bundle bundle) {
				// 控制分享小彩蛋的显示、更新分享信息
				try {
					if (activity.mProxy == null) {
						activity.mProxy = new AnydoorShareViewMgrProxy();
					}
					activity.mProxy.addShareView(activity,
							(ViewGroup) findViewById(android.R.id.content));
					activity.mProxy.updateShareEntity(bundle);
					activity.mProxy.updatePluginUid(activity.mPresentor.plugin
							.getPluginUid());
				} catch (RuntimeException e) {
					HFLogger.e("CacheableWebViewActivity", e.toString());
				}
			}
		};

		// Closing the ad only hides its container; the web view keeps the layout rules set in
		// showPluginAd.
		findViewById(R.id.cache_webview_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.mAdContainer.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Dispatches bus events by type on the main thread; types not listed are ignored.
	 */
	public void onEventMainThread(BusEvent event) {
		switch (event.getType()) {
				// Type 93 runs the same handling as the hardware back key.
				case 93: {
					backPress();
					break;
				}
				case 94: {
					// The string "y" in any case shows the title and exactly "n" hides it. Then
					// lowercase "y" sets a non-empty string parameter as the custom title (an
					// empty one leaves it as is), and any other value clears it before the title
					// text is refreshed.
					if (event.getParam() != null) {
						String showNavi = (String) event.getParam();
						if (!TextUtils.isEmpty(showNavi)) {
							if (showNavi.equalsIgnoreCase("y")) {
								mTitle.setVisibility(View.VISIBLE);
							} else if (showNavi.equals("n")) {
								mTitle.setVisibility(View.GONE);
							}
						}
						if ("y".equals(event.getParam())) {
							if (event.getStrParam() != null
									&& !event.getStrParam().equals("")) {
								mPresentor.setCustomTitle(event.getStrParam());
							}
						} else {
							mPresentor.setCustomTitle("");
						}
						setKitchenTitleText();
					}
					break;
				}
				// Applies the JSON title only when its webview field equals this web view's
				// toString, so titles meant for another web view are dropped. A missing key
				// throws, and the exception is logged.
				case 105: {
					String json = (String) event.getParam();
					try {
						JSONObject obj = NBSJSONObjectInstrumentation.init(json);
						String title = obj.getString("title");
						String webviewId = obj.getString("webview");
						if (mWebview.toString().equals(webviewId)) {
							mPresentor.setCustomTitle(title);
							setKitchenTitleText();
						}
					} catch (Exception e) {
						HFLogger.e(e);
					}
					break;
				}
				// Only "y" in any case acts; no value hides the title's close button.
				case 100: {
					if ("y".equalsIgnoreCase(event.getStrParam())) {
						setKitchenTitleCloseBtnVisible();
					}
					break;
				}
				// Starts the QR scanner unless the activity is finishing; the result comes back
				// through onActivityResult.
				case 98: {
					if (this != null && !isFinishing()) {
						Intent scanIntent = new Intent(this,
								CaptureActivity.class);
						startActivityForResult(scanIntent,START_ACTIVITY_REQUEST_CODE);
					}
					break;
				}

				case 97: {
					// Updates the title buttons and title text from the PageInfo parameter.
					PageInfo pageInfo = (PageInfo) event.getParam();
					setNavigationBar(pageInfo);
					break;
				}
				case 80: {
					showCircleProgressBar();
					break;
				}
				case 81: {
					hideCircleProgressBar();
					break;
				}
				// Saves the current brightness and auto mode, turns auto mode off so a manual
				// level sticks, keeps the screen on and sets brightness to 255.
				case 85:
					isScreenBrightnessAuto = NotificationTable
							.isAutoBrightnessEnabled(getContentResolver());
					mBrightness = NotificationTable
							.getScreenBrightness(CacheableWebViewActivity.this);
					if (isScreenBrightnessAuto) {
						Settings.System.putInt(
								getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					}
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					NotificationTable.setScreenBrightness(
							CacheableWebViewActivity.this, 255);
					break;
				case 31:
					// Copies movement settings from a NavState and animates the close button to
					// its new position; other parameter types are ignored.
					Object naviParam = event.getParam();
					if (naviParam instanceof NavState) {
						NavState naviState = (NavState) naviParam;
						canMove = naviState.canMove;
						mPosition = naviState.position;
						mDirection = naviState.text;
						setWebCloseButton();
					}
					break;
				// Restores what event 85 saved, with the same floor as onDestroy: a saved 30 comes
				// back as 100. Auto mode is re-enabled last, when it was on before.
				case 86:
					if (mBrightness != 0) {
						if (mBrightness < 80) {
							mBrightness = 100;
						}
						NotificationTable.setScreenBrightness(
								CacheableWebViewActivity.this, mBrightness);
					}
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					if (isScreenBrightnessAuto) {
						Settings.System.putInt(
								getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					}
					break;
			// Makes the close button visible for "y" and invisible for any other non-empty value.
			case 55:
				String isShow = (String) event.getParam();
				this.setCloseButtonIsShow(isShow);
			break;
			default:
				break;
		}
	}

	/**
	 * Places the close button below the ad container at the configured margins and sets its
	 * drawable. It finishes the activity when the shared resources are unavailable.
	 */
	private void initCloseBtn() {
		Resources resources = JarResources.getResources();
		if (resources == null) {
			finish();
			return;
		}
		this.closeRight = (int)resources
				.getDimension(R.dimen.rym_webview_closebtn_marginRight);
		// 外面的包裹的TopMargin
		int topMarign = (int) resources
				.getDimension(R.dimen.rym_webview_closebtn_marginTop);
		RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) mCloseBtn
				.getLayoutParams();
		// Measures the ad container with exact 1-pixel specs and adds its measured height to the
		// base top margin.
		this.mAdContainer.measure(View.MeasureSpec.makeMeasureSpec(1,
				View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
		closeParams.topMargin = topMarign
				+ this.mAdContainer.getMeasuredHeight();
		closeParams.rightMargin = this.closeRight;
		this.mCloseBtn.setLayoutParams(closeParams);
		this.mCloseBtn.setContentDescription("closeButton");
		this.mCloseBtn.setBackgroundDrawable(resources
					.getDrawable(R.drawable.rym_anydoor_webview_close_btn));
		// getScreenWidth is called only here and only with a plugin present; otherwise
		// mScreenWidth stays 0 for the drag and close-button calculations.
		if (this.mPresentor.plugin != null) {
			getScreenWidth();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: findView fills the view fields, init creates the presenter that initView
		// and initEvent use, and enterAnim starts the first load when its slide-in ends.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View v = JarResources.inflate(this, R.layout.activity_cacheable_webview,
				null);
		// No layout could be inflated, so the activity closes before any view field is set.
		if (v == null) {
			finish();
			return;
		}
		HFLogger.d(TAG, "VIEW=" + v);
		setContentView(v);
		findView();
		init();
		initView();
		initEvent();
		enterAnim();
	}

	/**
	 * Adds the floating button as a separate window and wires drag, snap and tap. The button stays
	 * invisible until the enter animation places it near the bottom-right corner.
	 */
	private void addFloatBtn(final TuchaoInfo tuchaoInfo) {
		mTucaoBtn = new GifImageView(this);
		mTucaoBtn.setImageDrawable(JarResources.getResources().getDrawable(
				R.drawable.tucao));
		mTucaoParams = new WindowManager.LayoutParams(CommonTools.dp2px(this,
				80.0f), CommonTools.dp2px(this, 80.0f));
		mTucaoBtn.setVisibility(View.INVISIBLE);
		mTucaoParams.gravity = Gravity.TOP | Gravity.LEFT;
		// TYPE_PHONE with FLAG_NOT_FOCUSABLE puts the button in its own window that does not take
		// key input.
		mTucaoParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mTucaoParams.format = PixelFormat.RGBA_8888;
		mTucaoParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mTucaoParams.width = CommonTools.dp2px(this, 80.0f);
		mTucaoParams.height = CommonTools.dp2px(this, 80.0f);
		// Added here already; onResume re-adds it only when it has no parent, and onPause removes
		// it.
		getWindowManager().addView(mTucaoBtn, mTucaoParams);
		// Type "1" shows a default image until the configured icon loads; other types keep the
		// built-in icon.
		if ("1".equals(tuchaoInfo.getType())) {
			mTucaoBtn.setImageDrawable(JarResources.getResources().getDrawable(
					R.drawable.ad_default));
			imageLoader(tuchaoInfo.getIconImg(), mTucaoBtn);
		}
		final CacheableWebViewActivity ac = this;
		mTucaoBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ac.dx = (int) ev.getRawX() - mTucaoParams.x;
						ac.dy = (int) ev.getRawY() - mTucaoParams.y;
						ac.sx = (int) ev.getRawX();
						ac.sy = (int) ev.getRawY();
						break;
					case MotionEvent.ACTION_MOVE: {
						// Moves the window with the finger, clamping its origin to 0..mScreenWidth
						// and 0..mScreenHeight. The snap on release then pulls the button back
						// inside the margins.
						mTucaoParams.x = (int) ev.getRawX() - ac.dx;
						mTucaoParams.y = (int) ev.getRawY() - ac.dy;
						if (mTucaoParams.x < 0) {
							mTucaoParams.x = 0;
						}
						if (mTucaoParams.x > mScreenWidth) {
							mTucaoParams.x = mScreenWidth;
						}
						if (mTucaoParams.y < 0) {
							mTucaoParams.y = 0;
						}
						if (mTucaoParams.y > mScreenHeight) {
							mTucaoParams.y = mScreenHeight;
						}
						getWindowManager().updateViewLayout(mTucaoBtn,
								mTucaoParams);
					}
						break;
					// Snaps to the nearest side first, then treats a release within moveOffset of
					// the start point in both axes as a tap.
					case MotionEvent.ACTION_UP:
						ac.resetTucaoBtnPosition();
						if ((Math.abs(ev.getRawX() - ac.sx) < ac.moveOffset)
								&& (Math.abs(ev.getRawY() - ac.sy) < ac.moveOffset)) {
							// 点击（未拖动）时打开吐槽插件
							CacheWebViewPresentor presentor = ac.mPresentor;
							String pluginPath = tuchaoInfo.getPluginPath();
							String title = presentor.plugin.getTitle();
							HashMap<String, String> map = new HashMap<>();
							map.put("Pluginid", presentor.plugin.pluginUid);
							// Type "2" appends the slot id and plugin uid as query parameters, so
							// path p, slot 7 and uid u give p?spitslotId=7&pluginid=u, and records
							// the slot id in the tracking map.
							if ("2".equals(tuchaoInfo.getType())) {
								pluginPath = pluginPath + "?spitslotId="
										+ tuchaoInfo.getSpitslotId() + "&pluginid="
										+ presentor.plugin.getPluginUid();
								map.put("BuoyPluginID", tuchaoInfo.getSpitslotId());
							}
							TalkingDataTracker.setTalkingData("插件浮动磁铁",
									"插件浮动磁铁点击", map);
							CacheWebViewPresentor.openPlugin(pluginPath, title,
									"PA01100000000_02_FUBIAO");
						}
						break;
					default:
						break;
				}
				// Every touch on the button is consumed.
				return true;
			}
		});
	}

	/**
	 * Fills the ad strip with an image or HTML text, puts it under the title or at the bottom, and
	 * opens the ad's first link on tap.
	 */
	private void showPluginAd(final PluginAdInfo info) {
		// Image ads stay hidden until the image loads; text ads show at once with a blue close
		// icon.
		if ("img".equals(info.getType())) {
			showADImage(info);
		} else {
			mTvAd.setText(Html.fromHtml(info.getContext()));
			mAdContainer.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.cache_webview_close))
					.setImageDrawable(JarResources.getResources().getDrawable(
							R.drawable.chahao_blue));
		}
		// For "plugin_down", the ad sits at the bottom and the web view between title and ad. Any
		// other position puts the ad under the title and the web view under the ad.
		if ("plugin_down".equals(info.getPosition())) {
			RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) mAdContainer
					.getLayoutParams();
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mAdContainer.setLayoutParams(adParams);

			RelativeLayout.LayoutParams webviewParams = (RelativeLayout.LayoutParams) mWebview
					.getLayoutParams();
			webviewParams.addRule(RelativeLayout.BELOW, R.id.webview_title);
			webviewParams.addRule(RelativeLayout.ABOVE, R.id.webview_ad_container);
			mWebview.setLayoutParams(webviewParams);
		} else {
			RelativeLayout.LayoutParams webviewParams = (RelativeLayout.LayoutParams) mWebview
					.getLayoutParams();
			webviewParams.addRule(RelativeLayout.BELOW, R.id.webview_ad_container);
			mWebview.setLayoutParams(webviewParams);

			RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) mAdContainer
					.getLayoutParams();
			adParams.addRule(RelativeLayout.BELOW, R.id.webview_title);
			mAdContainer.setLayoutParams(adParams);
		}
		final CacheableWebViewActivity ac = this;
		mAdContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first URL is used; taps do nothing when the list is null or empty.
				if (info.getUrl() != null && info.getUrl().length > 0) {
					ac.mPresentor.openAdLink(info.getUrl()[0], "活动", info.getTargetPluginId());
				}
			}
		});
	}

	private void showADImage(PluginAdInfo info) {
		// With no image URL it returns before changing any view. Otherwise it inserts mIvAd at
		// index 1 of the container, 80dp high with a 1px bottom margin, hides both ad views and
		// starts the load.
		if ((info.getImgUrl() == null) || (info.getImgUrl().length <= 0)) {
			return;
		}
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				CommonTools.dp2px(CacheableWebViewActivity.this, 80.0f));
		containerParams.bottomMargin = 1;
		mIvAd.setScaleType(ImageView.ScaleType.FIT_XY);
		mAdContainer.addView(mIvAd, 1, containerParams);
		mIvAd.setVisibility(View.GONE);
		mTvAd.setVisibility(View.GONE);
		imageLoader(info.getImgUrl()[0], mIvAd);
	}

	private void imageLoader(String imageUrl, GifImageView view) {
		// Does nothing for an empty URL or when no ImageFetcher is available. Otherwise
		// AdImageLoadingListener brings the result back on the UI thread.
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}

		ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
		if (null != imageFetcher) {
			imageFetcher.loadImage(imageUrl, new AdImageLoadingListener(this, view));
		}
	}

	/**
	 * Tries to decode the stream's file descriptor as a GIF and set it as the view's background.
	 * It returns false after an IOException so the caller falls back to the static bitmap.
	 */
	final boolean isGifView(ImageView view, FileInputStream fileStream) {
		boolean flag=true;
		try {
			view.setBackgroundDrawable(new GifDrawable(fileStream.getFD()));
		} catch (IOException e) {
			HFLogger.i(TAG, e.toString());
			flag=false;
		}
		return flag;
	}

	private void backPress() {
		// When a share view is showing, withdrawing it consumes this press and the activity stays.
		if (mProxy != null) {
			try {
				if (mProxy.withdrawShareView()) {
					// 如果提回了分享彩蛋视图，则本次折叠窗口无反应
					HFLogger.d(TAG,
							"Withdraw shareView first. Activity do not exit!");
					return;
				}
			} catch (RuntimeException e) {
				HFLogger.e("H5ShareDataListener.onUpdate()", e);
			}
		}
		// When reportPageOpen returns false, the close is reported and the activity finishes. When
		// it returns true, the activity stays and only the title's close button and text are
		// refreshed.
		if (!mPresentor.reportPageOpen()) {
			mPresentor.reportClose();
			finish();
		} else {
			setKitchenTitleCloseBtnVisible();
			setKitchenTitleText();
		}
	}

	/**
	 * Looks up the layout's views, creates the ad image view in code and registers for bus events,
	 * which onDestroy unregisters.
	 */
	private void findView() {
		mTitle = (PAKitchenTitle) findViewById(R.id.webview_title);
		mWebview = (RYMManifestWebView) findViewById(R.id.webview_webview);

		/** 加载了添加的关闭按钮 **/
		mCloseBtn = findViewById(R.id.webview_close);
		mProgressBar = (RYMProgressBar) findViewById(R.id.webview_pro);
		mErrorFrame = findViewById(R.id.webview_error);
		mErrImage = (ImageView) findViewById(R.id.webview_err_img);
		mErrText = (TextView) findViewById(R.id.webview_err_txt);
		mCircleLoadingView = findViewById(R.id.webview_circle_loading);

		mAdContainer = (FrameLayout) findViewById(R.id.webview_ad_container);
		mTvAd = (TextView) findViewById(R.id.cache_webview_txt_ad);
		mIvAd = new GifImageView(this);

		EventBus.getDefault().register(this);
	}

	/**
	 * Creates the presenter from the launch intent, passing this activity for both remaining
	 * arguments, and converts the drag thresholds from dp to pixels.
	 */
	private void init() {
		mPresentor = new CacheWebViewPresentor(getIntent(), this, this);
		boundMargin = CommonTools.dp2px(this, 20.0f);
		moveOffset = CommonTools.dp2px(this, 2.0f);
	}

	/**
	 * Slides the content in from the right over 300ms. Only when that ends does it load the start
	 * URL, start the progress animation, measure the content height and place the floating button.
	 */
	protected void enterAnim() {
		final Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		slideIn.setDuration(300);
		final CacheableWebViewActivity activity = this;
		slideIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				slideIn.setAnimationListener(null);
				activity.mPresentor.loadStartUrl();
				activity.startProgress();
				activity.mScreenHeight = findViewById(android.R.id.content)
						.getMeasuredHeight();
				// The button is placed and shown only when it exists and is attached to the window
				// manager.
				if (activity.mTucaoParams != null
						&& activity.mTucaoBtn.getParent() != null) {
					// With width 1080, button 200 and margin 50, x = 1080 - 200 - 50 = 830; y
					// follows the same rule with the content height.
					activity.mTucaoParams.x = activity.mScreenWidth
							- activity.mTucaoBtn.getMeasuredWidth()
							- activity.boundMargin;
					activity.mTucaoParams.y = activity.mScreenHeight
							- activity.mTucaoBtn.getMeasuredHeight()
							- activity.boundMargin;
					getWindowManager().updateViewLayout(
							activity.mTucaoBtn, activity.mTucaoParams);
					activity.mTucaoBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(android.R.id.content).startAnimation(slideIn);
	}

	/**
	 * Snaps horizontally to the side that holds the button's centre. With screen 1080, button 200
	 * and x 300, the centre is 400 < 540, so x animates to boundMargin. Vertically it moves only
	 * when outside the band from boundMargin to mScreenHeight - boundMargin - button height.
	 */
	private void resetTucaoBtnPosition() {
		if ((mTucaoParams.x + (mTucaoBtn.getMeasuredWidth()) / 2) < (mScreenWidth / 2)) {
			ObjectAnimator.ofInt(this, "tucaoBtnXTransAnim",
					new int[] { mTucaoParams.x, boundMargin }).start();
		} else {
			ObjectAnimator.ofInt(
					this,
					"tucaoBtnXTransAnim",
					new int[] {
							mTucaoParams.x,
							(mScreenWidth - boundMargin - mTucaoBtn
									.getMeasuredWidth()) }).start();
		}
		if (mTucaoParams.y < boundMargin) {
			ObjectAnimator.ofInt(this, "tucaoBtnYTransAnim",
					new int[] { mTucaoParams.y, boundMargin }).start();
		} else if (mTucaoParams.y > mScreenHeight - boundMargin
				- mTucaoBtn.getMeasuredHeight()) {
			ObjectAnimator.ofInt(
					this,
					"tucaoBtnYTransAnim",
					new int[] {
							mTucaoParams.y,
							(mScreenHeight - boundMargin - mTucaoBtn
									.getMeasuredHeight()) }).start();
		}
	}

	/**
	 * Setter for the animators that use the property name tucaoBtnXTransAnim; each step
	 * repositions the button's window.
	 */
	private void setTucaoBtnXTransAnim(int value) {
		mTucaoParams.x = value;
		getWindowManager().updateViewLayout(mTucaoBtn, mTucaoParams);
	}

	/**
	 * Vertical counterpart driven by the tucaoBtnYTransAnim animators.
	 */
	private void setTucaoBtnYTransAnim(int value) {
		mTucaoParams.y = value;
		getWindowManager().updateViewLayout(mTucaoBtn, mTucaoParams);
	}

	/**
	 * Animates the bar from 0 to PROGRESS_FIX_NUM over 400ms through setProgressValue, giving
	 * feedback before real progress arrives.
	 */
	private void startProgress() {
		mInitProgressAnim = ObjectAnimator.ofInt(this, "progressValue",
				new int[] { 0, PROGRESS_FIX_NUM });
		// 设置动画时长
		mInitProgressAnim.setDuration(400);
		mInitProgressAnim.start();
	}

	/**
	 * Animates the bar from its current value to 100 in 200ms, cancelling a still-running start
	 * animation, and hides the bar at the end. A bar already at 100 is hidden at once.
	 */
	private void startFinishProgress() {
		if (mProgressBar.getProgress() < 100) {
			if ((mInitProgressAnim != null) && mInitProgressAnim.isRunning()) {
				mInitProgressAnim.cancel();
			}
			ObjectAnimator animator = ObjectAnimator.ofInt(this,
					"progressValue", new int[] { mProgressBar.getProgress(),
							100 });
			animator.setDuration(200);
			animator.start();
			final CacheableWebViewActivity ac = this;
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {

					ac.mProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}

				@Override
				public void onAnimationStart(Animator animator) {

				}
			});
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Activity返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the scanner's "result" extra to the registered scan listener, or an empty string
		// when no data came back.
		if (requestCode == START_ACTIVITY_REQUEST_CODE) {
			if (data != null && data.getExtras() != null) {
				String result = data.getExtras().getString("result");
				if (ADH5Interface.getScanQRCodeListener() != null) {
					ADH5Interface.getScanQRCodeListener().scanQRCode(result);
				}
			} else {
				if (ADH5Interface.getScanQRCodeListener() != null) {
					ADH5Interface.getScanQRCodeListener().scanQRCode("");
				}
			}
		}
	}

	/**
	 * Returns true for every key, so back runs backPress and all other keys stop here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		HFLogger.d(TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPress();
		}
		return true;
	}

	/**
	 * A new launch intent replaces the presenter's parsed state and reloads the start URL without
	 * recreating the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			mPresentor.parseIntent(intent);
			mPresentor.loadStartUrl();
		}
	}

	/**
	 * Shows the error frame for the code and keeps the failing URL in the web view's tag. It then
	 * loads an empty page so the broken content does not show behind the frame.
	 */
	@Override
	public void onPageError(int errCode) {
		mErrorFrame.setVisibility(View.VISIBLE);
		setErrImg(errCode);
		mErrCode = errCode;
		mWebview.setTag(mWebview.getUrl());
		mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
	}

	@Override
	public void onPageFinish() {
		setKitchenTitleText();
		startFinishProgress();
		// The final menu appears only when no error has been reported since the last onPageStart.
		if (mErrCode == 0) {
			mTitle.showFinalMenu();
		}
		hideCircleProgressBar();
	}

	@Override
	public void onPageStart() {
		// Clears the error state before a new load.
		mErrCode = 0;
		mErrorFrame.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Code 1 selects the timeout image and text, code 5 the no-network ones, and any other code
	 * the server-error ones. Nothing changes when the resources are unavailable.
	 */
	private void setErrImg(int errCode) {
		Resources r = JarResources.getResources();
		if(r == null){
			return;
		}
		if (errCode == 1) {
			mErrImage.setImageDrawable(r
					.getDrawable(R.drawable.rym_timeout));
			mErrText.setText(r.getString(R.string.rym_web_time_out));
		} else if (errCode == 5) {
			mErrImage.setImageDrawable(r
					.getDrawable(R.drawable.icon_no_net));
			mErrText.setText(r.getString(R.string.rym_webview_no_net));
		} else {
			mErrImage.setImageDrawable(r
					.getDrawable(R.drawable.rym_server_exception));
			mErrText.setText(r.getString(R.string.rym_web_server_error));
		}
	}

	private void setKitchenTitleText() {
		// Skips once the views are gone, for example after onDestroy clears mTitle.
		if (mWebview == null || mTitle == null) {
			return;
		}
		mTitle.setTitleText(mPresentor.getDisplayTitle());
	}

	private void getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		if (getWindowManager() != null && getWindowManager().getDefaultDisplay() != null) {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
		}
	}

	private void setKitchenTitleCloseBtnVisible() {
		if (mWebview == null || mTitle == null) {
			return;
		}
		if (mTitle.getLeftCloseBtnVisible() != View.VISIBLE) {
			mTitle.setLeftCloseBtnVisible(View.VISIBLE);
		}
	}

	/**
	 * The floating button is a separate window, so it is removed here and re-added in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mPresentor.onPause();
		if (mTucaoBtn != null) {
			getWindowManager().removeView(mTucaoBtn);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPresentor.onResume();
		if (mTucaoBtn != null && mTucaoBtn.getParent() == null) {
			getWindowManager().addView(mTucaoBtn, mTucaoParams);
		}
		// Registered on every resume; in this class only onDestroy unregisters it.
		ADH5IfShare.regH5ShareDataListener(mH5ShareDataListener);
	}

	/**
	 * The presenter is told after the activity is marked finishing; the null check covers a finish
	 * that happens before init.
	 */
	@Override
	public void finish() {
		super.finish();
		if (mPresentor != null) {
			mPresentor.onFinish();
		}
	}

	@Override
	public void finishActivty() {
		finish();
	}

	@Override
	public WebView getWebview() {
		return mWebview;
	}
	public static void setNavigationBarVisible(boolean show){

    }
	/**
	 * Static, so it applies to activities created afterwards; initView reads it once.
	 */
	public static void setProgressBarColor(int color) {
		PROGRESS_COLOR = color;
	}

	/**
	 * Setter for the progressValue animations.
	 */
	private void setProgressValue(int value) {
		mProgressBar.setProgress(value);
	}

	/**
	 * Each field equal to "Y" in any case turns a title element on, and any other value turns it
	 * off: url controls the share button, content the personal info and message the share option.
	 * A non-empty title becomes the custom title.
	 */
	private void setNavigationBar(PageInfo pageInfo) {
		if (pageInfo != null) {
			if ("Y".equalsIgnoreCase((pageInfo.getUrl()))) {
				mTitle.showShareBtn();
			} else {
				mTitle.hideShareBtn();
			}
			if ("Y".equalsIgnoreCase(pageInfo.getContent())) {
				mTitle.isShowPersonalInfo(true);
			} else {
				mTitle.isShowPersonalInfo(false);
			}
			if ("Y".equalsIgnoreCase(pageInfo.getMessage())) {
				mTitle.isShowShare(true);
			} else {
				mTitle.isShowShare(false);
			}
			if (pageInfo.getTitle() != null && !"".equals(pageInfo.getTitle())) {
				mPresentor.setCustomTitle(pageInfo.getTitle());
				setKitchenTitleText();
			}
		}
	}

	/**
	 * Without the title bar the floating close button is shown; showNavigationBar does the
	 * reverse.
	 */
	private void hideNavigationBar() {
		if (mTitle != null) {
			mTitle.setVisibility(View.GONE);
			this.setCloseButtonIsShow("y");
		}
	}

	private void showNavigationBar() {
		if (mTitle != null) {
			mTitle.setVisibility(View.VISIBLE);
			this.setCloseButtonIsShow("n");
		}
	}

	private void showCircleProgressBar() {
		mCircleLoadingView.setVisibility(View.VISIBLE);
	}

	private void hideCircleProgressBar() {
		mCircleLoadingView.setVisibility(View.GONE);
	}
	
	/**
	 * "y" in any case shows the title bar, exactly "n" hides it, and other values change nothing.
	 */
	protected void setNaviBarIsShow(String isShow){

		if(!TextUtils.isEmpty(isShow)){
			if(isShow.equalsIgnoreCase("y"))
			{
				showNavigationBar();
			}else if(isShow.equals("n"))
			{
				hideNavigationBar();
			}
		}
	
	}
	/**
	 * Converts the mPosition percentage into a translation from the button's layout spot at
	 * screenWidth - closeRight - width. With width 1080, closeRight 40, button 100, position "30"
	 * and direction right: ff = 324, x = 1080 - 324 - 100 = 656, offset = 656 - 940 = -284. A
	 * right offset below closeRight is raised to it.
	 */
	protected void setWebCloseButton() {

		try {
			double position = Double.parseDouble(mPosition);
			double off_position = position < 0 ? 0 : position;
			if (off_position > 100)
				off_position = 100;
			double ff = (off_position * this.mScreenWidth) / 100;
			double rightOff = 0;
			int flagbool = 0;
			if (mDirection.equals("right")) {
				rightOff = ff;
				if (rightOff < this.closeRight) {
					rightOff = this.closeRight;
				}
				flagbool = (int) (mScreenWidth - rightOff-mCloseBtn.getWidth());
			} else if (mDirection.equals("left")) {
				flagbool = (int) ff;
			}
             mOffset = (flagbool-(mScreenWidth - closeRight-mCloseBtn.getWidth()));
			 ObjectAnimator animator = ObjectAnimator.ofFloat(mCloseBtn,
			 "translationX", ViewHelper.getTranslationX(mCloseBtn),
			 mOffset);
			 animator.setInterpolator(new AccelerateInterpolator());
			 animator.setDuration(300);
			 animator.start();
		
		} catch (NumberFormatException e) {
			// A non-numeric position is logged and the button does not move.
			HFLogger.e("adrWebview", e);
		}

	}
	/**
	 * "y" makes the button visible; any other non-empty value makes it invisible, so it keeps its
	 * layout space. Null or empty is ignored.
	 */
	private void setCloseButtonIsShow(String isShow){
  
    	
    	if(mCloseBtn!=null&&!TextUtils.isEmpty(isShow)){
    		int width = 0;
    		if ("y".equals(isShow)) {
    			width = View.VISIBLE;
    		} else {
    			width = View.INVISIBLE;
    		}
			if (mCloseBtn.getVisibility() != width) {
				mCloseBtn.setVisibility(width);
			}

    	}
    	
    
	}
    /**
     * false moves the button to mOffset and true returns it to its layout position, both with a
     * 300ms accelerating animation.
     */
    protected void startCloseBtnAnim(boolean isMove){
    	if(!isMove){
    		ObjectAnimator animator = ObjectAnimator.ofFloat(mCloseBtn,"translationX",ViewHelper.getTranslationX(mCloseBtn),CacheableWebViewActivity.this.mOffset);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(300);
    		 animator.start();
    	}else{
    		ObjectAnimator animator = ObjectAnimator.ofFloat(mCloseBtn,"translationX",ViewHelper.getTranslationX(mCloseBtn),0);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(300);
    		 animator.start();
    	}
    	
    }
	/**
	 * When canMove is "Y", the close button sits at mOffset while the page is at the top and
	 * returns to its layout position once the page scrolls. ismove makes each animation start only
	 * once per change.
	 */
	protected void webViewScroolChangeListener(RYMManifestWebView webview) {

		if (webview != null) {
			final CacheableWebViewActivity activity = this;
			webview.setOnCustomScroolChangeListener(new RYMManifestWebView.ScrollListener() {

				@Override
				public void onScrolled(int computerY) {
					if(!activity.canMove.equalsIgnoreCase("N")){
		                if(activity.canMove.equalsIgnoreCase("Y")){
		                	 if(computerY==0){
		                     	if(!CacheableWebViewActivity.this.ismove){
		                     		CacheableWebViewActivity.this.ismove=true;
		                     		startCloseBtnAnim(false);
		                     	}
		                     }else{
		                         if(CacheableWebViewActivity.this.ismove){
		                        	 startCloseBtnAnim(true);
		                        	 CacheableWebViewActivity.this.ismove=false;
		                         }
		                     		
		                     }
		               }
		            
	               }
				}
			});
		}
	}
}
