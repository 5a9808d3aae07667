/*
 * Voucher page controller that styles the default title bar and, when created, installs an
 * interceptor on the shared H5 task plugin. The interceptor sets the look of the tab header by tab
 * index and reports each selected tab title to TrackingHelper under "my_coin_list".
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.R;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;

import org.json.JSONArray;

import service.garrira.controller.GarriraRootViewController;

public class InvestVoucherController extends GarriraRootViewController {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interceptInvestVoucherPushView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), getTitleView());
        return view;
    }

    @Override
    public String getScreenName() {
        // The screen name is an empty string.
        return "";
    }

    /**
     * 拦截公用的推挤界面
     */
    private void interceptInvestVoucherPushView() {
        // With no plugin, no interceptor is installed and the default push view applies.
        CommonH5TaskPlugin commonTaskPlugin = getCommonH5TaskPlugin();
        if (commonTaskPlugin != null) {
            commonTaskPlugin.setInterceptor(new CommonH5TaskPlugin.TaskInterceptor() {
                @Override
                public int prepareTitleView(MultiHeaderTitleView headerView, int index) {
                    // Index 1 returns 1 with no styling, index 2 applies the blue tab backgrounds
                    // and returns -1, and any other index returns 0.
                    int gravity = 1;
                    switch (index) {
                        case 1:
                            break;
                        case 2:
                            headerView.setLeftBg(R.drawable.selector_tab_left_blue).setMiddleBg(R.drawable.selector_tab_middle_blue).setRightBg(R.drawable.selector_tab_right_blue).setTextColorBg(R.drawable.action_title_tab_text_blue).setBackgroundResource(R.drawable.selector_tab_single_blue);
                            gravity = -1;
                            break;
                        default:
                            gravity = 0;
                            break;
                    }
                    return gravity;
                }

                @Override
                public void onItemSelected(JSONArray titleArray, int which) {
                    // optString returns an empty string when which is outside the array, so
                    // tracking still sends a title.
                    TrackingHelper.trackCategoryTitleAlt("my_coin_list", titleArray.optString(which));
                }
            });
        }
    }
}
