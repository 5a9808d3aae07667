/*
 * Extends the account line row with two optional span stylings: a second, separately styled title
 * row under the main title, and an amount followed by a styled unit. The setters only store flags
 * and strings. The styling is applied inside bindViews after the parent's binding, where it
 * replaces the title or content text with a rebuilt spannable.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import com.garrira.android.R;
import com.garrira.android.util.helper.StringUtils;

public class PortfolioAccountLineView extends AccountLineView {

    private TextAppearanceSpan amountSpan;
    private TextAppearanceSpan yuanSpan;
    private TextAppearanceSpan titleBelowSpan;

    private boolean isMultiTitle = false; //如果title有两行，可以设置这个值
    private boolean isAmount = false; //如果content是金额带元的，可以设置这个值

    private String titleBelow = "";
    private String amountUnit = "";

    public PortfolioAccountLineView(Context context) {
        super(context);
    }

    public PortfolioAccountLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortfolioAccountLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsMultiTitle(boolean isMultiTitle) {
        this.isMultiTitle = isMultiTitle;
    }

    public void setIsAmount(boolean isAmount) {
        this.isAmount = isAmount;
    }

    public void setAmountUnit(String amountUnit) {
        this.amountUnit = amountUnit;
    }

    public void setTitleBelow(String titleBelow) {
        this.titleBelow = titleBelow;
    }

    @Override
    protected void initView(Context context) {
        // The three spans are built once from style resources, after the parent's own setup.
        super.initView(context);
        amountSpan = new TextAppearanceSpan(context, R.style.Calendar_Remain_Pay_Text_AMOUNT);
        yuanSpan = new TextAppearanceSpan(context, R.style.Calendar_Remain_Pay_Text_Yuan);
        titleBelowSpan = new TextAppearanceSpan(context, R.style.Portfolio_Below_Title);
    }

    @Override
    protected void bindViews() {
        // Runs after the parent's binding, so the rebuilt title and content text replace whatever
        // was set there.
        super.bindViews();

        if (isMultiTitle) {
            styleTitleBelow();
        }

        if (isAmount) {
            styleAmount();
        }
    }

    /**
     * Example: title 'Fund' and titleBelow 'Bond' give 'Fund\nBond'. preLen is 5, so the
     * below-title span covers 5..9, and the first row keeps the title view's own style.
     */
    private void styleTitleBelow() {
        String preText = StringUtils.nullToEmpty(getmTextTitle()) + "\n";
        String titleBelow = StringUtils.nullToEmpty(this.titleBelow);

        int preLen = preText.length();
        int titleBelowLen = titleBelow.length() + preLen;

        SpannableStringBuilder ssb = new SpannableStringBuilder(preText + titleBelow);
        ssb.setSpan(titleBelowSpan, preLen, titleBelowLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getmTitle().setText(ssb);
    }

    /**
     * A null or empty unit falls back to '元'. Example: content '100.00' gives amountLen 6, so the
     * amount span covers 0..6 and the unit span 6..7.
     */
    private void styleAmount() {
        String amountText = StringUtils.nullToEmpty(getmTextContent());
        String unit = StringUtils.isEmpty(amountUnit) ? "元" : amountUnit;

        int amountLen = amountText.length();
        int unitLen = amountLen + unit.length();

        SpannableStringBuilder ssb = new SpannableStringBuilder(amountText + unit);
        ssb.setSpan(amountSpan, 0, amountLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(yuanSpan, amountLen, unitLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getmContent().setText(ssb);
    }
}
