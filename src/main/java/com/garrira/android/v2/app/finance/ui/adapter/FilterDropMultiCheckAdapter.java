/*
 * Supplies rows for a filter drop-down that is either a multi-check list or a grid, chosen once by
 * the constructor flag. Both layouts share one holder. The holder finds the title and makes it
 * end-ellipsize. When the layout has a CheckText icon, the holder also gives it the icon font and
 * the checked and unchecked glyph strings. Binding only sets the option's value name.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.CheckText;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.component.R;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;

import java.util.List;

/**
 * productfilter筛选多选列表
 *
 */
public class FilterDropMultiCheckAdapter extends ArrayListAdapter<FilterSortsGson.FilterSorts.Items> {
	
	//是否是多选
	private boolean multiCheck = false;
	
	public FilterDropMultiCheckAdapter(Context context, List<FilterSortsGson.FilterSorts.Items> items, boolean multiCheck) {
		super(context, items);
		// The flag is fixed for the adapter's lifetime; switching between list and grid rows needs
		// a new adapter.
		this.multiCheck = multiCheck;
	}
	
	/**
	 * true inflates the multi-check list row and false the grid cell; both layouts must contain
	 * filter_tv_title, or the holder's title view is null when text is set.
	 */
	@Override
	protected View createView(int position, ViewGroup parent,
			LayoutInflater inflater) {
		//多选或网格
		return inflater.inflate(multiCheck?R.layout.filter_drop_list_muticheck_item : R.layout.filter_drop_grid_item, null);
	}

	@Override
	protected ViewHolder createViewHolder(int position) {
		return new FilterDropMultiCheckHolder(position);
	}

	public static class FilterDropMultiCheckHolder extends ViewHolder<FilterSortsGson.FilterSorts.Items>{

		//标题控件
		TextView titleView;
		
		public FilterDropMultiCheckHolder(int position) {
			super(position);
		}

		@Override
		protected void initView(View view, int position) {
			this.titleView = (TextView) view.findViewById(R.id.filter_tv_title);
			this.titleView.setEllipsize(TextUtils.TruncateAt.END);
			//勾选控件
			View iconView = view.findViewById(R.id.filter_tv_icon);
			// The check icon is optional: instanceof is false for a missing view, so a layout
			// without filter_tv_icon skips this setup, and a plain view with that id is also left
			// alone.
			if(iconView instanceof CheckText){
				//is checked icon
				Context context = view.getContext();
				((CheckText)iconView).setTypeface(GlobalApp.iconFont);
				((CheckText)iconView).setCheckTexts(context.getResources().getString(R.string.list_promotion_checked),
						context.getResources().getString(R.string.list_promotion_unchecked));
			}
		}

		/**
		 * isSelect is ignored here, so the checked state of the icon is not changed by binding.
		 */
		@Override
		protected void bindData(FilterSortsGson.FilterSorts.Items model, boolean isSelect) {
			//绑定数据
			this.titleView.setText(model.filterSortValueName);
		}
		
	}

}
