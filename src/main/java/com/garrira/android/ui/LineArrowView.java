/*
 * Inflates line_arrow_view into this RelativeLayout and sets it up from XML: optional top and
 * bottom titles, whether the top and bottom divider views show, and a left margin for the bottom
 * divider. Attribute values are kept in fields and copied into the child views by updateViews,
 * which the constructor runs once after looking up the children. No setter changes those fields,
 * so calling updateViews again reapplies the same values. The title views are exposed so callers
 * can change their text later.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;

public class LineArrowView extends RelativeLayout {

    private TextView topTitleView;
    private TextView bottomTitleView;
    private View topLine, bottomLine;
    private boolean needTopLine, needBottomLine;
    private String topTitle, bottomTitle;
    private Context context;
    private int bottomLineLeftMargin;

    public LineArrowView(Context context) {
        this(context, null);
    }

    public LineArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // defStyle is passed as the default style attribute, so a themed style can supply these
        // values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineArrowView, defStyle, 0);
        needBottomLine = a.getBoolean(R.styleable.LineArrowView_is_need_bottom_line, false);
        needTopLine = a.getBoolean(R.styleable.LineArrowView_is_need_top_line, false);
        topTitle = a.getString(R.styleable.LineArrowView_top_title);
        bottomTitle = a.getString(R.styleable.LineArrowView_bottom_title);
        bottomLineLeftMargin = a.getDimensionPixelOffset(R.styleable.LineArrowView_bottom_line_left_margin, 0);
        a.recycle();

        initViews();
    }

    private void initViews() {
        View.inflate(context, R.layout.line_arrow_view, this);

        topTitleView = (TextView) findViewById(R.id.top_title);
        bottomTitleView = (TextView) findViewById(R.id.bottom_title);
        topLine = findViewById(R.id.top_line);
        bottomLine = findViewById(R.id.bottom_line);

        updateViews();
    }

    public void updateViews() {
        // Empty or missing titles leave whatever text the layout file gives the views.
        if (StringUtils.isNotEmpty(topTitle)) {
            topTitleView.setText(topTitle);
        }

        if (StringUtils.isNotEmpty(bottomTitle)) {
            bottomTitleView.setText(bottomTitle);
        }

        bottomLine.setVisibility(!needBottomLine ? GONE : VISIBLE);
        topLine.setVisibility(!needTopLine ? GONE : VISIBLE);

        // Only positive margins are applied. The cast requires bottom_line to sit directly in a
        // RelativeLayout, otherwise it throws ClassCastException.
        if (bottomLineLeftMargin > 0) {
            ((LayoutParams) bottomLine.getLayoutParams()).leftMargin = bottomLineLeftMargin;
        }
    }

    public TextView getTopTextView() {
        return topTitleView;
    }

    public TextView getBottomTextView() {
        return bottomTitleView;
    }
}
