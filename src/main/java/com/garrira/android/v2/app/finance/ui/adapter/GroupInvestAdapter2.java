/*
 * Lists the user's group investment portfolios with name, invested amount and apply time. Tapping
 * a row opens an H5 detail page that receives the page number the row falls on. That page number
 * is worked out from the row position and the columns value, so setColumns must be called before
 * rows are bound. Rows reuse their views through GroupInvestViewHolder.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.MyGroupInvestListJsonDataModel;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInvestAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * Rows per page, used to work out pageNum in getView; it stays 0 until setColumns is called,
	 * and an integer division by 0 throws ArithmeticException.
	 */
	private int columns;
	private List<MyGroupInvestListJsonDataModel.Data> items;
	private int maxTitleWidth ;

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public GroupInvestAdapter2(Context context, List<MyGroupInvestListJsonDataModel.Data> items) {
		this.context = context;
		this.items = items;
		// Computed once in the constructor so that long portfolio names are capped at 300 dp.
		this.maxTitleWidth = DensityUtil.toPixels(300.0F);
	}

	@Override
	public int getCount() {
		// The list is read directly and is never null-checked.
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		// Always null; getItemId below always returns 0. Item data is read straight from the list
		// in getView.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		GroupInvestViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_group_invest_item, null);
			holder = new GroupInvestViewHolder();
			holder.nameView = (CustomTextItem) convertView.findViewById(R.id.name);
			// The CustomTextItem setup here runs once per inflated row, not on every bind.
			holder.nameView.setLeftLayoutRightMargin(0);
			holder.nameView.getTitleView().setMaxWidth(maxTitleWidth);

			holder.totalAmountView = (CustomTextItem) convertView.findViewById(R.id.total_amount);
			holder.applyTimeView = (CustomTextItem) convertView.findViewById(R.id.apply_time);
			convertView.setTag(holder);
		} else {
			holder = (GroupInvestViewHolder) convertView.getTag();
		}

		final MyGroupInvestListJsonDataModel.Data data = items.get(position);
		if (data != null) {
			// One-based page holding this row, equal to ceil((position+1)/columns). With columns
			// 15, position 14 gives 15/15 = 1 plus 0, so page 1; position 15 gives 16/15 = 1 plus
			// 1, so page 2.
			final int pageNum = (position + 1) / columns + ((position + 1) % columns > 0 ? 1 : 0);

			holder.nameView.setTitle(data.portfolioName);
			// The amount is formatted by NumberUtils.getFormatter(2, true) and then suffixed with
			// the yuan unit.
			holder.totalAmountView.setRightText(NumberUtils.getFormatter(2, true).format(data.investmentAmount) + "元");
			holder.applyTimeView.setRightText(data.applyTime);

			// A new listener replaces the previous one on each bind so that a recycled row opens
			// its current portfolio.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					openPortfolioDetail(String.valueOf(pageNum), data.portfolioId);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		return convertView;
	}

	/**
	 * 打开组合投资详情页
	 */
	private void openPortfolioDetail(String pageNum, String portfolioId) {
		String detailUrl = HybridUpdateManager.getMresUrl() + "/PortfolioInvestment/index.html#/portfolioInvestDetail";

		JSONObject params = new JSONObject();
		JSONObject lastPageData = new JSONObject();
		try {
			lastPageData.put("pageNum", pageNum);
			// Matches the page size the H5 page uses to reload the list around pageNum.
			lastPageData.put("pageLimit", "15");
			lastPageData.put("portfolioId", portfolioId);

			params.put("webUrl", detailUrl);
			params.put("refreshType", "3");
			params.put("webViewLoadType", "0");
			params.put("pullDownCallBack", "LuHooks.PortfolioInvestment.pullDownHook");
			params.put("lastPageData", lastPageData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The constructor's context must be an Activity here, or the cast throws
		// ClassCastException.
		H5PageBuilder.of((Activity) context)
				.setUseRootActivity(true)
				.setPageData(params)
				.launch();
	}

	static class GroupInvestViewHolder {
		CustomTextItem nameView;
		CustomTextItem totalAmountView;
		CustomTextItem applyTimeView;
	}
}
