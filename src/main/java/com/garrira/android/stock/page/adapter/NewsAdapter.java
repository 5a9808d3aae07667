/*
 * Feeds stock news items into a BaseAdapter list, recycling row views through a tag-stored holder.
 * Each row gets its title, a minute-level start time and divider margins. The item list starts
 * null and is filled through addItems: the first batch, or any batch that arrives while the list
 * is empty, is adopted as the list, and later batches are appended to it. clear empties that same
 * list in place.
 */
package com.garrira.android.stock.page.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.StockNewsEntity;
import com.garrira.android.stock.util.StockDateUtil;
import com.garrira.android.util.helper.DensityUtil;

import java.util.ArrayList;

/**
 * 类名: NewsAdapter.java <br/>
 * 说明: 股票新闻adapter <br/>
 */

public class NewsAdapter extends BaseAdapter {
    private Context context;

    private final LayoutInflater inflater;

    private ArrayList<StockNewsEntity.NewItem> items;

    public NewsAdapter(FragmentActivity activity) {
        this.context = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so the list requests no row views before
        // addItems supplies data.
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null && !items.isEmpty() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated without a parent, and its three views are cached in a ViewHolder
        // stored as the row's tag. Recycled rows reuse that holder instead of calling findViewById
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_news_list_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.newsText);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeText);
            holder.dividerView = convertView.findViewById(R.id.divider_info_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StockNewsEntity.NewItem newsModel = (StockNewsEntity.NewItem) getItem(position);
        // A null or empty title is shown as an empty string.
        holder.titleView.setText(TextUtils.isEmpty(newsModel.getTitle()) ? "" : newsModel.getTitle());
        holder.timeView.setText(StockDateUtil.formatDateMinute(newsModel.getStartAt()));

        // the last divider spans the full width
        if (position == getCount() -1 ){
            // Height -1 keeps the divider's height and a right margin of 0 clears its right inset.
            // Only non-last rows get the 15 dp left margin.
            setItemMargins(holder.dividerView,-1,false,0);
        }else {
            setItemMargins(holder.dividerView,-1,true,0);
        }
        return convertView;
    }

    /**
     * Edits the view's margin layout params in place, and a null view is ignored. A negative
     * height or right margin leaves that value unchanged. leftMarginIsCreated true sets the left
     * margin to 15 dp, while false leaves it as it is.
     */
    protected void setItemMargins(View itemView, int height, boolean leftMarginIsCreated, int rightMargin){
        if(itemView != null){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)itemView.getLayoutParams();

            if (height >= 0) {
                params.height = height;
            }
            if (leftMarginIsCreated){
                params.leftMargin = DensityUtil.dpToPx(15.0F);
            }
            if (rightMargin >= 0) {
                params.rightMargin = rightMargin;
            }
        }
    }
    static class ViewHolder {
        TextView titleView;
        TextView timeView;
        View dividerView;
    }

    public void clear() {
        if (items != null) items.clear();
    }

    public void addItems(ArrayList<StockNewsEntity.NewItem> resList) {
        // When the existing list is non-empty the new batch is appended to it. Otherwise the
        // passed list object itself becomes the backing list, so later appends and clear act on
        // that same object.
        if (items != null && !items.isEmpty()) {
            items.addAll(resList);
        } else {
            items = resList;
        }
    }
}
