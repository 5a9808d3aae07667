/*
 * Runs the native side of a product-detail page whose content is a web view. It builds the launch
 * bundle and registers a task plugin in its constructor. It then takes JSON payloads through
 * public methods that show a share button, fill a bottom action bar, set reminders and run timers.
 * The bottom bar is inflated from a ViewStub on first use and refilled on each later payload, and
 * its buttons answer the page by loading javascript: URLs that call a named function with a value.
 * The stepper state (inputValue, inputMin, inputMax, stepValue) is shared by the bar, the numeric
 * dialog and onClick, and each calls showAddSubtract after changing it.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.customize.Share;
import cn.sharesdk.customize.ShareHelper;
import cn.sharesdk.framework.Platform;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.lumiworld.ContactPopup;
import com.garrira.android.lumiworld.LumiProductDetailActivity;
import com.garrira.android.lumiworld.PriceTimeAlarm;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.LumiProductDetailH5TaskPlugin;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import garrira.android.fragment.H5PageData;

import org.json.JSONObject;

import service.garrira.controller.PageJumpRouter;
import service.garrira.controller.PageJumpRouter.JumpTarget;

/**
 * Also acts as the click listener for the header back button, the share button and both sets of
 * add/subtract buttons, so onClick tells them apart by view id.
 */
public class LumiProductDetailH5UiPlugin extends DeprecatedBaseH5UiPlugin implements OnClickListener {
    private RelativeLayout mBottomBodyRl;
    private RelativeLayout mAutionRl;
    private LinearLayout mExchangeLayout;
    private TextView mLeftText;
    private TextView mRightText;
    private EditText mInputEdt;
    private EditText mNumInputEdt;
    private TextView mSubTractTv;
    private TextView mAddTv;
    private TextView mInputSubTractTv;
    private TextView mInputAddTv;
    private TextView mNumTv;
    private Button btnAction;
    private Button btnBottomTXT;
    private EditText dialogInputEdt;
    private TextView mCenterContentTv;
    private TextView mDeviderTv;
    /**
     * Upper bound of the exchange stepper, read from each bottom-bar payload; add is greyed once
     * inputValue reaches it.
     */
    private int inputMax;
    /**
     * Lower bound of the stepper; subtract is greyed only when inputValue equals it exactly.
     */
    private int inputMin;
    /**
     * Current stepper quantity, changed by the add/subtract buttons and the input dialog and sent
     * to the page callback on exchange.
     */
    private int inputValue;
    /**
     * Amount each add or subtract tap moves inputValue.
     */
    private int stepValue;
    /**
     * Product code used in the share-success report; set only when a share payload has viewEnable
     * 1.
     */
    private String productCode = "";
    private Share share = null;
    /**
     * True while the bottom bar is showing, so a repeat payload only refreshes its content instead
     * of toggling the stub again.
     */
    private boolean viewsible = false;
    private TextView mShareTv;
    private ImageView vBottomLine;
    private ContactPopup mWindow;
    /**
     * True until the first onResume finishes, so the initial resume and hide events do not
     * re-render a page that is still loading its first render.
     */
    private boolean isInit = true;
    /**
     * Runs the one-shot delayed callbacks from productFresh on a background thread; cancelled and
     * nulled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Registers the companion task plugin with the fragment's plugin manager as soon as this UI
     * plugin is built.
     */
    public LumiProductDetailH5UiPlugin(DeprecatedH5Fragment fragment) {
        super(fragment);
        LumiProductDetailH5TaskPlugin p = new LumiProductDetailH5TaskPlugin(getTaskVC());
        getTaskVC().getPluginManager().register(p);
    }

    /**
     * Builds the fragment arguments that open this page: the local web app URL, a JSON data string
     * with loginStatus "1" or "0" from the current login state, and header and bottom-bar flags.
     * For productCode P1 and tradeType T the data string is
     * {"productCode":"P1","tradeType":"T","loginStatus":"0"} when logged out. The same string is
     * later passed to render and rewritten by refresh.
     */
    public static Bundle getExtras(String productCode, String tradeType) {
        H5PageData data = new H5PageData();
        data.url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/lumi_goods.html";
        data.data = String.format("{\"productCode\":\"%s\",\"tradeType\":\"%s\",\"loginStatus\":\"%s\"}", productCode, tradeType, GarriraApplication.user.isLogin() ? "1" : "0");
        data.showHeader = "1";
        data.backText = "返回";
        data.showLeftIcon = "1";
        data.filterIdFlag = "1";
        data.showRightIcon = "1";
        data.showBottomBar = "1";
        Bundle bundle = new Bundle();
        bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        bundle.putSerializable("LAST_PAGE_DATA", data);
        // Stores this class under key_ui_plugin in the bundle alongside the fragment class name.
        bundle.putSerializable("key_ui_plugin", LumiProductDetailH5UiPlugin.class);
        return bundle;
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the base class build the view first, then wires the header back text as an
        // icon-font button handled by onClick.
        view = super.onCreateView(view, inflater, container, savedInstanceState);
        TextView textView;
        textView = (TextView) view.findViewById(R.id.notitle_back);
        if (textView != null) {
            textView.setOnClickListener(this);
            textView.setTypeface(GarriraApplication.iconFont);
            textView.setVisibility(View.VISIBLE);
        }
        // The right header action is only looked up here; its listener, font and visibility are
        // set when a share payload arrives in showShare.
        mShareTv = (TextView) view.findViewById(R.id.notitle_rightaction);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders the page with the stored data on every resume after the first, so changes
        // made elsewhere, such as a login, show up on return.
        if (!isInit && getTaskVC().isVisible()) {
            getTaskVC().webView.loadUrl("javascript:render({}," + getTaskVC().pageData.data + ")");
        }
        isInit = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the one-second page callback so it does not keep firing while the page is off
        // screen.
        hideTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer drops any productFresh callbacks that have not fired yet.
        timer.cancel();
        timer = null;
        share = null;
        GarriraApplication.getApp().onLowMemory();
    }

    @Override
    public boolean onHiddenChanged(boolean hidden) {
        // Ignores hide changes before the first resume; afterwards, hiding stops the interval and
        // showing again re-renders the page.
        if (!isInit) {
            if (hidden) {
                hideTimer();
            } else {
                getTaskVC().webView.loadUrl("javascript:render({}," + getTaskVC().pageData.data + ")");
            }
        }
        return true;
    }

    /**
     * Removes the pending mRunnable, which ends the repeating callback chain because each run only
     * reposts itself.
     */
    public void hideTimer() {
        getTaskVC().cancleRunable(mRunnable);
    }

    /**
     * 每秒调用一次页面回调
     */
    public void showTimer(String callback) {
        timeCallBack = callback;
        // Cancels any earlier chain before posting so only one chain runs at a time; a new
        // callback name replaces the old one from the next tick.
        getTaskVC().cancleRunable(mRunnable);
        getTaskVC().postRunable(mRunnable, 1000);
    }

    private String timeCallBack;
    /**
     * Calls the page function named by timeCallBack and reposts itself for one second later,
     * giving a repeating tick until hideTimer removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // A null web view skips the call for this tick, but the runnable still reposts itself.
            if (getTaskVC().webView != null) {
                getTaskVC().webView.loadUrl(String.format("javascript:%s()", timeCallBack));
            }
            getTaskVC().postRunable(mRunnable, 1000);
        }
    };

    /**
     * 到达通知时间后回调页面
     */
    private void productFresh(final JSONObject obj) {
        final String callBack = obj.optString("callback");
        final String notifyTime = obj.optString("notifyTime");
        final String data = obj.optString("data");
        // The delay until notifyTime is computed by DateUtils; only a positive delay schedules the
        // callback, so a time already passed does nothing.
        long delay = DateUtils.diffMillis(notifyTime, DateUtils.now(), 5);
        if (delay > 0) {
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Timer tasks run on the Timer's own thread, so the javascript call is posted
                    // to the web view to run on its thread.
                    getTaskVC().webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Calls the page's callback with the payload's data text inserted
                            // as-is as the argument.
                            getTaskVC().webView.loadUrl(String.format("javascript:%s(%s)", callBack, data));
                        }
                    });
                }
            }, delay);
        }
    }

    /**
     * Sets a reminder alarm for notifyTime unless that time is 10 minutes away or less, then shows
     * a dialog with the result; any exception, including from parsing the userInfo text, ends the
     * method silently with no dialog.
     */
    private void processRemindMe(JSONObject obj) {
        try {
            if (obj != null) {
                String notifyTime = obj.optString("notifyTime");
                String notifyMsg = obj.optString("notifyMsg");
                String statusCode = obj.optString("status");
                String productCode = "";
                String tradeType = "";
                // userInfo arrives as a JSON string inside the payload and is parsed to read
                // productCode and tradeType for the alarm's launch extras.
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(obj.optString("userInfo"));
                if (jsonObject != null) {
                    productCode = jsonObject.optString("productCode");
                    tradeType = jsonObject.optString("tradeType");
                }
                String toastMsg = "";
                long delay = DateUtils.diffMillis(notifyTime, DateUtils.now(), 5);
                // 600000 ms is 10 minutes; the alarm fires 10 minutes before notifyTime, so a
                // notifyTime within that window, or already past, is refused with a message
                // prefixed by the status value.
                if (delay <= 600000) {
                    if (StringUtils.isNotEmpty(notifyMsg) && notifyMsg.length() >= 10) {
                        notifyMsg.substring(6, 10);
                    }
                    toastMsg = statusCode + "前10分钟无法添加提醒";
                } else {
                    createScheduledNotification(notifyTime, notifyMsg, productCode, tradeType);
                    toastMsg = "添加提醒成功!";
                }
                if (StringUtils.isNotEmpty(toastMsg)) {
                    AlertHelper.newBuilder(getTaskVC().getActivity()).setMessage(toastMsg).setPositiveButton("确定").show();
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Schedules a broadcast to PriceTimeAlarm 10 minutes before the given time, carrying the
     * message and the product page's launch extras; an unparsable time schedules nothing.
     */
    private void createScheduledNotification(String time, String msg, String productCode, String tradeType) {
        Calendar calendar = StringUtils.parseCalendar(time);
        if (calendar == null) {
            return;
        }
        calendar.add(Calendar.MINUTE, -10);
        Context app = GarriraApplication.getApp();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The request code is the same 31-based hash String.hashCode uses, computed over
        // productCode; for "AB" it is 31*65+66 = 2081, so each product gets its own PendingIntent
        // slot.
        int requestCode = 0;
        char[] chars = productCode.toCharArray();
        for (int i = 0; i < chars.length; i += 1) {
            requestCode = 31 * requestCode + chars[i];
        }
        Intent intent = new Intent(getTaskVC().getActivity(), PriceTimeAlarm.class);
        intent.putExtra("NOTIFY_MSG", msg);
        intent.putExtras(LumiProductDetailActivity.newArguments(productCode, tradeType));
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the
        // new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first means a second reminder for the same product replaces the earlier alarm
        // instead of adding another.
        am.cancel(pendingIntent);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Wires the header share button and shows it only when viewEnable is 1, then replaces the
     * share field with the info built from the payload; a null result leaves sharing disabled, and
     * onClick then opens login instead.
     */
    private void showShare(JSONObject object) {
        if (object != null) {
            mShareTv.setOnClickListener(this);
            mShareTv.setTypeface(GarriraApplication.iconFont);
            int viewEnable = object.optInt("viewEnable");
            if (viewEnable == 1) {
                mShareTv.setVisibility(View.VISIBLE);
                productCode = object.optString("productCode");
            } else {
                mShareTv.setVisibility(View.GONE);
            }
            share = Share.genShareInfoWithWechatTip(object);
            if (share != null) {
                // Tags the share with analytics category and action before use.
                share.gaCategory = CouponTextUtils.getMemberDeptName();
                share.gaAction = "商品分享";
            }
        }
    }

    /**
     * Shows or hides the bottom bar from viewEnable. The first visible payload inflates the stub,
     * whose inflate listener fills the content; later payloads refill the existing views. Anything
     * other than "1" hides the bar and clears viewsible.
     */
    public void lumiProductBottom(final JSONObject object) {
        final String viewEnable = object.optString("viewEnable");
        if ("1".equals(viewEnable)) {
            if (viewsible) {
                showBottomViewContent(object);
            } else {
                // A ViewStub can only be inflated once, so after the bar has been hidden the views
                // that already exist are reused instead of inflating again.
                if (mBottomBodyRl != null) {
                    showBottomViewContent(object);
                } else {
                    initLumiBottomView(object);
                }
                getTaskVC().bottomStub.setVisibility(View.VISIBLE);
                viewsible = true;
            }
        } else {
            getTaskVC().bottomStub.setVisibility(View.GONE);
            viewsible = false;
        }
    }

    /**
     * Fills the bottom bar for the payload's type: AUCTION shows a free-form input, EXCHANGE shows
     * a quantity stepper, SCRATCH shows one button that navigates away. pcSpecialStatus 1 replaces
     * the whole bar with a text line. Any exception is swallowed, which can leave the bar partly
     * updated.
     */
    protected void showBottomViewContent(JSONObject object) {
        try {
            if (object != null) {
                final String type = object.optString("type");
                final String callback = object.optString("callback");
                final String keyBoard = object.optString("keyBoard");
                final String buttonText = object.optString("buttonText");
                final String buttonEnable = object.optString("buttonEnable");

                final String loginStatus = object.optString("loginStatus");
                final String limitCount = object.optString("limitCount");
                String lumiCount = object.optString("lumiCount");
                final String inputText = object.optString("inputText");

                final String pcSpecialStatus = object.optString("pcSpecialStatus");
                final String inputEnable = object.optString("inputEnable");
                final String inputDesc = object.optString("inputDesc");
                // Missing numeric fields read as 0 through optInt, so a payload without inputMax
                // greys the add button.
                inputMax = object.optInt("inputMax");
                inputMin = object.optInt("inputMin");
                inputValue = object.optInt("inputValue");
                stepValue = object.optInt("stepValue");
                final String productCode = object.optString("productCode");
                final String productName = object.optString("productName");
                if (pcSpecialStatus.equals("1")) {
                    String pcSpecialContent = object.optString("pcSpecialContent");
                    mBottomBodyRl.setVisibility(View.GONE);
                    mExchangeLayout.setVisibility(View.GONE);
                    btnBottomTXT.setVisibility(View.GONE);
                    mCenterContentTv.setVisibility(View.VISIBLE);
                    mCenterContentTv.setText(pcSpecialContent);
                } else {
                    mCenterContentTv.setVisibility(View.GONE);
                    // The action button's listener is replaced on each payload, so it always uses
                    // that payload's type, callback and login status.
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ("EXCHANGE".equalsIgnoreCase(type)) {
                                logEvent("lumi_goods", "lumi_goods_buy", productCode);
                            } else if ("AUCTION".equalsIgnoreCase(type)) {
                                logEvent("lumi_goods", "lumi_goods_bid", productCode);
                            }
                            getTaskVC().onActionClick();
                            // Login is demanded only when the payload reports loginStatus 0 or
                            // none and the app user is also logged out.
                            if (("0".equalsIgnoreCase(loginStatus) || StringUtils.isEmpty(loginStatus)) && !GarriraApplication.user.isLogin()) {
                                go2Login();
                                return;
                            }
                            String value = "";
                            if ("EXCHANGE".equalsIgnoreCase(type)) {
                                // For exchange, the user must first confirm contact details; the
                                // popup is created once and, on confirm, sends the current
                                // inputValue to the callback itself, so this click stops here.
                                if (!ContactPopup.isConfirmed(GarriraApplication.user.getMobileNo())) {
                                    if (mWindow == null) {
                                        mWindow = new ContactPopup(getTaskVC().getActivity(), new ContactPopup.ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                if (checkInput()) {
                                                    getTaskVC().webView.loadUrl("javascript:" + callback + "(" + inputValue + ")");
                                                }
                                            }
                                        });
                                    }
                                    mWindow.showContactInfo();
                                    return;
                                }
                                // Exchange sends the stepper quantity as a number, while other
                                // types send the text typed into the price field.
                                value = String.valueOf(inputValue);
                                if (!checkInput()) {
                                    return;
                                }
                            } else {
                                value = mInputEdt.getText().toString();
                            }
                            // toJsArgument keeps numeric text bare and quotes other text, so the
                            // callback gets either a JS number or a JS string.
                            getTaskVC().webView.loadUrl("javascript:" + callback + "(" + toJsArgument(value) + ")");
                        }
                    });
                    if ("AUCTION".equalsIgnoreCase(type)) {
                        mInputEdt.setVisibility(View.VISIBLE);
                        // Keeps the price field untouched while the button reads 未开始, so
                        // placeholder text from the payload is not shown before bidding opens.
                        if (!"未开始".equals(buttonText)) {
                            mInputEdt.setText(inputText);
                        }
                        mDeviderTv.setVisibility(View.VISIBLE);
                        if ("number".equals(keyBoard)) {
                            mInputEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else {
                            mInputEdt.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    } else if ("EXCHANGE".equalsIgnoreCase(type)) {
                        mInputEdt.setVisibility(View.GONE);
                        mDeviderTv.setVisibility(View.GONE);
                        mAutionRl.setVisibility(View.GONE);
                        mExchangeLayout.setVisibility(View.VISIBLE);
                        mNumTv.setText(inputDesc);
                        mNumInputEdt.setText(String.valueOf(inputValue));
                        // With inputMax 1 or less there is no room to increase, so add starts
                        // greyed; the grey RGB 153,153,153 marks disabled and the orange
                        // 255,102,51 marks enabled here and in showAddSubtract.
                        if (inputMax <= 1) {
                            mAddTv.setTextColor(Color.rgb(153, 153, 153));
                            mAddTv.setClickable(false);
                        } else {
                            mAddTv.setTextColor(Color.rgb(255, 102, 51));
                            mAddTv.setClickable(true);
                            mNumInputEdt.setTextColor(Color.rgb(51, 51, 51));
                        }
                        mSubTractTv.setOnClickListener(this);
                        mAddTv.setOnClickListener(this);
                        // The quantity field takes no focus and is not typed into directly; when
                        // inputEnable is 1, tapping it opens the numeric dialog instead.
                        mNumInputEdt.setFocusable(false);

                        // Subtract starts greyed on each payload; showAddSubtract recomputes it
                        // after the first change.
                        mSubTractTv.setTextColor(Color.rgb(153, 153, 153));
                        mSubTractTv.setClickable(false);

                        if (inputEnable.equals("1")) {
                            mNumInputEdt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the shown quantity back into inputValue before opening
                                    // the dialog, so the dialog starts from what the field
                                    // displays.
                                    inputValue = Integer.valueOf(mNumInputEdt.getEditableText().toString());
                                    showInputView(inputDesc, buttonText, callback);
                                }
                            });
                        } else {
                            mAddTv.setTextColor(Color.rgb(153, 153, 153));
                            mAddTv.setClickable(false);
                            mNumInputEdt.setTextColor(Color.rgb(153, 153, 153));
                            mNumInputEdt.setClickable(false);
                        }

                    } else if ("SCRATCH".equalsIgnoreCase(type)) {
                        if (StringUtils.isNotEmpty(buttonText)) {
                            btnBottomTXT.setVisibility(View.VISIBLE);
                            mBottomBodyRl.setVisibility(View.GONE);
                            btnBottomTXT.setText(buttonText);
                            btnBottomTXT.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    logEvent("lumi_goods", "lumi_goods_scratch", productCode);
                                    PageJumpRouter.navigate(getTaskVC().getActivity(), JumpTarget.COMMON, PageJumpRouter.buildScratchBundle(productCode, type, productName));
                                }
                            });
                        } else {
                            // A scratch payload without button text hides the whole bottom stub.
                            getTaskVC().bottomStub.setVisibility(View.GONE);
                        }
                    }

                    // A 未开始 button gets the white-grey style with green text; every other text
                    // gets the orange style with white text.
                    if ("未开始".equals(buttonText)) {
                        btnAction.setBackgroundResource(R.drawable.button_white_grey_style);
                        btnAction.setTextColor(Color.rgb(86, 175, 74));
                    } else {
                        btnAction.setBackgroundResource(R.drawable.button_orange_style);
                        btnAction.setTextColor(Color.WHITE);
                    }
                    // Logged-out users see 登录查看 in place of the count, and tapping it opens login;
                    // logged-in users tap through to their points page.
                    if (!GarriraApplication.user.isLogin()) {
                        lumiCount = "登录查看";
                        mLeftText.setText("我的" + CouponTextUtils.getPointsName());
                        mRightText.setTextColor(0xff4aa3ee);
                        mRightText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!GarriraApplication.user.isLogin()) {
                                    go2Login();
                                }
                            }
                        });
                    } else {
                        mLeftText.setText("我的" + CouponTextUtils.getPointsName() + "：");
                        mRightText.setTextColor(0xff4aa3ee);
                        mRightText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PageJumpRouter.navigate(getTaskVC().getActivity(), JumpTarget.MYLUMI, null);
                            }
                        });
                    }
                    mRightText.setText(lumiCount);
                    btnAction.setText(buttonText);
                    // Only "0" or "1" change the enabled state; any other value leaves the input
                    // and button as the last payload set them.
                    if ("0".equalsIgnoreCase(buttonEnable)) {
                        mInputEdt.setEnabled(false);
                        btnAction.setEnabled(false);
                    } else if ("1".equalsIgnoreCase(buttonEnable)) {
                        mInputEdt.setEnabled(true);
                        btnAction.setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Points the stub at the bottom-bar layout and inflates it; the listener binds every view
     * field before the first content fill, so showBottomViewContent must not run before this.
     */
    private void initLumiBottomView(final JSONObject object) {
        getTaskVC().bottomStub.setLayoutResource(R.layout.bottom_lumi_product);
        getTaskVC().bottomStub.setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub viewStub, View view) {
                mBottomBodyRl = (RelativeLayout) view.findViewById(R.id.bottom_body);
                mCenterContentTv = (TextView) view.findViewById(R.id.center_content);
                mDeviderTv = (TextView) view.findViewById(R.id.mark_devider);
                mLeftText = (TextView) view.findViewById(R.id.left_text);
                mRightText = (TextView) view.findViewById(R.id.right_text);
                mInputEdt = (EditText) view.findViewById(R.id.etPrice);
                mAutionRl = (RelativeLayout) view.findViewById(R.id.bottom_rl_text);
                mExchangeLayout = (LinearLayout) view.findViewById(R.id.exchange_layout);

                mNumInputEdt = (EditText) view.findViewById(R.id.input_content);
                mAddTv = (TextView) view.findViewById(R.id.add);
                mSubTractTv = (TextView) view.findViewById(R.id.subtract);
                mNumTv = (TextView) view.findViewById(R.id.input_num_text);
                vBottomLine = (ImageView) view.findViewById(R.id.vBottomLine);
                btnAction = (Button) view.findViewById(R.id.btnAction);
                btnBottomTXT = (Button) view.findViewById(R.id.btntxt);
                showBottomViewContent(object);
            }
        });
        // inflate triggers onInflate synchronously, so all fields are set when this call returns.
        getTaskVC().bottomStub.inflate();
    }

    private boolean checkInput() {
        return true;
    }

    /**
     * Returns text that can be pasted directly into a javascript call: empty or null comes back
     * unchanged (so "cb(" + "" + ")" calls with no argument), text BigDecimal accepts such as
     * "150" or "1e3" stays bare, and anything else such as "abc" becomes the quoted "\"abc\"".
     */
    private static String toJsArgument(String value) {
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        try {
            new BigDecimal(value);
            return value;
        } catch (NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }

    /**
     * Wraps category, action and product code in a map and passes it to EventTracker; label may be
     * null, as for the share click.
     */
    private void logEvent(String category, String action, String label) {
        Map<String, Object> ga = new HashMap<String, Object>();
        ga.put("category", category);
        ga.put("title", action);
        ga.put("product_id", label);
        EventTracker.trackEvent("category", "title", null, null, ga);
    }

    /**
     * Opens a full-width numeric dialog at the bottom of the screen with its own add/subtract
     * buttons and action button. It shares inputValue and the bounds with the bottom bar, so both
     * steppers stay in step through onClick and showAddSubtract.
     */
    private void showInputView(String inputDesc, final String buttonText, final String callback) {
        LayoutInflater inflater = (LayoutInflater) getTaskVC().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.bottom_input_addsubtract, null);
        final Dialog dialog = new Dialog(getTaskVC().getActivity(), R.style.MyDialog);
        dialog.setContentView(layout);
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        // Gravity is set after show so the shown window moves to the bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // Kept in a field so onClick can mirror each step into the dialog; it stays set after the
        // dialog closes.
        dialogInputEdt = (EditText) layout.findViewById(R.id.input_content);
        dialogInputEdt.setText(String.valueOf(inputValue));
        dialogInputEdt.requestFocus();
        dialogInputEdt.setInputType(InputType.TYPE_CLASS_NUMBER);

        mInputAddTv = (TextView) layout.findViewById(R.id.add);
        mInputSubTractTv = (TextView) layout.findViewById(R.id.subtract);

        TextView labelText = (TextView) layout.findViewById(R.id.left_text);
        labelText.setText(inputDesc);
        showAddSubtract();

        // The dialog's add/subtract views use the same ids as the bar's, so the shared onClick
        // handles both.
        mInputSubTractTv.setOnClickListener(LumiProductDetailH5UiPlugin.this);
        mInputAddTv.setOnClickListener(LumiProductDetailH5UiPlugin.this);
        final InputMethodManager imm = (InputMethodManager) dialogInputEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard half a second after show so it appears for the already visible
        // dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);

        TextView btnAction = (TextView) layout.findViewById(R.id.input_btnAction);
        btnAction.setText(buttonText);
        btnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                imm.hideSoftInputFromWindow(dialogInputEdt.getWindowToken(), 0);
                // cancel also fires the cancel listener below, which hides the keyboard a second
                // time using the bar field's window.
                dialog.cancel();
                String value = dialogInputEdt.getText().toString();
                // A logged-out user is sent to login and the callback is skipped, but the entered
                // value is still copied into the bar below.
                if (!GarriraApplication.user.isLogin()) {
                    LoginNavigator.openLoginPage(getTaskVC().getActivity());
                } else {
                    getTaskVC().webView.loadUrl("javascript:" + callback + "(" + toJsArgument(value) + ")");
                }
                if (StringUtils.isNotEmpty(value)) {
                    mNumInputEdt.setText(value);
                    // parseInt throws on non-numeric or oversized text; the field is set to number
                    // input, so typed text is normally digits.
                    inputValue = Integer.parseInt(value);
                    showAddSubtract();
                }
            }
        });

        //对话框取消时隐藏键盘
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                imm.hideSoftInputFromWindow(mNumInputEdt.getWindowToken(), 0);
            }
        });
    }

    /**
     * Greys or enables subtract and add in the bar and, when a dialog has been opened, in the
     * dialog. Example: inputMin 1, inputMax 5, inputValue 5 enables subtract and greys add.
     */
    private void showAddSubtract() {
        if ((inputValue - inputMin) == 0) {
            mSubTractTv.setTextColor(Color.rgb(153, 153, 153));
            mSubTractTv.setClickable(false);
            if (mInputSubTractTv != null) {
                mInputSubTractTv.setTextColor(Color.rgb(153, 153, 153));
                mInputSubTractTv.setClickable(false);
            }
        } else {
            mSubTractTv.setTextColor(Color.rgb(255, 102, 51));
            mSubTractTv.setClickable(true);
            if (mInputSubTractTv != null) {
                mInputSubTractTv.setTextColor(Color.rgb(255, 102, 51));
                mInputSubTractTv.setClickable(true);
            }

        }
        // Uses <= so a value already above inputMax also greys add.
        if ((inputMax - inputValue) <= 0) {
            mAddTv.setTextColor(Color.rgb(153, 153, 153));
            mAddTv.setClickable(false);
            if (mInputAddTv != null) {
                mInputAddTv.setTextColor(Color.rgb(153, 153, 153));
                mInputAddTv.setClickable(false);
            }
        } else {
            mAddTv.setTextColor(Color.rgb(255, 102, 51));
            mAddTv.setClickable(true);
            if (mInputAddTv != null) {
                mInputAddTv.setTextColor(Color.rgb(255, 102, 51));
                mInputAddTv.setClickable(true);
            }
        }
    }

    /**
     * Sends a page analytics event and then handles the reminder payload.
     */
    public void remindMe(final JSONObject obj) {
        AnalyticsTracker.sendEvent("page", "remind_me", null, null);
        processRemindMe(obj);
    }

    @Override
    public int getTitleHeight() {
        // Reports no title height to the host.
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ShareHelper's progress state when leaving the page, but only if a share was set
        // up.
        if (share != null) {
            ShareHelper.getInstance().pauseToStopProgress();
        }
    }

    /**
     * Re-renders the page as logged in: the right-hand count shows "..." until the page sends a
     * new bar payload, and loginStatus "0" in the stored data string becomes "1" so later renders
     * also use it.
     */
    @Override
    public boolean refresh() {
        if (mRightText != null) {
            mRightText.setText("...");
        }
        getTaskVC().pageData.data = getTaskVC().pageData.data.replace("\"loginStatus\":\"0\"","\"loginStatus\":\"1\"");
        getTaskVC().webView.loadUrl("javascript: render({}," + getTaskVC().pageData.data + ")");
        return true;
    }

    @Override
    public void onClick(final View view) {
        // The fragment sees every click first, before this switch handles the ids it knows.
        getTaskVC().onClick(view);
        switch (view.getId()) {
            case R.id.notitle_back:
                GarriraUtils.invokeKeyBack(view.getContext(), true);
                break;
            case R.id.notitle_rightaction:
                logEvent("lumi_goods", "lumi_goods_share", null);
                // Sharing needs both share info and a logged-in user; otherwise the login page
                // opens.
                if (share != null && GarriraApplication.user.isLogin()) {
                    ShareHelper.getInstance().startShare(getTaskVC().getActivity(), share, new ShareHelper.ShareSuccessCallback() {

                        @Override
                        public void callback(Platform platform) {
                            // After a successful share, reports a PRODUCT share for the
                            // productCode saved by showShare.
                            String reqContent = String.format("{\"shareType\":\"%s\" , \"productCode\":\"%s\" , \"clientType\":\"%s\"}", "PRODUCT", productCode, "APP");
                            ShareHelper.getInstance().sendSuccesReq(reqContent, getTaskVC().getActivity());
                        }
                    });
                } else {
                    LoginNavigator.openLoginPage(getTaskVC().getActivity());
                }
                break;
            case R.id.subtract:
                // The bound is checked on the value before stepping, and the new value is written
                // to the bar field and, if a dialog was opened, to the dialog field with the
                // cursor at the end.
                if (inputValue <= inputMin) {
                    return;
                }
                inputValue -= stepValue;
                mNumInputEdt.setText(String.valueOf(inputValue));
                if (dialogInputEdt != null) {
                    dialogInputEdt.setText(String.valueOf(inputValue));
                    dialogInputEdt.setSelection(String.valueOf(inputValue).length());
                    dialogInputEdt.requestFocus();
                }
                showAddSubtract();
                break;
            case R.id.add:
                // Mirror of subtract: no step when already at or above inputMax.
                if (inputValue >= inputMax) {
                    return;
                }
                inputValue += stepValue;
                mNumInputEdt.setText(String.valueOf(inputValue));
                if (dialogInputEdt != null) {
                    dialogInputEdt.setText(String.valueOf(inputValue));
                    dialogInputEdt.setSelection(String.valueOf(inputValue).length());
                    dialogInputEdt.requestFocus();
                }
                showAddSubtract();
                break;
        }
    }

    /**
     * Ends the repeating page callback; the payload is not read.
     */
    public void clearInterval(final JSONObject obj) {
        hideTimer();
    }

    /**
     * Starts calling the payload's named callback once a second.
     */
    public void setInterval(final JSONObject obj) {
        showTimer(obj.optString("callback"));
    }

    /**
     * Schedules a one-shot page callback at the payload's notifyTime.
     */
    public void lumiProductRefresh(final JSONObject obj) {
        productFresh(obj);
    }

    public void showShareBtn(JSONObject object) {
        // Ensures share is non-null before showShare, which then replaces it with the info built
        // from the payload.
        if (share == null) {
            share = new Share();
        }
        showShare(object);
    }
}
