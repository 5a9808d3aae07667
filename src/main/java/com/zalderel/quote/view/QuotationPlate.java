/*
 * Shows one security's name, price, change and change percent from a MyStockQuoteEntity, with
 * number formats chosen per market, code and type through QuoteFormat. Both constructors store the
 * context and inflater before initView, which needs the inflater; setData then fills the four
 * views and gives the price and both change fields one shared color.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.quote.Constants2;
import com.zalderel.quote.R;
import com.zalderel.quote.entity.MyStockQuoteEntity;
import com.zalderel.quote.util.QuoteFormat;

public class QuotationPlate extends RelativeLayout {
	private TextView nameView;
	private TextView priceView;
	private TextView changeView, changePercentView;

	private Context context;
	private LayoutInflater inflater;

	public QuotationPlate(Context context) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	public QuotationPlate(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {
		View quotationPlate = inflater.inflate(R.layout.kwl_quotation_plate,
				this);

		nameView = (TextView) quotationPlate.findViewById(R.id.plate_name);
		priceView = (TextView) quotationPlate.findViewById(R.id.plate_price);
		changeView = (TextView) quotationPlate.findViewById(R.id.change_value);
		changePercentView = (TextView) quotationPlate
				.findViewById(R.id.change_percent);
	}

	/**
	 * data must not be null, since it is dereferenced without a check.
	 */
	public void setData(MyStockQuoteEntity data) {
		nameView.setText(data.getMyStockData().SECU_NAME);
		// A zero or negative current price falls back to LAST_PRICE for display, while the color
		// below still compares LAST_PRICE with CURRENT_PRICE.
		if(data.CURRENT_PRICE <=0){
			priceView.setText(QuoteFormat.pickPriceFormat(data.MARKET, data.SECU_CODE, data.SECU_TYPE)
					.format(data.LAST_PRICE));
		}else{
			priceView.setText(QuoteFormat.pickPriceFormat(data.MARKET, data.SECU_CODE, data.SECU_TYPE)
					.format(data.CURRENT_PRICE));
		}
		
		changeView.setText(QuoteFormat.pickChangeFormat(data.MARKET, data.SECU_CODE, data.SECU_TYPE)
				.format(data.CHANGE_PRICE));
		// The percent uses the shared signed format rather than a per-market one.
		changePercentView.setText(Constants2.signedPercentFormat
				.format(data.CHANGE_PERCENT));

		int color = QuoteFormat.compareColor(data.LAST_PRICE, data.CURRENT_PRICE);

		priceView.setTextColor(color);
		changeView.setTextColor(color);
		changePercentView.setTextColor(color);
	}
}
