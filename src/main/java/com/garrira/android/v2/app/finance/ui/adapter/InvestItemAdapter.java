/*
 * Shows a mixed list in which each ViewItem builds its own row and reports its own view type. The
 * list field is shared by the mutators and the BaseAdapter methods. Callers must call
 * notifyDataSetChanged after changing it.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrira.android.v2.app.finance.callback.ViewItem;

import java.util.List;

/**
 * 多样化item
 */
public class InvestItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ViewItem> items;

    public InvestItemAdapter(Context context, List<ViewItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    //设置数组
    public void setItems(List<ViewItem> items) {
        // A different old list is cleared before it is replaced, so a caller still holding it will find it
        // empty.
        if(this.items != null && this.items != items){
            this.items.clear();
        }
        this.items = items;
    }

    //得到数组
    public List<ViewItem> getItems() {
        return items;
    }

    //清空数组
    public void clearItems() {
        if(items != null){
            items.clear();
        }
    }

    //添加items
    public void addAllItems(List<ViewItem> addItems) {
        // With no current list, the given list is adopted as is, so later adds change the caller's
        // list.
        if(items == null){
            items =addItems;
        }else if(addItems != null){
            items.addAll(addItems);
        }
    }

    //添加一个item
    public void addItem(ViewItem items) {
        // Ignored while no list is set.
        if(this.items != null){
            this.items.add(items);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each ViewItem builds or recycles its own view; convertView comes from the same view type
        // as this position.
        return items.get(position).createView(convertView, inflater, position);
    }

    @Override
    public int getViewTypeCount() {
        // From Android N, 24 view types are declared, so every getType value must lie between 0
        // and 23. Below N, recycling uses a single type and each ViewItem must handle any
        // convertView.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 1 : 24;
    }

    @Override
    public int getItemViewType(int position) {
        // Below N, every row reports type 0 to match the single declared type.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return 0;
        }
        return items.get(position).getType();
    }
}
