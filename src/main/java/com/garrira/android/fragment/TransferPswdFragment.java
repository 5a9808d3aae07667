/*
 * Runs the "apply for transfer" confirmation screen. onCreateView asks the server for the transfer
 * OTP status, then fills the single ViewStub one of two ways: with an H5 confirm page in a WebView
 * (showSingleWebView), or with a native trade-password form (initTradePasswordView). In the native
 * path, the confirm button hands the password to JsBridge for encryption. Its callback calls
 * requestTransferApply, which sends a private mapp request through requestMapp. In the H5 path,
 * SkipInto carries out JSON task messages. Shared state ties the paths together: webView is
 * reassigned to whichever layout was inflated, lastPageData is spliced into every JavaScript
 * callback, and currentStep tells requestMapp how to handle a response.
 */
package com.garrira.android.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.account.CardInfo2;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.CountdownChronometer;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.ServerTimeUtil;
import com.garrira.android.util.TokenUtil;
import com.garrira.android.util.WebPageClient;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.app.common.request.OtpApi;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.StatusH5UiPlugin;
import com.garrira.android.v2.app.other.request.KeyRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import extra.view.TitleView;

import java.util.HashMap;

import garrira.android.fragment.H5PageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the chronometer tick listener so that countdownChronometer's ticks reach
 * onChronometerTick, which triggers refreshDynamicCode when the countdown runs out.
 */
public class TransferPswdFragment extends BaseWebViewFragment implements
		Chronometer.OnChronometerTickListener
{
	/**
	 * Static so that the static nested LoggingWebViewClient can log under the same tag.
	 */
	public static final String TAG = TransferPswdFragment.class.getSimpleName();
	private View rootView;
	private TitleView titleView;
	/**
	 * Read as JSON by requestTransferApply (transferPrice, investmentId, optional isBid and
	 * bidTransferExpiredHours). It is also concatenated raw into javascript: URLs, so it must be a
	 * valid JavaScript literal. onCreate can overwrite the "" default with null when the argument
	 * key is absent.
	 */
	private String lastPageData = ""; // 上一个js页面传递过来的数据
	private CountdownChronometer countdownChronometer;
	/**
	 * The input, icon, clear-icon and layout arrays are parallel, and index 0 is the
	 * trade-password row. highlightInput walks them by the same index, so they must all keep the
	 * same length.
	 */
	private EditText[] passwordInputs = new EditText[1];
	/**
	 * refreshDynamicCode writes one slot per character of the device token, so that token may be
	 * at most six characters long.
	 */
	private String[] digits = new String[] { "0", "0", "0", "0", "0", "0" };
	private ImageView[] inputIcons = new ImageView[1];
	private ImageView[] clearIcons = new ImageView[1];
	private RelativeLayout[] inputLayouts = new RelativeLayout[1];
	private Button confirmButton;
	private ViewStub otpViewStub;
	/**
	 * Only initTradePasswordView sets this to 2. requestMapp forwards responses to the H5 page
	 * while it is 1, and builds the native result page when it is 2.
	 */
	private int currentStep = 1; // 1 or 2

	/**
	 * Holds the last device token seen. refreshDynamicCode compares against it to detect a change,
	 * and requestTransferApply sends it as the OTP code.
	 */
	private String randomKey = "";
	
	/**
	 * Set only by an http_request task whose callback is request_cb, and never cleared afterwards.
	 * Every later http_request response first invokes this JavaScript function.
	 */
	private String errorCallback = "";

	/**
	 * Created in initRsaWebView. The confirm button uses it to encrypt the password, and its
	 * callback starts the transfer request.
	 */
	private JsBridge jsBridge;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and display on non-secure outputs. It is set on the host
		// activity's window, so it covers everything in that window, not just this fragment.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
		// 拿到上个页面传过来的参数
		Bundle bundle = getArguments();
		// Arguments are optional; without them lastPageData keeps its "" default.
		Logger.d(TAG, "bundle is null ? " + (bundle == null));
		
		if (bundle != null)
		{
			lastPageData = bundle.getString("LastPageData");
			Logger.d(TAG, "lastPageData = " + lastPageData);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// countdownChronometer exists only on the valid-token path. Stopping it keeps ticks from
		// calling refreshDynamicCode after the views are gone.
		if (countdownChronometer != null)
		{
			countdownChronometer.stop();
		}
	}

	/**
	 * Must run after webView has been pointed at the RSA WebView in the inflated token layout.
	 * JsBridge wraps that same instance.
	 */
	private void initRsaWebView()
	{
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new LoggingWebViewClient());
		jsBridge = new JsBridge(webView, new JsBridge.JsCallback() {
			public void onResult(final String s, final String n)
			{
				// The request is posted to rootView so it starts on the main thread, whatever
				// thread delivers the result. The first argument is sent as the password; the
				// second is not used.
				rootView.post(new Runnable() {
					public void run()
					{
						requestTransferApply(lastPageData, s, randomKey);
					}
				});
			}
		});

	}

	// 请求申请转让接口
	private void requestTransferApply(String pageDate, String tradePswd, String otp)
	{
		// Parses the page data, then builds the apply payload. getString throws when transferPrice
		// or investmentId is missing, which abandons the remaining reads. For example, with no
		// investmentId, transferPrice is kept, investmentId stays "" and isBid stays "true".
		// optString returns "" for missing keys, so {"transferPrice":"100","investmentId":"7"}
		// yields isBid "".
		startProgress();

		String transferPrice = "";
		String investmentId = "";
		String isBid = "true";
		String bidTransferExpiredHours = "";
		try
		{
			JSONObject jsonObj = new JSONObject(pageDate);
			transferPrice = jsonObj.getString("transferPrice");
			investmentId = jsonObj.getString("investmentId");
			isBid = jsonObj.optString("isBid");
			bidTransferExpiredHours = jsonObj.optString("bidTransferExpiredHours");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		startProgress();

		// The payload is built by concatenation as single-quoted pseudo-JSON. It is handed to
		// requestMapp as postData and passed on to UrlBuilder.buildRequestParams with request code
		// M3004.
		String callStr = "{'otpType':'2','investmentId':'" + investmentId + "','otpValidationCode':'"
				+ otp + "','transferPrice':'" + transferPrice
				+ "','isBid':'" + isBid + "','bidTransferExpiredHours':'" + bidTransferExpiredHours + "','password':'"
				+ tradePswd + "'}";

		requestMapp("mapp/service/private", "M3004", callStr);
	}

	// 校验交易密码是否为空
	private boolean checkTradePassword()
	{
		boolean flag = false;
		// The value is trimmed, so a whitespace-only password counts as empty: the toast is shown
		// and false is returned.
		String pswd = passwordInputs[0].getText().toString().trim();

		if (pswd.equals(""))
		{
			Toasts.showText("请输入交易密码");
		} else
		{
			flag = true;
		}
		return flag;
	}

	// 初始化交易密码输入界面
	private void initTradePasswordView()
	{
		// Set first, so that any requestMapp response arriving from now on is handled as the
		// native step.
		currentStep = 2;

		int tokenState = TokenUtil.resolveTokenState("", GarriraApplication.user, false);
		
		// A token state of 0 selects the "invalidate" layout. That branch only styles the confirm
		// button and returns early, with no listeners, countdown or password toggle.
		int layoutRes = tokenState == 0 ? 
				R.layout.fragment_token_invalidate : R.layout.fragment_token_validate;
		
		otpViewStub.setLayoutResource(layoutRes);
		// A ViewStub can be inflated only once. onCreateView therefore picks exactly one of this
		// method or showSingleWebView per screen.
		otpViewStub.inflate();

		webView = (WebView) rootView.findViewById(R.id.wv_rsawebview);
		initRsaWebView();

		// token 有效时才初始化以下输入相关的UI组件
		if (tokenState != 0)
		{
			countdownChronometer = (CountdownChronometer) rootView.findViewById(R.id.tv_countdown);
			// Sets the countdown end to 30 seconds from now, in wall-clock milliseconds.
			countdownChronometer.setBase(System.currentTimeMillis() + 30 * 1000);
			countdownChronometer.setOnChronometerTickListener(this);
			countdownChronometer.setOnCompleteListener(this);

			int[] iconIds = new int[] { R.id.iv_tradepswd };
			for (int iconIndex = 0; iconIndex < inputIcons.length; iconIndex++)
			{
				inputIcons[iconIndex] = (ImageView) rootView.findViewById(iconIds[iconIndex]);
			}

			int[] clearIds = new int[] { R.id.iv_del_tradepswd };
			for (int clearIndex = 0; clearIndex < clearIcons.length; clearIndex++)
			{
				clearIcons[clearIndex] = (ImageView) rootView.findViewById(clearIds[clearIndex]);
				clearIcons[clearIndex].setOnClickListener(new View.OnClickListener() {
					public void onClick(View view)
					{
						// Only the trade-password clear icon reacts: it empties the input, and the
						// text watcher then hides the icon.
						switch (view.getId())
						{
						case R.id.iv_del_tradepswd:
							passwordInputs[0].setText("");
							break;
						default:
							break;
						}
					}
				});
			}

			inputIcons[0].setBackgroundResource(R.drawable.pswd_icon_normal);

			int[] pswdIds = new int[] { R.id.et_tradepwd };

			int pswdSetLength = passwordInputs.length;

			for (int i = 0; i < pswdSetLength; i++)
			{
				passwordInputs[i] = (EditText) rootView.findViewById(pswdIds[i]);

				passwordInputs[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View view, boolean isFocus)
					{
						switch (view.getId())
						{
						case R.id.et_tradepwd:
							// Losing focus hides the clear icon. Gaining focus highlights the row
							// and shows the icon only if the field already has text.
							if (!isFocus)
							{
								clearIcons[0].setVisibility(View.INVISIBLE);
							}
							if (isFocus)
							{
								highlightInput(0);
								if (!"".equals(passwordInputs[0].getText().toString()))
								{
									clearIcons[0].setVisibility(View.VISIBLE);
								}
							}
							break;
						default:
							break;
						}
					}
				});

				// The watcher is given clearIcons[i], so the clear icons must be looked up before
				// this loop, as they are above.
				passwordInputs[i].addTextChangedListener(new TradePasswordWatcher(clearIcons[i]));
			}

			int[] layoutIds = new int[] { R.id.layout_tradepswd };
			for (int i = 0; i < inputLayouts.length; i++)
			{
				inputLayouts[i] = (RelativeLayout) rootView.findViewById(layoutIds[i]);
			}
			syncServerTime(); // 首次进入界面请求获取服务器端时间
			// The cached token, key and time are only logged here.
			CardInfo2 mobileDynCode = UserCache.getInstance().getMobileDynCode();
			String token = mobileDynCode.getCardNumber();
			String key = mobileDynCode.getIconUrl();
			long time = mobileDynCode.getUpdateTime();
			Logger.d(TAG, "token = " + token + ", key = " + key + ", time = " + time);

			// Seeding with the current device token means refreshDynamicCode changes nothing
			// unless the token differs later.
			randomKey = DeviceIdUtil.getDeviceToken();
			if (countdownChronometer != null)
			{
				countdownChronometer.start();
			}

			confirmButton = (Button) rootView.findViewById(R.id.btn_confim);

			confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view)
				{
					// Hides the soft keyboard when a focused view with a window token exists.
					// Nothing is sent from here: the request starts only once jsBridge reports the
					// encrypted result.
					if (getActivity().getCurrentFocus() != null
							&& (getActivity().getCurrentFocus().getWindowToken()) != null)
					{
						InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
					}
					// 交易密码
					if (checkTradePassword())
					{ // 交易密码不为空
						jsBridge.encryptPassword(passwordInputs[0].getText().toString().trim());
					}

				}
			});

		} else
		{
			confirmButton = (Button) rootView.findViewById(R.id.btn_confim);

			// The invalid-token layout gets only a shadow on its button; no click listener is
			// attached.
			confirmButton.setShadowLayer(10, 5, 5, android.graphics.Color.BLACK);
			return;
		}

		// Reached only on the valid-token path, after passwordInputs[0] exists, which
		// applyPasswordVisibility needs.
		initPasswordToggle();

	}

	/**
	 * Resets every row to the normal background and icon, then marks row index as focused. Calling
	 * setBackgroundResource(0) clears the old drawable before the new one is set. inputBg and
	 * inputCaretBg are indexed like inputLayouts, so each needs one entry per row.
	 */
	private void highlightInput(int index)
	{
		// xml 中输入框背景图
		int[] inputBg =
		{ R.drawable.pswd_icon_normal };

		// 初使化输入框背景图片
		for (int i = 0, length = inputLayouts.length; i < length; i++)
		{
			inputLayouts[i].setBackgroundResource(R.drawable.input_edit);
			inputIcons[i].setBackgroundResource(0);
			inputIcons[i].setBackgroundResource(inputBg[i]);
		}

		// xml 中输入框光标背景图
		int[] inputCaretBg =
		{ R.drawable.pswd_icon_focus };

		// 设置获得焦点EdiText输入框背景图片
		inputLayouts[index].setBackgroundResource(R.drawable.input_edit_pressed);
		inputIcons[index].setBackgroundResource(0);
		inputIcons[index].setBackgroundResource(inputCaretBg[index]);

	}

	// 同步服务器时间
	private void syncServerTime()
	{
		// Code -101 is treated as no network: a toast is shown and no refresh follows. Any other
		// result is parsed for server time, stored as the cached update time, and then
		// refreshDynamicCode runs.
		startProgress();

		CommonApi.getAppConfig(new ResponseCallback() {
			public void callback(String url, String html, NetResponse status)
			{
				Logger.d(TAG, "status = " + status.getStatus() + ",html = " + html);
				if (status.getCode() == -101)
				{
					closeProgress();
					Toasts.showText("网络连接有问题，请检查手机是否联网");
				} else
				{
					long serverTime = ServerTimeUtil.syncServerTime(html);

					// 保存服务器时间
					UserCache.getInstance().getMobileDynCode().setUpdateTime(serverTime);
					closeProgress();
					refreshDynamicCode();
				}
			}
		});
	}

	// 每隔30秒刷新动态密码
	private void refreshDynamicCode()
	{
		MotionEvent[] eventDowns =
		{ MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 300, -1)
				, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 300, 400, -1)
				, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 450, -1) };

		// Reached only after the countdown was created on the valid-token path, which the
		// countdownChronometer calls below depend on.
		String deviceToken = DeviceIdUtil.getDeviceToken();

		// 这里之判断动态密钥就好
		if (!randomKey.equals(deviceToken))
		{
			// When the token changes, each character is copied into digits and the countdown
			// restarts at 30 seconds. For example, "123456" changing to "654321" gives digits
			// 6,5,4,3,2,1. With an unchanged token the countdown is left as it is.
			randomKey = deviceToken;
			for (int i = 0, length = randomKey.length(); i < length; i++)
			{
				// 保存动态密码的每一位
				String digit = String.valueOf(randomKey.charAt(i));
				digits[i] = digit;
			}

			countdownChronometer.stop();

			countdownChronometer.setBaseData(System.currentTimeMillis() + 30 * 1000);

			countdownChronometer.start();
		}
	}

	/**
	 * The parameter carries the whole OTP-status JSON text. Once transfer_confirm.html reports
	 * ready, render(statusJson, lastPageData) is called with both values spliced in as JavaScript
	 * literals.
	 */
	private void showSingleWebView(final String dynamicType)
	{
		Logger.d(TAG, "callJson = " + dynamicType);
		otpViewStub.setLayoutResource(R.layout.fragment_singlewebview);
		otpViewStub.inflate();
		webView = (WebView) rootView.findViewById(R.id.wv_single);
		initWebView();
		applyWebViewClient(new WebPageClient(new WebPageClient.OnPageReadyListener() {
			public void onReady()
			{
				Logger.d(TAG, "render json = javascript:render(" + dynamicType + "," + lastPageData + ")");
				webView.loadUrl("javascript:render(" + dynamicType + "," + lastPageData + ")");
			}
		}));
		applyWebChromeClient(new WebChromeClient());
		// Registers this fragment with the page's JavaScript bridge; SkipInto is the override here
		// that dispatches on the task field of JSON messages.
		addJavascriptBridge(this);
		loadUrl(HybridUpdateManager.getH5Url() + "/app/z/transfer_confirm.html");
	}

	@Override
	public void SkipInto(String aInfo)
	{
		Logger.d(TAG, "aInfo = " + aInfo);
		Logger.d(TAG, "aInfo = " + aInfo);
		try
		{
			// Any JSONException, such as a missing task or required field, is caught below, and
			// the message is dropped.
			JSONObject jsonObj = new JSONObject(aInfo);
			String task = jsonObj.getString("task");
			if ("push_view".equals(task))
			{
				String lastPageDataJson = jsonObj.getString("lastPageData");
				// Opens CommonActivity with extras built from the message's own lastPageData, not
				// from the field.
				JumpRouter.with(getActivity()).putExtras(StatusH5UiPlugin.getExtras(lastPageDataJson)).start(CommonActivity.class);
			} else if ("alert_view".equals(task))
			{
				// alertContent is pipe-separated, with [1] a flag, [2] a type, [3] a title and [4]
				// the message. split drops trailing empty strings, so the message must be
				// non-empty for index 4 to exist. For example, "a||1|T|M" has an empty [1], so
				// only the toast "M" is shown.
				String[] alertContent = jsonObj.getString("alertContent").split("\\|");
				String title =alertContent[3];
				final String message = alertContent[4];
				String type = alertContent[2];
				Handler finishHandler = null;
				if("".equals(alertContent[1]))
				{
					rootView.post(new Runnable() {
						public void run()
						{
							Toasts.showText(message);
						}
					});
				}else
				{
					// Type "3" makes confirming the titled dialog go home to the account tab. The
					// untitled tip below does not use this handler.
					if ("3".equals(type))
					{
						finishHandler = new Handler() {
							public void handleMessage(Message msg)
							{
								rootView.post(new Runnable() {
									public void run()
									{
										HomeActivity.goHome(NaviTab.NAVI_ACCOUNT);
									}
								});
							}
						};
					}
					if ("".equals(title))
					{
						PopupManager.getInstance().showTip(getActivity(), message, "确定", new View.OnClickListener() {
							public void onClick(View view)
							{
								PopupManager.getInstance().dismissSafely(getActivity());
							}
						});
					} else
					{
						// Copied to a final local because finishHandler is reassigned above, and
						// the anonymous listener can only capture a final variable.
						final Handler confirmHandler = finishHandler;
						View.OnClickListener confirmListener = new View.OnClickListener() {
							public void onClick(View view)
							{
								PopupManager.getInstance().dismissSafely(getActivity());
								if (confirmHandler != null)
									confirmHandler.sendEmptyMessage(0);
							}
						};
						PopupManager.getInstance().showTitledDialog(getActivity(), title, message, "确定", confirmListener, null);
					}
				}
			} else if ("http_request".equals(task))
			{
				// For request_cb, a loading indicator is shown and the JavaScript error callback
				// is remembered. The OTP-send url takes its form fields from a nested postData
				// JSON string. The private mapp url is handed to requestMapp, which returns early
				// and skips the fetch below.
				HashMap<String, String> params = new HashMap<String, String>();
				String requestUrl = "";
				String url = jsonObj.getString("url");
				final String callback = jsonObj.getString("callback");
				if ("request_cb".equals(callback))
				{
					LoadingHelper.getInstance().show(getActivity(), "", false);
					errorCallback = jsonObj.getString("errorCallback");
				}
				
				if ("mobile/service/transfer/otp/send".equals(url))
				{
					requestUrl = UrlBuilder.buildOtpSendUrl();

					// postData is a JSON string nested inside the message, so it is parsed a
					// second time. A missing field throws and abandons the whole task.
					JSONObject postData = new JSONObject(jsonObj.getString("postData"));
					String transferPrice = postData.getString("transferPrice");
					String investmentId = postData.getString("investmentId");
					String isVoice = postData.getString("isVoice");
					params.put("transferPrice", transferPrice);

					params.put("investmentId", investmentId);
					params.put("isVoice", isVoice);
					
				} else if ("mapp/service/private".equals(url))
				{
					if (getActivity().getCurrentFocus() != null
							&& (getActivity().getCurrentFocus().getWindowToken()) != null)
					{
						InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
					}
					// Re-reads url, which here is always "mapp/service/private". The request code
					// comes from mappRequestCode.
					String mappUrl = jsonObj.optString("url");
					String postData = jsonObj.optString("postData");
					final String mcode = jsonObj.optString("mappRequestCode");
					requestMapp(mappUrl,mcode, postData);

					return;
				}
				KeyRequests.fetchByKeyWithFields(requestUrl, params, new ResponseCallback() {
					public void callback(String url, final String html, NetResponse status)
					{
						Logger.d(TAG, "chargepswd call back result = " + html);
						// Once errorCallback has been recorded, it runs on every response, before
						// the result is checked.
						if(StringUtils.isNotEmpty(errorCallback))
						{
							webView.loadUrl("javascript:"+errorCallback+"()");
						}
						closeProgress();

						// Only 200 and 401 reach HttpErrorHandler. When it accepts the response,
						// the body goes to otp_cb or request_cb together with lastPageData. Any
						// other status shows the network toast.
						if (status.getCode() == 200 || status.getCode() == 401)
						{
							if (HttpErrorHandler.handleResponse(getActivity(), status))
							{
								if ("otp_cb".equals(callback))
								{
									webView.loadUrl("javascript:otp_cb(" + html + "," + lastPageData + ")");
								} else
								{
									webView.loadUrl("javascript:request_cb(" + html + "," + lastPageData + ")");
								}
							}

						} else
						{
							Toasts.showText("网络连接有问题，请检查手机是否联网");
							return;
						}
					}
				});
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onChronometerTick(Chronometer chronometer)
	{
		try
		{
			// Characters 4 and 5 of the displayed text are read as the remaining seconds. Text
			// that is too short or not numeric throws; the catch logs it and skips the tick.
			String time = chronometer.getText().toString();
			String second = time.substring(4, 6);
			if (second != null)
			{
				final int countDownNumber = Integer.parseInt(second);
				Logger.d(TAG, "countDownNumber = " + countDownNumber);
				// Of the nested checks, only a value below 1 does anything: 3 leaves the code
				// alone, while 0 triggers refreshDynamicCode.
				if (countDownNumber <= 30)
				{
					if (countDownNumber <= 5)
					{
						if (countDownNumber < 1)
						{
							refreshDynamicCode();
						}
					}
				}

				Logger.d(TAG, "countDownNumber = " + countDownNumber);
				Logger.d(TAG, "chronometer content = " + chronometer.getText());
			}

		} catch (Exception e)
		{
			Logger.d(TAG, "ex content = " + e.getCause());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent. The stub is filled later, when the status response arrives,
		// after this view has already been returned.
		rootView = inflater.inflate(R.layout.fragment_otp, null);
		titleView = (TitleView) rootView.findViewById(R.id.title_view);
		otpViewStub = (ViewStub) rootView.findViewById(R.id.vc_otp);
		titleView.setTitle("申请转让");

		startProgress();
		OtpApi.queryOtpStatus("transfer", new ResponseCallback() {
			public void callback(String url, final String html, NetResponse status)
			{
				Logger.d(TAG, "otptype call back result = " + html);
				if (status.getCode() == -101)
				{
					closeProgress();
					Toasts.showText("网络连接有问题，请检查手机是否联网");
				} else
				{
					// When HttpErrorHandler rejects the response, no layout is inflated.
					if (!HttpErrorHandler.handleResponse(getActivity(), status))
					{
						closeProgress();
						return;
					}
					closeProgress();
					try
					{
						JSONObject jsonObj = new JSONObject(html);
						String otpSwitchFlag = jsonObj.getString("otpSwitchFlag");
						// Flag "1" with otpType "1" shows the H5 page for dynamicType 1, 2 or 3,
						// and nothing for any other value. Flag "1" with another otpType opens the
						// native password form. Any other flag shows the H5 page.
						if ("1".equals(otpSwitchFlag))
						{
							String otpType = jsonObj.getString("otpType");
							if ("1".equals(otpType))
							{
								final String dynamicType = jsonObj.getString("dynamicType");
								if ("1".equals(dynamicType))
								{
									showSingleWebView(html);
								} else if ("2".equals(dynamicType))
								{
									showSingleWebView(html);
								} else if ("3".equals(dynamicType))
								{
									showSingleWebView(html);
								}
							} else
							{
								initTradePasswordView();
							}
						} else
						{
							showSingleWebView(html);
						}

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});

		return rootView;
	}

	private void trackPasswordState(boolean isChecked)
	{
		// Reports only whether the password is shown ("ABC") or masked ("***"), never the password
		// itself.
		String value = isChecked ? "ABC" : "***";
		AnalyticsTracker.sendEvent("pwState", value, "tradePassword", null);
	}

	private void savePasswordVisibility(boolean isChecked)
	{
		// Stored inverted: 0 means shown and 1 means masked. loadPasswordVisibility defaults to 1,
		// so the password starts masked.
		if (isChecked)
		{
			SharedPrefsHelper.getInstance().saveInt("KEY_INVEST_TRADE_PWD_IS_SHOW", 0);
		} else
		{
			SharedPrefsHelper.getInstance().saveInt("KEY_INVEST_TRADE_PWD_IS_SHOW", 1);
		}

	}

	/**
	 * Assigned in initPasswordToggle. loadPasswordVisibility and applyPasswordVisibility
	 * dereference it, so they may only run after that.
	 */
	private CheckBox passwordToggleBox;

	private boolean loadPasswordVisibility()
	{
		boolean shouldShow;
		// Sets only the box's background to match the stored state, and returns whether the text
		// should be visible.
		int showValue = SharedPrefsHelper.getInstance().getInt("KEY_INVEST_TRADE_PWD_IS_SHOW", 1);
		if (showValue == 0)
		{
			shouldShow = true;
			passwordToggleBox.setBackgroundResource(R.drawable.cb_reg_show);
		} else
		{
			shouldShow = false;
			passwordToggleBox.setBackgroundResource(R.drawable.cb_reg_hide);
		}
		return shouldShow;
	}

	private void applyPasswordVisibility(boolean isChecked)
	{
		if (isChecked)
		{
			// HideReturnsTransformationMethod shows plain text, and PasswordTransformationMethod
			// masks it. The selection call keeps the caret at the end after the switch.
			passwordInputs[0].setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			passwordToggleBox.setBackgroundResource(R.drawable.cb_reg_show);
		} else
		{
			passwordInputs[0].setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordToggleBox.setBackgroundResource(R.drawable.cb_reg_hide);
		}
		Selection.setSelection(passwordInputs[0].getText(), passwordInputs[0].getText().toString().length());
	}

	private void initPasswordToggle()
	{
		passwordToggleBox = (CheckBox) rootView.findViewById(R.id.cb_pwd_invest);
		// The stored state is applied before the listener is attached, so the initial setup
		// neither re-saves the preference nor sends an analytics event.
		applyPasswordVisibility(loadPasswordVisibility());
		passwordToggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				savePasswordVisibility(isChecked);
				trackPasswordState(isChecked);
				applyPasswordVisibility(isChecked);
			}
		});
	}

	/**
	 * Holds the callback of the latest private request. requestMapp calls cancel on any earlier
	 * one and replaces it before sending.
	 */
	private ResponseCallback pendingRequest;

	private void requestMapp(String url, final String mcode, String postData)
	{
		// With an empty url no request is sent.
		startProgress();
		if (StringUtils.isNotEmpty(url))
		{
			if (pendingRequest != null)
			{
				pendingRequest.cancel();
				pendingRequest = null;
			}
			pendingRequest = new ResponseCallback() {
				public void callback(String url, String html, NetResponse status)
				{
					closeProgress();
					// error_cb is called on every response before the outcome is checked.
					webView.loadUrl("javascript:error_cb()");
					if (HttpErrorHandler.handleResponseOk(getActivity(), status, false, html))
					{
						// In step 1 the raw response goes to the H5 page. In step 2 the response's
						// result object must provide secondaryProductId, secondaryProductCode and
						// offlineInformation. These build a status page, opened in CommonActivity
						// through DeprecatedH5Fragment and StatusH5UiPlugin, and then the current
						// activity finishes. A missing result shows a toast. A missing code or
						// information field throws, which is caught, so no navigation happens.
						if (currentStep == 1)
						{
							webView.loadUrl("javascript:request_cb(" + html + "," + lastPageData + ")");
						} else
						{
							try
							{
								JSONObject jsonObj = new JSONObject(html);
								JSONObject resultObj = jsonObj.optJSONObject("result");
								if (resultObj == null)
								{
									Toasts.showText("暂时出了些状况，请稍后再试");
								}else
								{
									//拼装h5页面数据
									String statusStr = "{'content':'<div class=c2>• 该项目编号为<span s_action=product_detail s_param="
										+ resultObj.optString("secondaryProductId")+" style=color:#4aa3ee>"+ resultObj.getString("secondaryProductCode")
										+ "</span><br><br>"
										+ resultObj.getString("offlineInformation") + "</div>','status':'1','statusTitle':'转让申请已提交','btns': [{'title' : '浏览投资项目','actionId' : '2'},{'title' : '查看我的账户','actionId' : '3'}]}";
									H5PageData h5pageData = new H5PageData();
									h5pageData.url = HybridUpdateManager.getH5Url()+"/z/status.html";
									h5pageData.pageType = "1";
									h5pageData.data = statusStr;
									h5pageData.title = "申请转让";
									Bundle bundle = new Bundle();
									bundle.putSerializable("LAST_PAGE_DATA",h5pageData);
									bundle.putString("fragment_instace",DeprecatedH5Fragment.class.getName());
									bundle.putSerializable("key_ui_plugin", StatusH5UiPlugin.class);
									JumpRouter.with(getActivity()).putExtras(bundle).start(CommonActivity.class);
									getActivity().finish();
									
								}
								
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			};
			// The request code is appended as the query. For example, "mapp/service/private" and
			// "M3004" become "mapp/service/private?M3004" before UrlBuilder.buildUrl.
			KeyRequests.fetchByKeyWithFields(UrlBuilder.buildUrl(url + "?" + mcode), UrlBuilder.buildRequestParams(mcode,postData), pendingRequest);
		}
	}

	/**
	 * Shows or hides the clear icon based on the size of the latest edit, not the field's total
	 * length. Typing one character (count 1) shows it; deleting one (count 0) hides it even if
	 * text remains.
	 */
	private static class TradePasswordWatcher implements TextWatcher
	{
		private ImageView iconView;
		public TradePasswordWatcher(ImageView v)
		{
			iconView = v;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (count > 0)
			{
				iconView.setVisibility(View.VISIBLE);
			} else
			{
				iconView.setVisibility(View.INVISIBLE);
			}
		}

		public void afterTextChanged(Editable s)
		{
		}

	}

	/**
	 * Static, so it holds no reference to the fragment; it only logs page start and finish.
	 */
	private static class LoggingWebViewClient extends WebViewClient
	{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Logger.d(TAG, "onPageStarted");
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			Logger.d(TAG, "onPageFinished");
		}

	}

	/**
	 * Left empty, so calls through this callback have no effect on this screen.
	 */
	@Override
	public void GetJsFuncCallBack(String aInfo)
	{
	}

}
