/*
 * Handles calls from the web page registered under the plugin key "LuJinBao", each bound to a JS
 * method name by its @JsMethodName annotation, and acts on the controller returned by getTaskVC().
 * One handler rebuilds the title bar, either as a single title or as a tab header that reports the
 * chosen tab back to the page as callBack(position). The others pop the back stack and then open
 * the auto-transfer screen, run a delayed upgrade-status check that may show the UI plugin's
 * updating layer, and request cash-in state before calling a page callback. The upgrade check runs
 * after a delay and an asynchronous result, so it re-tests the controller, activity and visibility
 * at each step before touching the UI.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.app.h5.uiplugin.LuJinBaoUiPlugin;
import com.garrira.android.v2.app.myaccount.security.AccountStatusHelper;
import com.garrira.android.v2.app.myaccount.security.CashInController;
import com.garrira.android.v2.app.myaccount.security.CashInType;
import com.garrira.android.v2.app.myaccount.ui.fragment.LuJinBaoAutoTransferFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.h5.AbstractH5PluginV2;
import com.garrira.android.v2.base.h5.H5PluginKey;
import com.garrira.android.v2.base.h5.JsMethodName;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import jv.util.JVUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

@H5PluginKey(value = "LuJinBao")
public class LHBT0H5TaskPlugin extends AbstractH5PluginV2 {

    @Override
    public boolean isMainPlugin() {
        return false;
    }

    public LHBT0H5TaskPlugin(GarriraRootViewController GarriraRootViewController) {
        super(GarriraRootViewController);
    }

    /**
     * Reads type, callBack, selectedIndex and titles from the page. With type "0" the first title
     * becomes plain title text, with type "1" every title becomes a tab, and any other type
     * changes only the bar style. Absent keys read as empty strings through optString, so a
     * missing type takes neither branch.
     */
    @JsMethodName(value = "set_cash_detail_title_view")
    public void setCashDetailTitleView(JSONObject jsonObject) {
        try {
            final String type = jsonObject.optString("type");
            final String callBack = jsonObject.optString("callBack");
            final String selectedIndex = jsonObject.optString("selectedIndex");
            JSONArray jsonArray = jsonObject.optJSONArray("titles");
            List<String> titles = null;
            if (jsonArray != null) {
                // JVUtility.toList turns the array into a string list; a missing or non-array
                // titles value leaves the list null.
                titles = JVUtility.toList(jsonArray);
            }
            // A null or empty title list skips everything, including the style reset, so the bar
            // keeps its previous look.
            if (titles != null && titles.size() != 0) {
                final TitleView titleView = getTaskVC().titleView;
                if ("0".equals(type)) {
                    if (StringUtils.isNotEmpty(titles.get(0))) {
                        titleView.setTitle(titles.get(0));
                        // Puts the bar's own title text view back as the custom title, replacing
                        // any custom view set before, such as a tab header from an earlier type
                        // "1" call.
                        titleView.setCustomTitle(getTaskVC().titleView.getTitleTv());
                    }
                } else if ("1".equals(type)) {
                    // selectedIndex is read twice: the string test catches a missing key, then
                    // optInt reads the number. Missing gives 0, "2" gives 2, and a non-numeric
                    // value such as "x" also gives 0 because optInt falls back to 0.
                    initTitleView(titles, StringUtils.isNotEmpty(selectedIndex) ? jsonObject.optInt("selectedIndex") : 0, callBack);
                }
                // Runs after either branch and for unrecognised types, as long as at least one
                // title was sent.
                ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), titleView);
            }
        } catch (JSONException e) {
            // A JSONException raised in the block is printed and swallowed, so no error reaches
            // the page.
            e.printStackTrace();
        }
    }

    /**
     * Builds a tab header with one tab per title, selects selectedIndex and installs it as the
     * title bar's custom title. The callback name is copied into a final local so the anonymous
     * listener below can capture it.
     */
    private void initTitleView(List<String> titles, int selectedIndex, String callBack) {
        final String jsFunctionName = callBack;
        // Inflated with a null root, so layout parameters from the XML root are not kept; that is
        // why they are set by hand further down.
        MultiHeaderTitleView titleView = (MultiHeaderTitleView) getTaskVC().getActivity().getLayoutInflater().inflate(R.layout.multi_header_title_view, null);

        ArrayList<MultiHeaderTitleView.TabItem> items = new ArrayList<MultiHeaderTitleView.TabItem>();
        int size = titles.size();

        for (int i = 0; i < size; i++) {
            MultiHeaderTitleView.TabItem tabItem = new MultiHeaderTitleView.TabItem();

            tabItem.text = titles.get(i);
            items.add(tabItem);
        }

        titleView.setItems(items, selectedIndex);
        // Each tab selection calls the page function with the tab position as its only argument:
        // callBack "onTab" and position 2 produce the script onTab(2). An empty callback name
        // sends nothing.
        titleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, MultiHeaderTitleView.TabItem tabItem, int position) {
                if (StringUtils.isNotEmpty(jsFunctionName)) {
                    getTaskVC().callJs(jsFunctionName + "(" + position + ")");
                }
            }
        });

        // Fixed width of 210 dp converted to pixels for this screen's density, height wrapping the
        // content, centred in its RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getTaskVC().getActivity(), 210.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(layoutParams);

        getTaskVC().titleView.setCustomTitle(titleView);
    }

    /**
     * Triggers a back action tagged "BACK" through BackStackManager, then opens
     * LuJinBaoAutoTransferFragment inside a RootControllerActivity with the bottom-entry theme and
     * mode 1. The JSON argument is not read.
     */
    @JsMethodName(value = "lujinbao_introduce_btn_clicked")
    public void lujinbaoIntroduceBtnClicked(JSONObject jsonObject) {
        BackStackManager.handleBack(getTaskVC().getActivity(), BackModel.ofTag("BACK"));

        // The jump is posted 300 ms later on the main looper, so it runs on the UI thread after
        // handleBack has returned, whichever thread delivered this call.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("from", "lujinbao");
                // Starts from GlobalApp.topActivity as it is when the delayed task runs, not from
                // an activity captured now, so the launch uses whatever activity is on top after
                // the back action.
                JumpRouter.fromActivity(GlobalApp.topActivity).setFragment(LuJinBaoAutoTransferFragment.class).setTheme(R.style.From_Bottom_Activity_Theme)
                        .setMode(1).startInActivity(RootControllerActivity.class);
            }
        }, 300L);
    }

    /**
     * Waits one second on the controller's view, then, if the screen is still alive and visible,
     * asks AccountStatusHelper for the upgrade status; a true result shows the updating layer. If
     * the controller has no view yet, nothing is scheduled at all.
     */
    @JsMethodName(value = "check_ljb_upgrade_info")
    public void checkLjbUpgradeInfo(JSONObject jsonObject) {
        if (getTaskVC().getView() != null) {
            getTaskVC().getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can fire after the user has left, so the activity must
                    // exist and not be finishing, and the controller must be visible.
                    if (getTaskVC() != null && getTaskVC().getActivity() != null && !getTaskVC().getActivity().isFinishing() && getTaskVC().isVisible()) {
                        AccountStatusHelper.checkUpgradeStatus(getTaskVC().getActivity(), true, new AccountStatusHelper.AccountStatusCallback() {
                            @Override
                            public void onResult(boolean isWhiteUser) {
                                if (isWhiteUser) {
                                    // The checks are repeated because the status result arrives
                                    // later still; the instanceof test also guards the cast, so
                                    // the layer is shown only when the current UI plugin is a
                                    // LuJinBaoUiPlugin.
                                    if(getTaskVC() != null && getTaskVC().getH5UiPlugin() instanceof LuJinBaoUiPlugin && getTaskVC().getActivity() != null && !getTaskVC().getActivity().isFinishing() && getTaskVC().isVisible()) {
                                        ((LuJinBaoUiPlugin) getTaskVC().getH5UiPlugin()).showUpdatingLayer();
                                    }
                                }
                            }
                        });
                    }
                }
            }, 1000L);
        }
    }
    /**
     * Requests cash-in state for the CHANGE_INTO_FINISH scene and, once it answers, calls the page
     * function named by the lowercase key callback with no arguments. The result flag is not
     * passed on; the callback runs for true and false alike.
     */
    @JsMethodName(value = "show_ljb_promotion")
    public void showLjbPromotion(JSONObject jsonObject) {
        // A null controller or argument ends the call with no request and no callback.
        if (getTaskVC() == null || jsonObject == null) {
            return;
        }
        final String callback = jsonObject.optString("callback");
        CashInController cashInController = new CashInController(getTaskVC().getActivity());
        cashInController.setScene(CashInType.CHANGE_INTO_FINISH.getCode());
        cashInController.request(new CashInController.CashInStateCallback() {
            @Override
            public void onResult(boolean hasCashIn) {
                if (StringUtils.isNotEmpty(callback)) {
                    getTaskVC().callJs(callback);
                }
            }
        });
    }

}
