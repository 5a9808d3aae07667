/*
 * Drives the monthly account bill screen and the entry into it. An instance holds the container
 * fragment weakly and asks AccountRequests for one month's bill. On a response it fills the month
 * selector, builds income and asset tabs or an empty view, and loads the month banner. The static
 * helpers compare the month the server reports with the month saved in preferences for the current
 * user ID, keep the cover image URL under a sibling key, and decide whether the bill page opens on
 * the cover fragment or straight on the container. The static needsCoverRefresh flag links
 * isNewBillMonth, saveBillDate and prefetchCoverImage: it is set when the stored cover URL changes
 * or is cleared, and reset by a prefetch or a saved month.
 */
package com.garrira.android.myaccount.investdetail;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.AssetTabAdapter;
import com.garrira.android.myaccount.adapter.MonthSelectorView;
import com.garrira.android.myaccount.ui.AccountBillContainerFragment;
import com.garrira.android.myaccount.ui.AccountBillCoverFragment;
import com.garrira.android.myaccount.widget.MatrixImage;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillStatus;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;
import garrira.android.fragment.tab.TabFragment;

public class AccountBillPresenter {
    /**
     * ARGB tints that other classes can read for negative, positive and neutral figures.
     */
    public static ColorStateList negativeTint =  ColorStateList.valueOf(0xFFFC7946);
    public static ColorStateList positiveTint =  ColorStateList.valueOf(0xFF5EB87B);
    public static ColorStateList neutralTint =  ColorStateList.valueOf(0xFF13334D);

    /**
     * Starts true, so the first prefetchCoverImage call in a process goes ahead; it is later
     * flipped by isNewBillMonth, saveBillDate and the prefetch callback.
     */
    private static boolean needsCoverRefresh = true;
    /**
     * Maps a product type key to an ARGB color; getProductColor returns a fixed default color for
     * any key not listed here.
     */
    private static HashMap<String, Integer> productColors = new HashMap<>(8);
    static {
        productColors.put("REGULAR", 0xFFFFA052);
        productColors.put("DEMAND", 0xFFFFDE92);
        productColors.put("PEER2PEER", 0xFFEF6B2C);
        productColors.put("HIGH_END", 0xFF9EACFF);
        productColors.put("VSP_AREA", 0xFFD5DCFF);
        productColors.put("FUND", 0xFF1388E1);
        productColors.put("REMAIN", 0xFFAFDAFA);
        productColors.put("FROZEN", 0xFFEDF2F6);
        productColors.put("COUPON", 0xFFF087A4);
        productColors.put("REWARD", 0xFFF8C1CD);
        productColors.put("CAPITAL_TURNOVER", 0xFFC6E4D5);
    }

    /**
     * The bill last applied by applyBillModel; findAssetByType searches only this model.
     */
    private AccountBillModel billModel;
    /**
     * The month the screen shows. On success it becomes the server's currentMonth if that is
     * present, otherwise the requested month.
     */
    private String currentMonth;
    /**
     * The month last requested. loadBill uses it when given a blank month and overwrites it on
     * each call, so failure paths can reset currentMonth to it.
     */
    private String defaultMonth;
    /**
     * Held weakly so a pending request does not keep the fragment alive; it stays null when the
     * constructor gets a null fragment.
     */
    private WeakReference<AccountBillContainerFragment> containerRef;
    /**
     * Inflated once and reattached to the mask view whenever the bill is empty; showAssetTabs
     * detaches it again.
     */
    private View emptyView;
    /**
     * The banner URL last drawn successfully, so loadBannerImage does not fetch the same image
     * twice.
     */
    private String loadedImageUrl;

    public AccountBillPresenter(AccountBillContainerFragment f, String monthStr) {
        this.currentMonth = this.defaultMonth = monthStr;
        if (f != null) {
            this.containerRef = new WeakReference<>(f);
        }
    }

    /**
     * Public reload that simply delegates to loadBill; it is a different method from the private
     * two-argument reloadMonths, which only touches the month selector.
     */
    public void reloadMonths(String monthStr, CharSequence loadingMsg, boolean canCancel) {
        loadBill(monthStr, loadingMsg, canCancel);
    }

    /**
     * Requests one month's bill and sends the outcome back through the container fragment. A blank
     * month reuses the previous request's month. A non-null loadingMsg also shows the shared
     * loading dialog, which afterResponse dismisses.
     */
    public void loadBill(String monthStr, CharSequence loadingMsg, boolean canCancel) {
        if (StringUtils.isBlank(monthStr)) {
            monthStr = this.defaultMonth;
        }
        this.defaultMonth = monthStr;
        // With no fragment there is no activity, so the loading options get no context or mask
        // view and no dialog is shown.
        FragmentActivity ctx = this.containerRef == null ? null : this.containerRef.get().getActivity();
        LoadingOptions options = new LoadingOptions(ctx);
        options.setEnabled(true);
        boolean wrappLoading = false;
        if (ctx != null) {
            options.setMaskView(this.containerRef.get().getMaskView());
            if (loadingMsg != null) {
                wrappLoading = true;
                LoadingHelper.getInstance().show(ctx, loadingMsg.toString());
            }
        }
        // Copied into a final local so the anonymous callback can read it.
        final boolean finalWrappLoading = wrappLoading;
        AccountRequests.fetchAccountBill(monthStr, new ResponseCallback(options) {
            @Override
            public void onMappSuccess(JsonModel data, ResponseInfo ri) {
                handleSuccess((AccountBillModel) data, ri);
            }

            // Does nothing if the fragment has been collected or its activity is no longer alive.
            // A null bill shows the empty view. Otherwise a non-blank server currentMonth
            // overrides the requested month, e.g. a request for month A answered with currentMonth
            // B makes B the selected month.
            public void handleSuccess(AccountBillModel data, ResponseInfo ri) {
                AccountBillContainerFragment fragment = AccountBillPresenter.this.containerRef == null ?
                        null : AccountBillPresenter.this.containerRef.get();
                if (fragment == null || !GarriraUtils.isContextAlive(fragment.getActivity())) {
                    return;
                }
                AccountBillPresenter.this.currentMonth = AccountBillPresenter.this.defaultMonth;
                if (data == null) {
                    AccountBillPresenter.this.showEmptyState(fragment.getTabFragment(), fragment.getMaskView());
                    // Passing true calls updateAssetMonths with a null list and currentMonth; that
                    // call resets to defaultMonth only if currentMonth is also null.
                    AccountBillPresenter.this.reloadMonths(AccountBillPresenter.this.currentMonth, true);
                } else {
                    if (!StringUtils.isBlank(data.currentMonth)) {
                        AccountBillPresenter.this.currentMonth = data.currentMonth;
                    }
                    AccountBillPresenter.this.applyBillModel(data, AccountBillPresenter.this.currentMonth);
                }
            }

            @Override
            public void onMappFailure(JsonModel data, ResponseInfo ri) {
                handleFailure((AccountBillModel) data, ri);
            }

            // If the mask view is currently showing a view, currentMonth falls back to the
            // requested month. The reloadMonths call with false leaves the month selector as it
            // is.
            public void handleFailure(AccountBillModel data, ResponseInfo ri) {
                AccountBillContainerFragment fragment = AccountBillPresenter.this.containerRef == null ?
                        null : AccountBillPresenter.this.containerRef.get();
                if (fragment == null || !GarriraUtils.isContextAlive(fragment.getActivity())) {
                    return;
                }
                if (fragment.getMaskView() != null && fragment.getMaskView().hasCurrentShowView()) {
                    AccountBillPresenter.this.currentMonth = AccountBillPresenter.this.defaultMonth;
                }
                AccountBillPresenter.this.reloadMonths(AccountBillPresenter.this.currentMonth, false);
            }

            // Network-level failure: after the base class handling, it follows the same steps as
            // handleFailure.
            @Override
            public void onFailure(NetResponse response) {
                super.onFailure(response);
                AccountBillContainerFragment fragment = AccountBillPresenter.this.containerRef == null ?
                        null : AccountBillPresenter.this.containerRef.get();
                if (fragment == null || !GarriraUtils.isContextAlive(fragment.getActivity())) {
                    return;
                }
                if (fragment.getMaskView() != null && fragment.getMaskView().hasCurrentShowView()) {
                    AccountBillPresenter.this.currentMonth = AccountBillPresenter.this.defaultMonth;
                }
                AccountBillPresenter.this.reloadMonths(AccountBillPresenter.this.currentMonth, false);
            }

            // Dismisses the loading dialog only if this request showed one and the fragment can
            // still be reached.
            @Override
            public void afterResponse() {
                super.afterResponse();
                if (finalWrappLoading && AccountBillPresenter.this.containerRef != null
                    && AccountBillPresenter.this.containerRef.get() != null) {
                    LoadingHelper.getInstance().dismiss(AccountBillPresenter.this.containerRef.get().getActivity());
                }
            }
        });
    }

    /**
     * An asset section counts only when its title is not blank, so an untitled section gets no
     * tab.
     */
    private boolean isAssetValid(AccountBillModel.AssetModel boundle) {
        return boundle != null && !StringUtils.isBlank(boundle.assetTitle);
    }

    /**
     * Finds a section by the mAssetType tag that applyBillModel writes ("type_income" or
     * "type_assets"), checking income first. It returns null before any bill has arrived and for
     * any other tag.
     */
    public AccountBillModel.AssetModel findAssetByType(String assetType) {
        if (this.billModel == null || assetType == null) {
            return null;
        }
        if (this.billModel.incomeItems != null
                && TextUtils.equals(this.billModel.incomeItems.mAssetType, assetType)) {
            return this.billModel.incomeItems;
        }
        if (this.billModel.assetItems != null
                && TextUtils.equals(this.billModel.assetItems.mAssetType, assetType)) {
            return this.billModel.assetItems;
        }
        return null;
    }

    /**
     * Pushes the month list and the selected month into the container's month selector when both
     * still exist. Only when both arguments are null is the call a reset, which selects
     * defaultMonth and passes true as the third argument.
     */
    public void updateAssetMonths(List<String> months, String currentMonthStr) {
        MonthSelectorView filterPart = null;
        AccountBillContainerFragment f = this.containerRef == null ? null : this.containerRef.get();
        if (f != null) {
            filterPart = f.getFilterPart();
        }
        if (filterPart != null) {
            boolean isReset = months == null && currentMonthStr == null;
            filterPart.setMonths(months, isReset ? this.defaultMonth : currentMonthStr, isReset);
        }
    }

    /**
     * Hides the tabs and shows the empty message over the mask view. The view is inflated on first
     * use and added only while it has no parent, so repeated calls do not attach it twice.
     */
    private void showEmptyState(TabFragment tabs, GarriraMaskView container) {
        tabs.setVisibility(View.GONE);
        if (this.emptyView == null || this.emptyView.getParent() == null) {
            if (this.emptyView == null) {
                this.emptyView = (LayoutInflater.from(container.getContext())).inflate(
                        R.layout.limit_amount_empty, container, false);
                TextView tv = (TextView) this.emptyView.findViewById(R.id.tv_embed_empty_msg);
                tv.setText("内容暂时无法显示，请稍后再试");
            }
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            View coverImage = container.findViewById(R.id.coverImage);
            // Moves the message below a visible cover image by the image's layout height, so the
            // cover stays in view.
            if (coverImage != null && coverImage.getVisibility() == View.VISIBLE) {
                fp.topMargin = coverImage.getLayoutParams().height;
            }
            container.addView(this.emptyView, fp);
        }
    }

    /**
     * Shows one tab per asset section and detaches the empty view. The tabs are removed and the
     * adapter rebuilt, so tabs left from a previous month disappear. Tab 0 is selected each time.
     */
    private void showAssetTabs(TabFragment tabs, GarriraMaskView container, List<AccountBillModel.AssetModel> assets) {
        if (assets.size() == 0) {
            tabs.setVisibility(View.GONE);
        } else {
            tabs.setVisibility(View.VISIBLE);
        }
        if (this.emptyView != null && this.emptyView.getParent() == container) {
            container.removeView(this.emptyView);
        }

        if (tabs.getTabItemCount() > 0) {
            tabs.removeAllTabs();
        }
        tabs.setAdapter(new AssetTabAdapter(assets), 0);
        tabs.selectTab(0);
    }

    /**
     * Skips the fetch when the URL is blank, the view is missing, or this URL was already drawn.
     * loadedImageUrl is recorded only on success, so a failed fetch is tried again with the next
     * bill.
     */
    private void loadBannerImage(final MatrixImage image, final String url) {
        if (StringUtils.isBlank(url) || image == null || TextUtils.equals(this.loadedImageUrl, url)) {
            return;
        }
        ImageDisplayer.fetch(url, new ImageDisplayer.FetchBitmapListener() {
            @Override
            public boolean onInterceptBitmapProcess() {
                return false;
            }
            @Override
            public void onFetchBitmapSuccess(Bitmap bitmap) {
                AccountBillPresenter.this.loadedImageUrl = url;
                image.setImageDrawable(new BitmapDrawable(bitmap));
            }
            @Override
            public void onFetchBitmapFailure(Throwable e) {
            }
        });
    }

    /**
     * Stores the bill and rebuilds the screen in order: month selector, then tabs or the empty
     * state, then the banner. With a titled income section and an untitled asset section there is
     * one tab; with both untitled the empty view is shown.
     */
    private void applyBillModel(AccountBillModel data, String monthStr) {
        this.billModel = data;
        // A null month list becomes an empty list, so updateAssetMonths does not treat the call as
        // a reset.
        updateAssetMonths(this.billModel.assetMonths == null ? new ArrayList<String>(1) : this.billModel.assetMonths, monthStr);
        ArrayList<AccountBillModel.AssetModel> dataItems = new ArrayList<>(2);
        if (isAssetValid(this.billModel.incomeItems)) {
            this.billModel.incomeItems.mAssetType = "type_income";
            dataItems.add(this.billModel.incomeItems);
        }
        if (isAssetValid(this.billModel.assetItems)) {
            this.billModel.assetItems.mAssetType = "type_assets";
            dataItems.add(this.billModel.assetItems);
        }
        // The fragment is reachable here because handleSuccess checked it just before calling this
        // method.
        AccountBillContainerFragment fragment = this.containerRef.get();
        TabFragment tabs = fragment.getTabFragment();
        GarriraMaskView container = fragment.getMaskView();
        if (!dataItems.isEmpty()) {
            showAssetTabs(tabs, container, dataItems);
        } else {
            showEmptyState(tabs, container);
        }

        MatrixImage banner = this.containerRef.get().getCoverImage();
        loadBannerImage(banner, data.monthBanner);
    }

    /**
     * Touches the month selector only when updateAllMonths is true; the failure paths pass false.
     */
    private void reloadMonths(String currentMonthStr, boolean updateAllMonths) {
        if (updateAllMonths) {
            updateAssetMonths(null, currentMonthStr);
        }
    }

    /**
     * Builds display text from a node. Text typed "currency" goes through
     * NumberUtils.formatDecimal, then any non-blank unit is appended, so text 5 with unit % gives
     * "5%". The fallback is returned when the node is null or the result is blank.
     */
    public static String resolveText(AccountBillModel.TextPair node, String defaultStr) {
        String result = null;
        if (node != null) {
            result = node.text;
            if ("currency".equals(node.textType) && result != null) {
                result = com.garrira.android.common.view.NumberUtils.formatDecimal(result);
            }
            if (!StringUtils.isBlank(node.unit)) {
                result = result + node.unit;
            }
            if (!StringUtils.isBlank(result)) {
                defaultStr = result;
            }
        }
        return defaultStr;
    }


    /**
     * The first threshold that incomeValue reaches, checked from the top down, picks the message.
     * For example, 750 fails every bound from 8000 down to 1000 and returns the 500+ message. Zero
     * and negative values are caught before any threshold.
     */
    public static String getIncomeMotto(double incomeValue) {
        if (incomeValue <= 0) {
            return "笑看收益波动，莫汲汲于当下"; // 无收益
        }
        if (incomeValue >= 8000) {
            return "会当凌绝顶，一览众山小"; // 8000+
        }
        if (incomeValue >= 6000) {
            return "这个月的收益够一次说走就走的远行啦~"; // 6000+
        }
        if (incomeValue >= 4000) {
            return "这个月的收益可以换部新手机啦~"; // 4000+
        }
        if (incomeValue >= 2000) {
            return "这个月的收益可以订一年的健身计划啦~"; // 2000+
        }
        if (incomeValue >= 1000) {
            return "这个月的收益可以订购一年的鲜花啦~"; // 1000+
        }
        if (incomeValue >= 500) {
            return "用这个月的收益来一场华丽的周边游吧~"; // 500+
        }
        if (incomeValue >= 100) {
            return "这个月的收益够吃顿大餐啦~"; // 100+
        }
        if (incomeValue >= 50) {
            return "这个月的收益可以看场电影啦~"; // 50+
        }
        if (incomeValue >= 20) {
            return "这个月的收益够喝杯下午茶啦~"; // 20+
        }
        return "不积跬步，无以至千里"; // below 20
    }

    /**
     * Any type not in the map, including null, gets the fixed default color.
     */
    public static int getProductColor(String type) {
        Integer buf = productColors.get(type);
        return buf == null ? 0xFFD8E2E9 : buf;
    }

    /**
     * Logs a tap event, then opens the bill page inside CommonActivity. For a new month it opens
     * the cover fragment, passing a style resource as the flags and the month description as an
     * extra; otherwise it opens the container. The isNewBillMonth call can change stored
     * preferences. A null status does nothing.
     */
    public static void openBillPage(GarriraBaseFragmentV2 from, AccountBillStatus status) {
        if (status != null) {
            boolean isNewMonth = isNewBillMonth(status);
            String trackKey = isNewMonth ? "bills_red_dot" : "bills";
            EventTracker.trackEvent(from.getScreenName(), trackKey, null);

            Bundle buf = new Bundle();
            buf.putString("key_bill_date", status.currentMonth);
            int flags = 0;
            Class fc;
            if (isNewMonth) {
                fc = AccountBillCoverFragment.class;
                flags =  R.style.Translucent_Translate_Bottom_Activity_Theme;
                buf.putString("key_bill_button", status.monthDescription);
            } else {
                fc = AccountBillContainerFragment.class;
            }

            JumpRouter.from(from.getActivity())
                    .to(fc)
                    .withExtras(buf)
                    .withFlags(flags)
                    .start(CommonActivity.class);
        }
    }

    /**
     * Compares status.currentMonth with the month saveBillDate stored for this user ID; having no
     * stored month also counts as new. On a new month the stored month is removed, so the result
     * stays true until saveBillDate stores a month again. A changed, non-blank cover URL is saved
     * and needsCoverRefresh is set.
     */
    public static boolean isNewBillMonth(final AccountBillStatus status) {
        String key = "lastBillDate_" + GlobalApp.user.getUserId();
        String lastBill = PrefsManagerV2.getInstance().getStringOrDefault(key, null);
        boolean isNewMonth = lastBill == null;
        if (!isNewMonth) {
            isNewMonth = !TextUtils.equals(lastBill, status.currentMonth);
        }
        if (isNewMonth && status != null) {
            if (lastBill != null) {
                PrefsManagerV2.getInstance().removeKeys(new String[]{key});
            }

            String urlKey = "lastBillUrl_" + GlobalApp.user.getUserId();
            String lastUrl = PrefsManagerV2.getInstance().getStringOrDefault(urlKey, null);
            final String url = status.imageUrl;
            if (!StringUtils.isBlank(url) && !TextUtils.equals(url, lastUrl)) {
                PrefsManagerV2.getInstance().setString(urlKey, url);
                needsCoverRefresh = true;
            }
        }
        return isNewMonth;
    }

    /**
     * Starts a fetch of the stored cover URL only while needsCoverRefresh is set and a URL is
     * stored. The flag is cleared only when the fetch reaches onInterceptBitmapProcess.
     */
    public static void prefetchCoverImage() {
        if (!needsCoverRefresh) {
            return;
        }
        String urlKey = "lastBillUrl_" + GlobalApp.user.getUserId();
        final String lastUrl = PrefsManagerV2.getInstance().getString(urlKey);
        if (!StringUtils.isBlank(lastUrl)) {
            ImageDisplayer.fetch(lastUrl, new ImageDisplayer.FetchBitmapListener() {
                @Override
                public boolean onInterceptBitmapProcess() {
                    needsCoverRefresh = false;
                    return true;
                }
                @Override
                public void onFetchBitmapSuccess(Bitmap bitmap) {
                }
                @Override
                public void onFetchBitmapFailure(Throwable e) {
                }
            });
        }
    }

    /**
     * A non-blank month is saved as seen, the stored cover URL is dropped and the flag cleared. A
     * blank month removes both keys and sets the flag, so the next stored cover URL is fetched
     * again.
     */
    public static void saveBillDate(String month) {
        String lastUrlKey = "lastBillUrl_" + GlobalApp.user.getUserId();
        String key ="lastBillDate_" + GlobalApp.user.getUserId();
        if (StringUtils.isBlank(month)){
            PrefsManagerV2.getInstance().removeKeys(new String[]{lastUrlKey, key});
            needsCoverRefresh = true;
        } else {
            PrefsManagerV2.getInstance().setString(key, month);
            PrefsManagerV2.getInstance().removeKeys(new String[]{lastUrlKey});
            needsCoverRefresh = false;
        }
    }

    /**
     * Shows the stored cover URL in the drawee, centered inside the view with the focus point at
     * top center, and uses the default cover as the placeholder.
     */
    public static void loadCoverImage(SimpleDraweeView image) {
        if (image != null) {
            String urlKey = "lastBillUrl_" + GlobalApp.user.getUserId();
            final String url = PrefsManagerV2.getInstance().getString(urlKey);
            ImageDisplayer.with(image).
                    scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_INSIDE).
                    focusCrop(0.5f, 0.0f).
                    holderImage(R.drawable.img_cover_big_default).
                    display(url);
        }
    }
}
