/*
 * Binds broker rows for a bind-broker list. A regular row shows a logo, a name, an optional remark
 * and a recommend mark. When a non-empty fold list is supplied, the final position switches to a
 * second view type that holds a nested list, and that list's tag carries the folded brokers. The
 * base ArrayListAdapter asks getItemViewType for a type and passes it to createView and
 * createViewHolder. The holder's initView and updateView then read the outer adapter's foldList
 * and count to choose the content and the separator margins.
 */
package com.garrira.android.stock.page.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.page.widget.LinearLayoutListView;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

import java.util.List;

public class BrokerBindAdapter extends ArrayListAdapter<BrokerBindModel.BrokerBindItem> {
    /**
     * Folded brokers shown inside the last row. When this is null or empty, every position is an
     * ordinary broker row.
     */
    private List<BrokerBindModel.BrokerBindItem> foldList = null;

    public BrokerBindAdapter(Context context, List<BrokerBindModel.BrokerBindItem> list,
                             List<BrokerBindModel.BrokerBindItem> foldList) {
        super(context, list);
        this.foldList = foldList;
    }

    // The last row shows the folded brokers when there are any.
    @Override
    public int getItemViewType(int position) {
        // With 5 items and a non-empty fold list, position 4 returns 1 and positions 0 to 3 return
        // 0. With no fold list, every position returns 0. The item at the folder position is still
        // handed to updateView, but only foldList is used for that row.
        return foldList == null || foldList.size() == 0 || position != getCount() - 1 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values that getItemViewType returns, so the list recycles folder rows
        // and broker rows separately.
        return 2;
    }

    @Override
    protected View createView(int viewType, ViewGroup parent, LayoutInflater inflater) {
        if (viewType == 1) {
            // Inflated with a null parent, so the layout params on the XML root are not applied
            // here.
            return inflater.inflate(R.layout.list_stock_bind_broker_folder, null);
        }
        return inflater.inflate(R.layout.list_stock_bind_broker, null);
    }

    @Override
    protected ViewHolder<BrokerBindModel.BrokerBindItem> createViewHolder(int viewType) {
        return new BrokerBindViewHolder(viewType);
    }

    public class BrokerBindViewHolder extends SeparatorAdapter<BrokerBindModel.BrokerBindItem> {
        public SimpleDraweeView logoView;
        public TextView nameView;
        public View markView;
        public TextView promotionView;
        public View expandView;
        public LinearLayoutListView listView;

        public BrokerBindViewHolder(int viewType) {
            super(viewType);
        }

        @Override
        protected void initView(View view, int viewType) {
            super.initView(view, viewType);
            // Type 0 rows look up only the broker widgets and type 1 rows only the nested list.
            // The other type's fields stay null, so updateView must branch on the same type.
            if (viewType == 0) {
                logoView = (SimpleDraweeView) view.findViewById(R.id.iv_broker_image);
                nameView = (TextView) view.findViewById(R.id.tv_broker_name);
                markView = view.findViewById(R.id.iv_broker_mark);
                promotionView = (TextView) view.findViewById(R.id.tv_broker_promotion);
            } else {
                expandView = view.findViewById(R.id.expand_item);
                listView = (LinearLayoutListView) view.findViewById(R.id.list);
                listView.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        protected void updateView(BrokerBindModel.BrokerBindItem item, boolean highLight) {
            if (viewType == 0) {
                nameView.setText(item.brokerName);
                // With a blank remark, the name fills the row by weight and centres vertically.
                // With a remark, it wraps its content at the top-left so the promotion text fits
                // underneath. Both branches reset height, weight and gravity because a recycled
                // view may still hold the other branch's values.
                if (StringUtils.isBlank(item.remark)) {
                    ((LinearLayout.LayoutParams) nameView.getLayoutParams()).height = 0;
                    ((LinearLayout.LayoutParams) nameView.getLayoutParams()).weight = 1;
                    nameView.setGravity(Gravity.CENTER_VERTICAL);
                    promotionView.setText(null);
                    ViewUtils.setVisibilityIfChanged(promotionView, View.GONE);
                } else {
                    promotionView.setText(item.remark);
                    ((LinearLayout.LayoutParams) nameView.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    ((LinearLayout.LayoutParams) nameView.getLayoutParams()).weight = 0;
                    nameView.setGravity(Gravity.TOP | Gravity.LEFT);
                    ViewUtils.setVisibilityIfChanged(promotionView, View.VISIBLE);
                }
                ImageDisplayer.with(logoView).holderImage(R.drawable.img_broker_logo_default).display(item.brokerLogo);
                // The mark shows only when isRecommend is exactly "1". Null or any other value
                // hides it.
                ViewUtils.setVisibilityIfChanged(markView, "1".equals(item.isRecommend) ? View.VISIBLE : View.GONE);
            } else {
                // The nested list receives the folded brokers as its view tag; nothing here gives
                // it an adapter.
                listView.setTag(foldList);
            }
            // The last row uses 0 where other rows use 15dp. When a fold row exists, so does the
            // row just above it. For example, with 5 rows and folds, positions 3 and 4 get 0 and
            // positions 0 to 2 get 15dp.
            if (position == BrokerBindAdapter.this.getCount() - 1) {
                setSeparatorMargins(ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
            } else if (position == BrokerBindAdapter.this.getCount() - 2 && foldList != null && foldList.size() > 0) {
                setSeparatorMargins(ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
            } else {
                setSeparatorMargins(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dipToPx(15.0F), 0);
            }
        }
    }
}
