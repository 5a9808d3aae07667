/*
 * Fills a five-level, two-sided price ladder from a QuotationEntity: setQuoteData writes a 2×5
 * grid of price and volume TextViews, and each of the ten row layouts can copy its price into an
 * attached EditText when tapped. initViews inflates the layout and resolves the three id tables
 * into parallel view arrays, so index [i][j] in linearLayouts, priceViews and volumeViews is
 * treated as one row. Colors are taken from ThemeColors, and whether taps are bound is decided
 * from the isBindOnClickListener XML attribute, both at construction.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zenvatix.lib.entity.QuotationEntity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MarketFiveView extends RelativeLayout {

    private LinearLayout[][] linearLayouts = new LinearLayout[2][5];
    private View contentView;
    /**
     * Row 0 holds the left ids and row 1 the right ids; all three id tables are read with the same
     * [i][j], so their columns must stay in step.
     */
    private int[][] linearLayoutIds = {
            {
                    R.id.linearLayout1_left,
                    R.id.linearLayout2_left,
                    R.id.linearLayout3_left,
                    R.id.linearLayout4_left,
                    R.id.linearLayout5_left
            },
            {
                    R.id.linearLayout1_right,
                    R.id.linearLayout2_right,
                    R.id.linearLayout3_right,
                    R.id.linearLayout4_right,
                    R.id.linearLayout5_right
            }
    };

    private TextView[][] priceViews = new TextView[2][5];
    /**
     * Column 0 is the level-5 id and column 4 the level-1 id, the same reversed order volumeIds
     * uses and the arrays in setQuoteData follow.
     */
    private int[][] priceIds = {
            {
                    R.id.buy_mai5_left_price,
                    R.id.buy_mai4_left_price,
                    R.id.buy_mai3_left_price,
                    R.id.buy_mai2_left_price,
                    R.id.buy_mai1_left_price
            },
            {
                    R.id.buy_mai5_right_price,
                    R.id.buy_mai4_right_price,
                    R.id.buy_mai3_right_price,
                    R.id.buy_mai2_right_price,
                    R.id.buy_mai1_right_price
            }
    };

    private TextView[][] volumeViews = new TextView[2][5];
    private int[][] volumeIds = {
            {
                    R.id.buy_mai5_left_number,
                    R.id.buy_mai4_left_number,
                    R.id.buy_mai3_left_number,
                    R.id.buy_mai2_left_number,
                    R.id.buy_mai1_left_number
            },
            {
                    R.id.buy_mai5_right_number,
                    R.id.buy_mai4_right_number,
                    R.id.buy_mai3_right_number,
                    R.id.buy_mai2_right_number,
                    R.id.buy_mai1_right_number
            }
    };

    /**
     * Read only in initViews; changing it later does not attach or remove listeners.
     */
    private boolean bindOnClickListener = false;
    /**
     * Target for tapped prices; while null, taps copy nothing.
     */
    private EditText editText;
    /**
     * Initial values only; initViews overwrites all three from ThemeColors before any data is
     * shown.
     */
    private int downColor = Color.GREEN, upColor = Color.RED, flatColor = Color.BLACK;

    public MarketFiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarketFiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this attaches the layout's views as children and returns this view, so
        // every findViewById below searches them.
        contentView = inflater.inflate(R.layout.kwl_quote_widget_five_market_view,
                this);

        for (int i = 0; i < linearLayoutIds.length; i++) {
            for (int j = 0; j < linearLayoutIds[i].length; j++) {
                linearLayouts[i][j] = (LinearLayout) contentView
                        .findViewById(linearLayoutIds[i][j]);
                priceViews[i][j] = (TextView) contentView
                        .findViewById(priceIds[i][j]);
                volumeViews[i][j] = (TextView) contentView
                        .findViewById(volumeIds[i][j]);
            }
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MarketFiveView);
        // Defaults to false, so without the attribute no row reacts to taps.
        bindOnClickListener = typedArray.getBoolean(
                R.styleable.MarketFiveView_isBindOnClickListener, false);

        if (bindOnClickListener) {
            QuoteClickListener listener = new QuoteClickListener();
            for (int i = 0; i < linearLayoutIds.length; i++) {
                for (int j = 0; j < linearLayoutIds[i].length; j++) {
                    linearLayouts[i][j].setOnClickListener(listener);
                }
            }
        }

        upColor = ThemeColors.getInstance().upColor;
        downColor = ThemeColors.getInstance().downColor;
        flatColor = ThemeColors.getInstance().sectionInfoColor;
    }

    /**
     * 设置行情数据
     */
    public void setQuoteData(QuotationEntity data) {
        if (data == null)
            return;

        // Row 0 (MC fields) feeds the left side and row 1 (MR fields) the right, each ordered
        // level 5 down to 1 to match volumeIds.
        double[][] volume = {
                {data.MCSL5, data.MCSL4, data.MCSL3, data.MCSL2, data.MCSL1},
                {data.MRSL5, data.MRSL4, data.MRSL3, data.MRSL2, data.MRSL1}
        };

        for (int i = 0; i < volumeViews.length; i++) {
            for (int j = 0; j < volumeViews[i].length; j++) {
                // Volume is divided by 100 before formatting, e.g. 250000 becomes 2500 and shows
                // as "2.50千".
                volumeViews[i][j].setText(""
                        + formatAmount(volume[i][j] / 100));
            }
        }

        double[][] price = {
                {data.MCJG5, data.MCJG4, data.MCJG3, data.MCJG2, data.MCJG1},
                {data.MRJG5, data.MRJG4, data.MRJG3, data.MRJG2, data.MRJG1}
        };

        for (int i = 0; i < priceViews.length; i++) {
            for (int j = 0; j < priceViews[i].length; j++) {
                double p = price[i][j];

                // A zero or negative price shows "--" in flatColor; the click handler checks for
                // this exact text so the placeholder is never copied.
                if (p <= 0) {
                    priceViews[i][j].setText("--");
                    priceViews[i][j].setTextColor(flatColor);
                } else {
                    // Concatenation uses Double's default text, e.g. 10.5 shows as "10.5", with no
                    // fixed number of decimals.
                    priceViews[i][j].setText("" + p);
                    // Each level is compared with data.JRKP: higher gives upColor, lower
                    // downColor, an exact match flatColor.
                    priceViews[i][j].setTextColor(priceColor(data.JRKP,
                            price[i][j]));
                }
            }
        }
    }

    /**
     * Chooses a unit by magnitude: below 1000 the value is truncated to an int (999.9 gives "999",
     * negatives included); 1000 to 9999 is shown in thousands with 千 (2500 gives "2.50千"); 10000
     * up to 10,000,000 in units of 10000 with 万 (12345 gives "1.23万"); anything larger is divided
     * by 100,000,000 with 亿 (300,000,000 gives "3.00亿").
     */
    public String formatAmount(double value) {
        if ( value < 1000 ) {
            return String.format("%d", (int)value);
        } else if ( 1000 <= value && value < 10000 ) {
            return String.format("%.2f", value / 1000) + "千";
        } else if ( 10000 <= value && value < 10000 * 1000 ) {
            return String.format("%.2f", value / 10000) + "万";
        } else {
            return String.format("%.2f", value / (10000 * 10000)) + "亿";
        }
    }

    private int priceColor(double prePrice, double curPrice) {
        if (curPrice > prePrice)
            return upColor;
        else if (curPrice < prePrice)
            return downColor;
        return flatColor;
    }

    /**
     * Maps the tapped row back to its [side][level] position by view id and copies the price at
     * that same index into editText.
     */
    private class QuoteClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Tracing hooks; both exit paths call onClickEventExit so enter and exit stay paired.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            int viewId = v.getId();

            for (int i = 0; i < linearLayoutIds.length; i++) {
                for (int j = 0; j < linearLayoutIds[i].length; j++) {
                    if (viewId == linearLayoutIds[i][j]) {
                        String text = priceViews[i][j].getText().toString();
                        // Skips the "--" placeholder and a missing editText, but a matched id
                        // still ends the search.
                        if (!"--".equals(text) && editText != null) {
                            editText.setText(text);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Only stores the flag; listeners are attached only during construction in initViews.
     */
    public void setBindOnClickListener(boolean bindOnClickListener) {
        this.bindOnClickListener = bindOnClickListener;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
