/*
 * A white row showing a name and a value, with optional top and bottom divider lines. The lines'
 * left insets and visibility come from XML attributes or setters. The constructor reads the
 * attributes, inflates the row layout into this view and calls bindData once. The setters only
 * store new values: nothing changes on screen until bindData runs (texts and lines), or
 * applyLineStyle, apply or refreshView runs (lines only).
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;

public class NameValueLineView extends RelativeLayout {
    private String name;
    private String value;
    private int topLineMarginLeft;
    private int bottomLineMarginLeft;
    private boolean needBottomLine;
    private boolean needTopLine;
    private Context context;
    private TextView nameView;
    private TextView valueView;
    private View topLine;
    private View bottomLine;

    /**
     * The shorter constructors chain to the three-argument one, so attribute reading and inflation
     * happen in one place.
     */
    public NameValueLineView(Context context) {
        this(context, null);
    }

    public NameValueLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NameValueLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NameValueLineView, defStyle, 0);
        name = a.getString(R.styleable.NameValueLineView_name);
        value = a.getString(R.styleable.NameValueLineView_value);
        // The margins are read as plain integers and used directly as pixels, with no dp
        // conversion, so 15 in XML means 15 px.
        topLineMarginLeft = a.getInt(R.styleable.NameValueLineView_top_line_margin_left, 0);
        bottomLineMarginLeft = a.getInt(R.styleable.NameValueLineView_bottom_line_margin_left, 0);
        needBottomLine = a.getBoolean(R.styleable.NameValueLineView_need_bottom_line, false);
        needTopLine = a.getBoolean(R.styleable.NameValueLineView_need_top_line, false);
        this.context = context;
        a.recycle();

        initViews();

        bindData();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's views as its children, and
        // findViewById then searches them.
        View view = LayoutInflater.from(context).inflate(R.layout.name_value_line, this);
        nameView = (TextView) view.findViewById(R.id.name);
        valueView = (TextView) view.findViewById(R.id.value);
        topLine = view.findViewById(R.id.top_line);
        bottomLine = view.findViewById(R.id.bottom_line);
        setBackgroundColor(getResources().getColor(R.color.white));
        // The height is 50 dp converted to pixels for this context. When the view is added with
        // its own params, as it is when inflated from XML, those params replace this height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPxFor(context, 50)));
    }

    public void bindData() {
        nameView.setText(name);
        valueView.setText(value);
        applyLineStyle();
    }

    /**
     * Stores the texts only. Call bindData to show them.
     */
    public void setNameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void setLineMargins(int top_line_margin, int bottom_line_margin) {
        this.topLineMarginLeft = top_line_margin;
        this.bottomLineMarginLeft = bottom_line_margin;
    }

    public void setLineVisibility(boolean top_line_visibility, boolean bottom_line_visibility) {
        needTopLine = top_line_visibility;
        needBottomLine = bottom_line_visibility;
    }

    /**
     * The margins are written into the lines' existing RelativeLayout params in place, not through
     * setLayoutParams.
     */
    public void applyLineStyle() {
        ((LayoutParams) bottomLine.getLayoutParams()).leftMargin = bottomLineMarginLeft;
        ((LayoutParams) topLine.getLayoutParams()).leftMargin = topLineMarginLeft;
        bottomLine.setVisibility(needBottomLine ? VISIBLE : GONE);
        topLine.setVisibility(needTopLine ? VISIBLE : GONE);
    }

    /**
     * setDividers, setMargins and setLineMargin only forward to the setters above, so they also
     * need applyLineStyle afterwards.
     */
    public void setDividers(boolean top, boolean bottom) {
        setLineVisibility(top, bottom);
    }

    public void setMargins(int top, int bottom) {
        setLineMargins(top, bottom);
    }

    public void setLineMargin(int top, int bottom) {
        setLineMargins(top, bottom);
    }

    public void apply() {
        applyLineStyle();
    }

    public void refreshView() {
        applyLineStyle();
    }

    /**
     * Both getters expose the text views directly. Text set on them is overwritten the next time
     * bindData runs.
     */
    public TextView getValueView(){
        return valueView;
    }

    public TextView getNameView(){
        return nameView;
    }

}
