/*
 * Runs the friend-invitation screen: the superclass web view shows the hybrid invite page, and a
 * bottom panel built in onCreateView holds a grid of share platforms from ShareUtil. The title
 * bar's right button opens the user's invitations, or an alert that leads to invest preparation
 * when real-name status is not "1". getExtra builds the launch bundle that points the page at the
 * invite URL. JavaScript callbacks with task "push_invite_result_view" are handled here and all
 * others go to the superclass. ShareSDK is initialised in onCreate, which runs before onCreateView
 * builds the share grid.
 */
package com.garrira.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.customize.ShareUtil;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.PlatformGridView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class InviteFriendFragment extends GarriraRootViewController {

    @Override
    public void initNavigationBar(View view) {
        super.initNavigationBar(view);
        titleView.setTitle("邀请好友");
        titleView.setRightText("我的邀请");
        titleView.setRightVisible(true);
        titleView.setRightTextColor(getResources().getColor(R.color.white));
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // only users with completed real-name verification ("1") may open their invitations
                if(GlobalApp.user.getUserInfo() == null || GlobalApp.user.getUserInfo().getRealNameStatus().equals("1")){
                    // Also reached when getUserInfo() returns null, because the null check
                    // short-circuits before getRealNameStatus is called.
                    RouteFacade.goMyInviteFragment(InviteFriendFragment.this);
                } else {
                    AlertHelper.newBuilder(getActivity())
                            .setMessage("您未完成实名认证，无法邀请")
                            .setButtons("确定")
                            .setListener(new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder builder, int id) {
                                    // Any alert action id other than 8 sends the user to invest
                                    // preparation with FLAG_ACTIVITY_SINGLE_TOP and no extras; id
                                    // 8 just lets the alert close.
                                    if (id != 8) {
                                        RouteFacade.goInvestPrepareActivity(getActivity(), Intent.FLAG_ACTIVITY_SINGLE_TOP, null);
                                    }
                                }
                            })
                            .show();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Registers the invite platforms with ShareUtil, then configures the grid found in the given
     * view. Both the custom-logo list and the hidden-platform map are passed empty.
     */
    public void initGridView(PlatformGridView.OnShareClickListener shareClickListener, View view){
        ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();
        ShareUtil.getInstance().setCustomers(customerLogos);
        HashMap<String, String> hiddenMap = new HashMap<String, String>();
        ShareUtil.addPlatformsForInvite();
        PlatformGridView platformGridView = (PlatformGridView) view.findViewById(R.id.invite_share_gridView);
        platformGridView.setHiddenPlatforms(hiddenMap);
        platformGridView.setCustomerLogos(customerLogos);
        platformGridView.setOnShareClickListener(shareClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before onCreateView, because inflateBottomView configures share platforms
        // through ShareUtil.
        ShareSDK.initSDK(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView has built the root view, so the bottom panel is added to
        // an existing layout.
        inflateBottomView();
        getJvWebView().setVerticalScrollBarEnabled(false);
        return root;
    }

    public static Bundle getExtra() {
        // The screen height is substituted with %s into lastPageData as a string. For example, a
        // height of 1920 yields "screen_height":"1920". refreshType is fixed at "0".
        String jsonStr = String.format("{\"refreshType\":\"0\",\"webUrl\":\"http://jv.com:8080/hybrid/invite/alliance/alliance.html\",\"lastPageData\":{\"screen_height\":\"%s\"}}", AppStateCache.getInstance().getScreenHeight());
        Bundle bundle = new Bundle();
        bundle.putString("LAST_PAGE_DATA", jsonStr);
        bundle.putString("screenName", "Friends_invite");
        return bundle;
    }

    private void inflateBottomView() {
        View bottom = GarriraUtils.inflate(bottomContainer, R.layout.fragment_invite_friend);
        initGridView(ShareUtil.getInstance().getShareClickListener(),bottom);
    }

    @Override
    protected void subControllerJsCallBack(JSONObject json) {
        boolean isConsume = false;

        // optString returns an empty string when "task" is absent, so such messages fall through
        // to the superclass.
        if("push_invite_result_view".equals(json.optString("task"))){
            isConsume = true;
            gotoInviteResult(json);
        }

        if (!isConsume) {
            super.subControllerJsCallBack(json);
        }
    }

    protected void gotoInviteResult(JSONObject json) {

        // A null payload does nothing. Any exception from routing is caught, so the callback still
        // counts as consumed.
        if (json != null) {
            try {
                RouteFacade.goH5CommonFragmentWithPageData(getActivity(), json);
            } catch (Exception e) {
            }
        }
    }
}
