/*
 * Shows an auto-scrolling image banner as a list row. createView sets the banner height to screen
 * width times a ratio taken from the model, and moves the page indicator when the banner is very
 * short. It then loads the entries through the anonymous item creator and applies the dividers.
 * The creator builds one image view per entry and tags it with that entry. On click it reads the
 * tag back, opens the entry's link and records an ad-tracking event that carries both entry and
 * model fields.
 */
package com.garrira.android.v2.app.finance.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.ui.PageIndicator;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BannerItem2 implements ViewItem {
    private BannerModel data;
    private boolean bottomVisible;
    private FinanceListDivider.DividerConfig divider;

    public static class BannerViewHolder {
        AutoScrollBanner banner;
        View bottomDivider;
        FinanceListDivider topDivider;
    }

    public BannerItem2(BannerModel data, boolean hasGap, boolean bottomVisible) {
        this.data = data;
        this.bottomVisible = bottomVisible;
        // Only the top divider uses this config, with hasGap selecting BOTH_EDGES and otherwise
        // PLAIN; the bottom divider is a plain view toggled by bottomVisible.
        this.divider = new FinanceListDivider.DividerConfig().setStyle(hasGap ? FinanceListDivider.DividerConfig.BOTH_EDGES : FinanceListDivider.DividerConfig.PLAIN);
    }

    public int getLayoutId() {
        return R.layout.finance_banner_item;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater, int position) {
        BannerViewHolder vh;
        if(convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == BannerViewHolder.class){
            vh = (BannerViewHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(getLayoutId(), null);
            vh = new BannerViewHolder();
            vh.banner = (AutoScrollBanner) convertView.findViewById(R.id.layout_advertise);
            vh.bottomDivider = convertView.findViewById(R.id.bottom_divider);
            vh.topDivider = (FinanceListDivider) convertView.findViewById(R.id.divider_info_top);
            convertView.setTag(vh);
        }

        vh = (BannerViewHolder) convertView.getTag();
        float bannerRatio = getBannerRatio();
        // For example, a screen width of 1080 with the default ratio 0.378125 gives (int) 408.375,
        // so the banner is 408 pixels tall.
        vh.banner.setBannerHeight((int) (AppStateCache.getInstance().getScreenWidth() * bannerRatio));
        adjustIndicator(vh, bannerRatio);
        // With a null model or no entries, the banner is sized but nothing is loaded into it.
        if (data != null && data.entries != null && data.entries.size() > 0) {
            vh.banner.loadBanner(convertView.getContext(), data.entries, bannerAdapter);
        }
        vh.topDivider.bind(divider, false);
        vh.bottomDivider.setVisibility(bottomVisible ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private void adjustIndicator(BannerViewHolder vh, float bannerRatio) {
        // Only banners shorter than one sixth of their width get the indicator moved to the
        // bottom-right with small margins, for example a weight of 8, which gives a ratio of
        // 0.125. Taller banners keep the layout's own placement.
        if (Float.compare(bannerRatio, 1 / 6f) < 0) {
            PageIndicator pager = (PageIndicator) vh.banner.findViewById(R.id.page_indicator);
            if (pager != null && pager.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pager.getLayoutParams();
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.rightMargin = DensityUtil.dpToPx(10f);
                params.bottomMargin = DensityUtil.dpToPx(3f);
            }
        }
    }

    private float getBannerRatio() {
        // The ratio is height over width. A weight above 0.0001 wins and its reciprocal is used,
        // so a weight of 4 gives 0.25; the threshold also avoids dividing by zero.
        float bannerRatio = 0.378125f;
        if (data != null && data.weight > 0.0001f) {
            bannerRatio = 1 / data.weight;
        } else if (data != null && "2".equals(data.title)) { // 4 倍图
            bannerRatio = 1 / 4f;
        }
        return bannerRatio;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public int getType() {
        return 11;
    }

    /**
     * Inside createView the parameter data shadows the model field; inside onClick, data is this
     * item's BannerModel.
     */
    private AutoScrollBanner.ItemCreator<SimpleDraweeView, BannerModel.BannerEntry> bannerAdapter = new AutoScrollBanner.ItemCreator<SimpleDraweeView, BannerModel.BannerEntry>() {
        @Override
        public SimpleDraweeView createView(Context context, int position, BannerModel.BannerEntry data) {
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            imageView.setTag(data);
            // An empty URL shows the placeholder directly; otherwise the placeholder is shown
            // while the URL loads, and both stretch via FIT_XY.
            if(StringUtils.isEmpty((CharSequence) data.imageUrl)) {
                ImageDisplayer.with(imageView)
                        .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                        .display(R.drawable.adv_empty_pic);
            } else {
                ImageDisplayer.with(imageView)
                        .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                        .holderImage(R.drawable.adv_empty_pic)
                        .display(data.imageUrl);
            }
            return imageView;
        }

        @Override
        public void onClick(View view) {
            // Every return path calls onClickEventExit after onClickEventEnter, keeping the pair
            // balanced; any new exit path must do the same.
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (view.getTag() instanceof BannerModel.BannerEntry) {
                BannerModel.BannerEntry entry = (BannerModel.BannerEntry) view.getTag();
                // Entries without a link get no navigation and no tracking.
                if (TextUtils.isEmpty(entry.link)) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                JumpRouter.open(GlobalApp.topActivity, entry.link);
                // A null model turns its type and link into empty strings in the tracking call.
                TrackingHelper.trackCustomAd(
                        data != null ? (Object) data.type : "",
                        (Object) "banner", (Object) "0", (Object) entry.link, (Object) entry.imageUrl,
                        data != null ? (Object) data.link : "", (Object) entry.title
                );
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
