/*
 * Shows a titled, collapsible grid of market plates in one of two modes: in mode 0 an item opens a
 * stock detail screen and the "more" header opens a plate list, in mode 1 both actions hand web
 * bundles to DelegateHolder. initView wires the grid to a PlateAdapter and three listeners;
 * setViewMode sets the title (and two columns for mode 1), and setPlates swaps in the data. Every
 * listener reads the viewMode and plates fields at click time, so later changes take effect
 * without rewiring.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.quote.Constants2;
import com.zalderel.quote.R;
import com.zalderel.quote.adapter.PlateAdapter;
import com.zalderel.quote.callback.DelegateHolder;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.zalderel.quote.market.MarketPlateListActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class MarketPlateView extends LinearLayout {

	private MyGridView plateGrid;

	private TextView groupNameView;
	private ImageView expandIndicator;
	private RelativeLayout moreLayout, expandLayout;

	private PlateAdapter plateAdapter;
	private List<MarketEntity> plates;
	// 0: industry plates, 1: hot plates
	private int viewMode = 0;
	/**
	 * Starts true, so the first header tap hides the grid.
	 */
	private boolean expanded = true;

	public MarketPlateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	private void initView(final Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.kwl_industry_plate_layout, this);
		plateGrid = (MyGridView) view.findViewById(R.id.gv_industry_plate_list);

		View titleLayoutView = view.findViewById(R.id.plate_title_layout);
		expandIndicator = (ImageView) titleLayoutView
				.findViewById(R.id.iv_expandable_indicate);
		moreLayout = (RelativeLayout) titleLayoutView
				.findViewById(R.id.rl_expandable_more);
		expandLayout = (RelativeLayout) titleLayoutView
				.findViewById(R.id.rl_expandable_layout);
		groupNameView = (TextView) titleLayoutView
				.findViewById(R.id.tv_expandable_group_name);

		// Empty at first, so the header toggle does nothing until setPlates supplies items.
		plates = new ArrayList<MarketEntity>();
		plateAdapter = new PlateAdapter(context, this.plates);
		plateGrid.setAdapter(plateAdapter);

		moreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				switch (viewMode) {
				case 0:
					Intent intent = new Intent(context,
							MarketPlateListActivity.class);
					intent.putExtra("SORT_DIRECTOR", "1");
					context.startActivity(intent);
					break;

				case 1:
					Bundle bundle = new Bundle();
					bundle.putString("type", "web");
					bundle.putString("scene", "hot");
					bundle.putString("title", "热点组合");
					// The url is hotUrl followed directly by indexPath, with no separator added
					// here.
					bundle.putString(
							"url",
							String.format("%s%s", Constants2.hotUrl,
									Constants2.indexPath));

					DelegateHolder.getInstance().handleBundle(context, bundle);
					break;

				default:
					break;
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		expandLayout.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// With no plates the tap does nothing, neither hiding the grid nor changing the
				// indicator.
				if (plates.size() > 0) {
					if (expanded) {
						plateGrid.setVisibility(View.GONE);
						expandIndicator
								.setBackgroundResource(R.drawable.kwl_market_group_indicator_normal);
					} else {
						plateGrid.setVisibility(View.VISIBLE);
						expandIndicator
								.setBackgroundResource(R.drawable.kwl_market_group_indicator_open);
					}
					expanded = !expanded;
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		plateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				switch (viewMode) {
				case 0:
					// position indexes the plates field, which setPlates keeps as the same list
					// the adapter shows, so grid rows and entities line up.
					MarketDetailKLineActivity.launch(context,plates.get(position).getMARKET(),plates.get(position).getSECU_CODE(),plates.get(position).getSECU_NAME(),plates.get(position).SECU_TYPE);
						
					break;

				case 1:
					Bundle bundle = new Bundle();
					bundle.putString("type", "web");
					bundle.putString("scene", "hot");
					bundle.putString("title", "热点组合");
					// Yields hotUrl + "/index.html#/detail/" + the tapped plate's hotid, e.g. a
					// hotid of 42 ends the url in "#/detail/42".
					bundle.putString(
							"url",
							String.format("%s/index.html#/detail/%s",
									Constants2.hotUrl, plates.get(position).hotid));

					DelegateHolder.getInstance().handleBundle(context, bundle);
					break;

				default:
					break;
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});

	}

	public void setViewMode(int viewMode, Context context) {
		this.viewMode = viewMode;
        // Only mode 1 changes the column count; switching back to 0 keeps two columns.
        if (this.viewMode == 1){
        	plateGrid.setNumColumns(2);
        }
		// initView never sets the title, so it keeps its inflated text until this runs.
		updateTitle(context);
	}

	private void updateTitle(Context context) {
		// Modes other than 0 and 1 leave the title text unchanged.
		switch (viewMode) {
		case 0:
			groupNameView.setText(context.getResources().getString(
					R.string.kwl_industry_plate_title_txt));
			break;

		case 1:
			groupNameView.setText(context.getResources().getString(
					R.string.kwl_hot_plate_title_txt));
			break;

		default:
			break;
		}
	}

	public void setPlates(List<MarketEntity> plates) {
		// The field and the adapter receive the same reference, so the click handlers index
		// exactly what the grid displays.
		this.plates = plates;
		plateAdapter.setPlates(this.plates);
	}

}
