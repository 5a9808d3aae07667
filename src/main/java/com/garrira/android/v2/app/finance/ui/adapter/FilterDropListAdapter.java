/*
 * Backs a single-choice drop-down list of filter options. Each row is inflated from the filter
 * list item layout, and its holder shows the option's value name in the title view. The class only
 * supplies the row layout and the holder; the inherited ArrayListAdapter drives when they are
 * used.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.component.R;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;

import java.util.List;

/**
 * productfilter筛选单选列表
 *
 */
public class FilterDropListAdapter extends ArrayListAdapter<FilterSortsGson.FilterSorts.Items>{

	public FilterDropListAdapter(Context context, List<FilterSortsGson.FilterSorts.Items> items) {
		super(context, items);
	}

	@Override
	protected View createView(int position, ViewGroup parent,
			LayoutInflater inflater) {
		// Inflated with a null parent, so the row root's layout_ attributes are not resolved
		// against the list at this point.
		return inflater.inflate(R.layout.filter_drop_list_item, null);
	}

	@Override
	protected ViewHolder createViewHolder(int position) {
		return new FilterDropListHolder(position);
	}
	
	public static class FilterDropListHolder extends ViewHolder<FilterSortsGson.FilterSorts.Items>{

		//标题控件
		TextView titleView;
		
		public FilterDropListHolder(int position) {
			super(position);
		}

		@Override
		protected void initView(View view, int position) {
			this.titleView = (TextView) view.findViewById(R.id.filter_tv_title);
		}

		/**
		 * isSelect is not read, so selected and unselected rows are bound the same way by this
		 * holder.
		 */
		@Override
		protected void bindData(FilterSortsGson.FilterSorts.Items model, boolean isSelect) {
			//绑定数据
			this.titleView.setText(model.filterSortValueName);
		}
		
	}
}
