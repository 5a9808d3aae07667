/*
 * Runs the local hybrid withdraw page inside GarriraRootViewController and connects it to native
 * code. getExtra builds the launch bundle, which names the root controller and this plugin class.
 * onCreateView styles the title bar and adds a WithdrawTaskPlugin to the controller.
 * setHasJumpSchema arms a flag from outside. On the next onViewAppear, if a web view exists, the
 * flag makes the page's window.onViewAppear() run once and then clears itself.
 */
package com.garrira.android.v2.app.finance.ui.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.h5.taskplugin.WithdrawTaskPlugin;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import extra.view.TitleView;

import service.garrira.controller.GarriraRootViewController;

public class WithDrawH5UiPlugin extends AbstractH5UiPlugin {

    private TitleView mTitleView;
    private boolean hasJumpSchema = false;//判断是否是跳schema
    /**
     * Computed once, when the class is initialised, from the local hybrid root; later changes to
     * that root are not picked up.
     */
    private static final String WITHDRAW_URL = HybridUpdateManager.getLocalHybridUrl() + "/withdraw/cash/cash_amount.html";

    public WithDrawH5UiPlugin(GarriraRootViewController root) {
        super(root);
    }

    /**
     * Builds the extras that open the local withdraw page inside GarriraRootViewController with this
     * plugin as its UI.
     */
    public static Bundle getExtra() {
        // Hand-built JSON holding the page URL, the title, refreshType "0" and an empty nested
        // lastPageData.
        String lastPageData = "{\"webUrl\":\"" + WITHDRAW_URL + "\",\"naviBarTitle\":\"取现\",\"refreshType\":\"0\" ,\"lastPageData\":{}}";
        Bundle bundle = new Bundle();
        bundle.putString("LAST_PAGE_DATA", lastPageData);
        bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
        // Stored as a Class object, so the receiving side can create this plugin for the root
        // controller.
        bundle.putSerializable("key_ui_plugin", WithDrawH5UiPlugin.class);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(contentView, inflater, container, savedInstanceState);
        // The title bar is styled and its left item shown only when both the controller and its
        // title view exist.
        if (getTaskVC() != null && getTaskVC().getTitleView() != null) {
            mTitleView = getTaskVC().getTitleView();
            if (mTitleView != null) {
                ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), mTitleView);
                mTitleView.setLeftVisible(true);
            }
        }
        // Every call to onCreateView adds one more WithdrawTaskPlugin to the manager.
        getTaskVC().getH5TaskPluginManager().addTaskPlugin(new WithdrawTaskPlugin(getTaskVC()));
        return v;
    }

    @Override
    public void onViewAppear() {
        Logger.log("onViewAppear", "WithDraw onViewAppear");
        // Nothing reaches the page unless the flag was set beforehand, and the flag stays set
        // while there is no web view.
        if (getTaskVC().getJvWebView() != null && hasJumpSchema) {
            getTaskVC().getJvWebView().callJS("window.onViewAppear()");
            hasJumpSchema = false;//防止onViewAppear多次调用
        }
    }

    public void setHasJumpSchema(boolean flag) {
        hasJumpSchema = flag;
    }
}
