/*
 * Displays one index: its name, change, change percent and a SlideNumView value, all colored by
 * whether the latest price is above, below or equal to the last close. bind turns a BasketEntity's
 * string fields into doubles, using NaN for empty fields and as the parse fallback, and passes
 * them to updateViews. updateViews formats them into texts, keeps the prior strings in
 * previousTexts, and calls applyColors when any string changed or on the first bind. A missing
 * value keeps the earlier text, which starts as the placeholder.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zalderel.quote.entity.BasketEntity;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.WrapLayout;
import com.garrira.android.stock.R;
import com.garrira.android.util.helper.DensityUtil;

public class StockIndexItem extends WrapLayout {

	private static int riseColor = 0xFFE4362D;

	private static int fallColor = 0xFF5EB87B;

	private static int flatColor = 0xFF9DACB6;

	private static ColorStateList riseColorList = ColorStateList
			.valueOf(riseColor);

	private static ColorStateList fallColorList = ColorStateList
			.valueOf(fallColor);

	private static ColorStateList flatColorList = ColorStateList
			.valueOf(flatColor);

	/**
	 * NaN marks a missing number; checks use Double.isNaN because NaN never equals itself.
	 */
	private static double emptyValue = Double.NaN;

	private static String placeholderText = "--";

	protected TextView nameView;

	/**
	 * 涨跌额显示
	 */
	protected TextView increaseView;

	/**
	 * 涨跌幅显示
	 */
	protected TextView percentView;

	/**
	 * 指数点数
	 */
	protected SlideNumView valueView;

	/**
	 * Both arrays hold value, change and percent, in that order.
	 */
	protected String[] previousTexts = new String[]{placeholderText, placeholderText, placeholderText};

	protected String[] texts = new String[]{placeholderText, placeholderText, placeholderText};

	public StockIndexItem(Context context) {
		super(context);
	}

	public StockIndexItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StockIndexItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameView = (TextView) findViewById(R.id.tv_stock_name);
		increaseView = (TextView) findViewById(R.id.tv_stock_increase);
		percentView = (TextView) findViewById(R.id.tv_stock_percent);
		valueView = (SlideNumView) findViewById(R.id.num_stock_value);
		valueView.setTextSize(18f);

		{
			// Max text height is the larger of 17 sp and 17 dp in pixels, so it follows the font
			// scale but never drops below 17 dp.
			int textSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 17f, getContext()
							.getResources().getDisplayMetrics());
			int padding = DensityUtil.dp2px(17f);
			valueView.setMaxTextHeight(Math.max(textSize, padding));
		}

		valueView.setDefaultText(placeholderText);
		valueView.setTextColor(flatColor);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		// A 250 ms slide with no blur phase.
		valueView.setDurations(250, 0);
		valueView.setUpdateNumAnimType(SlideNumView.ANIM_NONE);

		// A forced update with every value NaN keeps the placeholders and applies the flat color.
		updateViews(emptyValue, emptyValue, emptyValue, emptyValue, emptyValue,
				true);
	}

	BasketEntity entity = null;

	public void bind(BasketEntity nextEntity) {
		// The first bind has no earlier change to compare, so prevRiseValue is NaN and riseSign
		// becomes 1.
		boolean initFlag = entity == null;
		// A null entity is ignored, leaving the last shown values in place.
		if (nextEntity != null) {
			double nextRiseLimit = TextUtils.isEmpty(nextEntity.RISE_LMT) ? emptyValue
					: NumberUtils.parseDouble(nextEntity.RISE_LMT, emptyValue);

			double nextRiseValue = TextUtils.isEmpty(nextEntity.RISE_FALL) ? emptyValue
					: NumberUtils.parseDouble(nextEntity.RISE_FALL, emptyValue);

			double prevRiseValue = initFlag || TextUtils.isEmpty(entity.RISE_FALL)?emptyValue:NumberUtils.parseDouble(entity.RISE_FALL, emptyValue);

			updateViews(TextUtils.isEmpty(nextEntity.LDCP) ? emptyValue
					: NumberUtils.parseDouble(nextEntity.LDCP, emptyValue),
					TextUtils.isEmpty(nextEntity.UPMP) ? emptyValue
							: NumberUtils.parseDouble(nextEntity.UPMP, emptyValue),
					nextRiseValue, nextRiseLimit, prevRiseValue,
					initFlag);

			// The name is set on the first bind, and after that only for a non-empty name that
			// differs.
			if (initFlag || (!TextUtils.isEmpty(nextEntity.SECU_NAME) && //
					!TextUtils.equals(nextEntity.SECU_NAME, entity.SECU_NAME))) {
				nameView.setText(nextEntity.SECU_NAME);
			}

			entity = nextEntity;
		}
	}

	private void updateViews(double lastClosePrice, double latestPrice,//
							 double nextRiseValue, double nextRiseLimit,//
							 double prevRiseValue, boolean forceRefresh) {
		boolean textChanged = false;
		final int len = texts.length;
		// Snapshot taken before formatting, so each field is compared with what was shown.
		System.arraycopy(texts, 0, previousTexts, 0, len);

		if (!Double.isNaN(latestPrice)) {
			texts[0] = NumberUtils.getFormatter(2, true, false, false).format(latestPrice);
			textChanged = !TextUtils.equals(texts[0], previousTexts[0]);
		}

		if (!Double.isNaN(nextRiseValue)) {
			texts[1] = NumberUtils.getFormatter(2, true, false, false).format(nextRiseValue);
			// Positive values get an explicit plus sign; zero and negative values keep the
			// formatter's output.
			if (nextRiseValue > 0) {
				texts[1] = "+" + texts[1];
			}
			textChanged = textChanged || !TextUtils.equals(texts[1], previousTexts[1]);
		}

		if (!Double.isNaN(nextRiseLimit)) {
			// The percent sign is appended before the plus is prefixed, giving +x% for positive
			// values.
			texts[2] = NumberUtils.getFormatter(2, true, false, false).format(nextRiseLimit) + "%";
			if (nextRiseLimit > 0) {
				texts[2] = "+" + texts[2];
			}
			textChanged = textChanged || !TextUtils.equals(texts[2], previousTexts[2]);
		}

		boolean changed = textChanged || forceRefresh;
		if (changed) { // 需要刷新界面
			int priceSign = 0;
			// Double.compare gives the sign of latest minus last close; if either value is
			// missing, the color stays flat.
			if (!Double.isNaN(lastClosePrice) && !Double.isNaN(latestPrice)) {
				priceSign = Double.compare(latestPrice, lastClosePrice);
			}
			int riseSign = 0; // 大于0表示涨跌额较上次增大或无上次数据
			if (!Double.isNaN(nextRiseValue)) {
				riseSign = Double.isNaN(prevRiseValue) ? 1 : Double.compare(nextRiseValue, prevRiseValue);
			}
			applyColors(priceSign, riseSign);
		}
	}

	private boolean applyColors(final int priceSign, int riseSign) {
		setColoredText(increaseView, texts[1], priceSign, riseSign);
		setColoredText(percentView, texts[2], priceSign, riseSign);
		// The value text is set through post, and the runnable reads texts[0] when it runs, so a
		// newer update made before then is the one shown.
		valueView.post(new Runnable() {
			@Override
			public void run() {
				valueView.setText(texts[0]);
				if (priceSign > 0) {
					valueView.setTextColor(riseColor);
				} else if (priceSign < 0) {
					valueView.setTextColor(fallColor);
				} else {
					valueView.setTextColor(flatColor);
				}
			}
		});
		return true;
	}

	private void setColoredText(TextView textView,//
								final String text, int priceSign, int riseSign) {
		textView.setText(text);
		if (priceSign > 0) {
			textView.setTextColor(riseColorList);
		} else if (priceSign < 0) {
			textView.setTextColor(fallColorList);
		} else {
			textView.setTextColor(flatColorList);
		}
	}

}
