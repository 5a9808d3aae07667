/*
 * Customises the title bar of the stock account binding web page and lets page scripts steer it.
 * onCreateView puts an icon-font help button on the right that opens the FAQ page for the current
 * target type, and makes the left button close the activity. It also registers
 * StockAccountBindTaskPlugin, whose script handlers call setRightTargetType and gotoBrokerList
 * here. The back key also closes the activity, and gotoBrokerList opens the broker list fragment
 * inside a CommonActivity.
 */
package com.garrira.android.stock.page.plugin;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.R;
import com.garrira.android.stock.page.GarriraCordovaActivity;
import com.garrira.android.stock.page.StockBrokerListFragment;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import service.garrira.controller.GarriraRootViewController;

public class StockAccountBindH5UiPlugin extends AbstractH5UiPlugin {
    public static final String STOCK_KEY_TARGET = "STOCK_KEY_TARGET";
    public static final String STOCK_KEY_AUTY_TYPE = "STOCK_KEY_AUTY_TYPE";
    /**
     * Base address of the FAQ page. The current target type is appended after its target parameter
     * when the help button is clicked.
     */
    String mFAQUrl = "https://m.stock.example/m-stock/openaccount/faq2?target=";
    /**
     * Set by setRightTargetType from page script, and stays 0 until the page sends a value. For
     * example, target 3 makes the FAQ address end with target=3.
     */
    int mTargetType = 0;
    boolean mFromStockSdkTab = false;

    public StockAccountBindH5UiPlugin(GarriraRootViewController mTaskVC) {
        super(mTaskVC);
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(view, inflater, container, savedInstanceState);
        // A missing argument reads as false.
        mFromStockSdkTab = getTaskVC().getArguments().getBoolean("from_stock_sdk_tab", false);
        TitleView tv = getTaskVC().titleView;
        if (tv != null) {
            tv.setRightTextTypeface(GlobalApp.iconFont);
            // The right text is a glyph from the icon font set just above, shown in white at 20
            // sp.
            tv.setRightText(getTaskVC().getResources().getString(R.string.question_kongxing));
            tv.setRightTextColor(Color.WHITE);
            tv.setRightTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
            // The title view does not treat left clicks as back; the listener below finishes the
            // activity instead.
            tv.setLeftClickAsBack(false);
            tv.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // mTargetType is read at click time, so a target the page sets after creation
                    // still takes effect.
                    BusFacade.goGamePage(getTaskVC().getActivity(), "FAQ", mFAQUrl + mTargetType, GarriraRootViewController.class);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            tv.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    getTaskVC().getActivity().finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // When opened from the stock SDK tab, the title bar is set to 44 dp high with a left
            // text size of 20. This is skipped when the title view has no layout params.
            if (mFromStockSdkTab && tv.getLayoutParams() != null) {
                tv.getLayoutParams().height = DensityUtil.dpToPx(44.0F);
                tv.setLeftTextSize(20.0F);
            }
        }
        // The task plugin is registered during view creation, so the page's script calls reach
        // this UI plugin from then on.
        getTaskVC().getH5TaskPluginManager().addPlugin(new StockAccountBindTaskPlugin(getTaskVC()));
        return root;
    }

    public void setRightTargetType(int type) {
        mTargetType = type;
    }

    @Override
    public boolean onKeyBack(boolean fromKeyDown) {
        // Back closes the whole activity and returns true, so the event goes no further.
        getTaskVC().getActivity().finish();
        return true;
    }

    public void gotoBrokerList(int type) {
        // Nothing happens when the activity is no longer alive.
        if (GarriraUtils.isContextAlive(getTaskVC().getActivity())) {
            // Statistics are recorded only inside GarriraCordovaActivity; navigation happens in
            // either case.
            if (getTaskVC().getActivity() instanceof GarriraCordovaActivity) {
                // 2: bind an existing account, otherwise open a new one
                if (type == 2) {
                    StatTracker.trackTitled("stock_trade_auth", "broker_bind");
                } else {
                    StatTracker.trackTitled("stock_trade_auth", "broker_open");
                }
            }
            // The type is passed to the broker list arguments together with a second argument of
            // 2.
            JumpRouter.from(getTaskVC())
                    .withArguments(StockBrokerListFragment.createArguments(type, 2))
                    .toFragment(StockBrokerListFragment.class)
                    .toActivity(CommonActivity.class);
        }
    }
}
