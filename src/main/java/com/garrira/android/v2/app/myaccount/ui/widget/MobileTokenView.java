/*
 * Shows a six-character code one character per TextView, inflating its layout into itself and
 * caching the six views at construction. Every constructor chains into the three-argument one, so
 * the views are always looked up before setCode can run.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.myaccount.R;

public class MobileTokenView extends LinearLayout {

    private TextView codeDigit1View;
    private TextView codeDigit2View;
    private TextView codeDigit3View;
    private TextView codeDigit4View;
    private TextView codeDigit5View;
    private TextView codeDigit6View;

    private boolean inflated = false;

    public MobileTokenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public MobileTokenView(Context context) {
        this(context, null);
    }

    public MobileTokenView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout to this LinearLayout and returns
        // this view, so the lookups below search the inflated children.
        View contentView = inflater.inflate(R.layout.view_mobile_token_code, this);
        codeDigit1View = (TextView) contentView.findViewById(R.id.token_code_1_tv);
        codeDigit2View = (TextView) contentView.findViewById(R.id.token_code_2_tv);
        codeDigit3View = (TextView) contentView.findViewById(R.id.token_code_3_tv);
        codeDigit4View = (TextView) contentView.findViewById(R.id.token_code_4_tv);
        codeDigit5View = (TextView) contentView.findViewById(R.id.token_code_5_tv);
        codeDigit6View = (TextView) contentView.findViewById(R.id.token_code_6_tv);
        inflated = true;
    }

    public void setCode(String code) {
        // A code that is null, empty or not exactly six characters is silently ignored and the
        // previous digits stay on screen; for example, '12345' changes nothing.
        if (inflated && !TextUtils.isEmpty(code) && code.length() == 6) {
            codeDigit1View.setText(String.valueOf(code.charAt(0)));
            codeDigit2View.setText(String.valueOf(code.charAt(1)));
            codeDigit3View.setText(String.valueOf(code.charAt(2)));
            codeDigit4View.setText(String.valueOf(code.charAt(3)));
            codeDigit5View.setText(String.valueOf(code.charAt(4)));
            codeDigit6View.setText(String.valueOf(code.charAt(5)));
        }
    }
}
