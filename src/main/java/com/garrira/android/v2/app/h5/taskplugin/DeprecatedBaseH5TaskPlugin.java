/*
 * Maps JavaScript task calls from old-style H5 pages to native actions. Each annotated public
 * method takes the JSON payload for the task named in its annotation. It then navigates, shows a
 * dialog or toast, updates shared state, or answers the page by running a JavaScript callback in
 * the fragment's web view. Methods reach the hosting fragment through getTaskVC(), and many hand
 * the payload to the fragment's UI plugin only when that plugin is a DeprecatedBaseH5UiPlugin.
 * top_view inflates a date spinner and optional two tabs whose selections call back into the page
 * and switch the pull-to-refresh mode through changePullMode. login_info assembles a login
 * snapshot from the session, the cached login result and stored token data.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.DebugConfig;
import com.garrira.android.account.UserSession;
import com.garrira.android.avatar.AvatarImageCache;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.UserCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.WebViewImageHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ClipboardUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.fragment.TransferContractDetailActivity;
import com.garrira.android.fragment.TransferContractDetailFragment;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullToRefreshWebView;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.JsonHelper;
import com.garrira.android.util.helper.ScreenshotUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.club.callback.ClubCallback;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.app.finance.util.BankAppLauncher;
import com.garrira.android.v2.app.h5.uiplugin.DeprecatedBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.LumiOrderH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.PushResultH5UiPlugin;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.h5.H5CallbackModel;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.base.h5.H5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import garrira.android.global.GlobalVars;
import garrira.android.fragment.H5PageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/**
 * 旧版H5页面的内置JS任务
 */
public final class DeprecatedBaseH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {
    public DeprecatedBaseH5TaskPlugin(DeprecatedH5Fragment fragment) {
        super(fragment);
    }

    @Override
    public H5UiPlugin getUiPlugin() {
        // Returns null once the referenced controller is no longer reachable, so callers such as
        // topView must check for null before using the plugin.
        if (controllerWeakReference.get() != null) {
            return controllerWeakReference.get().getH5UiPlugin();
        }

        return null;
    }
    
    /**
     * Views of one inflated top bar plus the selected tab index. A new holder is made in each
     * onInflate call and shared by the tab click listener and the spinner listener, which reads
     * its callback name from the spinner's tag.
     */
    private class DateTabHolder {
        public LinearLayout tabBottomLine;
        public Spinner dateSpinner;
        public TextView tab1Text;
        public View tab1Line;
        public TextView tab2Text;
        public View tab2Line;
        /**
         * Starts at 0, so the first tab counts as selected until a tab is clicked; this index is
         * the argument passed to the page's callback on every click.
         */
        public int selectedTab = 0;
        public View tabBottomShadow;

        /**
         * selectedTab: 0 = tab1, 1 = tab2
         */
        public View.OnClickListener tabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Tab clicks recolour both tabs and switch the pull mode, and the arrow click only
                // opens the spinner. In every case the callback stored in the clicked view's tag
                // is then run with the current selectedTab.
                switch (view.getId()) {
                    case R.id.tab1:
                        selectedTab = 0;
                        // The clicked tab takes the highlight colour for text and underline, while
                        // the other tab is reset to the normal colour, so exactly one tab looks
                        // selected.
                        tab1Text.setTextColor(Color.rgb(0xff, 0x66, 0x33));
                        tab1Line.setBackgroundColor(Color.rgb(0xff, 0x66, 0x33));

                        tab2Text.setTextColor(Color.rgb(0x4d, 0x43, 0x98));
                        tab2Line.setBackgroundColor(Color.rgb(0x4d, 0x43, 0x98));

                        // Tab 1 allows only pull-down refresh (mode 1). Tab 2 below uses mode 2,
                        // which allows pulling from both ends.
                        changePullMode(getTaskVC(), 1);
                        break;

                    case R.id.tab2:
                        selectedTab = 1;
                        tab2Text.setTextColor(Color.rgb(0xff, 0x66, 0x33));
                        tab2Line.setBackgroundColor(Color.rgb(0xff, 0x66, 0x33));

                        tab1Text.setTextColor(Color.rgb(0x4d, 0x43, 0x98));
                        tab1Line.setBackgroundColor(Color.rgb(0x4d, 0x43, 0x98));

                        changePullMode(getTaskVC(), 2);
                        break;

                    // Opening the date dropdown leaves selectedTab unchanged, so the callback that
                    // follows reports the tab that was already selected.
                    case R.id.jiantou:
                        dateSpinner.performClick();
                        break;
                }

                // The tag holds the page's callback name set in topView, and the index is appended
                // as its argument. For example, tag "cashStream" with tab 2 clicked loads
                // "javascript:cashStream(1)".
                String callback = (String) view.getTag();
                getTaskVC().webView.loadUrl("javascript:" + callback + String.format("(%d)", selectedTab));
                NBSEventTraceEngine.onClickEventExit();
            }
        };


    }

    @JsMethodName(value = "hide_refresh")
    public void hideRefresh(JSONObject jsonObject) {
        // Mode 0 leaves the refresh view with pulling disabled in both directions.
        changePullMode(getTaskVC(), 0);
    }

    @JsMethodName(value = "set_title")
    public void setTitle(JSONObject jsonObject) {
        // optString returns an empty string when "title" is absent, so a payload without it clears
        // the title.
        getTaskVC().titleView.setTitle(jsonObject.optString("title"));
    }

    @JsMethodName(value = "asyn_load_image")
    public void asynLoadImage(JSONObject jsonObject) {
        // Forwarding pattern used by several tasks: the payload is passed on only when the
        // fragment's UI plugin is a DeprecatedBaseH5UiPlugin, and otherwise the call is silently
        // ignored. The instanceof test alone already rejects null.
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
            ((DeprecatedBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskAsynLoadImage(jsonObject);
        }
    }

    @JsMethodName(value = "garrira_login")
    public void garriraLogin(JSONObject jsonObject) {
        // Opens the login flow with no extra arguments; nothing is reported back to the page here.
        RouteFacade.goLogin(getTaskVC().getActivity(), null, null);
    }

    @JsMethodName(value = "sys_screen_shot")
    public void sysScreenShot(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // throws when "text" is missing
                jsonObject.getString("text");
                // A toast appears only when the save reports success. A missing "text" or any
                // thrown exception ends the call without a message.
                if (ScreenshotUtils.saveWebViewScreenshot(getTaskVC().getActivity(), getTaskVC().webView)) {
                    Toasts.showText("二维码图片已保存至/garrira/img");
                }
            } catch (Exception e) {
            }

        }
    }

    @JsMethodName(value = "garrira_point_product_detail")
    public void garriraPointProductDetail(JSONObject jsonObject) {
        final String productCode = jsonObject.optString("productCode");
        final String tradeType = jsonObject.optString("tradeType");
        // Inside a RootControllerActivity the detail is shown as a fragment in the current
        // activity; any other host activity starts a separate detail activity.
        if (getTaskVC().getActivity() instanceof RootControllerActivity) {
            RouteFacade.goLumiProductDetailFragment(getTaskVC().getActivity(), productCode, tradeType);
        } else {
            RouteFacade.goLumiProductDetailActivity(getTaskVC().getActivity(), productCode, tradeType);
        }
    }

    @JsMethodName(value = "aggrement")
    public void aggrement(JSONObject jsonObject) {
        if (jsonObject != null) {
            String format = jsonObject.optString("format");
            String dataUrl = jsonObject.optString("dataUrl");
            // The PDF viewer is used only when format is exactly "pdf" and dataUrl begins with
            // "http". Every other payload is treated as a relative contract path.
            if (StringUtils.isNotEmpty(format) && "pdf".equals(format) && dataUrl.startsWith("http")) {
                PdfDownloadUtil.openPdf(getTaskVC().getActivity(), dataUrl);
            } else {
                Bundle bundle = new Bundle();
                // Every occurrence of "mobile" is removed and a leading slash is ensured. For
                // example, "mobile/contract.html" becomes "/contract.html".
                String dataurl = dataUrl.replace("mobile", "");
                bundle.putString("DataUrl", dataurl.startsWith("/") ? dataurl : "/" + dataurl);
                bundle.putString("fragment_instace", TransferContractDetailFragment.class.getName());
                // CLEAR_TOP together with SINGLE_TOP brings back an existing contract activity
                // from the back stack, clearing what is above it, instead of stacking a second
                // copy.
                JumpRouter.with(getTaskVC().getActivity()).setExtras(bundle)
                        .start(TransferContractDetailActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
    }

    @JsMethodName(value = "my_lumi")
    public void myLumi(JSONObject jsonObject) {

        // tackle Lumi upgrade -> go Lumi
        RouteFacade.tackleLumiUpgradeEvent(getTaskVC().getActivity(), new ClubCallback() {
            @Override
            public void onUpgradeHandled() {
                RouteFacade.goMyLuMiActivity(getTaskVC().getActivity());
            }
        });
    }

    @JsMethodName(value = "my_money")
    public void myMoney(JSONObject jsonObject) {
        // SINGLE_TOP stops a second capital record screen from being created when one is already
        // on top.
        RouteFacade.goCapitalRecordActivity(getTaskVC().getActivity(), Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @JsMethodName(value = "schema")
    public void schema(JSONObject jsonObject) {
        // A payload without "url" passes an empty string to openSchema.
        JumpRouter.openSchema(getTaskVC().getActivity(), jsonObject.optString("url"));
    }

    @JsMethodName(value = "track")
    public void track(JSONObject jsonObject) {
        H5Tracker.trackJson(jsonObject);
    }

    @JsMethodName(value = "open_url")
    public void openUrl(JSONObject jsonObject) {
        // Despite the task name, this launches a bank app chosen by the "bkcode" value rather than
        // opening a web address.
        BankAppLauncher.launchBankApp(jsonObject.optString("bkcode"));
    }

    @JsMethodName(value = "open_web_url")
    public void openWebUrl(JSONObject jsonObject) {
        String url = jsonObject.optString("url");
        String naviBarTitle = jsonObject.optString("title");
        // JSONObject.quote wraps the title and URL in quotes and escapes them, so quotes or
        // backslashes in either value keep the string valid JSON. For example, title Help gives
        // {"webViewLoadType":"1","naviBarTitle":"Help","refreshType":"0","webUrl":"..."}.
        String lastPageDataStr = "{\"webViewLoadType\":\"1\",\"naviBarTitle\":" + JSONObject.quote(naviBarTitle) + ",\"refreshType\":\"0\",\"webUrl\":" + JSONObject.quote(url) + "}";

        final Bundle bundle = new Bundle();
        bundle.putString("LAST_PAGE_DATA", lastPageDataStr);
        bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
        String isWhiteTitleBar = jsonObject.optString("isWhiteTitleBar");
        // Only the exact string "1" selects the white title bar; any other value, or no value,
        // gives false.
        bundle.putBoolean("title_style_white", "1".equals(isWhiteTitleBar));
        JumpRouter.with(getTaskVC().getActivity()).setExtras(bundle).start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @JsMethodName(value = "push_view")
    public void pushView(JSONObject jsonObject) {
        // push_view and push_list_view do the same thing: create a fresh DeprecatedH5Fragment and
        // let the hosting fragment push it with the payload.
        final DeprecatedH5Fragment fragment = (DeprecatedH5Fragment) DeprecatedH5Fragment.instantiate(getTaskVC().getActivity(), DeprecatedH5Fragment.class.getName());
        getTaskVC().pushH5Fragment(jsonObject, fragment);
    }

    @JsMethodName(value = "push_list_view")
    public void pushListView(JSONObject jsonObject) {
        final DeprecatedH5Fragment fragment = (DeprecatedH5Fragment) DeprecatedH5Fragment.instantiate(getTaskVC().getActivity(), DeprecatedH5Fragment.class.getName());
        getTaskVC().pushH5Fragment(jsonObject, fragment);
    }

    /**
     * 推满足结果页
     */
    @JsMethodName(value = "push_result_view")
    public void pushResultView(JSONObject jsonObject) {
        DeprecatedH5Fragment fragment = new DeprecatedH5Fragment();
        if (fragment != null) {
            // The pushed result page gets the exit-app back model, and PushResultH5UiPlugin is
            // named as its UI plugin class.
            fragment.setBackModel(BackModel.fromTag(BackModel.exitAppTag));
            getTaskVC().pushH5FragmentWithUiPlugin(jsonObject, fragment, PushResultH5UiPlugin.class);
        }

    }

    /**
     * 跳Lumi订单列表
     */
    @JsMethodName(value = "lumi_order")
    public void lumiOrder(JSONObject jsonObject) {
        DeprecatedH5Fragment fragment = new DeprecatedH5Fragment();
        if (fragment != null) {
            // Same push as push_result_view, but with LumiOrderH5UiPlugin and the fragment's
            // default back model.
            getTaskVC().pushH5FragmentWithUiPlugin(jsonObject, fragment, LumiOrderH5UiPlugin.class);
        }
    }

    @JsMethodName(value = "changePullUrl")
    public void changePullUrl(JSONObject jsonObject) {
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
            ((DeprecatedBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskChangePullUrl(jsonObject);
        }
    }

    /**
     * 隐藏软键盘
     */
    @JsMethodName(value = "hide_softboard")
    public void taskHideSoftboard(JSONObject jo) {
        // Uses the web view's window token to close the soft keyboard.
        InputMethodUtil.hideSoftInputToken(getTaskVC().webView.getWindowToken());
    }

    @JsMethodName(value = "resetLoadMore")
    public void resetLoadMore(JSONObject jo) {
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
            ((DeprecatedBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskResetLoadMore(jo);
        }
    }

    @JsMethodName(value = "refresh_webview")
    public void refreshWebview(JSONObject jsonObject) {
        // Reloads the webUrl stored in pageData, not whatever address the web view currently
        // shows.
        getTaskVC().loadWebUrl(getTaskVC().pageData.webUrl);
    }

    @JsMethodName(value = "product_detail")
    public void productDetail(JSONObject jsonObject) {
        try {
            // Builds a minimal invest item with the page's product id plus fixed iconTag and
            // model_id values, serialised into the "InvestItem" extra. Any exception is printed
            // and the navigation is skipped.
            JSONObject item = new JSONObject();
            String product_id = jsonObject.optString("product_id");
            item.put("product_id", product_id);
            item.put("iconTag", "0|0");
            item.put("model_id", "1");

            Bundle bundle = new Bundle();
            bundle.putString("push_to", BackModel.naviInvestTag);
            bundle.putString("InvestItem", NBSJSONObjectInstrumentation.toString(item));
            RouteFacade.goInvestDetailFragment(getTaskVC().getActivity(), bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 全局变量
     */

    @JsMethodName(value = "set_global_var")
    public void setGlobalVar(JSONObject jsonObject) {
        // The whole payload is handed to GlobalVars.set without filtering any keys.
        GlobalVars.set(jsonObject);
    }

    /**
     * 复制文本
     */
    @JsMethodName(value = "paste_board")
    public void pasteBoard(JSONObject jsonObject) {
        String pasteText = jsonObject.optString("pasteText");
        // An absent "pasteText" puts an empty string on the clipboard.
        ClipboardUtils.copyText(getTaskVC().getActivity(), pasteText);
    }

    @JsMethodName(value = "pop_current_view")
    public void popCurrentView(JSONObject jsonObject) {
        // Leaves the page as if the back key had been pressed in the current activity.
        GarriraUtils.invokeKeyBack(getTaskVC().getActivity(), true);
    }

    @Deprecated
    @JsMethodName(value = "get_token_status")
    public void getTokenStatus(JSONObject jsonObject) {
        String callBack = jsonObject.optString("callback");
        // Always answers the page's callback with the constant 0, by loading a "javascript:" URL,
        // whatever the real token state is.
        getTaskVC().loadWebUrl("javascript:" + callBack + "(0)");
    }

    @JsMethodName(value = "hint")
    public void hint(JSONObject jsonObject) {
        String info = jsonObject.optString("hintcontent");
        // "hintcontent" is shown when present; when it is empty or missing, "msg" is shown
        // instead.
        Toasts.showText(StringUtils.isEmpty(info) ? jsonObject.optString("msg") : info);
    }

    @JsMethodName(value = "garrira_otp")
    public void garriraOtp(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        // lastPageData is passed on as the raw string from the payload, without parsing.
        bundle.putString("LastPageData", jsonObject.optString("lastPageData"));
        RouteFacade.goTransferPswdFragment(getTaskVC().getActivity(), bundle);
    }

    @JsMethodName(value = "titleBar")
    public void titleBar(JSONObject jsonObject) {
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
            ((DeprecatedBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskTitleBar(jsonObject);
        }
    }

    @JsMethodName(value = "root_fun")
    public void rootFun(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // getString throws when "actionId" is missing, and the empty catch turns that into
                // a silent no-op.
                String action = jsonObject.getString("actionId");
                H5ActionHandler.handleAction(action, getTaskVC());
            } catch (Exception ex) {
            }

        }
    }

    @JsMethodName(value = "refresh_content")
    public void refreshContent(JSONObject jsonObject) {
        // Asks the hosting fragment to refresh its content with the false flag.
        getTaskVC().refresh(false);
    }

    @JsMethodName(value = "bottom_view")
    public void bottomView(JSONObject jsonObject) {
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
            ((DeprecatedBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskBottomView(jsonObject);
        }
    }

    @JsMethodName(value = "save_popData")
    public void savePopData(JSONObject jsonObject) {
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
            ((DeprecatedBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskSavePopData(jsonObject);
        }
    }

    @JsMethodName(value = "push_view_toNew")
    public void pushViewToNew(JSONObject jsonObject) {
        try {
            String lastPageData = jsonObject.optString("lastPageData"); // string-->json
            if (lastPageData != null) {
                jsonObject.remove("lastPageData");
                // The string is replaced by its parsed JSON object. Because remove runs before
                // parsing, a value that fails to parse leaves the payload without lastPageData and
                // skips the webUrl rewrite below, but the jump still happens.
                jsonObject.put("lastPageData", NBSJSONObjectInstrumentation.init(lastPageData));

            }
            String webUrl = jsonObject.optString("webUrl");
            if (!DebugConfig.httpsEnabled) {
                if (webUrl.contains("https://mobile-site.example")) {
                    webUrl = webUrl.replace("https://mobile-site.example", "http://mobile-site.example");
                }
            } else {
                if (webUrl.contains("http://mobile-site.example")) {
                    webUrl = webUrl.replace("http://mobile-site.example", "https://mobile-site.example");
                }
            }
            jsonObject.put("webUrl", webUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The extras come from the whole modified payload serialised back to a string, so every
        // other key reaches the new page as sent.
        Bundle bundle = GarriraRootViewController.getExtras(NBSJSONObjectInstrumentation.toString(jsonObject));

        // CLEAR_TOP with SINGLE_TOP reuses a RootControllerActivity already on the back stack
        // instead of adding a new one.
        JumpRouter.with(getTaskVC().getActivity()).setExtras(bundle).start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @JsMethodName(value = "alert_view")
    public void alertView(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String alertContent = jsonObject.optString("alertContent");
                if (StringUtils.isNotEmpty(alertContent)) {
                    // alertContent is pipe-separated as type|actionTitle|action|title|description,
                    // and the pipe is escaped because split takes a regex. Fewer than five fields
                    // throws an index error that is caught and printed, so nothing is shown.
                    // Trailing empty fields are dropped by split, so "0|OK|act|T|" also fails.
                    String[] alertArray = alertContent.split("\\|");
                    String alertType = alertArray[0];
                    final String action = alertArray[2];
                    final String actionTitle = alertArray[1];
                    String title = alertArray[3];
                    String description = alertArray[4];
                    // Example: "0|OK|refresh|Notice|Done?" shows a dialog titled Notice with
                    // message Done? and one button OK. Its action handler runs "refresh".
                    if ("0".equals(alertType)) {// confirm
                        if (getTaskVC().getActivity() != null) {
                            AlertHelper.newBuilder(getTaskVC().getActivity()).setTitle(title)
                                    .setMessage(description).setButton(actionTitle)
                                    .setListener(new AlertHelper.AlertActionListener() {
                                        @Override
                                        public void onAlertAction(AlertBuilder builder, int position) {
                                            // Every listener position except 8 runs the action.
                                            if (position != 8) {
                                                H5ActionHandler.handleAction(action, getTaskVC());
                                            }
                                        }
                                    }).show();
                        }
                    } else if ("1".equals(alertType)) {// popWindow
                        // For the popup type, the action and actionTitle fields each hold a
                        // comma-separated pair, with the first item for the left button and the
                        // second for the right. For example, "1|No,Yes|cancel,submit|T|D" gives
                        // left No running cancel and right Yes running submit.
                        final String[] actions = action.split(",");
                        final String[] actionTitles = alertArray[1].split(",");
                        View.OnClickListener m_LeftLis = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                // The popup is dismissed before its action is handled, so the
                                // action runs with the popup already gone.
                                PopupManager.getInstance().dismissSafely(getTaskVC().getActivity());
                                H5ActionHandler.handleAction(actions[0], getTaskVC());
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        };
                        View.OnClickListener m_RightLis = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                PopupManager.getInstance().dismissSafely(getTaskVC().getActivity());
                                H5ActionHandler.handleAction(actions[1], getTaskVC());
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        };

                        PopupManager.getInstance().showHintDialog(getTaskVC().getActivity(),
                                R.layout.view_popupwindow2, R.layout.fragment_singlewebview, title, description,
                                actionTitles[0], actionTitles[1], m_LeftLis, m_RightLis, null);
                    } else if ("2".equals(alertType)) {// toast
                        if (getTaskVC().getActivity() != null) {
                            // The toast type shows only the description. Type values other than 0,
                            // 1 and 2 do nothing.
                            Toasts.showText(description);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @JsMethodName(value = "edit_address")
    public void editAddress(JSONObject jsonObject) {
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
            ((DeprecatedBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskEditAddress(jsonObject);
        }
    }

    @JsMethodName(value = "fullScreenShow")
    public void fullScreenShow(JSONObject jsonObject) {
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
            ((DeprecatedBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskFullScreenShow(jsonObject);
        }
    }

    @JsMethodName(value = "log_out")
    public void log_out(JSONObject jsonObject) {
        AlertHelper.newBuilder(getTaskVC().getActivity()).setMessage("确定退出登录吗")
                .setButtons("取消", "确定").setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int position) {
                        // Only position 4 logs out. It ends the session, clears the stored user
                        // session, and then opens the home screen on the main tab, in that order.
                        if (position == 4) {
                            UserSession.logout(getTaskVC().getActivity(), false);
                            GlobalApp.user.clearSession(true);
                            HomeJumpBuilder.create(getTaskVC().getActivity()).setTab(NaviTab.NAVI_MAIN).start();
                        }
                    }
                }).show();
    }

    @JsMethodName(value = "login_info")
    public void loginInfo(JSONObject jsonObject) {
        final String call_back = jsonObject.optString("callback");
        // A payload without "callback" gets no reply. Version-2 payloads are answered through
        // invokeCallback with a callback model; older ones run the named function with the login
        // JSON as its argument, e.g. cb({"isLogin":"0"}).
        if (!StringUtils.isEmpty(call_back)) {
            if (H5Tracker.isVersion2(jsonObject)) {
                getTaskVC().invokeCallback(new H5CallbackModel(call_back, getLoginInfo(), jsonObject));
            } else {
                getTaskVC().callJavascript(call_back + "(" + getLoginInfo() + ")");
            }
        }
    }

    /**
     * 老的loginInfo 返回数据方式
     * <p/>
     * 未登录: {"isLogin": "0"}
     * 登录: {"isLogin":"1","userOverview":  {...}, "currentUserStatus": {...},
     * "userName":"...","mobileSerial":"...","tokenInfo": {...},"myPoints":false}
     */
    private String getLoginInfo() {
        // The myPoints flag comes from config storage, defaults to false, and is included only in
        // the logged-in reply.
        boolean myPoint = ConfigStorage.getBoolean("myPoints", false);
        String loginInfo;
        if (GlobalApp.user != null && GlobalApp.user.isLoggedIn()) {
            JSONObject data = getLoginInfoJson();
            // With no usable cached login result, an empty object keeps the builder chain from
            // failing. optJSONObject then yields null for userOverview and currentUserStatus.
            if (data == null) {
                data = new JSONObject();//生成一个新的对象
            }
            loginInfo = JsonHelper.builder().put("isLogin", "1").
                    put("userOverview", data.optJSONObject("userOverview")).
                    put("currentUserStatus", data.optJSONObject("currentUserStatus")).
                    put("userName", GlobalApp.user.getUserName()).
                    put("mobileSerial", GlobalApp.user.getIdentity()).
                    put("tokenInfo", getTokenInfo()).
                    put("myPoints", myPoint).toString();
        } else {
            loginInfo = JsonHelper.builder().put("isLogin", "0").
                    toString();
        }
        return loginInfo;
    }

    /**
     * loginResult的数据(过滤userId)
     */
    private JSONObject getLoginInfoJson() {
        // Logged-out users get null, which getLoginInfo replaces with an empty object.
        if (GlobalApp.user == null || !GlobalApp.user.isLoggedIn()) {
            return null;
        }
        try {
            String loginResultString = UserCache.getInstance().getLoginResult();
            // An empty cached login result skips all parsing and falls through to return null.
            if (StringUtils.isNotEmpty(loginResultString)) {
                JSONObject loginResult = NBSJSONObjectInstrumentation.init(loginResultString);
                JSONObject obj = new JSONObject();
                if (loginResult != null) {
                    // userOverview is taken from the cached login result and passed through
                    // JsonHelper.filterFields with "userId".
                    obj.put("userOverview", JsonHelper.filterFields(loginResult.optJSONObject("userOverview"), "userId"));

                    // When account info is present, currentUserStatus is rebuilt from its three
                    // current status values. Otherwise it comes from the cached result's
                    // currentUserStatus, passed through filterFields with the same three names.
                    if (GlobalApp.user != null && GlobalApp.user.getAccountInfo() != null) {
                        String cardBindStatus = GlobalApp.user.getAccountInfo().getCardBindStatus();

                        String nameAuthentication = GlobalApp.user.getAccountInfo().getNameAuthentication();

                        String tradingPasswordStatus = GlobalApp.user.getAccountInfo().getTradingPasswordStatus();
                        try {
                            JSONObject currentUserStatus = new JSONObject();
                            currentUserStatus.put("cardBindStatus", cardBindStatus);
                            currentUserStatus.put("nameAuthentication", nameAuthentication);
                            currentUserStatus.put("tradingPasswordStatus", tradingPasswordStatus);

                            obj.put("currentUserStatus", currentUserStatus);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        obj.put("currentUserStatus", JsonHelper.filterFields(loginResult.optJSONObject("currentUserStatus"),
                                "cardBindStatus", "nameAuthentication", "tradingPasswordStatus"));
                    }
                }
                // The assembled object is returned. A JSONException thrown while parsing or
                // building is printed and leads to the null return below.
                return obj;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取tokenInfo
     */
    private JSONObject getTokenInfo() {
        // Each field is put in turn inside one try, so a JSONException keeps the fields added
        // before it. The token id is read from the user database under "token_id" for the last
        // user id.
        JSONObject tokenInfo = new JSONObject();
        try {
            tokenInfo.put("deviceId", DeviceIdUtil.getStoredDeviceId());
            //uniqueKey
            tokenInfo.put("uniqueKey", AppStateCache.getInstance().getDeviceUniqueKey());
            //tokenId
            tokenInfo.put("tokenId", UserDatabase.getInstance().getValue(GlobalApp.user.getLastUserId(), "token_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenInfo;
    }

    @JsMethodName(value = "set_up_single_btn_bottom")
    public void setUpSingleBtnBottom(JSONObject jsonObject) {
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
            ((DeprecatedBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskSetUpSingleBtnBottom(jsonObject);
        }
    }


    @JsMethodName(value = "asyn_load_safe_image")
    public void asynLoadSafeImage(JSONObject jsonObject) {
        String imgId = jsonObject.optString("imgId");
        String imgUrl = jsonObject.optString("url");
        String callback = jsonObject.optString("callback");
        // The cached avatar is pushed when one exists or when the URL is the literal
        // "avatar_bitmap_path.jpg". Otherwise needsLoad() decides between the bundled default head
        // image and loading the given URL into the page.
        if (AvatarImageCache.getInstance().getBitmap() == null && !imgUrl.equals("avatar_bitmap_path.jpg")) {
            if (AvatarImageCache.getInstance().needsLoad()) {
                Bitmap default_head = NBSBitmapFactoryInstrumentation.decodeResource(getTaskVC().getActivity().getResources(),
                        R.drawable.user_security_head_for_unset);
                WebViewImageHelper.pushBitmapToWebView(getTaskVC().webView, default_head, imgId, callback);
                // The decoded default image is used for this one push and recycled right after it.
                default_head.recycle();
            } else {
                WebViewImageHelper.loadImageToWebView(getTaskVC().webView, imgUrl, imgId, callback, false);
            }
        } else {
            Bitmap avatarBitmap = AvatarImageCache.getInstance().getBitmap();
            WebViewImageHelper.pushBitmapToWebView(getTaskVC().webView, avatarBitmap, imgId, callback);
        }
    }

    /**
     * 在顶部创建日期选择view, type为dateWithTwoTab时带两个tab
     *
     * @param jsonObject [{garrira_top_view:{type:"dateWithTwoTab",tabs:"还款,赎回",callBack:"cashStream",dateDefault:'2014年10月'},
     *                   datesTxt:"[{'key':'2014年1月','value':'2014年1月','from':'2013-01-01','end':'2013-1-31','post':'200801','type':'get_json_list_with_two_tab'},
     *                   {'key':'2014年2月','value':'2014年2月','from':'2014-09-01','end':'2014-09-30','post':'200601','type':'get_json_list_with_two_tab'},
     *                   {'key':'2014年3月','value':'2014年3月','from':'2012-02-01','end':'2012-02-31','post':'200602','type':'get_json_list_with_two_tab'},]"}]
     */
    @JsMethodName(value = "top_view")
    public void topView(JSONObject jsonObject) {
        // Values are read up front into finals because the inflate listener uses them later, when
        // the stub is inflated.
        final String type = jsonObject.optString("type");
        final String tabs = jsonObject.optString("tabs");
        final String callBack = jsonObject.optString("callBack");
        final String dateDefault = jsonObject.optString("dateDefault");
        final String datesTxt = jsonObject.optString("datesTxt");

        // Only "date" and "dateWithTwoTab" build a top view, and only when the UI plugin is a
        // DeprecatedBaseH5UiPlugin; any other type is ignored.
        if ("dateWithTwoTab".equals(type) || "date".equals(type)) {
            if (getUiPlugin() != null && getUiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
                ViewStub topViewStub = getTaskVC().topStub;
                // The layout and inflate listener must be set before setVisibility below, because
                // a ViewStub inflates on its first setVisibility(VISIBLE) and fires the listener
                // at that moment.
                topViewStub.setLayoutResource(R.layout.top_view);
                topViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                    @Override
                    public void onInflate(ViewStub viewStub, View inflated) {
                        DateTabHolder dateTabHolder = new DateTabHolder();
                        LinearLayout theTab = (LinearLayout) inflated.findViewById(R.id.the_tab);
                        dateTabHolder.tabBottomLine = (LinearLayout) inflated.findViewById(R.id.tab_bottom_line);
                        dateTabHolder.dateSpinner = (Spinner) inflated.findViewById(R.id.spinner_date);
                        ImageView jiantou = (ImageView) inflated.findViewById(R.id.jiantou);
                        jiantou.setOnClickListener(dateTabHolder.tabClickListener);
                        // The spinner's tag carries the page callback that the selection listener
                        // in initDateContent reads.
                        dateTabHolder.dateSpinner.setTag(callBack);
                        // Two-tab mode wires both tabs to the shared listener with the callback as
                        // their tag. tabs must hold at least two comma-separated names; for
                        // example, "A,B" labels tab 1 A and tab 2 B.
                        if ("dateWithTwoTab".equals(type)) {
                            theTab.setVisibility(View.VISIBLE);
                            dateTabHolder.tabBottomLine.setVisibility(View.VISIBLE);
                            dateTabHolder.tabBottomShadow = inflated.findViewById(R.id.tab_bottom_shadow);
                            dateTabHolder.tabBottomShadow.setVisibility(View.VISIBLE);
                            dateTabHolder.tab1Text = (TextView) inflated.findViewById(R.id.tab1_tv);
                            dateTabHolder.tab1Line = inflated.findViewById(R.id.tab1_line);
                            dateTabHolder.tab2Text = (TextView) inflated.findViewById(R.id.tab2_tv);
                            dateTabHolder.tab2Line = inflated.findViewById(R.id.tab2_line);

                            RelativeLayout tab1 = (RelativeLayout) inflated.findViewById(R.id.tab1);
                            tab1.setOnClickListener(dateTabHolder.tabClickListener);
                            tab1.setTag(callBack);

                            RelativeLayout tab2 = (RelativeLayout) inflated.findViewById(R.id.tab2);
                            tab2.setOnClickListener(dateTabHolder.tabClickListener);
                            tab2.setTag(callBack);

                            String[] tabTexts = tabs.split(",");
                            dateTabHolder.tab1Text.setText(tabTexts[0]);
                            dateTabHolder.tab2Text.setText(tabTexts[1]);
                        } else {
                            // Date-only mode hides the tab row and underline, and leaves the tab
                            // fields of the holder unset.
                            theTab.setVisibility(View.GONE);
                            dateTabHolder.tabBottomLine.setVisibility(View.GONE);
                        }

                        // Fills the spinner with the dates and preselects the default; this runs
                        // inside onInflate, after the views exist.
                        initDateContent(datesTxt, dateDefault, dateTabHolder);
                    }
                });
                topViewStub.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initDateContent(String datesTxt, String dateDefault, DateTabHolder dateTabHolder) {
        try {
            // Every backslash is removed before parsing, so escaped quotes in the page's string
            // become plain quotes.
            datesTxt = datesTxt.replace("\\", ""); // 去掉转义符
            final JSONArray dates = NBSJSONArrayInstrumentation.init(datesTxt);
            final String[] ss = new String[dates.length()];
            // Selection defaults to the first entry. When several keys equal dateDefault, the last
            // match wins, because the loop keeps overwriting selection.
            int selection = 0;
            for (int i = 0; i < dates.length(); i++) {
                JSONObject jj = dates.getJSONObject(i);
                String key = jj.optString("key");
                ss[i] = key;
                if (dateDefault != null && dateDefault.equals(key)) {
                    selection = i;
                }
            }

            FragmentActivity activity = getTaskVC().getActivity();
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, ss);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (dateTabHolder != null && dateTabHolder.dateSpinner != null) {
                dateTabHolder.dateSpinner.setAdapter(spinnerAdapter);
                dateTabHolder.dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // The first onItemSelected, fired for the initial selection, is swallowed so
                    // the page is called back only on later changes.
                    boolean first = true;

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        NBSEventTraceEngine.onItemSelectedEnter(view, i, this);
                        try {
                            if (first) {
                                first = false;
                                NBSEventTraceEngine.onItemSelectedExit();
                                return;
                            }
                            String callback = (String) dateTabHolder.dateSpinner.getTag();
                            // The callback receives the whole date object at the chosen index,
                            // e.g. {"key":"...","from":"...","end":"...","post":"..."}, not just
                            // its key.
                            getTaskVC().webView.loadUrl("javascript:" + callback + "("
                                    + NBSJSONObjectInstrumentation.toString(dates.getJSONObject(i)) + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NBSEventTraceEngine.onItemSelectedExit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The selection is set after the listener is attached, and the first-call flag
                // keeps it from notifying the page.
                dateTabHolder.dateSpinner.setSelection(selection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JsMethodName(value = "http_request")
    public void httpRequest(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // pageData is retargeted only when isChangeDataUrl is "1" and pageData exists. The
                // URL, post data, mappVersion and mappRequestCode are all overwritten together.
                if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
                    H5PageData data = getTaskVC().pageData;
                    String isChangeDataUrl = jsonObject.optString("isChangeDataUrl");
                    String tabUrl = jsonObject.optString("url");
                    if ("1".equalsIgnoreCase(isChangeDataUrl) && data != null) {
                        data.dataUrl = tabUrl;
                        data.postData = jsonObject.optString("postData");
                        data.mappVersion = jsonObject.optString("mappVersion");
                        data.mappRequestCode = jsonObject.optString("mappRequestCode");
                    }
                }

                String historyPullingStatus = jsonObject.optString("historyPullingStatus");
                String refreshPullingStatus = jsonObject.optString("refreshPullingStatus");
                // historyPullingStatus takes precedence: "1" enables pulling from both ends.
                // Otherwise refreshPullingStatus "1" enables pull-down only, and with neither set
                // the mode stays unchanged.
                if ("1".equals(historyPullingStatus)) {
                    changePullMode(getTaskVC(), 2);
                } else if ("1".equals(refreshPullingStatus)) {
                    changePullMode(getTaskVC(), 1);
                }

                // The request runs with the full payload after pageData has been updated; any
                // exception is printed and the request is skipped.
                getTaskVC().requestData(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendGetDataService(JSONObject jsonObject) throws JSONException {
    }

    /**
     * mode: 0 不可拉动, 1 仅下拉刷新, 2 上下都可拉动
     */
    private void changePullMode(final DeprecatedH5Fragment container, final int mode) {
        // The refresh view is read from getTaskVC(), while the activity comes from the container
        // argument. Without a refresh view nothing changes.
        final PullToRefreshWebView refreshView = getTaskVC().refreshView;
        if (refreshView != null) {
            // View changes are posted through runOnUiThread, which runs them at once when already
            // on the UI thread.
            container.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Mode 0, and any mode other than 1 or 2, disables pulling without touching
                    // header or footer visibility. Mode 1 hides only the footer, and mode 2 shows
                    // both.
                    PullToRefreshBase.PullFrom pullFrom = PullToRefreshBase.PullFrom.DISABLED;
                    if (mode == 2) {
                        pullFrom = PullToRefreshBase.PullFrom.BOTH;
                        refreshView.getFooterLayout().setVisibility(View.VISIBLE);
                        refreshView.getHeaderLayout().setVisibility(View.VISIBLE);
                    } else if (mode == 1) {
                        pullFrom = PullToRefreshBase.PullFrom.PULL_FROM_START;
                        refreshView.getFooterLayout().setVisibility(View.GONE);
                    }
                    refreshView.setMode(pullFrom);
                }
            });

        }
    }


}
