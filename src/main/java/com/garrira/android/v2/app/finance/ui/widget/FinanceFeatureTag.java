/*
 * Styles a text view as a small product tag: centred grey 11sp text on a single line, cut off with
 * an ellipsis after six ems, drawn over the tag background drawable. All three constructors run
 * the same init, so tags built in XML look the same as tags built in code.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.garrira.android.finance.R;

public class FinanceFeatureTag extends TextView {

    public FinanceFeatureTag(Context context) {
        super(context);
        init(context, null);
    }

    public FinanceFeatureTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FinanceFeatureTag(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.color_697d91));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setSingleLine();
        setMaxEms(6);
        setEllipsize(TextUtils.TruncateAt.END);
        // setBackground exists only from API 16, so older releases set the same drawable through
        // the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(getResources().getDrawable(R.drawable.product_item_tag_bg));
        } else {
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.product_item_tag_bg));
        }
    }
}
