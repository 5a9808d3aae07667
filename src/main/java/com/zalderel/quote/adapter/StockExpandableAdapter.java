/*
 * Drives a two-level list in which each name in the group array heads the MarketEntity list at the
 * same index of childEntities. Group rows set their indicator from the isExpanded flag the list
 * view passes in, and their "more" button opens MarketRankListActivity with a sort extra chosen by
 * group position. Child rows show name, market-prefixed code, UPMP price and a sign-colored
 * RISE_LMT. toggleGroup flips an entry in expandedStates, but getGroupView draws its indicator
 * from isExpanded rather than from that list. setChildEntities replaces the children and redraws.
 */
package com.zalderel.quote.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.market.MarketRankListActivity;
import com.zalderel.quote.util.QuoteFormat;
import com.zenvatix.lib.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class StockExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Sets the group count, so childEntities needs at least this many lists, indexed by group
	 * position.
	 */
	private String[] groupNames;
	private List<List<MarketEntity>> childEntities;
	/**
	 * One flag per group, all false at first and sized from the constructor's array;
	 * setChildEntities does not resize it.
	 */
	private List<Boolean> expandedStates;

	public StockExpandableAdapter(Context context, String[] groupList,
			List<List<MarketEntity>> childList) {
		this.context = context;
		this.groupNames = groupList;
		this.childEntities = childList;
		expandedStates = new ArrayList<Boolean>();

		// add(index, false) here always appends, because index equals the list's current size.
		for (int index = 0; index < groupList.length; index++) {
			expandedStates.add(index, false);
		}
	}

	public void setChildEntities(List<List<MarketEntity>> childEntities) {
		this.childEntities = childEntities;
		notifyDataSetChanged();
	}

	public void toggleGroup(int groupPosition) {
		// Positions beyond the constructor's array length throw, as List.set requires an existing
		// index.
		expandedStates.set(groupPosition, !expandedStates.get(groupPosition));
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupNames.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if childEntities is null or has no list at this group position.
		return childEntities.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childEntities.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since only the child position is used.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Matches ids that are plain positions, which change when the data changes.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kwl_market_stock_list_title, null);
			holder.indicator = (ImageView) convertView
					.findViewById(R.id.iv_expandable_indicate);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.tv_expandable_group_name);
			holder.moreButton = (RelativeLayout) convertView
					.findViewById(R.id.rl_expandable_more);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.groupName.setText(groupNames[groupPosition]);
		
		// The closed or open drawable follows isExpanded, which the list view passes on each bind.
		if (!isExpanded) {
			holder.indicator
					.setBackgroundResource(R.drawable.kwl_market_group_indicator_normal);
		} else {
			holder.indicator
					.setBackgroundResource(R.drawable.kwl_market_group_indicator_open);
		}
		
		// Rebound on each call with that call's groupPosition.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent(context, MarketRankListActivity.class);
				// The first group (position 0) sends "1" and every other group sends "0".
				intent.putExtra("SORT_DIRECTOR", groupPosition == 0 ? "1" : "0");
				context.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kwl_market_stock_list_item, null);
			holder.stockName = (TextView) convertView
					.findViewById(R.id.tv_stock_name);
			holder.stockCode = (TextView) convertView
					.findViewById(R.id.tv_stock_code);
			holder.stockPrice = (TextView) convertView
					.findViewById(R.id.tv_stock_price);
			holder.changeRatio = (TextView) convertView
					.findViewById(R.id.tv_stock_change_ratio);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.stockName.setText(childEntities.get(groupPosition)
				.get(childPosition).getSECU_NAME());
		// An empty code leaves the view as it was; "2" adds "SZ", "1" adds "SH", e.g. "SH600000",
		// and other markets show the bare code.
		if (!StringUtil.isEmpty(childEntities.get(groupPosition)
				.get(childPosition).getSECU_CODE())) {
			if ("2".equals(childEntities.get(groupPosition).get(childPosition).MARKET)) {
				holder.stockCode.setText("SZ"
						+ childEntities.get(groupPosition).get(childPosition)
								.getSECU_CODE());
			} else if ("1".equals(childEntities.get(groupPosition).get(childPosition).MARKET)) {
				holder.stockCode.setText("SH"
						+ childEntities.get(groupPosition).get(childPosition)
								.getSECU_CODE());
			} else {
				holder.stockCode.setText(childEntities.get(groupPosition).get(childPosition).getSECU_CODE());
			}
		}
		
		holder.stockPrice.setText(QuoteFormat.formatPrice(childEntities
				.get(groupPosition).get(childPosition).getUPMP()));
		holder.changeRatio.setText(QuoteFormat.formatVolume(childEntities
				.get(groupPosition).get(childPosition).getRISE_LMT()));
		// RISE_LMT must parse as a double for the sign color, e.g. "2.10" gives the positive
		// color; otherwise parseDouble throws.
		holder.changeRatio.setTextColor(QuoteFormat.signColor(Double
				.parseDouble(childEntities.get(groupPosition)
						.get(childPosition).getRISE_LMT())));

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, so child clicks reach the list view's listener.
		return true;
	}

	class GroupHolder {
		ImageView indicator;
		TextView groupName;
		RelativeLayout moreButton;
	}

	class ChildHolder {
		TextView stockName;
		TextView stockCode;
		TextView stockPrice;
		TextView changeRatio;
	}

}
