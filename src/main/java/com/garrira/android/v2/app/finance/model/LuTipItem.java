/*
 * Binds one tip link into a row with a title, a two-line content preview and top and bottom
 * dividers. createView inflates or reuses the row, fills it from the link and sets a click
 * handler. The handler opens the link through JumpRouter on the top activity and then records a
 * tracking event with the source page, row position and tracking id. The divider config comes from
 * the caller, and setDividerShown changes it in place.
 */
package com.garrira.android.v2.app.finance.model;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class LuTipItem implements ViewItem {
    private Product.HttpLink link;
    private String sourcePage;
    private String trackingId;

    /**
     * The divider config is stored as given, not copied, so items built with the same object share
     * it.
     */
    public LuTipItem(String sourePage, String trackingId, Product.HttpLink link, FinanceListDivider.DividerConfig dividerConf) {
        this.link = link;
        this.dividerStyle = dividerConf;
        this.sourcePage = sourePage;
        this.trackingId = trackingId;
    }

    public int getLayoutId() {
        return R.layout.product_item_lu_tip;
    }

    @Override
    public View createView(View reuseView, LayoutInflater inflater, final int position) {
        LuTipHolder holder = null;
        // Only a recycled row whose tag is exactly a LuTipHolder is reused.
        if (reuseView == null || reuseView.getTag() == null || reuseView.getTag().getClass() != LuTipHolder.class) {
            reuseView = inflater.inflate(getLayoutId(), null);
            holder = new LuTipHolder();
            holder.title = ((TextView) reuseView.findViewById(R.id.lu_tip_title));
            holder.content = (TextView) reuseView.findViewById(R.id.lu_tip_content);
            holder.topDivider = (FinanceListDivider) reuseView.findViewById(R.id.divider_info_top);
            holder.bottomDivider = (FinanceListDivider) reuseView.findViewById(R.id.divider_info_bottom);
            reuseView.setTag(holder);
        }

        if (holder == null)
            holder = (LuTipHolder) reuseView.getTag();

        holder.title.setText(link.title);
        holder.content.setText(link.content);
        // Applied on every bind so a recycled row always shows at most two lines, ending in an
        // ellipsis.
        holder.content.setMaxLines(2);
        holder.content.setEllipsize(TextUtils.TruncateAt.END);
        // Top and bottom dividers share the config and differ only in the second flag.
        holder.topDivider.bind(dividerStyle, false);
        holder.bottomDivider.bind(dividerStyle, true);
        // Replaced on every bind so a recycled row never opens the previous row's link.
        reuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // An empty link makes the click do nothing: no navigation and no tracking.
                if (StringUtils.isNotEmpty(link.link)) {
                    JumpRouter.open(GlobalApp.topActivity, link.link);
                    // Tracking runs after navigation starts and uses the fixed tag "LuJinTips"
                    // with this row's position.
                    TrackingHelper.trackCustomAd(sourcePage, "LuJinTips", position, link.link, "", trackingId, "");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return reuseView;
    }

    /**
     * Set only by the constructor, so it must be non-null before setDividerShown or createView is
     * called.
     */
    FinanceListDivider.DividerConfig dividerStyle = null;

    public void setDividerShown(boolean show) {
        dividerStyle.setVisible(show);
    }

    @Override
    public Object getData() {
        return link;
    }

    @Override
    public int getType() {
        return 9;
    }

    public static class LuTipHolder {
        public TextView title;
        public TextView content;
        public FinanceListDivider topDivider;
        public FinanceListDivider bottomDivider;
    }
}
