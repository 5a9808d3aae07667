/*
 * Builds an account-insurance entrance banner inside a RelativeLayout supplied by the caller, for
 * one of two pages chosen by the page string. load clears and hides the layout, then calls
 * InsuranceInvestHelper.preCheck, and only its success callback hands the model to render. render
 * hides the layout when the result code is not "0000", the status is unknown or the status text is
 * empty. Otherwise it inflates the view for that page and sets one click listener. On a click, the
 * policy status decides the action: start an invest flow, open the detail web page, or route to
 * the insurance list. trackClick then records the click, and openProductPage uses the same
 * preCheck to open the product URL.
 */
package com.garrira.android.v2.app.finance.ui.fragment.accountinsurance;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.insurance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.insurance.AccountInsuranceProductInfo;
import com.garrira.android.v2.app.api.entity.insurance.AccountInsuranceStatusModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.util.InsuranceInvestHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * All members are static, so the only shared state is STATUS_COLORS, which the static block fills
 * once when the class loads.
 */
public class AccountInsuranceEntrance {
    private static final String PAGE_MY_ACCOUNT = "myaccount";
    private static final String PAGE_ANALYTICS = "assetsanalytics";

    /**
     * These are the only three status codes render accepts. isValidStatus rejects anything else,
     * so a new code needs adding here, in isValidStatus, in the click branches and in trackClick.
     */
    private static final String INVEST_STATUS = "00";
    private static final String COVER_STATUS = "11";
    private static final String COVER_PENDING_STATUS = "22";

    /**
     * ARGB text colours keyed by status code. In this file only the analytics branch of render
     * reads them. The map is public and mutable, so outside code can change the colour that render
     * picks.
     */
    public static final HashMap<String, Integer> STATUS_COLORS = new HashMap<String, Integer>();

    static {
        STATUS_COLORS.put(INVEST_STATUS, 0xFF55ACEE);
        STATUS_COLORS.put(COVER_STATUS, 0xFF5EB87B);
        STATUS_COLORS.put(COVER_PENDING_STATUS, 0xFFFC7946);
    }

    /**
     * The layout is cleared and hidden before the asynchronous preCheck, so an earlier banner does
     * not stay visible while the status loads. Only onSuccess acts, so after a failure the layout
     * stays empty and hidden.
     */
    public static void load(final Activity activity, final RelativeLayout layout, final String page) {
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
        InsuranceInvestHelper.preCheck(activity, new LoadCallback() {
            @Override
            public void onSuccess(JsonModel model) {
                render(activity, layout, page, model);
            }

            @Override
            public void onFailure2(JsonModel model) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFinished(boolean isSuccess, String msg) {

            }
        });
    }

    /**
     * Every branch calls methods on layout, so layout must not be null here, unlike in load. A
     * model that is not an AccountInsuranceStatusModel hides the banner.
     */
    public static void render(final Activity activity, final RelativeLayout layout, final String page, JsonModel model) {
        if (model instanceof AccountInsuranceStatusModel) {
            final AccountInsuranceStatusModel statusModel = (AccountInsuranceStatusModel) model;
            if (!"0000".equals(statusModel.res_code)) {
                layout.removeAllViews();
                layout.setVisibility(View.GONE);
                return;
            }

            // Missing product or policy info returns without touching the layout. When render is
            // reached from load, that means the layout stays empty and hidden.
            if (statusModel.productInfo == null || statusModel.userPolicyInfo == null) {
                return;
            }

            final String status = statusModel.userPolicyInfo.policyStatus;
            // The analytics page shows the short statusBar text and every other page shows
            // longStatusBar. For example, status "33", or an empty statusBar on the analytics
            // page, hides the banner.
            String statusDesc = getStatusText(page, statusModel.productInfo);
            if (!isValidStatus(status) || StringUtils.isEmpty(statusDesc)) {
                layout.removeAllViews();
                layout.setVisibility(View.GONE);
                return;
            }

            View clickView = null;
            // The view is inflated without a parent and added at a fixed 24dp height,
            // right-aligned, with 15dp of right padding on the container. The whole container
            // becomes the click target.
            if (PAGE_MY_ACCOUNT.equals(page)) {
                layout.removeAllViews();
                layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                layout.setPadding(0, 0, DensityUtil.dp2px(15.0F), 0);
                final LinearLayout entranceView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.account_home_insurance_entrance, null);
                entranceView.setTag("account_home_entrance_view_tag");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(24.0F));
                entranceView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                layout.addView(entranceView, params);
                final TextView statusTv = (TextView) entranceView.findViewById(R.id.account_home_entrance_status_tv);
                statusTv.setText(statusDesc);
                Resources rs = activity.getResources();
                // Status "11" shows plain text in color_AAB7FF with no padding or background. The
                // other two codes get 5dp horizontal padding, a stroked rectangle background and
                // white text.
                if (COVER_STATUS.equals(status)) {
                    statusTv.setPadding(0, 0, 0, 0);
                    // setBackground needs API 16 (JELLY_BEAN), so older devices use
                    // setBackgroundDrawable instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        statusTv.setBackgroundDrawable(null);
                    } else {
                        statusTv.setBackground(null);
                    }
                    statusTv.setTextColor(rs.getColor(R.color.color_AAB7FF));
                } else {
                    int padding = DensityUtil.dp2px(5.0F);
                    statusTv.setPadding(padding, 0, padding, 0);
                    statusTv.setBackgroundResource(R.drawable.shape_rectangle_stroke);
                    statusTv.setTextColor(rs.getColor(R.color.white));
                }
                layout.setVisibility(View.VISIBLE);
                clickView = layout;
            } else if (PAGE_ANALYTICS.equals(page)) {
                layout.removeAllViews();
                // inflate with a root attaches the layout and returns that root, so entranceView
                // is layout itself. The tag, the view lookups and the click listener all land on
                // the container.
                final RelativeLayout entranceView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.account_assets_insurance_entrance, layout);
                entranceView.setTag("account_assets_entrance_view_tag");
                final TextView statusTv = (TextView) entranceView.findViewById(R.id.status_tv);
                statusTv.setText(statusDesc);
                // isValidStatus has already passed, so the blue fallback is used only if an entry
                // was removed from the public map.
                int color = STATUS_COLORS.containsKey(status) ? STATUS_COLORS.get(status) : 0xFF55ACEE;
                statusTv.setTextColor(color);
                ((TextView) entranceView.findViewById(R.id.product_name_tv)).setText(statusModel.productInfo.displayName);
                ((TextView) entranceView.findViewById(R.id.product_details_tv)).setText(statusModel.productInfo.entranceDesc);
                layout.setVisibility(View.VISIBLE);
                clickView = entranceView;
            }

            // clickView stays null for any page other than the two known ones, so no listener is
            // set and the layout is not shown.
            if (clickView != null) {
                clickView.setClickable(true);
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // status and statusModel are captured at render time, so a click acts on
                        // the status shown, not on a later reload.
                        if (INVEST_STATUS.equals(status)) {
                            InsuranceInvestHelper.InsuranceInvestParams params = new InsuranceInvestHelper.InsuranceInvestParams();
                            params.productCategory = statusModel.productInfo.productCategory;
                            params.productId = statusModel.productInfo.productId;
                            params.amount = statusModel.productInfo.investAmount;
                            params.skuCode = statusModel.productInfo.skuCode;
                            InsuranceInvestHelper.checkAndInvest(activity, params);
                        } else if (COVER_STATUS.equals(status)) {
                            // The detail page opens only when investDetailUrl is non-empty; that
                            // URL goes in as webUrl in the page data.
                            if (statusModel.productInfo != null && StringUtils.isNotEmpty(statusModel.productInfo.investDetailUrl)) {
                                JSONObject webPageData = new JSONObject();
                                try {
                                    webPageData.put("webViewLoadType", "1");
                                    webPageData.put("refreshType", "0");
                                    webPageData.put("webUrl", statusModel.productInfo.investDetailUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                H5PageBuilder.of(activity).setPageClass(GarriraRootViewController.class).setPageData(webPageData).
                                        setTitleStyleWhite(true).setUseRootActivity(true).launch();
                            }
                        } else if (COVER_PENDING_STATUS.equals(status)) {
                            JumpRouter.open(activity, "garrira://myinsurancelist?status=1&needlogin=1");
                        }
                        // Every click is tracked, including one with an empty detail URL, and only
                        // after the action has been started.
                        trackClick(status, page);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } else {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Throws a NullPointerException if productInfo is null; render checks for that before calling.
     */
    public static String getStatusText(final String page, final AccountInsuranceProductInfo productInfo) {
        return PAGE_ANALYTICS.equals(page) ? productInfo.statusBar : productInfo.longStatusBar;
    }

    public static boolean isValidStatus(String status) {
        return INVEST_STATUS.equals(status) || COVER_STATUS.equals(status) || COVER_PENDING_STATUS.equals(status);
    }

    /**
     * Only the two known pages fill the category, and an empty map sends no event. A status
     * outside the three codes would still send an event that carries only the category.
     */
    private static void trackClick(final String status, final String page) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (PAGE_MY_ACCOUNT.equals(page)) {
            map.put("category", "my_account");
        } else if (PAGE_ANALYTICS.equals(page)) {
            map.put("category", "all_worth");
        }

        if (map.size() > 0) {
            if ("00".equals(status)) {
                map.put("action", "账户险-立即开通");
                map.put("title", "acct_ins_enter");
            } else if ("11".equals(status)) {
                map.put("action", "账户险-保障中");
                map.put("title", "acct_ins_secured");
            } else if ("22".equals(status)) {
                map.put("action", "账户险-申请中");
                map.put("title", "acct_ins_applying");
            }
            EventTracker.trackEvent("category", "title", "address", null, map);
        }
    }

    /**
     * Runs its own preCheck instead of reusing a model from render. A failure, a model of another
     * type, missing productInfo or an empty productUrl all do nothing.
     */
    public static void openProductPage(final Activity activity) {
        InsuranceInvestHelper.preCheck(activity, new LoadCallback() {

            @Override
            public void onSuccess(JsonModel model) {
                if (model instanceof AccountInsuranceStatusModel) {
                    AccountInsuranceStatusModel statusModel = (AccountInsuranceStatusModel) model;
                    if (statusModel.productInfo != null && StringUtils.isNotEmpty(statusModel.productInfo.productUrl)) {
                        JSONObject webPageData = new JSONObject();
                        try {
                            webPageData.put("webViewLoadType", "1");
                            webPageData.put("refreshType", "0");
                            webPageData.put("webUrl", statusModel.productInfo.productUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        H5PageBuilder.of(activity).setPageClass(GarriraRootViewController.class).setPageData(webPageData).
                                setTitleStyleWhite(true).setUseRootActivity(true).launch();
                    }
                }
            }

            @Override
            public void onFailure2(JsonModel model) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFinished(boolean isSuccess, String msg) {

            }
        });
    }
}
