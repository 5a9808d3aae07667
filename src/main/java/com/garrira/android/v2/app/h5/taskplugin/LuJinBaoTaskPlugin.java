/*
 * Serves web-page calls for the module whose key getModuleKey() reports as "LuJinBao", with each
 * handler bound to a JS method name by @JsMethodName and working on the controller from
 * getTaskVC(). The title handler either sets a plain title or installs a tab header whose
 * selection is sent back to the page as callBack(position). The remaining handlers run a back
 * action and then open the auto-transfer screen, schedule an upgrade-status check that may show
 * the LuJinBaoUiPlugin updating layer, and fetch cash-in state before invoking a page callback.
 * Because the upgrade check completes after a delay and an asynchronous answer, it re-tests
 * activity and visibility before each UI step.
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
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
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

public class LuJinBaoTaskPlugin extends AbstractH5TaskPlugin {
    /**
     * The key getModuleKey() returns for this plugin.
     */
    public static final String MODULE = "LuJinBao";
    @Override
    public String getModuleKey() {
        return MODULE;
    }

    public LuJinBaoTaskPlugin(GarriraRootViewController GarriraRootViewController) {
        super(GarriraRootViewController);
    }

    /**
     * Reads type, callBack, selectedIndex and titles. Type "0" shows the first title as plain
     * text, type "1" turns all titles into tabs, and any other value, including a missing one read
     * as "", only restyles the bar.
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
                // A missing titles key, or one that is not an array, leaves titles null and the
                // method does nothing.
                titles = JVUtility.toList(jsonArray);
            }
            // Nothing is changed, not even the style, unless at least one title arrived.
            if (titles != null && titles.size() != 0) {
                final TitleView titleView = getTaskVC().titleView;
                if ("0".equals(type)) {
                    if (StringUtils.isNotEmpty(titles.get(0))) {
                        titleView.setTitle(titles.get(0));
                        // Restores the bar's own title text view as its custom title, taking the
                        // place of any custom view installed earlier, such as a tab header.
                        titleView.setCustomTitle(getTaskVC().titleView.getTitleTv());
                    }
                } else if ("1".equals(type)) {
                    // A missing selectedIndex gives tab 0; "1" gives tab 1; a non-numeric string
                    // passes the emptiness test, but optInt then returns its default of 0.
                    initTitleView(titles, StringUtils.isNotEmpty(selectedIndex) ? jsonObject.optInt("selectedIndex") : 0, callBack);
                }
                // Applied whenever titles were present, whatever the type.
                ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), titleView);
            }
        } catch (JSONException e) {
            // Any JSONException from the block is only printed; the page gets no error back.
            e.printStackTrace();
        }
    }

    /**
     * Creates the tab header, one tab per title in list order, marks selectedIndex as selected and
     * sets it as the title bar's custom title. The final local lets the anonymous listener capture
     * the callback name.
     */
    private void initTitleView(List<String> titles, int selectedIndex, String callBack) {
        final String jsFunctionName = callBack;
        // A null parent during inflation drops the XML root's layout parameters, so explicit ones
        // are applied below.
        MultiHeaderTitleView titleView = (MultiHeaderTitleView) getTaskVC().getActivity().getLayoutInflater().inflate(R.layout.multi_header_title_view, null);

        ArrayList<MultiHeaderTitleView.TabItem> items = new ArrayList<MultiHeaderTitleView.TabItem>();
        int size = titles.size();

        for (int i = 0; i < size; i++) {
            MultiHeaderTitleView.TabItem tabItem = new MultiHeaderTitleView.TabItem();

            tabItem.text = titles.get(i);
            items.add(tabItem);
        }

        titleView.setItems(items, selectedIndex);
        // On selection the page gets callBack(position), for example cb(0) for the first tab;
        // nothing is called when the name is empty.
        titleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, MultiHeaderTitleView.TabItem tabItem, int position) {
                if (StringUtils.isNotEmpty(jsFunctionName)) {
                    getTaskVC().callJs(jsFunctionName + "(" + position + ")");
                }
            }
        });

        // 210 dp wide in pixels for the current density, wrapping its height and centred within a
        // RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getTaskVC().getActivity(), 210.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(layoutParams);

        getTaskVC().titleView.setCustomTitle(titleView);
    }

    /**
     * Runs the back action tagged "BACK", then launches LuJinBaoAutoTransferFragment in a
     * RootControllerActivity using the bottom-entry theme and mode 1; the page's JSON is ignored.
     */
    @JsMethodName(value = "lujinbao_introduce_btn_clicked")
    public void lujinbaoIntroduceBtnClicked(JSONObject jsonObject) {
        BackStackManager.handleBack(getTaskVC().getActivity(), BackModel.ofTag("BACK"));

        // Posting to the main looper with a 300 ms delay puts the launch on the UI thread and
        // after handleBack has finished.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("from", "lujinbao");
                // GlobalApp.topActivity is read when the task runs, so the jump starts from
                // whichever activity is on top after the back action.
                JumpRouter.fromActivity(GlobalApp.topActivity).setFragment(LuJinBaoAutoTransferFragment.class).setTheme(R.style.From_Bottom_Activity_Theme)
                        .setMode(1).startInActivity(RootControllerActivity.class);
            }
        }, 300L);
    }

    /**
     * After a one-second delay on the controller's view, checks the upgrade status if the screen
     * is still alive and visible, and shows the updating layer when the result is true. Without a
     * view nothing is posted.
     */
    @JsMethodName(value = "check_ljb_upgrade_info")
    public void checkLjbUpgradeInfo(JSONObject jsonObject) {
        if (getTaskVC().getView() != null) {
            getTaskVC().getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may be gone by the time the delay ends, so the activity must
                    // exist and not be finishing, and the controller must still be visible.
                    if (getTaskVC() != null && getTaskVC().getActivity() != null && !getTaskVC().getActivity().isFinishing() && getTaskVC().isVisible()) {
                        AccountStatusHelper.checkUpgradeStatus(getTaskVC().getActivity(), true, new AccountStatusHelper.AccountStatusCallback() {
                            @Override
                            public void onResult(boolean isWhiteUser) {
                                if (isWhiteUser) {
                                    // The result comes back asynchronously, so the same checks run
                                    // again; the instanceof test also limits the cast to a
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
     * Asks CashInController for the CHANGE_INTO_FINISH scene, then calls the function named by the
     * lowercase key callback with no arguments, whatever hasCashIn is.
     */
    @JsMethodName(value = "show_ljb_promotion")
    public void showLjbPromotion(JSONObject jsonObject) {
        // Returns without a request or callback when either the controller or the argument is
        // null.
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
