/*
 * Shows five levels of ask and bid prices with their volumes from a QuotationEntity.
 * setQuoteEntity stores the entity, takes its ZRSP value as the comparison price and calls
 * updateViews, which writes each formatted price in the up, down or default color as it is above,
 * below or equal to that price, and each volume in infoColor. The price format is picked from
 * market, secuCode and secuType, so those should be set before the entity, since their setters do
 * not redraw. Colors come from ThemeColors at construction.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.util.QuoteFormat;
import com.zenvatix.lib.entity.QuotationEntity;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class FiveRangeView extends LinearLayout {

    public View contentView;
    /**
     * This initializer runs before initView, which replaces it with the section info color.
     */
    public int infoColor = this.getResources().getColor(R.color.kwl_black_deep);

    public int unit;


    private String market;
    private String secuCode;
    private int secuType;

    /**
     * These defaults are replaced by ThemeColors values in initView.
     */
    private int upColor = 0xffff0000;
    private int downColor = 0xff00ff00;
    private int defaultColor = 0xff000000;


    /**
     * Stays 0 until an entity is set.
     */
    private float prevClose = 0f;

    public FiveRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FiveRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public FiveRangeView(Context context) {
        this(context, null);
    }

    /**
     * 默认颜色
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    private void initView(Context context) {
        LayoutInflater m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = m_inflater.inflate(R.layout.kwl_quote_market_detail_fiverangeview, this);
        this.upColor = ThemeColors.getInstance().upColor;
        this.downColor = ThemeColors.getInstance().downColor;
        this.defaultColor = ThemeColors.getInstance().sectionInfoColor;
        this.infoColor=context.getResources().getColor(R.color.kwl_section_info_color);
    }

    private void setInfoText(int resid, String text) {
        // Each volume id in the layout must be an AutoTextSizeView, or this cast fails; long
        // volumes then shrink to fit.
        AutoTextSizeView tv = (AutoTextSizeView) contentView.findViewById(resid);
        tv.setText(text);
        tv.setTextColor(infoColor);
    }

    private void setPriceText(int resid, String text, double price) {
        TextView tv = (TextView) contentView.findViewById(resid);
        // E.g. with a previous close of 10.0, a price of 10.5 shows in the up color and 9.5 in the
        // down color.
        if (price > this.prevClose) {
            tv.setTextColor(this.upColor);
        } else if (price < this.prevClose) {
            tv.setTextColor(this.downColor);
        } else {
            tv.setTextColor(this.defaultColor);
        }
        tv.setText(text);
    }


    /**
     * Both stay null until updateViews runs with an entity.
     */
    private String sell1Text;// 最低卖第一档价
    private String buy1Text;// 最高买第一档价


    public String getSell1() {
        return sell1Text;
    }

    public String getBuy1() {
        return buy1Text;
    }

    private QuotationEntity quoteEntity;

    public QuotationEntity getQuoteEntity() {
        return quoteEntity;
    }

    public void setQuoteEntity(QuotationEntity quoteEntity) {
        // A null entity is ignored, leaving the last quote shown.
        if (quoteEntity == null)
            return;
        this.quoteEntity = quoteEntity;
        this.prevClose = BigDecimal.valueOf(quoteEntity.ZRSP).floatValue();// prevClose;
        updateViews();
    }

    public void updateViews() {
        if (quoteEntity == null)
            return;
        setPriceText(R.id.sell5price, formatPrice(quoteEntity.MCJG5), quoteEntity.MCJG5);
        setPriceText(R.id.sell4price, formatPrice(quoteEntity.MCJG4), quoteEntity.MCJG4);
        setPriceText(R.id.sell3price, formatPrice(quoteEntity.MCJG3), quoteEntity.MCJG3);
        setPriceText(R.id.sell2price, formatPrice(quoteEntity.MCJG2), quoteEntity.MCJG2);
        setPriceText(R.id.sell1price, formatPrice(quoteEntity.MCJG1), quoteEntity.MCJG1);

        setPriceText(R.id.buy1price, formatPrice(quoteEntity.MRJG1), quoteEntity.MRJG1);
        setPriceText(R.id.buy2price, formatPrice(quoteEntity.MRJG2), quoteEntity.MRJG2);
        setPriceText(R.id.buy3price, formatPrice(quoteEntity.MRJG3), quoteEntity.MRJG3);
        setPriceText(R.id.buy4price, formatPrice(quoteEntity.MRJG4), quoteEntity.MRJG4);
        setPriceText(R.id.buy5price, formatPrice(quoteEntity.MRJG5), quoteEntity.MRJG5);

        // Kept so getSell1 and getBuy1 return the same text as the first ask and bid rows.
        this.sell1Text = formatPrice(quoteEntity.MCJG1);
        this.buy1Text = formatPrice(quoteEntity.MRJG1);

        // Volumes are shown as raw values, without the unit scaling used for prices.
        setInfoText(R.id.sell5data, String.valueOf(quoteEntity.getMCSL5()));
        setInfoText(R.id.sell4data, String.valueOf(quoteEntity.getMCSL4()));
        setInfoText(R.id.sell3data, String.valueOf(quoteEntity.getMCSL3()));
        setInfoText(R.id.sell2data, String.valueOf(quoteEntity.getMCSL2()));
        setInfoText(R.id.sell1data, String.valueOf(quoteEntity.getMCSL1()));

        setInfoText(R.id.buy1data, String.valueOf(quoteEntity.getMRSL1()));
        setInfoText(R.id.buy2data, String.valueOf(quoteEntity.getMRSL2()));
        setInfoText(R.id.buy3data, String.valueOf(quoteEntity.getMRSL3()));
        setInfoText(R.id.buy4data, String.valueOf(quoteEntity.getMRSL4()));
        setInfoText(R.id.buy5data, String.valueOf(quoteEntity.getMRSL5()));
    }

    public String formatPrice(double value) {
        String text;
        // Zero, negative and values below 10000 are formatted as they are; from 10000 to below
        // 10,000,000 the value is divided by 10000 and given the ten-thousand suffix; from
        // 10,000,000 up it is divided by 100,000,000 and given the hundred-million suffix.
        if (value <= 0) {
            text = getPriceFormat().format(value);
        } else if (0 < value && value < 10000) {
            text = getPriceFormat().format(value);
        } else if (10000 <= value && value < 10000 * 1000) {
            // E.g. 25000 becomes the format of 2.5 plus the ten-thousand suffix, and 50,000,000
            // the format of 0.5 plus the hundred-million suffix.
            text = getPriceFormat().format(value / 10000) +
                    contentView.getResources().getString(R.string.kwl_unit_ten_thousand);
        } else
            text = getPriceFormat().format(value / (10000 * 10000)) +
                    contentView.getResources().getString(R.string.kwl_unit_hundred_million);
        return text;
    }

    public DecimalFormat getPriceFormat() {
        // Looked up on every call, so the current market, secuCode and secuType always apply.
        return QuoteFormat.pickPriceFormat(market, secuCode, secuType);
    }

    public int getUpColor() {
        return upColor;
    }

    public void setUpColor(int upColor) {
        this.upColor = upColor;
    }

    public int getDownColor() {
        return downColor;
    }

    public void setDownColor(int downColor) {
        this.downColor = downColor;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }


    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        // Takes effect on the next updateViews or setQuoteEntity.
        this.market = market;
    }

    public String getSecuCode() {
        return secuCode;
    }

    public void setSecuCode(String secuCode) {
        this.secuCode = secuCode;
    }

    public int getSecuType() {
        return secuType;
    }

    public void setSecuType(int secuType) {
        this.secuType = secuType;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
