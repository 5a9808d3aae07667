/*
 * Header view that inflates its own layout and exposes a month tab view plus three text views for
 * the selected date. showNoRecord and showInfo switch between a no-record message and the info and
 * summary texts. setAbstractData writes the summary as its arguments joined by newlines.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;

public class TabAndAbstractInfoView extends FrameLayout {

    private MultiHeaderTitleView multiHeaderTitleView;
    private TextView currentDateNoRecordTV;
    private TextView currentDateInfoTV;
    private TextView abstractTV;

    public TabAndAbstractInfoView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public TabAndAbstractInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public TabAndAbstractInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every constructor comes through here; the layout is inflated into this FrameLayout
        // itself, so the findViewById calls below find its new children.
        inflate(context, R.layout.calendar_header_tab_abstract_view, this);
        multiHeaderTitleView = (MultiHeaderTitleView) findViewById(R.id.calendar_month_tab);
        currentDateNoRecordTV = (TextView) findViewById(R.id.calendar_current_date_no_record);
        currentDateInfoTV = (TextView) findViewById(R.id.calendar_current_date_info);
        abstractTV = (TextView) findViewById(R.id.calendar_current_date_abstract);
    }

    public MultiHeaderTitleView getMultiHeaderTitleView() {
        return multiHeaderTitleView;
    }

    public TextView getCurrentDateNoRecordTV() {
        return currentDateNoRecordTV;
    }

    public TextView getCurrentDateInfoTV() {
        return currentDateInfoTV;
    }

    public TextView getAbstractTV() {
        return abstractTV;
    }

    public void showNoRecord(CharSequence s) {
        currentDateNoRecordTV.setVisibility(VISIBLE);
        // Null or empty text only makes the message visible and keeps whatever text it already
        // holds.
        if(StringUtils.isNotEmpty(s)){
            currentDateNoRecordTV.setText(s);
        }
        currentDateInfoTV.setVisibility(GONE);
        abstractTV.setVisibility(GONE);
    }

    public void showInfo() {
        currentDateNoRecordTV.setVisibility(GONE);
        currentDateInfoTV.setVisibility(VISIBLE);
        abstractTV.setVisibility(VISIBLE);
    }

    public void setAbstractData(CharSequence... s) {
        // Null or zero arguments leave the summary unchanged. Arguments a, b, c become a, newline,
        // b, newline, c, with no trailing newline, and any spans in them are kept.
        if (s != null && s.length > 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            boolean isNotLastItem;
            int size = s.length;
            int lastIndex = size - 1;
            for (int i = 0; i < size; i++) {
                isNotLastItem = i != lastIndex;
                ssb.append(s[i]);
                if (isNotLastItem) {
                    ssb.append("\n");
                }
            }
            abstractTV.setText(ssb);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
