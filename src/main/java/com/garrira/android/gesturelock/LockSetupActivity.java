/*
 * Lets the user draw a new gesture twice to confirm it. onPatternDetected keeps the first valid
 * draw in choosePattern and compares the second draw against it. On a match, the pattern string
 * goes through a JsBridge built on a WebView created in code. The bridge callback then posts the
 * result, together with the login password, version and mode, through UserRequests. The suffix of
 * the server's "result" decides the outcome: "00" saves the lock data and shows a success dialog,
 * "02" reports a wrong login password, and "99" reports a save failure. The title back button and
 * the back key both go through navigateSkip.
 */
package com.garrira.android.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.model.LoginSkipModel;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class LockSetupActivity extends GarriraBaseActivityV2 implements
		View.OnClickListener,
		LockPatternView.OnPatternListener {

	private LockPatternView patternView;
	private LockPatternView smallPatternView;
	private TextView tipView;
	private TextView resetView;
	/**
	 * Holds the first valid draw, or null while the first draw is still awaited. The reset button
	 * sets it back to null.
	 */
	private List<LockPatternView.Cell> choosePattern;
	/**
	 * Read from the "lk" extra. saveGestureInfo stores this value as the user's lock key.
	 */
	private String pattern;
	private String version;
	private TitleView titleView;
	private JsBridge webBridge;
	private WebView webView;
	private String password;
	/**
	 * Read from "lock_set_or_reset" with a default of 0, and sent to the server as "flag".
	 */
	private int lockMode;
	private LoginSkipModel loginSkipModel;
	private boolean fromRegister;

	@Override
	protected void registerEvents() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getScreenName() {
		return "ges_psw_set";
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_lock_setup);
		Intent intent = getIntent();
		if (null != intent) {
			pattern = intent.getStringExtra("lk");
			version = intent.getStringExtra("lv");
			password = intent.getStringExtra("login_password");
			lockMode = intent.getIntExtra(
					"lock_set_or_reset", 0);
			fromRegister = intent.getBooleanExtra(
					"lock_from_register", false);
			loginSkipModel = intent
					.getParcelableExtra("LoginSkipModel");
			// A LoginSkipModel inside "key_bundle" replaces the one read directly from the intent.
			// The class loader is set first so the Parcelable can be unmarshalled from the bundle.
			Bundle bundle = intent.getBundleExtra("key_bundle");
			if (bundle != null) {
				bundle.setClassLoader(LoginSkipModel.class.getClassLoader());
				loginSkipModel = bundle.getParcelable("LoginSkipModel");
			}
		}
		// finish() only schedules the close, so the view setup below still runs.
		if (StringUtils.isEmpty(pattern)) {
			finish();
		}
		patternView = (LockPatternView) findViewById(R.id.lock_pattern);
		smallPatternView = (LockPatternView) findViewById(R.id.lock_pattern_small);
		tipView = (TextView) findViewById(R.id.lock_pattern_tip);
		resetView = (TextView) findViewById(R.id.reset_gesture);
		resetView.setOnClickListener(this);
		patternView.setOnPatternListener(this);
		patternView.setLockPattern(pattern);
		updateTipMargin();
		smallPatternView.setInStealthMode(false);
		smallPatternView.setEnabled(false);
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle("设置手势密码");
		titleView.setLeftVisible(true);
		// The title back button runs navigateSkip(true) and then finishes. When there is no skip
		// model, navigateSkip has already called finish itself.
		titleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				navigateSkip(true);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		ViewUtils.setDefaultTitleBarStyle(this, titleView);
		// This WebView is never added to the layout. It exists only to back the JsBridge, which
		// needs JavaScript enabled.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		// The bridge calls onResult with data derived from the gesture sent in submitPattern, and
		// that data becomes "gesturePassword" in the request.
		webBridge = new JsBridge(webView, new JsBridge.JsCallback() {
			@Override
			public void onResult(String data, String callBackFunc) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("gesturePassword", data);
				params.put("password", password);
				params.put("version", version);
				params.put("flag", String.valueOf(lockMode));
				UserRequests.requestSettingsAction(params,
						new ResponseCallback() {
							@Override
							public void callback(String errCode, String s,
									NetResponse response) {
								// Every response path first dismisses the loading indicator that
								// submitPattern showed.
								LoadingHelper.getInstance().dismiss(
										LockSetupActivity.this);
								// A code of -101 is treated as having no network, and 401 opens
								// the login-expired dialog. Every other code falls through to
								// reading the JSON body.
								if (response.getCode() == -101) {
									AlertHelper.showToast("网络连接有问题，请检查手机是否联网");
								} else if (response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
									HttpErrorHandler.showLoginExpiredDialog(
											LockSetupActivity.this,
											response.getCode(),
											response.getMessage());
								} else {
									// The default of "99" sends a JSON parse failure to the
									// save-failed branch. If the key is missing, optString returns
									// "", which matches no suffix, so no dialog appears.
									String result = "99";
									try {
										result = NBSJSONObjectInstrumentation.init(s)
												.optString("result");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The match is on the suffix, so "1000" and "00" are both
									// treated as success.
									if (result.endsWith("00")) {
										saveGestureInfo();
										AlertHelper
												.newBuilderWithButtons(
														LockSetupActivity.this,
														"设置成功",
														"您的账户在所有移动设备的手势密码均为刚绘制的图案，请您牢记",
														"")
												.setListener(
														new AlertHelper.AlertActionListener() {
															@Override
															public void onAlertAction(
																	AlertBuilder dialog,
																	int which) {
																// Action code 8 is ignored. Any other action leaves
																// the screen.
																switch (which) {
																case 8:
																	break;
																default:
																	// After registration the flow goes to the main home
																	// tab. Otherwise navigateSkip(false) runs, and
																	// resetGuide writes -1 so GestureGuide.reset no
																	// longer changes this user's guide number.
																	if (fromRegister) {
																		NavigationFacade
																				.goHomeActivity(
																						LockSetupActivity.this,
																						NaviTab.NAVI_MAIN);
																	} else {
																		navigateSkip(false);
																		GestureGuide
                                                                                .resetGuide(GlobalApp.user.getUserId());
																	}
																	finish();
																	break;
																}
															}
														}).show();
									} else if (result
											.endsWith("02")) {
										AlertHelper
												.newBuilder(
														LockSetupActivity.this)
												.setMessage("登录密码错误")
												.setButtons("确定")
												.setListener(
														new AlertHelper.AlertActionListener() {
															@Override
															public void onAlertAction(
																	AlertBuilder dialog,
																	int which) {
																// Action code 8 is ignored here too. Any other
																// action closes the screen, and the gesture is not
																// saved.
																switch (which) {
																case 8:
																	break;
																default:
                                                                    finish();
                                                                    break;
                                                                }
                                                            }
                                                        }).show();

                                    } else if (result.endsWith("99")) {
                                        AlertHelper.newBuilder(LockSetupActivity.this).setMessage("保存失败")
                                                .setButtons("确定").show();
                                    }
                                }
							}
						});
			}
		});
		GarriraUtils.fixedWebViewInnerBug(webView);
	}

	/**
	 * When the screen height differs from the height including the navigation bar, the tip's top
	 * margin is set to 5dp. It runs in initViews, before the first layout pass, so the new margin
	 * is picked up.
	 */
	private void updateTipMargin() {
		if (AppStateCache.getInstance().getScreenHeight() != AppStateCache
				.getInstance().getScreenHeightWithNaviBar()) {
			if (tipView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) tipView.getLayoutParams()).topMargin = DensityUtil
						.dipToPx(this, 5.0f);
			}
		}
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// A draw of fewer than 4 cells is rejected and choosePattern is left unchanged. Such a
		// draw counts as neither the first nor the confirming draw.
		if (pattern.size() < 4) {
			tipView.setText(R.string.lockpattern_short);
			tipView.setTextColor(getResources().getColor(R.color.color_weak_5));
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		} else if (choosePattern == null) {
			// A separate copy is kept so the stored first draw does not depend on the list passed
			// in. The small view shows this copy without its connecting path.
			choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
			smallPatternView.setIsDrawPath(false);
			smallPatternView.displayPattern(LockPatternView.DisplayMode.Correct, choosePattern);
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			tipView.setText(R.string.lockpattern_draw_again);
			tipView.setTextColor(getResources().getColor(R.color.color_strong_2));
			Logger.debug("LockSetupActivity", "mChoosePattern size = "
					+ choosePattern.size());
		} else {
			Logger.debug("LockSetupActivity", "mChoosePattern size = "
					+ choosePattern.size());
			Logger.debug("LockSetupActivity",
					"pattern size = " + pattern.size());
			// List.equals compares the cells in order, so the same cells drawn in a different
			// order do not match.
			if (choosePattern.equals(pattern)) {
				submitPattern(LockPatternView.patternToString(pattern));
			} else {
				// On a mismatch choosePattern is kept, so the user can try the confirmation again.
				// The reset button appears so the user can start over instead.
				resetView.setVisibility(View.VISIBLE);
				tipView.setText(R.string.lockpattern_inconsistent);
				tipView.setTextColor(getResources().getColor(R.color.color_weak_5));
			}
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen clears any half-drawn or displayed pattern from the large view.
		patternView.clearPattern();
		smallPatternView.setIsDrawPath(false);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Discarding the first draw means the next valid draw becomes the new first draw.
		if (v.getId() == R.id.reset_gesture) {
			if (choosePattern != null) {
				choosePattern.clear();
				choosePattern = null;
			}
			smallPatternView.clearPattern();
			smallPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			tipView.setText(R.string.lockpattern_draw);
			tipView.setTextColor(getResources().getColor(R.color.color_strong_2));
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void submitPattern(String gesture) {
		// The indicator stays up until the request callback dismisses it.
		LoadingHelper.getInstance().show(this);
		webBridge.send(gesture);
	}

	/**
	 * Nothing is saved when there is no stored user name. Otherwise the lock key and version are
	 * stored under that name, and GestureLockChecker later reads the key back by the same name.
	 */
	private void saveGestureInfo() {
		String userName = LoginPrefs.getUserName();
		if (!StringUtils.isEmpty(userName)) {
			LoginPrefs.setLockKey(userName, pattern);
			LoginPrefs.setLockVersion(userName, version);
		}
	}

	@Override
	public boolean onKeyBack(boolean fromKeyDown) {
		// When a skip model exists, login starts and the back event is consumed. Otherwise
		// navigateSkip has already called finish, and the default back handling still runs.
		if (navigateSkip(true)) {
			return true;
		}
		return super.onKeyBack(fromKeyDown);
	}

	/**
	 * Returns true only when a skip model is present and LoginHelper.login is started with the
	 * login password. In every other case it finishes the activity and returns false.
	 */
	private boolean navigateSkip(boolean isSkip) {
		boolean result = false;
        if (loginSkipModel != null) {
            result = true;
            LoginHelper.login(LockSetupActivity.this, password, false, loginSkipModel, null,null);
        } else {
			finish();
        }
        return result;
	}
}
