/*
 * Binds one recommendation row. It fills the title, subtitle and icon from the item's recommend
 * entry, and shows one of two divider arrangements depending on whether the row is last. It also
 * installs a click listener that opens the entry's schma through JumpRouter and then records a
 * tracking event.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.MoreItem;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;
import java.util.Map;

public class MoreItemViewHolder extends BaseViewHolder<MoreItem> {
    public MoreItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(final MoreItem item, int position, MultiTypeAdapter adapter) {
        // The early return leaves a recycled row's previous text, icon, dividers and click
        // listener in place, because rows of type 3 share holders.
        if (item == null || item.recommend == null) return;

        TextView name = (TextView) findView(R.id.more_item_title);
        TextView subtitle = (TextView) findView(R.id.more_item_subtitle);
        SimpleDraweeView icon = (SimpleDraweeView) findView(R.id.item_image);
        View middleLine = findView(R.id.divider);
        View middleLine2 = findView(R.id.divider_bottom_line);
        View bottomLine = findView(R.id.divider_bottom);

        // The last row shows the bottom divider and the second middle line and hides the first
        // middle line; every other row shows only the first middle line. Both branches set all
        // three views, which a recycled holder needs.
        if (item.lastItem) {
            bottomLine.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.GONE);
            middleLine2.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
            middleLine.setVisibility(View.VISIBLE);
            middleLine2.setVisibility(View.GONE);
        }
        ImageDisplayer.with(icon).display(item.recommend.icon);
        name.setText(item.recommend.title);
        subtitle.setText(item.recommend.subtitle);
        // Each bind replaces the old listener with one that captures this bind's item, so a
        // recycled row opens the entry it now displays.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpRouter.open(GlobalApp.topActivity, item.recommend.schma);
                trackClick(item);
            }
        });
    }

    /**
     * Sends a light_rec_list event labelled with the entry title and a click flag of "1". Any
     * exception from tracking is swallowed, so it cannot disturb the navigation already started.
     */
    private void trackClick(final MoreItem item) {
        Map<String, Object> map = new HashMap<>();
        try {
            if (item != null && item.recommend != null) {
                map.put("click", "1");
                EventTracker.trackEvent("light_rec_list", item.recommend.title, map);
            }
        } catch (Exception e) {

        }
    }
}
