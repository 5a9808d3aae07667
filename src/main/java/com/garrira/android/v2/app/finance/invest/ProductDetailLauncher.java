/*
 * Opens a finance product detail page by building an Android Bundle and routing to
 * RootControllerActivity through JumpRouter. Callers fill a DetailParams object.
 * launchWithCallback looks the product up in ProductRegistry to choose the web page, label, UI
 * plugin class and task plugins, then writes those choices and the product fields into the bundle,
 * and lets an optional BundleCallback add keys last. When the caller gives no page JSON,
 * buildLastPageData builds it from the same inputs and stores it under LAST_PAGE_DATA. The
 * deprecated launchFromBundle path rebuilds DetailParams from an older bundle format, or sends
 * products the registry does not enable to an older fragment hosted in CommonActivity.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.finanace.invest.PromoTypeHelper;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.model.ProductTrackInfo;
import com.garrira.android.v2.app.finance.ui.fragment.DeprecatedFinanceDetailFragment;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.app.finance.util.UpdateManager2;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.ArrayList;

import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

public class ProductDetailLauncher {

    private final static String TAG = ProductDetailLauncher.class.getSimpleName();

    /**
     * Receives the finished bundle just before navigation, so anything it writes overrides keys
     * the launcher has set.
     */
    public interface BundleCallback {
        void fillBundle(Bundle bundle);
    }

    /**
     * Same as launchWithCallback, with no extra bundle keys.
     */
    public static void launch(Context context, DetailParams params) {
        launchWithCallback(context, params, null);
    }

    /**
     * Writes its defaults back into the caller's params object: a null from becomes "list" and a
     * null salesArea becomes the empty string. A null params does nothing.
     */
    public static void launchWithCallback(Context context, DetailParams params, BundleCallback callback) {
        if (params == null) {
            return;
        }

        if (params.from == null) {
            params.from = "list";
        }
        if (params.salesArea == null) {
            params.salesArea = "";
        }

        LaunchConfig launchConfig;
        String label = "";
        String baseUrl = "";
        boolean titleStyleWhite = true;
        boolean isOnlineTaskUrl = false;
        Class primaryActivity = null;
        ArrayList plugins = null;

        // The do/while(false) runs once and lets break skip the rest of the registry step, so a
        // missing config keeps the empty defaults declared above and falls through to the fallback
        // page and plugin.
        do {
            if (StringUtils.isNotEmpty(params.productCategory)) {
                LaunchConfig.PageTag pageTag = LaunchConfig.PageTag.of(params.salesArea, params.productType, params.subProductCategory, params.promoType, params.productId);
                // The page tag combines five params fields, so one category can map to different
                // configs; the third argument is always the fixed string "1".
                launchConfig = ProductRegistry.findProductWithAccount(params.productCategory, pageTag, "1");
                if (launchConfig == null) {
                    break;
                }
                baseUrl = launchConfig.subTitle;
                label = launchConfig.label;
                titleStyleWhite = launchConfig.enableBack;
                primaryActivity = launchConfig.primaryActivity;
                plugins = launchConfig.plugins;

                // isOnlineTaskUrl is true only when the config is a tab root and its subTitle
                // starts with "http"; it later selects webViewLoadType and the isOnlineH5 flag.
                if (launchConfig.tabRoot && StringUtils.isNotEmpty(launchConfig.subTitle)) {
                    isOnlineTaskUrl = launchConfig.subTitle.startsWith("http");
                }
                // Query parameters are joined by plain string concatenation, so null fields appear
                // literally: from "list", productId "P1", productCategory "C", productType "T",
                // salesArea "" and a null subProductCategory give
                // "?from=list&productId=P1&productCategory=C&productType=T&salesArea=&subProductCategory=null".
                // h5params is added only when non-empty.
                if (isOnlineTaskUrl || launchConfig.animated) {
                    baseUrl += "?from=" + params.from +
                            "&productId=" + params.productId +
                            "&productCategory=" + params.productCategory +
                            "&productType=" + params.productType +
                            "&salesArea=" + params.salesArea +
                            "&subProductCategory=" + params.subProductCategory;

                    if (StringUtils.isNotEmpty(params.h5Params)) {
                        baseUrl += "&h5params=" + params.h5Params;
                    }
                }

                // A config with neither enableRefresh nor tabRoot shows the unsupported alert and
                // returns before any bundle is built, so no navigation happens.
                if (!launchConfig.enableRefresh && !launchConfig.tabRoot) {
                    UpdateManager2.getInstance().showUnsupportedAlert(false);
                    return;
                }
            }
        } while (false);

        // The URL is still empty here when productCategory is empty, no config matched, or the
        // config's subTitle was empty and no query was appended; a fixed default detail page is
        // then used.
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = "http://finance-dev.example:8080/hybrid/finance/detail/finance_detail.html";
        }

        // Without a config, the UI plugin stored under key_ui_plugin defaults to
        // FinanceProductDetailBaseH5UiPlugin.
        if (primaryActivity == null) {
            primaryActivity = FinanceProductDetailBaseH5UiPlugin.class;
        }

        Bundle bundle = new Bundle();

        // A caller-supplied lastPageData is sent as is and takes precedence; otherwise the JSON is
        // built from params and the URL chosen above, after the default has been applied.
        if (params.lastPageData != null) {
            bundle.putString("LAST_PAGE_DATA", params.lastPageData.toString());
        } else {
            bundle.putString("LAST_PAGE_DATA", buildLastPageData(params, baseUrl, label, isOnlineTaskUrl));
        }

        bundle.putString("fragment_instace", FinanceProductDetailControllerV2.class.getName());

        bundle.putString("productId", params.productId);
        bundle.putString("productCategory", params.productCategory);
        bundle.putString("productType", params.productType);
        bundle.putString("subProductCategory", params.subProductCategory);
        bundle.putString("from", params.from);
        bundle.putString("h5params", params.h5Params);
        bundle.putBoolean("isOnlineH5", isOnlineTaskUrl);
        bundle.putSerializable("key_ui_plugin", primaryActivity);
        // The task plugin list is put only when non-empty, so receivers see no key rather than an
        // empty list.
        if (plugins != null && plugins.size() > 0) {
            bundle.putSerializable("key_task_plugin_list", plugins);
        }
        bundle.putBoolean("title_style_white", titleStyleWhite);

        // Runs after every standard key is written, so the callback's values replace any of them.
        if (callback != null) {
            callback.fillBundle(bundle);
        }

        JumpRouter.with(context).extras(bundle).to(RootControllerActivity.class);
        // The current screen is finished only when popCurrentView is exactly "1" and the context
        // is a RootControllerActivity; this happens after the jump has been requested.
        if ("1".equals(params.popCurrentView)) {
            if (context instanceof RootControllerActivity) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Builds the page JSON: top-level web view settings plus a nested lastPageData object with the
     * product fields. Any exception while filling it is printed, and the JSON collected up to that
     * point is still returned. Putting a null value into an org.json object removes the key, so
     * null fields such as h5params are left out.
     */
    private static String buildLastPageData(DetailParams params, String baseUrl, String label, boolean isOnlineTaskUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("localParams", "userInfo");

            jsonObject.put("webUrl", baseUrl);
            jsonObject.put("alias", "financeDetail");
            jsonObject.put("naviBarTitle", "项目详情");

            // "1" marks an online URL and "0" every other case, matching isOnlineTaskUrl.
            if (isOnlineTaskUrl) {
                jsonObject.put("webViewLoadType", "1");
            } else {
                jsonObject.put("webViewLoadType", "0");
            }

            jsonObject.put("refreshType", "1");
            // The pull-down hook name is built from the label, for example label "fund" gives
            // "LuHooks.fund.pullDownHook"; with no label the key is left out.
            if (StringUtils.isNotEmpty(label)) {
                jsonObject.put("pullDownCallBack", "LuHooks." + label + ".pullDownHook");
            }

            JSONObject jsonData = new JSONObject();
            jsonData.put("productId", params.productId);
            jsonData.put("productCategory", params.productCategory);
            jsonData.put("iconTag", params.iconTag);
            jsonData.put("from", params.from);
            jsonData.put("h5params", params.h5Params);
            jsonData.put("salesArea", params.salesArea);

            // Reservation fields are included only when setExtras supplied a ReservePlan.
            if (params.reservePlan != null) {
                jsonData.put("showReserve", params.reservePlan.showReserve);
                jsonData.put("bookingPlanType", params.reservePlan.bookingPlanType);
                jsonData.put("planWorkId", params.reservePlan.planWorkId);
            }

            jsonObject.put("lastPageData", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Reads a serialized ProductTrackInfo string from the "InvestItem" key; a null bundle logs an
     * error and an empty string returns silently. Non-empty productType and productCategory
     * entries in the bundle override the values from the parsed item, and from falls back to
     * "list".
     */
    @Deprecated
    public static void launchFromBundle(Context context, final Bundle bundle) {
        if (bundle == null) {
            Logger.error(TAG, TAG + "#goProductDetailByInvestItem --> arg: bundle is null!" );
            return;
        }

        final String investItemString = bundle.getString("InvestItem");
        if (StringUtils.isEmpty(investItemString)) {
            return;
        }

        String from = bundle.getString("from");
        if (StringUtils.isEmpty(from)) {
            from = "list";
        }
        final String promoType = bundle.getString("promoType");
        final ProductTrackInfo investItem = ProductTrackInfo.parse(investItemString);

        String productType = investItem.productType;
        if (StringUtils.isNotEmpty(bundle.getString("productType"))) {
            productType = bundle.getString("productType");
        }
        String productCategory = investItem.productCategory;
        if (StringUtils.isNotEmpty(bundle.getString("productCategory"))) {
            productCategory = bundle.getString("productCategory");
        }
        String popCurrentView = bundle.getString("popcurrentview");
        String h5Params = bundle.getString("h5params", "");

        // The enablement check uses the parsed item's salesArea, subProductCategory and productId,
        // together with the possibly overridden productType and the bundle's promoType.
        if (StringUtils.isEmpty(productCategory)
                || !ProductRegistry.isEnabledFor(productCategory, LaunchConfig.PageTag.of(investItem.salesArea, productType, investItem.subProductCategory, promoType, investItem.productId))) {
            // 不支持新版详情的产品，使用旧版
            bundle.putString("fragment_instace", DeprecatedFinanceDetailFragment.class.getName());
            // The original bundle, now carrying the older fragment class name, is forwarded to
            // CommonActivity.
            JumpRouter.with(context).extras(bundle).to(CommonActivity.class);
            return;
        }

        DetailParams params = new DetailParams(investItem.productId, productCategory);
        params.setIconTag(investItem.iconTag)
                .setFrom(from)
                .setSalesArea(investItem.salesArea)
                .setProductType(productType)
                .setPromoType(promoType)
                .setSubProductCategory(investItem.subProductCategory)
                .setPopCurrentView(popCurrentView)
                .setH5Params(h5Params);

        // promoType is added through PromoTypeHelper after the standard keys are written; it is
        // also set on params so that the registry lookup sees it.
        launchWithCallback(context, params, new BundleCallback() {
            @Override
            public void fillBundle(Bundle bundle) {
                PromoTypeHelper.addPromoType(bundle, promoType);
            }
        });
    }

    /**
     * Mutable parameter holder for launchWithCallback. Most string fields default to the empty
     * string, while h5Params, popCurrentView, reservePlan and lastPageData default to null. Every
     * setter except setExtras returns this, so calls can be chained.
     */
    public static class DetailParams {
        public String productId = "";
        public String productCategory = "";
        public String iconTag = "";
        public String from = "";
        public String salesArea = "";
        public String productType = "";
        public String subProductCategory = "";
        public String promoType = "";
        public String h5Params;
        public String popCurrentView;
        public ReservePlan reservePlan;
        public JSONObject lastPageData;

        /**
         * Reservation values that buildLastPageData copies into the nested lastPageData JSON; its
         * setters return void, so they cannot be chained.
         */
        public static class ReservePlan {
            public String showReserve = "";
            public String bookingPlanType = "";
            public String planWorkId = "";

            public void setShowReserve(String showReserve) {
                this.showReserve = showReserve;
            }

            public void setBookingPlanType(String bookingPlanType) {
                this.bookingPlanType = bookingPlanType;
            }

            public void setPlanWorkId(String planWorkId) {
                this.planWorkId = planWorkId;
            }
        }

        /**
         * Constructor arguments overwrite the empty defaults, so a null id or category stays null.
         */
        public DetailParams(String id, String category) {
            this.productId = id;
            this.productCategory = category;
        }

        public DetailParams setIconTag(String tag) {
            this.iconTag = tag;
            return this;
        }

        public DetailParams setFrom(String from) {
            this.from = from;
            return this;
        }

        public DetailParams setSalesArea(String salesArea) {
            this.salesArea = salesArea;
            return this;
        }

        public DetailParams setSubProductCategory(String subProductCategory) {
            this.subProductCategory = subProductCategory;
            return this;
        }

        public DetailParams setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public DetailParams setPromoType(String promoType) {
            this.promoType = promoType;
            return this;
        }

        public DetailParams setPopCurrentView(String popCurrentView) {
            this.popCurrentView = popCurrentView;
            return this;
        }

        public DetailParams setH5Params(String h5Params) {
            this.h5Params = h5Params;
            return this;
        }

        public DetailParams setLastPageData(JSONObject lastPageData) {
            this.lastPageData = lastPageData;
            return this;
        }

        /**
         * Attaches the reservation plan; unlike the other DetailParams setters it returns nothing.
         */
        public void setExtras(ReservePlan plan) {
            this.reservePlan = plan;
        }
    }
}
