/*
 * Fetches VIP page data for a fragment, pushes the response into that fragment, and offers two
 * static analytics helpers. loadData builds loading options and a small JSON request from the
 * current user's account flags and the screen size, then sends it through DiscoveryRequest. On
 * success it stores the model in vipData and feeds the fragment's setters before asking it to bind
 * and refresh. trackEvent reads the keys that buildTrackingParams writes.
 */
package com.garrira.android.v2.app.discovery.data;

import android.view.View;

import com.garrira.android.GarriraApplication;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.discovery.VipUncommonJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.discovery.network.DiscoveryRequest;
import com.garrira.android.v2.app.discovery.ui.fragment.VIPUncommonFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.HashMap;
import java.util.Map;

public class VipUncommonController {

    private VIPUncommonFragment fragment;

    /**
     * Last successful response; null until the first success and left unchanged by a failure.
     */
    public VipUncommonJsonDataModel vipData;

    public VipUncommonController(VIPUncommonFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The mask view is optional; when one is given, tapping it calls loadData again with the same
     * mask, which registers this listener again before the new request.
     */
    public void loadData(final GarriraMaskView maskView) {
        LoadingOptions options = new LoadingOptions();

        options.setEnabled(true);
        options.setActivity(fragment.getActivity());
        if (maskView != null) {
            maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View view,
                                        GarriraMaskView.MaskViewType maskViewType) {
                    loadData(maskView);
                }
            });
            options.setMaskView(maskView);
        }

        // Defaults sent when there is no user or account info; width and height stay empty when
        // the fragment has no activity.
        String isNewUser = "N";
        String vipGroup = "N";
        String width = "";
        String height = "";
        if (GarriraApplication.user != null && GarriraApplication.user.getAccountInfo() != null) {
            isNewUser = toYesNo(GarriraApplication.user.getAccountInfo().newUser);
            // A non-empty expiredTime forces vip to "Y" whatever vipFlag holds.
            if (StringUtils.isNotEmpty(GarriraApplication.user.getAccountInfo().getExpiredTime())) {
                vipGroup = "Y";
            } else {
                vipGroup = toYesNo(GarriraApplication.user.getAccountInfo().vipFlag);
            }
        }
        if (fragment != null && fragment.getActivity() != null) {
            // Index 0 of the screen size array fills width and index 1 fills height.
            width = String.valueOf(DensityUtil.getScreenSize(fragment.getActivity()
                            .getResources().getDisplayMetrics())[0]);
            height = String.valueOf(DensityUtil.getScreenSize(fragment.getActivity()
                            .getResources().getDisplayMetrics())[1]);
        }
        // Example: newUser "1", empty expiredTime, vipFlag "0" and a size array of [1080, 1920]
        // give {"isNewUser":"Y", "width":"1080", "height":"1920", "vip":"N"}.
        String reqData = String.format("{\"isNewUser\":\"%s\", \"width\":\"%s\", \"height\":\"%s\", \"vip\":\"%s\"}",
                        isNewUser, width, height, vipGroup);
        DiscoveryRequest.fetchVipUncommon(reqData, new ResponseCallback<VipUncommonJsonDataModel>(options) {

            @Override
            public void onMappFailure(VipUncommonJsonDataModel result,
                                      ResponseInfo responseInfo) {
                handleFailure(result, responseInfo);
            }

            @Override
            public void onMappSuccess(VipUncommonJsonDataModel result,
                                      ResponseInfo responseInfo) {
                handleSuccess(result, responseInfo);
            }

            public void handleSuccess(VipUncommonJsonDataModel result, ResponseInfo responseInfo) {
                vipData = result;
                // The setters run before bindData so that binding reads the new values; null or
                // empty group strings become "", and the ad area shows only for a non-null,
                // non-empty list.
                fragment.setVipLevel(StringUtils.isEmpty(result.vipGroup) ? "" : result.vipGroup);
                fragment.setNextVipLevel(StringUtils.isEmpty(result.expiredVipGroup) ? "" : result.expiredVipGroup);
                fragment.setAdvertiseVisible(result.advertisementDataList != null && result.advertisementDataList.size() > 0);
                fragment.setLoggedIn(result.islogin);
                fragment.bindData();
                fragment.refreshHeader();
            }

            // Failure leaves vipData and the fragment's fields as they were.
            public void handleFailure(VipUncommonJsonDataModel result, ResponseInfo responseInfo) {
            }

            @Override
            public void afterResponse() {
                // Calls finishRefresh3 on the fragment and dismisses LoadingHelper's loading for
                // the fragment's activity.
                fragment.finishRefresh3();
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });

    }

    private String toYesNo(String flag) {
        // "1" maps to "Y"; null, empty and every other value, such as "0", map to "N".
        return StringUtils.isEmpty(flag) ? "N" : "1".equals(flag) ? "Y" : "N";
    }

    /**
     *获取用户的行为数据
     */
    public static HashMap<String, Object> buildTrackingParams(String area, String title, String address,
                                                             String url_point, String url_local, String ad_id,
                                                             String product_id, String vip, String ticket,
                                                             boolean clickabble, String toasttext, String usergroup) {
        // Each argument is stored under its own key, clickable becomes "1" or "0", and null
        // arguments stay as null values in the map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("area", area);
        params.put("title", title);
        params.put("address", address);
        params.put("url_point", url_point);
        params.put("url_local", url_local);
        params.put("ad_id", ad_id);
        params.put("product_id", product_id);
        params.put("vip", vip);
        params.put("ticket", ticket);
        params.put("clickable", clickabble ? "1" : "0");
        params.put("toasttext", toasttext);
        params.put("usergroup", usergroup);
        return params;
    }

    /**
     * 记录会员页面的统计点击，以及内容的访问
     */
    public static void trackEvent(Map<String, ?> params) {
        // Copies nine fields with null or empty values replaced by "" and adds category "vip";
        // clickable, toasttext and usergroup are not forwarded. Each value read must be a String
        // or absent, because it is cast to String.
        Map<String, Object> members = new HashMap<>();
        members.put("category", "vip");
        members.put("title", StringUtils.isEmpty((String) params.get("title")) ? "" : params.get("title"));
        members.put("area", StringUtils.isEmpty((String) params.get("area")) ? "" : params.get("area"));
        members.put("address", StringUtils.isEmpty((String) params.get("address")) ? "" : params.get("address"));
        members.put("url_point", StringUtils.isEmpty((String) params.get("url_point")) ? "" : params.get("url_point"));
        members.put("url_local", StringUtils.isEmpty((String) params.get("url_local")) ? "" :params.get("url_local"));
        members.put("ad_id", StringUtils.isEmpty((String) params.get("ad_id")) ? "" :params.get("ad_id"));
        members.put("product_id", StringUtils.isEmpty((String) params.get("product_id")) ? "" :params.get("product_id"));
        members.put("vip", StringUtils.isEmpty((String) params.get("vip")) ? "" :params.get("vip"));
        members.put("ticket", StringUtils.isEmpty((String) params.get("ticket")) ? "" :params.get("ticket"));
        EventTracker.trackEvent("category", "title", null, null, members);
    }

    public VipUncommonJsonDataModel getVipData() {
        return vipData;
    }
}
