/*
 * Binds watch-list quotes held in a MyStockSorter to list rows, and keeps each row's views in a
 * MyStockHolder stored in the row's tag so recycled rows skip the lookups. getView prefixes the
 * code by market and asks QuoteFormat for price and change formats chosen by market, code and
 * security type. When a recycled row still shows the same stock name but a different price, it
 * briefly fades a highlight. Tapping the change column of any row flips sortMode, notifies the
 * SortChangeListener and redraws every row in the other change style.
 */
package com.zalderel.quote.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderel.quote.Constants2;
import com.zalderel.quote.R;
import com.zalderel.quote.entity.MyStockQuoteEntity;
import com.zalderel.quote.util.QuoteFormat;
import com.zenvatix.lib.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MyStockAdapter extends BaseAdapter {

	/**
	 * Source of the rows; when it is null getCount returns zero and getView leaves rows unfilled.
	 */
	private MyStockSorter model;
	private LayoutInflater inflater;
	/**
	 * Only 0 and 1 occur, because toggleSortMode wraps back to 0.
	 */
	private int sortMode = 0;

	private SortChangeListener actionListener;
	private Context context;
	/**
	 * A value of zero means keep the layout's own color, since getView applies these only when
	 * nonzero.
	 */
	private int nameColor;
	private int codeColor;
	private int headerColor;

	public static interface SortChangeListener {
		public void onSortChanged(int mode);
	}

	public MyStockAdapter(Context context, MyStockSorter model) {
		this.context = context;
		this.model = model;
		inflater = LayoutInflater.from(context);
	}

	public void setActionListener(SortChangeListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Redraws so that rows already on screen pick up the new colors.
	 */
	public void setColors(int headerColor, int nameColor, int codeColor) {
		this.headerColor = headerColor;

		this.nameColor = nameColor;
		this.codeColor = codeColor;
		notifyDataSetChanged();
	}

	// Switches between showing the change percent (0) and the change amount (1)
	protected void toggleSortMode() {
		// Wraps, e.g. 1 becomes 2, which resets to 0.
		sortMode++;
		if (sortMode > 1) {
			sortMode = 0;
		}
		// The listener hears the new mode before the rows are redrawn in it.
		if (actionListener != null)
			actionListener.onSortChanged(sortMode);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (model != null) ? model.size() : 0;
	}

	/**
	 * Yields null without a model; the sorter itself returns null for positions outside its list.
	 */
	public MyStockQuoteEntity getEntity(int position) {
		MyStockQuoteEntity rt = null;
		if (model != null) {
			rt = model.getEntity(position);
		}
		return rt;
	}

	public void setModel(MyStockSorter model) {
		this.model = model;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyStockHolder holder = null;
		if (convertView == null) {
			holder = new MyStockHolder();
			convertView = inflater.inflate(
					R.layout.kwl_market_stock_list_item_temp, null);
			holder.stockName = (TextView) convertView
					.findViewById(R.id.tv_stock_name);

			holder.stockCode = (TextView) convertView
					.findViewById(R.id.tv_stock_code);
			holder.stockPrice = (TextView) convertView
					.findViewById(R.id.tv_stock_price);
			holder.changeRatio = (TextView) convertView
					.findViewById(R.id.tv_stock_change_ratio);
			holder.gradientView = convertView
					.findViewById(R.id.gradientLinearLayout);
			// Holder kept in the tag so the else branch can reuse it for recycled views.
			convertView.setTag(holder);
		} else {
			holder = (MyStockHolder) convertView.getTag();
		}
		// A new listener is set on every bind, and whichever row is tapped, the mode changes for
		// the whole list.
		holder.changeRatio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				toggleSortMode();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		if (nameColor != 0) {
			holder.stockName.setTextColor(nameColor);
		}
		if (codeColor != 0) {
			holder.stockCode.setTextColor(codeColor);
		}

		if (model != null) {
			final MyStockQuoteEntity entity = model.getEntity(position);
			if (entity != null) {
				if (entity.getMyStockData().SECU_CODE != null) {
					// Market "1" gets an "SH" prefix and "2" an "SZ" prefix, e.g. code 600000 in
					// market 1 shows "SH600000"; other markets show the bare code.
					if ("1".equals(entity.getMyStockData().MARKET)) {
						holder.stockCode.setText("SH"
								+ entity.getMyStockData().SECU_CODE);
					} else if ("2".equals(entity.getMyStockData().MARKET)) {
						holder.stockCode.setText("SZ"
								+ entity.getMyStockData().SECU_CODE);
					} else {
						holder.stockCode.setText(entity.getMyStockData().SECU_CODE);
					}

				}
				// Resets the highlight to transparent on each bind so a recycled row does not keep
				// a previous one; the check below reads the old price and name text still in the
				// view.
				holder.gradientView.getBackground().setAlpha(0);
				// Fade out a highlight when the shown price of the same stock changes
				if (!StringUtil.isEmpty(holder.stockPrice.getText().toString().trim())
						&& !holder.stockPrice.getText().toString().trim().equals("- -")
						&& !QuoteFormat.pickPriceFormat(entity.getMyStockData().MARKET,entity.getMyStockData().SECU_CODE,Integer.valueOf(entity.getMyStockData().SECU_TYPE)).format(entity.CURRENT_PRICE).equals("0.00")
						&& !holder.stockPrice.getText().toString().trim().equals(QuoteFormat.pickPriceFormat(entity.getMyStockData().MARKET,entity.getMyStockData().SECU_CODE,Integer.valueOf(entity.getMyStockData().SECU_TYPE)).format(entity.CURRENT_PRICE))
						&& holder.stockName.getText().toString().trim()
								.equals(entity.getMyStockData().SECU_NAME)) {
					// Runs only when the view already holds a non-empty price other than "- -",
					// the new formatted price is not "0.00" and differs from that text, and the
					// shown name matches this entity. The alpha is 255 times the animated value,
					// e.g. halfway at 0.5 gives 127, reaching 0 after 800 ms.
					ValueAnimator mAnimator = ValueAnimator.ofFloat(1f, 0f);
					mAnimator.setDuration(800).start();
					// A final copy is needed for the anonymous update listener.
					final MyStockHolder capturedHolder = holder;
					mAnimator
							.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {
									capturedHolder.gradientView
											.getBackground()
											.setAlpha(
													(int) (255 * ((Float) animation
															.getAnimatedValue())));
								}
							});
				}
				// The name is written only after the highlight check, which compares against the
				// name the recycled view still shows.
				if (entity != null
						&& null != entity.getMyStockData().SECU_NAME)
					holder.stockName.setText(entity.getMyStockData().SECU_NAME);
				boolean stoped = false;
				// Both change styles use the color derived from the sign of CHANGE_PERCENT.
				int stateColor = QuoteFormat.signColor(entity.CHANGE_PERCENT);
				// A zero current price shows LAST_PRICE instead.
				if ( entity.CURRENT_PRICE == 0) {
					holder.stockPrice.setText(QuoteFormat.pickPriceFormat(entity.getMyStockData().MARKET,entity.getMyStockData().SECU_CODE,Integer.valueOf(entity.getMyStockData().SECU_TYPE)).format(
											entity.LAST_PRICE));
				} else {
					holder.stockPrice.setText(QuoteFormat.pickPriceFormat(entity.getMyStockData().MARKET,entity.getMyStockData().SECU_CODE,Integer.valueOf(entity.getMyStockData().SECU_TYPE)).format(
											entity.CURRENT_PRICE));
				}
				// A SUSP_FLAG of "66" overrides both columns: the change column gets the fixed
				// label in a dark color and the price just set is replaced by the default-value
				// string.
				if ("66".equals(entity.SUSP_FLAG)) {
					stoped = true;
					holder.changeRatio.setText("停牌");
					holder.changeRatio.setTextColor(context.getResources().getColor(R.color.kwl_black_deep));
					holder.stockPrice.setText(context.getResources().getString(
							R.string.kwl_defaultvalue));
				}
				// Skipped when suspended so the label set above stays.
				if (!stoped) {
					switch (sortMode) {
					case 0:
						holder.changeRatio.setText(Constants2.signedPercentFormat
								.format(entity.CHANGE_PERCENT));
						holder.changeRatio.setTextColor(stateColor);
						break;
					case 1:
						holder.changeRatio.setText(QuoteFormat.pickChangeFormat(entity.getMyStockData().MARKET,entity.getMyStockData().SECU_CODE,Integer.valueOf(entity.getMyStockData().SECU_TYPE)).format(
								entity.CHANGE_PRICE));
						holder.changeRatio.setTextColor(stateColor);
						break;
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Caches one row's views; created once per inflated row.
	 */
	public class MyStockHolder {
		public TextView stockName;
		public TextView stockCode;
		public TextView stockPrice;
		public TextView changeRatio;
		public View gradientView;
	}

}
