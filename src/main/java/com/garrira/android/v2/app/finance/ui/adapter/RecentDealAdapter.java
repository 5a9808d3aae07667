/*
 * Binds recent orders into rows showing product name, invest time, a level taken from the first
 * product property, sectionA, and sectionB and sectionC on two lines. The two section views each
 * get a width of half the screen minus 30dp, computed once in the constructor. Rows are recycled
 * through a view holder kept in the tag, and the last row hides its divider.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.RecentDealInfoJsonDataModel.Orders;
import com.garrira.android.v2.app.finance.ui.widget.SecurityLevelView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.util.helper.DensityUtil;

import java.util.List;

public class RecentDealAdapter extends BaseAdapter {

	private int itemWidth;
	private Activity activity;
	private List<Orders> orders;

	public RecentDealAdapter(Activity activity, List<Orders> orders) {
		this.activity = activity;
		this.orders = orders;
		// Example: if the screen is 1080px and 30dp converts to 90px, each section view is (1080 -
		// 90) / 2 = 495px wide.
		itemWidth = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(30f)) / 2;
	}

	@Override
	public int getCount() {
		// orders must not be null, because size is called on it directly.
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentDealViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.reserve_recent_deal_item_layout, null);
			holder = new RecentDealViewHolder();
			holder.productNameView = (TextView) convertView.findViewById(R.id.text1);
			holder.investTimeView = (TextView) convertView.findViewById(R.id.text2);
			holder.securityLevelView = (SecurityLevelView) convertView.findViewById(R.id.text3);
			holder.sectionAView = (TextView) convertView.findViewById(R.id.text4);
			holder.sectionBCView = (TextView) convertView.findViewById(R.id.text5);
			holder.sectionAView.setWidth(itemWidth);
			holder.sectionBCView.setWidth(itemWidth);
			holder.dividerView = convertView.findViewById(R.id.line);

			convertView.setTag(holder);
		} else {
			holder = (RecentDealViewHolder) convertView.getTag();
		}

		if (orders.size() > 0) {
			final Orders order = orders.get(position);
			if (order != null) {
				holder.productNameView.setText(order.productName);
				holder.investTimeView.setText(order.investTime);
				// Only the first property is used; a missing, empty or null-first list sets "" so
				// that a recycled row drops its old level.
				if(order.productPropDtoList != null && order.productPropDtoList.size() > 0 && order.productPropDtoList.get(0) != null) {
					holder.securityLevelView.setLevel(order.productPropDtoList.get(0).name);
				} else {
					holder.securityLevelView.setLevel("");
				}
				// A value containing "%" is split into the number at size 36 and a "%" at size 18
				// in the same colour. replace removes every "%", so "8.5%" becomes "8.5" followed
				// by "%".
				if (StringUtils.isNotEmpty(order.sectionA) && order.sectionA.contains("%")) {
					SpannableStringBuilder builder = new SpannableStringBuilder();
					FinanceUtils.appendColoredText(activity, builder, order.sectionA.replace("%", ""), R.color.color_strong_1, 36);
					FinanceUtils.appendColoredText(activity, builder, "%", R.color.color_strong_1, 18);
					holder.sectionAView.setText(builder);
				} else {
					holder.sectionAView.setText(order.sectionA);
				}
				// String concatenation writes "null" for a null sectionB or sectionC.
				holder.sectionBCView.setText(order.sectionB + "\n" + order.sectionC);
				// Only the last position hides the divider; it is set on every bind because views
				// are recycled.
				if (position == orders.size() - 1) {
					holder.dividerView.setVisibility(View.GONE);
				} else {
					holder.dividerView.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	static class RecentDealViewHolder {
		TextView productNameView;
		TextView investTimeView;
		SecurityLevelView securityLevelView;
		TextView sectionAView;
		TextView sectionBCView;
		View dividerView;
	}
}
