/*
 * Shows the mobile token screen. On creation it resolves the token state and either loads a web
 * page that renders that state, or builds six flip views that display a six-digit one-time code
 * with a 30-second countdown and a progress bar. Each code comes from TotpGenerator, which is
 * given the current time minus the card's update time; that update time acts as a clock offset.
 * The refresh button, parent-driven restarts and token validation all set that offset from server
 * time. Each chronometer tick updates the bar, and at zero the code is recomputed, changed digits
 * are flipped with synthetic touches and the countdown restarts. Lifecycle and hide/show calls
 * share the tokenRunning and stoppedByParent flags and carry the remaining countdown across
 * pauses.
 */
package com.garrira.android.activity.fragments.mobiletoken;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.account.CardInfo2;
import com.garrira.android.activity.QRScanActivity;
import com.garrira.android.activity.TokenStepActivity;
import com.garrira.android.activity.fragments.BaseWebViewFragment;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cache2.CacheDbManager;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.token.flip.FlipViewController;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.CountdownChronometer;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.ServerTimeUtil;
import com.garrira.android.util.TokenUtil;
import com.garrira.android.util.WebPageClient;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.util.otp.TotpGenerator;
import com.garrira.android.v2.app.api.TokenApi;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenStatusFragment extends BaseWebViewFragment implements Chronometer.OnChronometerTickListener {
    public static final String TAG = TokenStatusFragment.class.getSimpleName();

    private View rootView;
    private ViewStub viewStub;
    private CountdownChronometer countdownChronometer;
    private ProgressBar progressBar;
    /**
     * Both arrays hold one entry per digit and are filled only once initTokenFlipper runs, so they
     * stay empty in the web-page state.
     */
    private FlipViewController[] flipControllers = new FlipViewController[6];
    private NumberAdapter[] numberAdapters = new NumberAdapter[6];
    private TextView usernameView;
    private Button refreshButton;
    private RelativeLayout mainLayout;

    /**
     * The digit each flip view currently shows. computeDynCode pairs it with the new digit before
     * overwriting it.
     */
    private String[] currentCodes = { "0", "0", "0", "0", "0", "0", };
    /**
     * Milliseconds the countdown restarts with. stopToken stores the time left here, so stopping
     * with 12,000 ms left makes the next start run 12 s rather than 30.
     */
    private long countdownDuration = 30 * 1000;
    private Drawable normalProgressDrawable, lowProgressDrawable;
    /**
     * While true, onResume and onPause leave a token alone because a hide/show change stopped it.
     */
    private boolean stoppedByParent = false;
    /**
     * Lets startToken and stopToken act only on a real change of state.
     */
    private boolean tokenRunning = false;

    // dynamic text code
    String dynCode = "";
    /**
     * Column 1 of the last cached token row, set in checkTokenValid. It keeps its earlier value
     * when the cursor is null or empty.
     */
    private String cachedId = "";

    /**
     * Parses a JSON request naming a task. For "scan_web_qr", a logged-out user goes to login with
     * the SkipIntoQRScan flag, and a logged-in user goes to the QR scanner once a device id is
     * stored. Any other task opens TokenStepActivity. Without a stored id the method only toasts
     * and fetches one, so the scanner opens on a later request. Bad JSON or a missing "task" key
     * is printed and nothing opens.
     */
    @Override
    public void SkipInto(String aInfo) {
        Logger.debug(TAG,"aInfo = "+aInfo);
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(aInfo);
            String task = jsonObject.getString("task");
            new Intent();

            if ("scan_web_qr".equals(task)) {
                if (!GarriraApplication.user.isLogin()) {//未登入
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("SkipIntoQRScan", true);
                     LoginNavigator.openLoginPage(getActivity(), bundle);
                } else {
                    String deviceId = DeviceIdUtil.getStoredDeviceId();
                    if ("".equals(deviceId)||(deviceId==null)) {
                        Toasts.showText("请检查当前网络状态");
                        ApiClient.requestAt(UrlBuilder.apiBase, TokenApi.class).getDeviceId(new ResponseCallback() {
                            @Override
                            public void callback(String request, String data, NetResponse response) {
                                Logger.debug(TAG,"uuid = "+data);
                                // Code -101 is the network-failure case; here the id simply stays
                                // unset.
                                if (response.getCode() == -101) {
                                } else {
                                    try {
                                        JSONObject object = NBSJSONObjectInstrumentation.init(data);
                                        String deviceId = object.getString("deviceId");

                                        // The id is re-read under the shared-preferences lock,
                                        // which initWebView's callback also takes, so the first id
                                        // stored is never overwritten.
                                        synchronized (SharedPrefsHelper.getInstance()) {
                                            String storedId = DeviceIdUtil.getStoredDeviceId();
                                            if (storedId == null || "".equals(storedId)) {
                                                DeviceIdUtil.storeDeviceId(deviceId);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    }else{
                            // On Meizu devices with no usable camera, a permission alert is shown
                            // instead of the scanner.
                            if(Build.BRAND.equalsIgnoreCase("MeiZu")&&(!ImageUtils.isCameraAvailable())) {
                                AlertHelper.newBuilder(getActivity()).setMessage("您还未开启摄像头权限，请到系统设置中开启").setButtonText((CharSequence) "知道了").show();
                            }else{
                                JumpRouter.from(this).startActivity(QRScanActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }

                    }
                }

            } else {  // 跳转到令牌落地页 TokenStepActivity
                JumpRouter.from(this).startActivity(TokenStepActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * startToken does nothing until initTokenFlipper has created the chronometer.
     */
    @Override
    public void onResume() {
        if (!stoppedByParent) {
            startToken(false);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (!stoppedByParent) {
            stopToken(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != countdownChronometer) {
            countdownChronometer.stop();
        }

    }

    @Override
    public void GetJsFuncCallBack(String str) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A ViewStub inflates only once, so the state check below fills it with either the web page or
     * the flip-view layout, never both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tokenstatus, null);
        viewStub = (ViewStub) rootView.findViewById(R.id.vs_tokenstub);
        checkMobileTokenStatus("");

        return rootView;

    }

    // 判断token状态
    private void checkMobileTokenStatus( String data ) {
        // Mapping of states: 1 builds the flip views and 100 shows progress. States 0, 2 and 3
        // load the page with status "0", "2" and "1" respectively. Any other value leaves the stub
        // empty.
        int res = TokenUtil.resolveTokenState( data, GarriraApplication.user, false );

        switch ( res ) {

            case 0:
                String json0 = String.format("{\"status\":\"%s\"}", "0");
                initWebView(json0);
                break;
            case 1:
                initTokenFlipper();
                break;
            case 2:
                String json2 = String.format("{\"status\":\"%s\"}", "2");
                initWebView(json2);
                break;
            case 3:
                String json1 = String.format("{\"status\":\"%s\"}", "1");
                initWebView(json1);
                break;
            case 100:
                startProgress();
                break;
            default:
                // nop
                break;

        }
    }

    /**
     * A missing device id is requested in parallel, and the page load does not wait for it. The
     * stub is inflated only while webView is null, so repeat calls neither reinflate nor reload.
     */
    private void initWebView(final String json) {

        String deviceId = DeviceIdUtil.getStoredDeviceId();

        if (deviceId == null || "".equals(deviceId)) {
            ApiClient.requestAt(UrlBuilder.apiBase, TokenApi.class).getDeviceId(new ResponseCallback() {
                @Override
                public void callback(String request, String data, NetResponse response) {
                    Logger.debug("GlobalReq","get response 3");
                    if (response.getCode() == -101) {
                    } else {
                        try {
                            JSONObject object = NBSJSONObjectInstrumentation.init(data);
                            String deviceId = object.getString("deviceId");

                            synchronized (SharedPrefsHelper.getInstance()) {
                                String storedId = DeviceIdUtil.getStoredDeviceId();
                                if (storedId == null || "".equals(storedId)) {
                                    DeviceIdUtil.storeDeviceId(deviceId);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        if ( null == webView ) {

            viewStub.setLayoutResource(R.layout.fragment_singlewebview);
            viewStub.inflate();

            webView = (WebView) rootView.findViewById(R.id.wv_single);
            // 设置webview
            setWebViewAttrs();
            WebPageClient client = new WebPageClient( new WebPageClient.OnPageReadyListener() {
                @Override
                public void onReady() {
                    // For state 3 this runs javascript:render({},{"status":"1"}).
                    webView.loadUrl( "javascript:render({},"+ json +")" );
                }
            });
            setWebClient(client);
            setWebViewChromeClient(null);
            setJSCallBack(this);
            String url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/token_status.html";
            loadUrl(url);

        }

    }

    /**
     * Fills the stub with the token layout, sets up the countdown and bar, masks the owner name
     * and shows the first code. The generated code needs at least six characters or charAt throws.
     * Only this method creates countdownChronometer, which the start, stop and sync paths check
     * for.
     */
    private void initTokenFlipper()    {
        viewStub.setLayoutResource(R.layout.fragment_token);
        viewStub.inflate();

        // onChronometerTick swaps between these two drawables: the normal one above 5 seconds, the
        // low one at 5 and below.
        normalProgressDrawable = getActivity().getResources().getDrawable(R.drawable.progressbar);
        lowProgressDrawable = getActivity().getResources().getDrawable(R.drawable.progressbar_2);

        countdownChronometer = (CountdownChronometer) rootView.findViewById(R.id.tv_countdown);
        // The base is wall-clock time 30 s ahead, matching how stopToken measures the time
        // remaining.
        countdownChronometer.setBase(System.currentTimeMillis() + 30 * 1000L );
        countdownChronometer.setOnChronometerTickListener(this);
        countdownChronometer.setOnCompleteListener( this );

        progressBar = (ProgressBar) rootView.findViewById(R.id.pbHor);

        try {
            // SDK is parsed from a string. Below API 11 the background is set after layout, with
            // the drawable's bounds saved and put back around it.
            int api = Integer.parseInt(Build.VERSION.SDK);
            if (api < 11) {
                progressBar.post(new Runnable() {

                    @Override
                    public void run() {
                        Rect bounds = progressBar.getProgressDrawable().getBounds();
                        progressBar.setBackgroundColor(0xff6a62ab);
                        progressBar.getProgressDrawable().setBounds(bounds);
                    }
                });

            }
        } catch (Exception ex) {
            Logger.debug(TAG, "error = " + ex.getMessage());
        }

        usernameView = (TextView) rootView.findViewById(R.id.tv_username);

        String tokenUserName = SharedPrefsHelper.getInstance().getString2("TokenName");

        String personalName;

        // Only the first and last characters are shown, so ABCD becomes A***D. A name that is
        // missing or shorter than two characters shows nothing after the label.
        if (tokenUserName == null || tokenUserName.length() < 2) {
            personalName = "";
        } else {
            String firstName = String.valueOf(tokenUserName.charAt(0));
            String lastName = String.valueOf(tokenUserName.charAt(tokenUserName.length() - 1));
            personalName = firstName + "***" + lastName;
        }

        usernameView.setText("本令牌归属于用户" + personalName);

        int[] resIds = { R.id.flipviewcontroller1, R.id.flipviewcontroller2, R.id.flipviewcontroller3, R.id.flipviewcontroller4,
                R.id.flipviewcontroller5, R.id.flipviewcontroller6, };

        for (int i = 0, len = resIds.length; i < len; i++) {
            flipControllers[i] = (FlipViewController) rootView.findViewById(resIds[i]);

        }

        CardInfo2 mobileTokenCode = UserCache.getInstance().getMobileDynCode();
        String token = mobileTokenCode.getCardNumber();
        String key = mobileTokenCode.getIconUrl();
        long updateTime = mobileTokenCode.getUpdateTime();

        Logger.debug(TAG, "time = "+ updateTime);

        String code = TotpGenerator.generateTotp(System.currentTimeMillis() - updateTime, token, key);
        dynCode = code;
        Logger.debug(TAG, "dynCode updated");
        for (int i = 0, len = resIds.length; i < len; i++) {
            numberAdapters[i] = new NumberAdapter();

            // With the same digit twice and selection 1, the view shows the digit without
            // flipping; for code "482915" view 2 gets {"2","2"}.
            String c = String.valueOf(code.charAt(i));
            String[] adapterCode = { c, c, };

            currentCodes[i] = c;

            numberAdapters[i].setCodes(adapterCode);

            flipControllers[i].setAdapter(numberAdapters[i], 1);
        }

        refreshButton = (Button) rootView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                sendGetServTime();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.layout_main);
        mainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches that reach the main layout itself.
                return true;
            }
        });

    }

    /**
     * Takes the seconds left from characters 4–5 of the chronometer text. Above 5, the bar uses
     * the normal drawable on a transparent background. From 1 to 5 it uses the low drawable, and
     * below 1 it uses the low drawable and a new code is generated. Values above 30 only log. If
     * characters 4–5 read "07", the bar shows progress 7 in the normal drawable. Text that is too
     * short or not numeric throws, and the exception is only logged.
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {

    	try{
	        String content = chronometer.getText().toString();
	        String time = content.substring(4, 6);
	        if(time != null) {
                int countDownNum = Integer.parseInt(time);
                Logger.debug(TAG, "countDownNumber = "+ countDownNum);
                if (countDownNum <= 30) {

                    if (countDownNum > 5)
                    {
                        progressBar.setBackgroundColor(Color.TRANSPARENT);
                        // Copying bounds to the new drawable keeps the bar's drawn size across the
                        // swap.
                        Rect bounds = progressBar.getProgressDrawable().getBounds();
                        progressBar.setProgressDrawable(normalProgressDrawable);
                        progressBar.getProgressDrawable().setBounds(bounds);
                        progressBar.setProgress( countDownNum );
                    }
                    else if (countDownNum < 1)
                    {
                        Rect bounds = progressBar.getProgressDrawable().getBounds();
                        progressBar.setProgressDrawable(lowProgressDrawable);
                        progressBar.getProgressDrawable().setBounds(bounds);
                        progressBar.setProgress( countDownNum );

                        // computeDynCode resets the countdown only when the code actually changed.
                        computeDynCode();
                    }
                    else
                    {
                        Rect bounds = progressBar.getProgressDrawable().getBounds();
                        progressBar.setProgressDrawable(lowProgressDrawable);
                        progressBar.getProgressDrawable().setBounds(bounds);
                        progressBar.setProgress( countDownNum );
                    }
                }
                Logger.debug(TAG, "countDownNumber = "+ countDownNum);
	            Logger.debug(TAG, "chronometer content = " + chronometer.getText());
            }
    	}catch (Exception ex) {
             Logger.debug(TAG, "ex content = " + ex.getCause());
		}

    }

    /**
     * The app config body goes to ServerTimeUtil.syncServerTime, and the result becomes the card's
     * update time, the offset computeDynCode subtracts. On -101 the progress closes and a network
     * toast appears, and the old offset stays.
     */
    private void sendGetServTime() {
        startProgress();

        CommonApi.getAppConfig(new ResponseCallback() {
            @Override
            public void callback(String request, String body, NetResponse response) {
                Logger.debug(TAG, "status = " + response.getStatus() + "," +
                        "html = " + body);
                if (response.getCode() == -101 ) {
                    closeProgress();
                    Toasts.showText("网络连接有问题，请检查手机是否联网");
                } else {
                    long serviceTimeLong = ServerTimeUtil.syncServerTime( body );
                    CardInfo2 mobileTokenCode = UserCache.getInstance().getMobileDynCode();
                    mobileTokenCode.setUpdateTime(serviceTimeLong);

                    closeProgress();
                    computeDynCode();
                }
            }
        });
    }

    // 30s倒计时到了 滑动出现新的code
    private void computeDynCode()   {
        // simulated swipe that makes each flip view turn to the next number
        final MotionEvent[] touchEvents = new MotionEvent[] {
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 300, -1),
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 300, 400, -1),
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 450, -1),
        };

        // If the code for now minus the update time differs from dynCode, every flip view gets a
        // new adapter and a synthetic drag, and the countdown restarts. An update time of 1,000 ms
        // at a current time of 1,031,000 ms gives 1,030,000 to the generator. The code must have
        // at least six characters.
        CardInfo2 card = UserCache.getInstance().getMobileDynCode();
        String sn = card.getCardNumber();
        String seed = card.getIconUrl();
        String timeSubstraction = String.valueOf( card.getUpdateTime() );

        Logger.debug(TAG, "time = "+ timeSubstraction);

        long currentTime = System.currentTimeMillis();
        long serverSyncTime = Long.parseLong(timeSubstraction);
        String newDynCode = TotpGenerator.generateTotp(currentTime - serverSyncTime, sn, seed);

        if ( dynCode.equals( newDynCode ) ) {
            // 数码管不改变，不滑动翻转
            Logger.debug(TAG, "dynamic code equals");
        } else {
            // 现在开始旋转动画！
            dynCode = newDynCode;
            Logger.debug(TAG, "dynCode updated");
            for (int i = 0, len = flipControllers.length; i < len; i++) {
                // Position 0 holds the new digit and position 1 the shown one, so old "4" and new
                // "7" give {"7","4"}. Selecting 1 keeps "4" visible until the drag turns the view.
                String[] adapterCode = { String.valueOf(newDynCode.charAt(i)), currentCodes[i], };
                numberAdapters[i] = new NumberAdapter();
                numberAdapters[i].setCodes(adapterCode);
                flipControllers[i].setAdapter(numberAdapters[i], 1);
            }

            // Posting delivers down, move and up (y 300→400→450) to each controller on a later
            // pass of the UI queue, after the new adapters are in place.
            rootView.post( new Runnable() {
                public void run() {
                    for ( int i = 0, len = flipControllers.length; i < len; i++ ) {
                        for ( int j = 0, len2 = touchEvents.length; j < len2; j++ ) {
                            flipControllers[i].onTouchEvent( touchEvents[j] );
                        }
                    }
                }
            });

            for (int i = 0, len = newDynCode.length(); i < len; i++) {
                String c = String.valueOf(newDynCode.charAt(i));
                currentCodes[i] = c;
            }

            // 重置倒计时
            countdownChronometer.stop();
            // The bar refills with the normal drawable, and the new base sits 30.1 s ahead.
            Rect bounds = progressBar.getProgressDrawable().getBounds();
            progressBar.setProgressDrawable(normalProgressDrawable);
            progressBar.getProgressDrawable().setBounds(bounds);
            progressBar.setProgress( 30 );
            countdownChronometer.setBaseData( System.currentTimeMillis()  + 30 * 1000 + 100 );
            countdownChronometer.start();
        }
    }

    /**
     * Validates the cached token id with the stored device id. Result "00" stores the
     * local-minus-server span as the saved span and as the card's update time, then shows a tip
     * that this device already has a token. Result "01" logs a lost-token event, clears the name
     * and cache, swaps in a fresh fragment and opens login or the scanner. Any other outcome only
     * closes the progress.
     */
    public void checkTokenValid() {
        startProgress();
        Cursor cursor = CacheDbManager.getInstance().queryTokens();
        if (null != cursor) {
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    cachedId = cursor.getString(1);
                }
            }
            cursor.close();
        }

        final String deviceId = DeviceIdUtil.getStoredDeviceId();

        ApiClient.requestAt(UrlBuilder.apiBase, TokenApi.class).validateToken(cachedId, deviceId, new ResponseCallback() {
            @Override
            public void callback(String request, String data, NetResponse response) {
                if (response.getCode() == -101 ) {
                    closeProgress();
                    Toasts.showText("网络连接有问题，请检查手机是否联网");
                } else {
                    if (!HttpErrorHandler.handleResponse(getActivity(), response)) {
                        closeProgress();
                        return;
                    } else {
                        closeProgress();
                        Logger.debug(TAG, "check token valid result = " + data);
                        try {
                            JSONObject object = NBSJSONObjectInstrumentation.init(data);

                            String resultId = object.getString("resultId");
                            if ("00".equals(resultId)) {
                                long serverTime = object.getLong("time");
                                long localTime = System.currentTimeMillis();
                                // Local 1,005,000 ms and server 1,000,000 ms give a span of 5,000,
                                // so computeDynCode feeds the generator the local time minus 5 s.
                                long timeSpan = localTime - serverTime;
                                ServerTimeUtil.storeTimeSpan(timeSpan);
                                CardInfo2 mobileTokenCode = UserCache.getInstance().getMobileDynCode();
                                mobileTokenCode.setUpdateTime(timeSpan);

                                PopupManager.getInstance().showTip(getActivity(),
                                        "本机已开启令牌，无法再开启其他令牌", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        PopupManager.getInstance().dismissSafely(getActivity());
                                        NBSEventTraceEngine.onClickEventExit();
                                    }
                                });
                            } else if ("01".equals(resultId)) {
                                AnalyticsTracker.sendEvent("error", "token_lost",
                                        cachedId + " | token_fragment validate | " + deviceId + " | " + GarriraApplication.user.getUserId() +
                                                        " | " + System.currentTimeMillis(), null);

                                SharedPrefsHelper.getInstance().saveString("TokenName", "");
                                CacheDbManager.getInstance().clearTokens();

                                // The new instance runs the state check again in its own
                                // onCreateView.
                                TokenStatusFragment tokenStatusFragment = new TokenStatusFragment();
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.layout_token_container, tokenStatusFragment, "TokenStatusFragment")
                                        .commit();

                                if (!GarriraApplication.user.isLogin()) {
                                    LoginNavigator.openLoginPage((Context) getActivity());
                                } else {
                                    JumpRouter.from(TokenStatusFragment.this).startActivity(QRScanActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
    }

    /**
     * Starts the countdown from countdownDuration when the flip screen exists and the token is
     * stopped. A lifecycle call also resumes the flip views and recomputes the code, while a
     * parent call leaves that to startTokenByParent's server sync.
     */
    public void startToken(final boolean isParent) {
        if ( null != countdownChronometer ) {
            if ( !tokenRunning ) {
                countdownChronometer.setBaseData( System.currentTimeMillis() + countdownDuration );
                countdownChronometer.start();
                tokenRunning = true;
                if ( !isParent ) {
                    for ( int i = 0, len = flipControllers.length; i < len; i++ ) {
                        flipControllers[i].onResume();
                    }
                    computeDynCode();
                }
            }
        }
    }

    /**
     * onHiddenChanged passes false here, which hands control back to onResume and onPause. The
     * countdown then restarts and the offset and code are resynced, the sync only in the flip
     * state.
     */
    public void startTokenByParent(boolean stop ) {
        stoppedByParent = stop;
        startToken( true );

        if ( null != countdownChronometer ) {
            sendGetServTime();
        }
    }

    /**
     * Time left until the base is saved before stopping, so the next start continues the same
     * countdown. Only lifecycle calls pause the flip views.
     */
    public void stopToken(final boolean isParent) {
        if ( null != countdownChronometer ) {
            if ( tokenRunning ) {
                countdownDuration = countdownChronometer.getBase() - System.currentTimeMillis();
                countdownChronometer.stop();
                tokenRunning = false;
                if ( !isParent ) {
                    for ( int i = 0, len = flipControllers.length; i < len; i++ ) {
                        flipControllers[i].onPause();
                    }
                }
            }
        }

    }

    /**
     * Hiding stops the token and sets stoppedByParent. Showing restarts it only when the fragment
     * is visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if ( hidden ) {
            stopTokenByParent( hidden );
        } else {
            if ( isVisible() ) {
                startTokenByParent( hidden );
            }
        }
    }

    public void stopTokenByParent( boolean stop ) {
        stoppedByParent = stop;
        stopToken( true );
    }

    /**
     * No web view means the stub holds the digit screen.
     */
    @Override
    public String getScreenName() {
        return (null == webView) ? "myaccount_mobile_token_number" : "myaccount_mobile_token";
    }


    /**
     * Serves one flip view's digits. getCount is 0 until setCodes runs, and every entry must parse
     * as an int.
     */
    private static class NumberAdapter extends BaseAdapter {
        private String[] codes;

        public void setCodes(String[] codes) {
            this.codes = codes;

        }

        @Override
        public int getCount() {
            return (null == codes) ? 0 : codes.length;
        }

        @Override
        public Object getItem(int position) {
            return codes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is built on each call without reusing convertView. Models starting with
            // "MI " get the second text-size dimension.
            Context context = parent.getContext();
            NumberTextView v = new NumberTextView(context, Integer.parseInt(codes[position]));
            v.setBackgroundResource(R.drawable.number_bg2);
            v.setTextColor(0xff6a62ab);
            String model = android.os.Build.MODEL;
            if (model != null && model.startsWith("MI ")) {
                v.setTextSize(context.getResources().getDimension(R.dimen.mobile_token_textsize2));
            } else {
                v.setTextSize(context.getResources().getDimension(R.dimen.mobile_token_textsize));
            }
            return v;
        }

    }

}
