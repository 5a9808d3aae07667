/*
 * A row view with a title, optional icon-font glyphs on either side of the title, and optional
 * right-hand text and right icon, all set from CustomTextItem XML attributes. The text and glyph
 * setters also make their view VISIBLE. The constructor calls them only for strings that
 * StringUtils.isNotEmpty accepts, so a missing attribute leaves the visibility defined in the
 * layout. Sizes, colors and the minimum width are applied every time, using defaults when the
 * attribute is absent. As in the other item views, inflateLayout runs before any child lookup and
 * can be overridden to supply a layout with the same ids.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;

import extra.view.IconFontTextView;

public class CenterTextItem extends LinearLayout {

    protected TextView titleView;
    protected TextView rightTextView;
    protected IconFontTextView rightIconView;
    protected IconFontTextView titleLeftIconView;
    protected IconFontTextView titleRightIconView;

    public CenterTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before the findViewById calls below. A subclass override runs before that
        // subclass's own fields are initialized.
        inflateLayout(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomTextItem);
        final String title = typedArray
                .getString(R.styleable.CustomTextItem_custom_text_title);
        // One 15sp default, converted to pixels, serves both the title and the right text. For
        // example, a scaled density of 3.0 gives 45px.
        final int defaultTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, getResources()
                        .getDisplayMetrics());
        final int titleSize = typedArray.getDimensionPixelSize(
                R.styleable.CustomTextItem_custom_text_titleSize, defaultTextSize);
        final int titleColor = typedArray.getColor(
                R.styleable.CustomTextItem_custom_text_titleColor, 0xFF13334D);
        // Integer.MIN_VALUE is used when the attribute is absent and is passed unchanged to
        // setTitleMinWidth.
        final int titleMinWidth = typedArray.getDimensionPixelSize(
                R.styleable.CustomTextItem_custom_text_titleMinWidth, Integer.MIN_VALUE);

        // The icon attributes are strings because the icon views are IconFontTextView instances
        // that show glyph text.
        final String leftIcon = typedArray
                .getString(R.styleable.CustomTextItem_custom_title_left_icon);
        final String rightIcon = typedArray
                .getString(R.styleable.CustomTextItem_custom_title_right_icon);
        final int leftIconColor = typedArray.getColor(
                R.styleable.CustomTextItem_custom_title_left_iconColor, 0xFF9DACB6);
        final int rightIconColor = typedArray.getColor(
                R.styleable.CustomTextItem_custom_title_right_iconColor, 0xFF9DACB6);

        final int rightTextSize = typedArray.getDimensionPixelSize(
                R.styleable.CustomTextItem_custom_right_textSize, defaultTextSize);
        final int rightTextColor = typedArray.getColor(
                R.styleable.CustomTextItem_custom_right_textColor, 0xFF13334D);
        // Defaults to true, so unless the layout XML says otherwise the right text is one line cut
        // off with an ellipsis.
        final boolean rightTextSingleLine = typedArray.getBoolean(R.styleable.CustomTextItem_custom_right_textSingleLine, true);

        final int rightIconColor1 = typedArray.getColor(
                R.styleable.CustomTextItem_custom_right_iconColor, 0xFF9DACB6);

        final String rightText = typedArray.getString(R.styleable.CustomTextItem_custom_right_text);
        final String rightIcon1 = typedArray.getString(R.styleable.CustomTextItem_custom_right_icon);

        typedArray.recycle();

        titleView = (TextView) findViewById(R.id.s_title);
        setTitle(title);
        setTitleSize(titleSize);
        setTitleColor(titleColor);
        setTitleMinWidth(titleMinWidth);

        titleLeftIconView = (IconFontTextView) findViewById(R.id.title_left_icon);
        // The cast selects the CharSequence form of isNotEmpty. A rejected string skips the
        // setter, so the glyph view keeps its layout visibility, but its color is still applied on
        // the next line.
        if (StringUtils.isNotEmpty((CharSequence) leftIcon)) setTitleLeftIcon(leftIcon);
        setTitleLeftIconColor(leftIconColor);

        titleRightIconView = (IconFontTextView) findViewById(R.id.title_right_icon);
        if (StringUtils.isNotEmpty((CharSequence) rightIcon)) setTitleRightIcon(rightIcon);
        setTitleRightIconColor(rightIconColor);

        rightTextView = (TextView) findViewById(R.id.right_text);
        // Only a non-empty right text reveals the right text view. Size, color and single-line
        // mode are applied even when it stays hidden.
        if (StringUtils.isNotEmpty((CharSequence) rightText)) setRightText(rightText);
        setRightTextSize(rightTextSize);
        setRightTextColor(rightTextColor);
        setRightSingleLine(rightTextSingleLine);

        rightIconView = (IconFontTextView) findViewById(R.id.right_icon);
        if (StringUtils.isNotEmpty((CharSequence) rightIcon1)) setRightIcon(rightIcon1);
        setRightIconColor(rightIconColor1);
    }

    protected void inflateLayout(Context context) {
        inflate(context, R.layout.center_text_item, this);
    }

    public CenterTextItem setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public CenterTextItem setTitleSize(int titleSize) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        return this;
    }

    public CenterTextItem setTitleMinWidth(int minWidth) {
        titleView.setMinWidth(minWidth);
        return this;
    }

    public CenterTextItem setTitleColor(int titleColor) {
        titleView.setTextColor(titleColor);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /**
     * Setting text always reveals the view, even if the text is empty.
     */
    public CenterTextItem setRightText(CharSequence text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(VISIBLE);
        return this;
    }

    public CenterTextItem setRightTextSize(int rightTextSize) {
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        return this;
    }

    public CenterTextItem setRightTextColor(int rightTextColor) {
        rightTextView.setTextColor(rightTextColor);
        return this;
    }

    /**
     * False does nothing, so it cannot undo an earlier single-line setting; true also adds an end
     * ellipsis.
     */
    public CenterTextItem setRightSingleLine(boolean singleLine) {
        if (singleLine) {
            rightTextView.setSingleLine(singleLine);
            rightTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        return this;
    }

    /**
     * Like the other glyph setters, this shows the view as a side effect of setting its text.
     */
    public CenterTextItem setRightIcon(CharSequence rightIcon) {
        rightIconView.setText(rightIcon);
        rightIconView.setVisibility(VISIBLE);
        return this;
    }

    public CenterTextItem setRightIconColor(int rightIconColor) {
        rightIconView.setTextColor(rightIconColor);
        return this;
    }

    /**
     * Here the parameter holds glyph text for the left icon, not a title.
     */
    public CenterTextItem setTitleLeftIcon(CharSequence title) {
        titleLeftIconView.setText(title);
        titleLeftIconView.setVisibility(VISIBLE);
        return this;
    }

    public CenterTextItem setTitleLeftIconColor(int titleLeftIconColor) {
        titleLeftIconView.setTextColor(titleLeftIconColor);
        return this;
    }

    /**
     * The parameter holds glyph text for the icon on the title's right.
     */
    public CenterTextItem setTitleRightIcon(CharSequence title) {
        titleRightIconView.setText(title);
        titleRightIconView.setVisibility(VISIBLE);
        return this;
    }

    public CenterTextItem setTitleRightIconColor(int titleRightColor) {
        titleRightIconView.setTextColor(titleRightColor);
        return this;
    }
}
