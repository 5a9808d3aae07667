/*
 * Keeps references to three text views found in a bound layout and sets their texts and the
 * layout's visibility. bindView must run first; until then every setter does nothing because the
 * view fields are null.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;

public class TopFlowHolder {

    private View rootView;
    public TextView leftTV;
    public TextView middleTV;
    public TextView rightTV;

    public void setLeftText(CharSequence val) {
        // Null or empty values are skipped, so earlier text stays and cannot be cleared through
        // these setters.
        if (leftTV != null && StringUtils.isNotEmpty(val)) {
            leftTV.setText(val);
        }
    }

    public void setMiddleText(CharSequence val) {
        if (middleTV != null && StringUtils.isNotEmpty(val)) {
            middleTV.setText(val);
        }
    }

    public void setRightText(CharSequence val) {
        if (rightTV != null && StringUtils.isNotEmpty(val)) {
            rightTV.setText(val);
        }
    }

    public void bindView(View v) {
        if (v == null) {
            return;
        }

        //set real height
        rootView = v;
        // Changes the existing params in place to wrap content; no layout request is made here.
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        leftTV = (TextView) v.findViewById(R.id.top_flow_left_tv);
        middleTV = (TextView) v.findViewById(R.id.top_flow_middle_tv);
        rightTV = (TextView) v.findViewById(R.id.top_flow_right_tv);
    }

    public void setTexts(CharSequence leftText, CharSequence middleText, CharSequence rightText) {

        setLeftText(leftText);
        setMiddleText(middleText);
        setRightText(rightText);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden layout takes no space.
     */
    public void setVisible(boolean value) {
        if (rootView != null) {
            if (value) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }
}
