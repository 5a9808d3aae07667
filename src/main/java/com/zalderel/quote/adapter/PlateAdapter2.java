/*
 * Lists MarketEntity plate entries with the name, a formatted RISE_LMT value colored by its sign
 * and the LEDSCR_NM text. The row views are kept in a PlateHolder stored in the view tag.
 * setPlates swaps the list and redraws. getCount and getView read the list directly, so it must be
 * non-null.
 */
package com.zalderel.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.util.QuoteFormat;

import java.util.List;

public class PlateAdapter2 extends BaseAdapter {

	private Context context;
	private List<MarketEntity> plates;

	public PlateAdapter2(Context context, List<MarketEntity> plates) {
		this.context = context;
		this.plates = plates;
	}

	public void setPlates(List<MarketEntity> plates) {
		this.plates = plates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Requires a non-null list from the constructor or setPlates.
		return plates.size();
	}

	@Override
	public Object getItem(int position) {
		return plates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlateHolder holder = null;
		if (convertView == null) {
			holder = new PlateHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kwl_market_plate_list_item, null);
			holder.plateName = (TextView) convertView
					.findViewById(R.id.tv_plate_name);
			holder.plateRatio = (TextView) convertView
					.findViewById(R.id.tv_plate_ratio);
			holder.leadStockName = (TextView) convertView
					.findViewById(R.id.tv_lead_stock_name);
			// Holder stored so recycled views skip the lookups.
			convertView.setTag(holder);
		} else {
			holder = (PlateHolder) convertView.getTag();
		}
		holder.plateName.setText(plates.get(position).getSECU_NAME());
		// RISE_LMT is a string that is formatted for display and also parsed as a number for the
		// color, e.g. "-1.25" gives the negative color, so it must be numeric or parseDouble
		// throws.
		holder.plateRatio.setText(QuoteFormat.formatVolume(plates.get(position).getRISE_LMT()));
		int color = QuoteFormat.signColor(Double.parseDouble(plates.get(position).getRISE_LMT()));
		holder.plateRatio.setTextColor(color);
		holder.leadStockName.setText(plates.get(position).getLEDSCR_NM());
		return convertView;
	}

	class PlateHolder {
		TextView plateName;
		TextView plateRatio;
		TextView leadStockName;
	}

}
