/*
 * Renders the quote header of a security detail page from a QuotationEntity: open, previous close,
 * volume, amount, high, low, and the last price with its change and change percent. It also shows
 * turnover rate and PE, or amplitude in index mode. setQuoteEntity stores the entity and runs
 * bindQuote at once, so market, secuCode, secuType and the index flag should be set first;
 * getPriceFormat and the turnover-or-amplitude branch read them during binding. Colours come from
 * the ThemeColors singleton at construction and can be replaced through the setters before
 * binding. formatAmount scales large amounts and volumes into 万 and 亿 units.
 */
package com.zalderel.quote.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.quote.Constants2;
import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.util.QuoteFormat;
import com.zenvatix.lib.entity.QuotationEntity;
import com.zenvatix.lib.utils.ResourceUtil;

import java.text.DecimalFormat;

public class StockTitleView extends LinearLayout {

    private AutoTextSizeView openView;
    private AutoTextSizeView prevCloseView;
    private AutoTextSizeView volumeView;
    private AutoTextSizeView amountView;
    private AutoTextSizeView lastPriceView;
    private TextView changeView;
    private TextView changePercentView;
    private AutoTextSizeView highView;
    private AutoTextSizeView lowView;
    private AutoTextSizeView turnoverLabel;
    private AutoTextSizeView peLabel;
    private AutoTextSizeView turnoverView;
    private AutoTextSizeView peView;
    /**
     * init replaces these with ThemeColors values, and setUpColor and setDownColor can override
     * them after that.
     */
    private int downColor = Color.GREEN;
    private int upColor = Color.RED;
    private int defaultColor = Color.BLACK;
    private QuotationEntity quote;
    /**
     * When true, bindQuote puts AMPLITUDE in the turnover slot and leaves the PE view untouched.
     */
    private boolean stockIndex = false;
    private Context context;
    private int valueColor;
    private int labelColor;
    private View rootView;
    private String market;
    private String secuCode;
    private int secuType;

    public int getSecuType() {
        return secuType;
    }

    public void setSecuType(int secuType) {
        this.secuType = secuType;
    }

    public StockTitleView(Context context) {
        // Passes null attrs, so every constructor ends in the same init.
        this(context, null);
    }

    public StockTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init(context);
    }

    @SuppressLint("NewApi")
    public StockTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.init(context);
    }

    private void init(Context context) {
        // 导入布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.kwl_quote_market_detail_stock_title,
                this);
        // Theme colours are copied once at construction, so a later theme change reaches an
        // existing view only through the setters.
        this.upColor = ThemeColors.getInstance().upColor;
        this.downColor = ThemeColors.getInstance().downColor;
        this.defaultColor = ThemeColors.getInstance().defaultColor;
        this.valueColor = ThemeColors.getInstance().sectionInfoColor;
        openView = (AutoTextSizeView) rootView.findViewById(R.id.jrkpData);
        prevCloseView = (AutoTextSizeView) rootView.findViewById(R.id.zrspData);
        volumeView = (AutoTextSizeView) rootView.findViewById(R.id.cjslData);
        amountView = (AutoTextSizeView) rootView.findViewById(R.id.cjjeData);
        changeView = (TextView) rootView.findViewById(R.id.change);
        changePercentView = (TextView) rootView.findViewById(R.id.changePercent);
        lastPriceView = (AutoTextSizeView) rootView.findViewById(R.id.zjcjData);
        highView = (AutoTextSizeView) rootView.findViewById(R.id.zgcjData);
        lowView = (AutoTextSizeView) rootView.findViewById(R.id.zdcjData);
        peLabel = (AutoTextSizeView) rootView.findViewById(R.id.syl);
        peView = (AutoTextSizeView) rootView.findViewById(R.id.sylData);
        turnoverLabel = (AutoTextSizeView) rootView.findViewById(R.id.hsl);
        turnoverView = (AutoTextSizeView) rootView.findViewById(R.id.hslData);

    }

    /**
     * Sets index mode and relabels the turnover slot as amplitude. INVISIBLE keeps the PE views'
     * space in the layout, unlike GONE. setStockIndex changes only the flag and leaves the labels
     * as they are.
     */
    public void setSimpleMode(boolean isIndex) {
        this.stockIndex = isIndex;
        turnoverLabel.setText(R.string.kwl_amplitude);
        peLabel.setVisibility(View.INVISIBLE);
        peView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setDownColor(int downColor) {
        this.downColor = downColor;
    }

    public void setUpColor(int upColor) {
        this.upColor = upColor;
    }

    public QuotationEntity getQuoteEntity() {
        return quote;
    }

    public void setQuoteEntity(QuotationEntity quote) {
        this.quote = quote;
        this.bindQuote();
    }

    /**
     * With isThousandFormat true, the DecimalFormat overload does the work using the current price
     * format. Otherwise a negative amount gives "- -", and values below 1e4 print with no
     * decimals. Values from 1e4 up to but not including 1e8 are divided by 10000 and shown with
     * two decimals plus 万, and larger ones are divided by 1e8 plus 亿. For example, 56789 gives
     * "5.68万" and 123456789 gives "1.23亿". NaN fails every comparison and lands in the 亿 branch.
     */
    public String formatAmount(double amount, boolean isThousandFormat) {
        return isThousandFormat ? this.formatAmount(amount, getPriceFormat())
                : amount < 0 ? "- -"
                : (0 <= amount && amount < 1e4 ? String.format("%.0f", amount) : (amount >= 1e4 && amount < 1e8 ? ((String
                        .format("%.2f", amount / 10000f)) + "万")
                        : (String.format("%.2f", amount / 1e8) + "亿")));
    }

    /**
     * Same thresholds and units as the boolean overload, but every branch formats through the
     * given DecimalFormat.
     */
    public String formatAmount(double amount, DecimalFormat thousandFormat) {
        return amount < 0 ? "- -"
                : (0 <= amount && amount < 1e4 ? thousandFormat.format(amount)
                : (amount >= 1e4 && amount < 1e8 ? (thousandFormat
                .format(amount / 10000f) + "万") : (thousandFormat
                .format(amount / 1e8) + "亿")));
    }

    /**
     * Reads market, secuCode and secuType, so it returns the intended format only after those
     * setters have run.
     */
    public DecimalFormat getPriceFormat() {
        return QuoteFormat.pickPriceFormat(market,secuCode,secuType);
    }

    /**
     * Does nothing until a quote is set. Each price slot formats 0 when its value is not positive,
     * so no slot is left holding stale text from an earlier quote, except in the suspended case.
     */
    public void bindQuote() {
        if (quote == null) {
            return;
        }
        if (stockIndex) {
            // AMPLITUDE and TURN_RATIO are divided by 100 before percentFormat, so a value of 3.5
            // is passed in as 0.035.
            turnoverView.setText(Constants2.percentFormat
                    .format(quote.AMPLITUDE / 100d));

        } else {
            turnoverView.setText(Constants2.percentFormat
                    .format(quote.TURN_RATIO / 100d));
            peView.setText(Constants2.defaultPriceFormat
                    .format(quote.PE_RATIO));

        }

        /**
         * 开盘
         */
        if (quote.JRKP > 0) {
            openView.setText(getPriceFormat().format(
                    quote.JRKP));
        } else {
            openView.setText(getPriceFormat().format(0));
        }
        /**
         * 成交金额
         */
        if (quote.CJJE > 0) {
            // Uses the DecimalFormat overload, so the amount keeps defaultPriceFormat's decimals
            // in every unit range.
            amountView.setText(this.formatAmount(
                    quote.CJJE, Constants2.defaultPriceFormat));
        } else {
            amountView.setText(this.formatAmount(0,
                    Constants2.defaultPriceFormat));
        }
        /**
         * 成交量
         */
        if (quote.CJSL > 0) {
            // CJSL is shown as is only when market is "1" and getSECU_TYPE() is 1; every other
            // case divides it by 100 first. For example, CJSL 1234567 becomes 12345 or 12345.67
            // and prints as "1.23万". A non-positive CJSL prints "0" directly.
            if ("1".equals(market) && 1 == quote.getSECU_TYPE()) {
                volumeView.setText(this.formatAmount(quote.CJSL,
                        false));
            } else {
                volumeView.setText(this.formatAmount(quote.CJSL / 100,
                        false));
            }
        } else {
            volumeView.setText("0");
        }
        /**
         * 昨收
         */
        if (quote.ZRSP > 0) {
            prevCloseView.setText(getPriceFormat().format(
                    quote.ZRSP));
        } else {
            prevCloseView.setText(getPriceFormat().format(0));
        }
        /**
         * 最高
         */
        if (quote.getZGCJ() > 0) {
            highView.setText(getPriceFormat().format(
                    quote.getZGCJ()));
        } else {
            highView.setText(getPriceFormat().format(0));
        }
        /**
         * 最低
         */
        if (quote.getZDCJ() >= 0 && quote.getZDCJ() < 9e4) {
            // Reached only when getZDCJ() is at least 0 and below 9e4. Any other value, including
            // 9e4 itself, falls to the else branch and shows 0.
            lowView.setText(getPriceFormat().format(
                    quote.getZDCJ()));
        } else {
            lowView.setText(getPriceFormat().format(0));
        }

        // 如果停牌
        if ("66".equals(quote.SUSP_FLAG)) {
            // A SUSP_FLAG of "66" replaces the last price with the suspension text in the up
            // colour and overwrites the low slot with the default-value string. The early return
            // skips bindChange, so the change and percent views keep whatever they showed before.
            lastPriceView.setText(R.string.kwl_suspension);
            lastPriceView.setTextSize(ResourceUtil.dp2px(context, 12));
            lastPriceView.setTextColor(upColor);
            lowView.setText(getResources().getString(R.string.kwl_defaultvalue));
            return;
        } else if (quote.ZJCJ > 0) {
            // The last price prefers ZJCJ, then MRJG1 when ZJCJ is not positive, then getZRSP().
            // Each candidate is measured against ZRSP.
            this.bindChange(quote.ZJCJ, quote.ZRSP);
        } else if (quote.MRJG1 > 0) {
            this.bindChange(quote.MRJG1, quote.ZRSP);
        } else {
            this.bindChange(quote.getZRSP(), quote.ZRSP);
        }
    }

    /**
     * Example: a last price of 10.50 and a previous close of 10.00 give a change of 0.50 and a
     * percent of 0.50 / 10.00 = 0.05, with all three texts in upColor.
     */
    private void bindChange(double lastPrice, double prevClosePrice) {
        lastPriceView.setText(getPriceFormat().format(lastPrice));
        lastPriceView.setTextColor(this.trendColor(prevClosePrice, lastPrice));
        changeView.setText(QuoteFormat
                .pickChangeFormat(market, secuCode,secuType).format(
                        lastPrice - prevClosePrice));
        changeView.setTextColor(this.trendColor(prevClosePrice, lastPrice));
        // Keeps a zero or negative previous close out of the division. In that case the percent
        // shows 0, formatted, and its colour is not set here.
        if (prevClosePrice > 0) {
            changePercentView.setText(Constants2.signedPercentFormat
                    .format((lastPrice - prevClosePrice) / prevClosePrice));
            changePercentView.setTextColor(this.trendColor(prevClosePrice,
                    lastPrice));
        } else {
            changePercentView.setText(Constants2.signedPercentFormat.format(0));
        }
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public int getValueColor() {
        return valueColor;
    }

    public void setValueColor(int valueColor) {
        this.valueColor = valueColor;
    }

    /**
     * Equal prices use valueColor, which starts as the theme's sectionInfoColor.
     */
    private int trendColor(double base, double present) {
        return present > base ? upColor : present < base ? downColor
                : valueColor;
    }

    public void setStockIndex(boolean stockIndex) {
        this.stockIndex = stockIndex;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setSecuCode(String secuCode) {
        this.secuCode = secuCode;
    }

}
