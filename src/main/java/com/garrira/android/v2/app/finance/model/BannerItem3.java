/*
 * Renders one banner row in a recycled list. createView builds or reuses a view whose tag holds a
 * BannerViewHolder, resets the holder's per-row state, and then binds only the first entry of the
 * BannerModel. The constructor flags set the content top margin and whether the top and bottom
 * dividers show. A banner of type "saxo" can reveal a status line taken from the entry payload,
 * and type "pazqHK" widens the icon. Clicking the icon's parent either opens the entry link
 * through JumpRouter and records a tracking event, or, when the link is blank, hands the entry to
 * the context callback.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.saxo.SaxoStatus;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BannerItem3 implements ViewItem {

    private BannerModel banner;
    private ProductItemContext listener;
    private boolean showBottomDivider = false;
    private boolean noTopMargin = false;
    private boolean showTopDivider = false;

    public BannerItem3(ProductItemContext listener, BannerModel banner,
                       boolean noTopMargin, boolean showTopDivider, boolean showBottomDivider) {
        this.banner = banner;
        this.listener = listener;
        this.showBottomDivider = showBottomDivider;
        this.noTopMargin = noTopMargin;
        this.showTopDivider = showTopDivider;
    }

    public int getLayoutRes() {
        return R.layout.finance_saxo_banner_item;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater, final int position) {


        BannerViewHolder holder = null;

        // A fresh view is built when there is nothing to recycle, or when the recycled view was
        // set up by another item type; in that case its tag is not a BannerViewHolder and the cast
        // below would fail.
        if (convertView == null || convertView.getTag() == null
                || convertView.getTag().getClass() != BannerViewHolder.class) {

            convertView = inflater.inflate(getLayoutRes(), null);


            holder = new BannerViewHolder();
            holder.contentLayout = convertView.findViewById(R.id.lay_content);
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
            // The layout's icon width is captured once for each inflated view, so later binds can
            // restore it after a "pazqHK" banner has widened it.
            holder.iconWidth = holder.icon.getLayoutParams().width;
            holder.description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.topDivider = convertView.findViewById(R.id.top_divider);
            holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);

            convertView.setTag(holder);
        }

        holder = (BannerViewHolder) convertView.getTag();

        // entry stays null when the model or its list is missing or empty. Then only the reset,
        // the margin and the dividers are applied, and no click listener is set.
        BannerModel.BannerEntry entry = null;
        if (banner != null && banner.entries != null && banner.entries.size() > 0) {
            entry = banner.entries.get(0);
        }

        holder.type = banner.type;


        // The reset comes first because a recycled holder may still show the status text or the
        // wide icon of an earlier banner.
        holder.description.setVisibility(View.GONE);
        holder.description.setText(null);
        holder.icon.getLayoutParams().width = holder.iconWidth;

        // The margin is set only when the content layout's params support margins. It is 0 with
        // noTopMargin, otherwise 10 converted through DensityUtil.toPixelOffset.
        if (holder.contentLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) holder.contentLayout.getLayoutParams()).topMargin = noTopMargin ? 0 : DensityUtil.toPixelOffset(10);
        }

        holder.topDivider.setVisibility(showTopDivider ? View.VISIBLE : View.GONE);


        if (entry != null) {
            if (!StringUtils.isEmpty(entry.imageUrl)) {
                ImageDisplayer.with(holder.icon).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(entry.imageUrl);
            }

            // Calling equals on the constant keeps a null type from throwing; a null type matches
            // neither branch.
            if ("saxo".equals(banner.type)) {
                holder.description.setText(null);


                // Status is shown only when the payload is a SaxoStatus; any other payload leaves
                // the description hidden by the reset above.
                if (entry.payload instanceof SaxoStatus) {
                    holder.showStatus((SaxoStatus) entry.payload);
                }
            } else if ("pazqHK".equals(banner.type)) {
                holder.icon.getLayoutParams().width = DensityUtil.toPixelSize(245);
            }

            // The listener goes on the icon's parent, so the tap target is that container rather
            // than the icon alone.
            if (listener != null &&
                    holder.icon.getParent() instanceof View) {
                ((View) holder.icon.getParent()).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (listener != null && listener.getCallback() != null) {

                            // The entry is read from the model again at click time, so it reflects
                            // the model's list at that moment rather than the entry bound above.
                            BannerModel.BannerEntry entry = banner.entries.get(0);
                            // A blank link defers to the context callback with the banner type and
                            // row position; a non-blank link is opened directly and tracked, and
                            // the callback is not called.
                            if (StringUtils.isBlank(entry.link)) {
                                listener.getCallback().onItemClick(entry, banner.type, false, position);
                            } else {
                                JumpRouter.open(GlobalApp.topActivity, entry.link);
                                TrackingHelper.track(banner != null ? banner.type : "", "banner", "0", entry.link, entry.imageUrl,
                                        banner != null ? banner.link: "", entry.title);
                            }
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

        holder.bottomDivider.setVisibility(showBottomDivider ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public Object getData() {
        return banner;
    }

    @Override
    public int getType() {
        return 16;
    }

    public String getType2() {
        return banner == null ? null : banner.type;
    }

    public static class BannerViewHolder {

        String type = null;
        SimpleDraweeView icon;
        int iconWidth;
        TextView description;
        View contentLayout;
        View topDivider;
        View bottomDivider;

        public void showStatus(SaxoStatus saxoStatus) {
            if (this.description != null) {

                // The description is hidden unless the status is opening or open-failed; when both
                // report true, the opening text wins.
                if (saxoStatus == null || (!saxoStatus.isOpenning() && !saxoStatus.isOpenFailed())) {
                    this.description.setVisibility(View.GONE);
                } else {
                    this.description.setText(saxoStatus.isOpenning() ? "正在审核您的开户申请，请耐心等待..." : "开户申请审核不通过，请等待客服人员与您联系。");
                    this.description.setVisibility(View.VISIBLE);
                }
            }
        }

        public String getType() {
            return this.type;
        }
    }

}
