/*
 * Binds broker rows for an open-account list. Each row shows a logo, a name, optional commission
 * and promotion text, a recommend mark and an open button. The click listener passed to the
 * constructor is held weakly and attached to each row's button in initView. The holder itself is
 * set as the button's tag, so the listener can reach the row's fields and position. updateView
 * then sets text, visibility, gravity and separator spacing for each item.
 */
package com.garrira.android.stock.page.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.BrokerOpenModel;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class BrokerOpenAdapter extends ArrayListAdapter<BrokerOpenModel.BrokerOpenItem> {
    /**
     * A weak reference, so the adapter does not keep the listener reachable. Once the listener is
     * collected, get() returns null and buttons built after that get no click listener.
     */
    WeakReference<View.OnClickListener> listenerRef = null;

    public BrokerOpenAdapter(Context context, List<BrokerOpenModel.BrokerOpenItem> list, View.OnClickListener l) {
        super(context, list);
        listenerRef = new WeakReference<>(l);
    }

    @Override
    protected View createView(int viewType, ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.list_stock_open_broker, null);
    }

    @Override
    protected ViewHolder<BrokerOpenModel.BrokerOpenItem> createViewHolder(int viewType) {
        return new BrokerOpenViewHolder(viewType);
    }

    public class BrokerOpenViewHolder extends SeparatorAdapter<BrokerOpenModel.BrokerOpenItem> {
        public SimpleDraweeView logoView;
        public TextView nameView;
        public View markView;
        public TextView promotionView;
        public TextView commissionView;

        public BrokerOpenViewHolder(int viewType) {
            super(viewType);
        }

        @Override
        protected void initView(View view, int viewType) {
            super.initView(view, viewType);
            logoView = (SimpleDraweeView) view.findViewById(R.id.iv_broker_image);
            nameView = (TextView) view.findViewById(R.id.tv_broker_name);
            markView = view.findViewById(R.id.iv_broker_mark);
            commissionView = (TextView) view.findViewById(R.id.tv_broker_commission);
            promotionView = (TextView) view.findViewById(R.id.tv_broker_promotion);

            // The holder is passed as the button's tag so the listener can find the row.
            View btnOpen = view.findViewById(R.id.bt_broker_open);
            btnOpen.setTag(this);
            // Done once per inflated view. A recycled view keeps the same listener and holder tag,
            // and only its bound data changes.
            btnOpen.setOnClickListener(listenerRef.get());
        }

        @Override
        protected void updateView(BrokerOpenModel.BrokerOpenItem item, boolean highLight) {
            nameView.setText(item.brokerName);
            // The separator's top margin is 8dp without promotion text and 16dp with it, leaving
            // room for the extra line. Clearing the text stops a recycled row from showing a
            // previous promotion.
            if (StringUtils.isBlank(item.promotionText)) {
                ((ViewGroup.MarginLayoutParams) separator.getLayoutParams()).topMargin = DensityUtil.dipToPx(8.0F);
                promotionView.setText(null);
                ViewUtils.setVisibilityIfChanged(promotionView, View.GONE);
            } else {
                promotionView.setText(item.promotionText);
                ((ViewGroup.MarginLayoutParams) separator.getLayoutParams()).topMargin = DensityUtil.dipToPx(16.0F);
                ViewUtils.setVisibilityIfChanged(promotionView, View.VISIBLE);
            }

            // Without commission, the name centres vertically. With commission, the name moves to
            // the top so the commission line fits beneath it.
            if (StringUtils.isBlank(item.commission)) {
                nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                ViewUtils.setVisibilityIfChanged(commissionView, View.GONE);
            } else {
                nameView.setGravity(Gravity.TOP | Gravity.LEFT);
                commissionView.setText(item.commission);
                ViewUtils.setVisibilityIfChanged(commissionView, View.VISIBLE);
            }

            ImageDisplayer.with(logoView).holderImage(R.drawable.img_broker_logo_default)
                    .display(item.brokerLogo);
            // The recommend mark shows only when recommend equals "1".
            ViewUtils.setVisibilityIfChanged(markView, "1".equals(item.recommend) ? View.VISIBLE : View.GONE);

            // Only the last row passes 0 where every other row passes 15dp.
            if (position == BrokerOpenAdapter.this.getCount() - 1) {
                setSeparatorMargins(ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
            } else {
                setSeparatorMargins(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dipToPx(15.0F), 0);
            }
        }
    }
}
