/*
 * Gathers general native services for H5 pages under the Util module: a province and city picker,
 * launching a bank app by code, opening a URL in a new H5 page, scheduling a detail reminder,
 * third-party sharing with result callbacks, a help button in the title bar, and a network type
 * query. Results go back to the page by building a JavaScript call from the callback name it
 * passed and running it through callJs. The picker instance is released in onDestroy and the share
 * helper gets a pause hook in onPause, so those lifecycle methods pair with select_province_city
 * and share.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;

import cn.sharesdk.customize.Share;
import cn.sharesdk.customize.ShareHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrira.android.activity.WebviewCommonActivity;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.component.R;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.util.BankAppLauncher;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.util.HashMap;
import java.util.List;

import jv.util.JVUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.CityPicker;
import service.garrira.controller.GarriraRootViewController;

public class UtilH5TaskPlugin extends AbstractH5TaskPlugin {

    public static final String MODULE = "Util";

    public UtilH5TaskPlugin(GarriraRootViewController task) {
        super(task);
    }

    @Override
    public String getModuleKey() {
        return MODULE;
    }

    /**
     * 选择城市
     */
    @JsMethodName(value = "select_province_city")
    public void selectProvinceCity(JSONObject obj) {
        // The picker is obtained with the current activity and web view and released again in
        // onDestroy; the page's selection arguments pass straight through.
        CityPicker mPicker = CityPicker.getInstance(getTaskVC().getActivity(), getTaskVC().getJvWebView());
        mPicker.selectAddress(obj);
    }

    @JsMethodName(value = "open_url")
    public void openUrl(JSONObject obj) {
        // Only bkcode is read; a missing key gives the launcher an empty code.
        String bkcode = obj.optString("bkcode");
        BankAppLauncher.launchBankApp(bkcode);
    }

    /**
     * 打开网页
     */
    @JsMethodName(value = "open_web_url")
    public void openWebUrl(JSONObject obj) {
        String url = obj.optString("url");
        String title = obj.optString("title");
        String isWhiteTitleBar = obj.optString("isWhiteTitleBar");

        JSONObject pageData = new JSONObject();
        try {
            // The new page gets webViewLoadType 1 and refreshType 0 as fixed values, with the
            // page's url and title as webUrl and naviBarTitle.
            pageData.put("webViewLoadType", "1");
            pageData.put("naviBarTitle", title);
            pageData.put("refreshType", "0");
            pageData.put("webUrl", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The title bar is white only when isWhiteTitleBar is exactly "1", and the page is
        // launched on the root activity.
        H5PageBuilder.of(getTaskVC().getActivity()).setPageData(pageData).setUseRootActivity(true).setTitleStyleWhite("1".equals(isWhiteTitleBar)).launch();
    }

    /**
     * 陆米添加通知提醒
     */
    @JsMethodName(value = "notify_remind")
    public void notifyRemind(JSONObject obj) {
    	// The analytics event is sent before the arguments are checked, so it fires even for a
    	// null object.
    	AnalyticsTracker.sendEvent("page", "notify_remind", null, null);
        try {
            if (obj != null) {
                String productCode = "", tradeType = "", assetsCode = "";
                // userInfo is itself a JSON string; productCode and tradeType stay empty when it
                // is absent, and if parsing throws, the outer catch skips both the reminder and
                // the alert.
                if (StringUtils.isNotEmpty(obj.optString("userInfo"))) {
                    JSONObject extra = NBSJSONObjectInstrumentation.init(obj.optString("userInfo"));
                    if (extra != null) {
                        productCode = extra.optString("productCode");
                        tradeType = extra.optString("tradeType");
                    }

                }
                String notifyTime = obj.optString("notifyTime");
                String notifyMsg = obj.optString("notifyMsg");
                String notifyTag = obj.optString("notifyTag");
                // The status field serves as the event name at the start of the refusal message.
                String title = obj.optString("status");
                String notifyText;
                // The reminder is refused when DateUtils.getTimeDiff of notifyTime and the current
                // time, in mode 5, is at most 600000, which the alert text describes as the last
                // 10 minutes; e.g. a difference of 300000 is refused while 900000 schedules the
                // notification with the product fields from userInfo.
                if (DateUtils.getTimeDiff(notifyTime, DateUtils.getCurrentTime(), 5) <= 600000) {
                    if (StringUtils.isNotEmpty(notifyMsg) && notifyMsg.length() >= 10) {
                        assetsCode = notifyMsg.substring(6, 10);
                    }
                    notifyText = title + "前10分钟无法添加提醒";
                } else {
                    RouteFacade.createLumiDetailScheduledNotification(getTaskVC().getActivity(), notifyTime, notifyMsg, notifyTag, productCode, tradeType);
                    notifyText = "添加提醒成功!";
                }
                // Either branch ends with one single-button alert showing the outcome.
                AlertHelper.newBuilder(getTaskVC().getActivity()).setMessage(notifyText).setPositiveButton("确定").show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 分享 */
    @JsMethodName(value = "share")
    public void taskShare(JSONObject obj) {
        if (obj != null) {
            try {
                // The handler has ShareHelper as its callback on the main looper, so the result
                // messages sent below are handled on the UI thread whatever thread the share
                // platform reports from.
                Handler handler = new Handler(Looper.getMainLooper(), ShareHelper.getInstance());
                final String callback = obj.optString("callback");
                // A JSONException anywhere in this block ends the call in the catch below.
                Share share = Share.genShare(obj);
                String shareTitle = "";// 标题
                String shareDes = "";// 描述
                String returnAppAlert = "";
                String returnAppWords = "";
                String showPanel = obj.optString("showPanel");// 显示分享面板
                shareTitle = obj.optString("shareTitle");// 标题
                shareDes = obj.optString("shareDes");// 描述
                returnAppAlert = obj.optString("returnAppAlert");// 返回应用弹框文案
                returnAppWords = obj.optString("returnAppWords");// 返回应用按钮文字
                List channels = null;
                JSONArray jsonArray = obj.optJSONArray("channel");
                // channels stays null when the page sends no channel array.
                if (jsonArray != null) {
                    channels = JVUtility.toList(jsonArray);
                }
                ShareHelper.getInstance().showShare(getTaskVC().getActivity(), share, shareTitle, shareDes, returnAppAlert, returnAppWords, channels, showPanel,
                    new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            if (StringUtils.isNotEmpty(callback)) {
                                String shareCode = "";
                                String platformName = platform.getName();
                                // Only the five known platforms map to a share code; any other
                                // platform leaves it empty and the callback gets the status alone,
                                // e.g. a WeChat Moments share calls cb("success","wx_timeline")
                                // while an unknown platform calls cb("success").
                                if (SinaWeibo.NAME.equals(platformName))
                                    shareCode = "weibo";
                                else if (Wechat.NAME.equals(platformName))
                                    shareCode = "wx_session";
                                else if (WechatMoments.NAME.equals(platformName))
                                    shareCode = "wx_timeline";
                                else if (QQ.NAME.equals(platformName))
                                    shareCode = "qq";
                                else if (QZone.NAME.equals(platformName))
                                    shareCode = "qzone";

                                if (StringUtils.isNotEmpty(shareCode)) {
                                    getTaskVC().callJs(callback + "(\"success\",\"" + shareCode + "\")");
                                } else {
                                    getTaskVC().callJs(callback + "(\"success\")");
                                }

                                // arg1 encodes the outcome as 1 for complete, 2 for error and 3
                                // for cancel, with the platform's action code in arg2; on
                                // completion this message is sent only when a callback was given.
                                Message msg = new Message();
                                msg.what = ShareHelper.MSG_ACTION_CCALLBACK;
                                msg.arg1 = 1;
                                msg.arg2 = i;
                                msg.obj = platform;
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            if (StringUtils.isNotEmpty(callback)) {
                                String shareCode = "";
                                String platformName = platform.getName();
                                if (SinaWeibo.NAME.equals(platformName))
                                    shareCode = "weibo";
                                else if (Wechat.NAME.equals(platformName))
                                    shareCode = "wx_session";
                                else if (WechatMoments.NAME.equals(platformName))
                                    shareCode = "wx_timeline";
                                else if (QQ.NAME.equals(platformName))
                                    shareCode = "qq";
                                else if (QZone.NAME.equals(platformName))
                                    shareCode = "qzone";

                                if (StringUtils.isNotEmpty(shareCode)) {
                                    getTaskVC().callJs(callback + "(\"fail\",\"" + shareCode + "\")");
                                } else {
                                    getTaskVC().callJs(callback + "(\"fail\")");
                                }
                            }
                            // Sent outside the callback check, so ShareHelper is told of an error
                            // even when the page gave no callback.
                            Message msg = new Message();
                            msg.what = ShareHelper.MSG_ACTION_CCALLBACK;
                            msg.arg1 = 2;
                            msg.arg2 = i;
                            msg.obj = platform;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            if (StringUtils.isNotEmpty(callback)) {
                                String shareCode = "";
                                String platformName = platform.getName();
                                if (SinaWeibo.NAME.equals(platformName))
                                    shareCode = "weibo";
                                else if (Wechat.NAME.equals(platformName))
                                    shareCode = "wx_session";
                                else if (WechatMoments.NAME.equals(platformName))
                                    shareCode = "wx_timeline";
                                else if (QQ.NAME.equals(platformName))
                                    shareCode = "qq";
                                else if (QZone.NAME.equals(platformName))
                                    shareCode = "qzone";

                                if (StringUtils.isNotEmpty(shareCode)) {
                                    getTaskVC().callJs(callback + "(\"cancel\",\"" + shareCode + "\")");
                                } else {
                                    getTaskVC().callJs(callback + "(\"cancel\")");
                                }
                            }
                            // As with errors, the cancel message goes to ShareHelper whether or
                            // not a callback was given.
                            Message msg = new Message();
                            msg.what = ShareHelper.MSG_ACTION_CCALLBACK;
                            msg.arg1 = 3;
                            msg.arg2 = i;
                            msg.obj = platform;
                            handler.sendMessage(msg);
                        }
                    });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示右上角服务说明
     */
    @JsMethodName(value = "showRightNavBtn_LJB_Introduce")
    public void showRightNavBtnLJBIntroduce(JSONObject param) {
        // The right title text uses the app's icon font, white colour and the integer text size
        // resource read in sp.
        Typeface typeface = GlobalApp.iconFont;
        TitleView titleView = getTaskVC().titleView;
        titleView.setRightText(getTaskVC().getString(R.string.question));
        titleView.setRightTextSize(TypedValue.COMPLEX_UNIT_SP, getTaskVC().getActivity().getResources().getInteger(R.integer.title_bar_side_text_size));
        titleView.setRightTextColor(Color.WHITE);
        titleView.setRightTextTypeface(typeface);
        titleView.setRightVisible(true);
        // A click opens the common web view activity with a fixed intro page, a title built from
        // the cached product name plus a service-description suffix, and a light grey background.
        titleView.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The enter and exit trace calls bracket the click body for the instrumentation
                // library; the exit call is reached only if the jump returns normally.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(getTaskVC().getActivity(), WebviewCommonActivity.class);
                intent.putExtra("WebviewCommonActivity.EXTERNAL.LINK.URL", "https://m.finance.example/m/app/pages/ljb-intro");
                intent.putExtra("WebviewCommonActivity.TITLE.KEY", AppStateCache.getInstance().getGlobalInfo().getProductName() + "服务说明");
                intent.putExtra("WebviewCommonActivity.BACKGROUND.KEY", "#EBEBEB");
                // FLAG_ACTIVITY_SINGLE_TOP reuses the activity when it is already on top instead
                // of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                JumpRouter.with(getTaskVC().getActivity()).jump(intent, -1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * 获取设备当前网络
     */
    @JsMethodName(value = "network_info")
    public void networkInfo(JSONObject param) {
        String callback = param.optString("callback");
        int networkType = DeviceUtils2.getNetworkType(getTaskVC().getActivity());
        // Type codes map as 0 none, 1 mobile alone, 2, 3 and 4 mobile with 2g, 3g and 4g, 8 wifi,
        // and any other code unknown; e.g. code 3 calls cb("mobile","3g").
        switch (networkType) {
            case 0:
                getTaskVC().callJs(callback + "(\"none\")");
                break;
            case 2:
                getTaskVC().callJs(callback + "(\"mobile\",\"2g\")");
                break;
            case 3:
                getTaskVC().callJs(callback + "(\"mobile\",\"3g\")");
                break;
            case 4:
                getTaskVC().callJs(callback + "(\"mobile\",\"4g\")");
                break;
            case 8:
                getTaskVC().callJs(callback + "(\"wifi\")");
                break;
            case 1:
                getTaskVC().callJs(callback + "(\"mobile\")");
                break;
            default:
                getTaskVC().callJs(callback + "(\"unknown\")");
                break;
        }
    }

    @Override
    public void onPause() {
        // Pausing the page passes on to the shared share helper's pause hook, whichever share it
        // started.
        ShareHelper.getInstance().pauseToStopProgress();
    }

    @Override
    public void onDestroy() {
        // Releases the picker obtained in select_province_city when the page is destroyed.
        CityPicker.release();
    }
}
