/*
 * Lists MarketEntity stocks with name, market-prefixed code, UPMP price and a sign-colored
 * RISE_LMT change. Row views are kept in a StockHolder stored in the view tag. setStocks replaces
 * the list and redraws. The list is read without null checks, so it must be non-null.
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
import com.zenvatix.lib.utils.StringUtil;

import java.util.List;

public class StockAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null, because getCount, getItem and getView use it directly.
	 */
	private List<MarketEntity> stocks;

	public StockAdapter(Context context, List<MarketEntity> stocks) {
		this.context = context;
		this.stocks = stocks;
	}

	public void setStocks(List<MarketEntity> stocks) {
		this.stocks = stocks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return stocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StockHolder holder = null;
		if (convertView == null) {
			holder = new StockHolder();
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
			// Holder stored so recycled rows reuse the found views.
			convertView.setTag(holder);
		} else {
			holder = (StockHolder) convertView.getTag();
		}
		holder.stockName.setText(stocks.get(position).getSECU_NAME());
		// An empty code leaves the code view untouched; market "2" adds "SZ" and "1" adds "SH",
		// e.g. "SZ000001", and other markets show the bare code.
		if (!StringUtil.isEmpty(stocks.get(position).getSECU_CODE())) {
			if ("2".equals(stocks.get(position).MARKET)) {
				holder.stockCode.setText("SZ"
						+ stocks.get(position).getSECU_CODE());
			} else if ("1".equals(stocks.get(position).MARKET)) {
				holder.stockCode.setText("SH"
						+ stocks.get(position).getSECU_CODE());
			} else {
				holder.stockCode.setText(stocks.get(position).getSECU_CODE());
			}
			
		}
		// UPMP goes through the price formatter, while RISE_LMT below uses formatVolume.
		holder.stockPrice.setText(QuoteFormat.formatPrice(stocks.get(position)
				.getUPMP()));
		holder.changeRatio.setText(QuoteFormat.formatVolume(stocks
				.get(position).getRISE_LMT()));
		// RISE_LMT is parsed as a double only for the color, so a non-numeric or null value makes
		// parseDouble throw.
		holder.changeRatio.setTextColor(QuoteFormat.signColor(Double
				.parseDouble(stocks.get(position).getRISE_LMT())));
		return convertView;
	}

	class StockHolder {
		TextView stockName;
		TextView stockCode;
		TextView stockPrice;
		TextView changeRatio;
	}

}
