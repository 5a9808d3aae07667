/*
 * Builds one investment row by inflating a fixed layout into this RelativeLayout and keeping its
 * four TextViews. Each public setter forwards text or styling to one of them, and the tag view is
 * shown only while it has text.
 */
package com.garrira.android.myaccount.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.myaccount.R;

public class InvestTypeView extends RelativeLayout {

    private TextView titleView;
    private TextView valueView;
    private TextView tagView;
    private TextView unitView;

    public InvestTypeView(Context context) {
        this(context, null);
    }

    public InvestTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Every constructor funnels here. -1 is passed to the superclass as the default style
     * attribute, and the child views exist as soon as construction returns.
     */
    public InvestTypeView(Context context, AttributeSet attrs, int tr) {
        super(context, attrs, tr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's children directly, so the four lookups
        // below search this view's own subtree.
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_myaccount_invest_item, this);
        titleView = (TextView) inflate.findViewById(R.id.title_tv);
        valueView = (TextView) inflate.findViewById(R.id.value_tv);
        tagView = (TextView) inflate.findViewById(R.id.tag_tv);
        unitView = (TextView) inflate.findViewById(R.id.unit_tv);
    }

    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setValue(CharSequence text) {
        if (valueView != null) {
            valueView.setText(text);
        }
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels.
     */
    public void setValueTextSize(float sizeInSP) {
        if (valueView != null) {
            valueView.setTextSize(sizeInSP);
        }
    }

    public void setValueTextCorlor(int color) {
        if (valueView != null) {
            valueView.setTextColor(color);
        }
    }

    public void setTagInfo(CharSequence text) {
        if (tagView != null) {
            // TextUtils.isEmpty covers both null and "", so either one hides the tag with GONE,
            // which frees its layout space and leaves its old text in place.
            if (!TextUtils.isEmpty(text)) {
                tagView.setVisibility(VISIBLE);
                tagView.setText(text);
            } else {
                tagView.setVisibility(GONE);
            }
        }
    }

    public void setUnit(CharSequence text) {
        if (unitView != null) {
            unitView.setText(text);
        }
    }
}
