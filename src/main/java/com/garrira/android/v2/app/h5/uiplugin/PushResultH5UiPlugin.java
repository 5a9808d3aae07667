/*
 * Adds an order-share button to a push-result H5 page. The constructor registers a companion
 * PushResultH5TaskPlugin with the fragment's plugin manager. showShareBtn takes a JSON object and
 * turns the title bar's right action view into the button, whose visibility comes from the
 * object's viewEnable field. A click logs an analytics event and then either starts a share
 * through ShareHelper, reporting success with the order code, or opens the login page. The share
 * field also decides whether onPause stops share progress.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.customize.Share;
import cn.sharesdk.customize.ShareHelper;
import cn.sharesdk.framework.Platform;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.PushResultH5TaskPlugin;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushResultH5UiPlugin extends DeprecatedBaseH5UiPlugin {

    public PushResultH5UiPlugin(DeprecatedH5Fragment taskVC) {
        super(taskVC);
        PushResultH5TaskPlugin taskPlugin = new PushResultH5TaskPlugin(getTaskVC());
        getTaskVC().getPluginManager().addPlugin(taskPlugin);
    }

    public void directToMylumiOrder(JSONObject json) {
        // Creates a new DeprecatedH5Fragment with back model tag MyLumi and passes it, the JSON
        // and this class to jumpToFragment.
        DeprecatedH5Fragment fragment = new DeprecatedH5Fragment();
        fragment.setBackModel(BackModel.ofTag("MyLumi"));
        getTaskVC().jumpToFragment(json, fragment, PushResultH5UiPlugin.class);
    }

    //显示 微信分享
    public void showShareBtn(final JSONObject object) {
        // Creates a Share so the field is not null; showShare then replaces it with one built from
        // the object.
        if (share == null) {
            share = new Share();
        }
        showShare(object);
    }

    private TextView mShareTv;
    private Share share;
    private String orderCode;

    private void logEvent(String category, String title) {
        Map<String, Object> map = new HashMap<>();
        map.put("category", category);
        map.put("title", title);

        EventTracker.trackEvent("category", "title", null, null, map);
    }

    private void showShare(final JSONObject object) {
        if (object != null) {
            // Reuses the notitle_rightaction view as the button and clears its background, using
            // setBackgroundDrawable below API 16 (JELLY_BEAN), where setBackground does not exist.
            mShareTv = (TextView) getTaskVC().rootView.findViewById(R.id.notitle_rightaction);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mShareTv.setBackgroundDrawable(null);
            } else {
                mShareTv.setBackground(null);
            }
            mShareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    logEvent("lumi_order_result", "share");
                    // A click shares only when share is non-null and the user is logged in;
                    // otherwise, including when no share info could be built from the object, it
                    // opens the login page.
                    if (share != null && GarriraApplication.user.isLogin()) {
                        // orderCode is read at click time from the captured object into the field
                        // that the success callback reads; a missing key gives an empty string.
                        orderCode = object.optString("orderCode");
                        ShareHelper.getInstance().startShare(getTaskVC().getActivity(), share, new ShareHelper.ShareSuccessCallback() {
                            @Override
                            public void callback(Platform platform) {
                                // Success report body: orderCode A1 gives {"shareType":"ORDER" ,
                                // "orderCode":"A1" , "clientType":"APP"}.
                                String json = String.format("{\"shareType\":\"%s\" , \"orderCode\":\"%s\" , \"clientType\":\"%s\"}", "ORDER", orderCode, "APP");
                                ShareHelper.getInstance().sendSuccesReq(json, getTaskVC().getActivity());
                            }
                        });
                        NBSEventTraceEngine.onClickEventExit();
                    } else {
                        LoginNavigator.openLoginPage((Context) getTaskVC().getActivity());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                }
            });
            mShareTv.setTypeface(GarriraApplication.iconFont);

            // optInt gives 0 for a missing or non-numeric viewEnable, so the button shows only for
            // an explicit 1.
            if (object.optInt("viewEnable") == 1) {
                mShareTv.setVisibility(View.VISIBLE);
            } else {
                mShareTv.setVisibility(View.GONE);
            }

            // Assigned after the listener is attached; the listener reads the field at click time,
            // so it uses this value or null.
            share = Share.genShareInfoWithWechatTip(object);
            if (share != null) {
                share.gaCategory = CouponTextUtils.getMemberDeptName();
                share.gaAction = "订单分享";
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (share != null) {
            ShareHelper.getInstance().pauseToStopProgress();
        }
    }
}
