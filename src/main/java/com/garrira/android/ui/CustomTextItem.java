/*
 * Builds a settings-style row by inflating custom_text_item into this LinearLayout, then pushing
 * its XML attributes into the title, right-hand text and icon views through the same public
 * setters callers use later. Each setter writes straight to a child view and returns this so calls
 * can be chained, which means the setters only work once the constructor has looked the children
 * up. Optional divider lines along the top and bottom edges are drawn in onDraw from flags and
 * insets fixed at construction.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;

import extra.view.IconFontTextView;

public class CustomTextItem extends LinearLayout {
    protected TextView titleView;
    protected LinearLayout leftLayout;
    protected TextView rightTextView;
    protected IconFontTextView titleLeftIcon;
    protected IconFontTextView titleRightIcon;
    protected IconFontTextView rightIcon;
    /**
     * Shared by both divider lines; the constructor sets its color from the color_weak_1 resource
     * and its stroke width to 1 px.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once from attributes; this class has no setter for them, so the lines can only be
     * switched on in XML.
     */
    private boolean needTopLine,needBottomLine;
    /**
     * Pixel insets from the left and right edges for each line: for a 1080 px wide row with top
     * left padding 48 and top right padding 0, the top line runs from x=48 to x=1080.
     */
    int topLinePaddingLeft, topLinePaddingRight,bottomLinePaddingLeft,bottomLinePaddingRight;

    public CustomTextItem(Context context) {
        // The null attribute set makes obtainStyledAttributes fall back to theme values and to the
        // defaults passed to each getter below.
        this(context, null);
    }

    public CustomTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default, so without this the divider lines would never be
        // drawn.
        setWillNotDraw(false);
        paint.setColor(context.getResources().getColor(R.color.color_weak_1));
        paint.setStrokeWidth(1);
        // Must run before the findViewById calls below, which look up views in this inflated
        // layout. A subclass overriding initLayout must inflate a layout with the same ids and
        // view types.
        initLayout(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextItem);
        needTopLine = a.getBoolean(R.styleable.CustomTextItem_custom_title_need_top_line,false);
        needBottomLine = a.getBoolean(R.styleable.CustomTextItem_custom_title_need_bottom_line,false);
        topLinePaddingLeft = a.getDimensionPixelSize(R.styleable.CustomTextItem_custom_title_top_line_left_padding, 0);
        topLinePaddingRight = a.getDimensionPixelSize(R.styleable.CustomTextItem_custom_title_top_line_right_padding, 0);
        bottomLinePaddingLeft = a.getDimensionPixelSize(R.styleable.CustomTextItem_custom_title_bottom_line_left_padding, 0);
        bottomLinePaddingRight = a.getDimensionPixelSize(R.styleable.CustomTextItem_custom_title_bottom_line_right_padding, 0);
        String title = a.getString(R.styleable.CustomTextItem_custom_text_title);
        // 15sp converted to pixels for the current display, for example 30 px when the scaled
        // density is 2.0. It is the fallback for both the title and right text sizes.
        int defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        int titleSize = a.getDimensionPixelSize(R.styleable.CustomTextItem_custom_text_titleSize, defaultTextSize);
        int titleColor = a.getColor(R.styleable.CustomTextItem_custom_text_titleColor, 0xff13334d);
        int titleMinWidth = a.getDimensionPixelSize(R.styleable.CustomTextItem_custom_text_titleMinWidth, Integer.MIN_VALUE);
        String titleLeftIconText = a.getString(R.styleable.CustomTextItem_custom_title_left_icon);
        String titleRightIconText = a.getString(R.styleable.CustomTextItem_custom_title_right_icon);
        int titleLeftIconColor = a.getColor(R.styleable.CustomTextItem_custom_title_left_iconColor, 0xff9dacb6);
        int titleRightIconColor = a.getColor(R.styleable.CustomTextItem_custom_title_right_iconColor, 0xff9dacb6);

        int rightTextSize = a.getDimensionPixelSize(R.styleable.CustomTextItem_custom_right_textSize, defaultTextSize);
        int rightTextColor = a.getColor(R.styleable.CustomTextItem_custom_right_textColor, 0xff13334d);
        // Any Gravity value from XML is passed unchanged to setRightGravity; Gravity.RIGHT is used
        // when the attribute is absent.
        int rightTextGravity = a.getInteger(R.styleable.CustomTextItem_custom_right_textGravity, Gravity.RIGHT);
        boolean rightSingleLine = a.getBoolean(R.styleable.CustomTextItem_custom_right_textSingleLine, true);
        int rightIconColor = a.getColor(R.styleable.CustomTextItem_custom_right_iconColor, 0xff9dacb6);
        String rightText = a.getString(R.styleable.CustomTextItem_custom_right_text);
        String rightIconText = a.getString(R.styleable.CustomTextItem_custom_right_icon);
        // Recycled only after every value has been copied into locals, because a recycled
        // TypedArray must not be read again.
        a.recycle();

        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        titleView = (TextView) findViewById(R.id.s_title);
        setTitle(title);
        setTitleSize(titleSize);
        setTitleColor(titleColor);
        setTitleMinWidth(titleMinWidth);
        titleLeftIcon = (IconFontTextView) findViewById(R.id.title_left_icon);
        // Icon text is set, and the icon made visible, only when StringUtils reports the attribute
        // non-empty. The color is applied either way, so a later setTitleLeftIcon call shows the
        // icon in that color.
        if (StringUtils.isNotEmpty(titleLeftIconText)) {
            setTitleLeftIcon(titleLeftIconText);
        }
        setTitleLeftIconColor(titleLeftIconColor);
        titleRightIcon = (IconFontTextView) findViewById(R.id.title_right_icon);
        if (StringUtils.isNotEmpty(titleRightIconText)) {
            setTitleRightIcon(titleRightIconText);
        }
        setTitleRightIconColor(titleRightIconColor);
        rightTextView = (TextView) findViewById(R.id.right_text);
        if (StringUtils.isNotEmpty(rightText)) {
            setRightText(rightText);
        }
        setRightTextSize(rightTextSize);
        setRightTextColor(rightTextColor);
        setRightSingleLine(rightSingleLine);
        setRightGravity(rightTextGravity);
        rightIcon = (IconFontTextView) findViewById(R.id.right_icon);
        if (StringUtils.isNotEmpty(rightIconText)) {
            setRightIcon(rightIconText);
        }
        setRightIconColor(rightIconColor);
    }

    protected void initLayout(Context context) {
        inflate(context, R.layout.custom_text_item, this);
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so left_layout's parent in the inflated layout must be
     * a RelativeLayout or this throws ClassCastException. The new margin is picked up on the next
     * layout pass.
     */
    public void setLeftLayoutRightMargin(int margin) {
        ((RelativeLayout.LayoutParams) leftLayout.getLayoutParams()).rightMargin = margin;
    }

    public void setRightTextViewTopMargin(int margin) {
        ((RelativeLayout.LayoutParams) rightTextView.getLayoutParams()).topMargin = margin;
    }

    /**
     * Adds the value in pixels as extra line spacing and keeps the line height multiplier at 1.0.
     */
    public void setRightTextViewLineSpace(int margin) {
        rightTextView.setLineSpacing(margin, 1.0f);
    }

    public CustomTextItem setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public CustomTextItem setLeftText(CharSequence title) {
        return setTitle(title);
    }

    public CustomTextItem setTitleSize(int textSize) {
        // Sizes are taken as raw pixels, matching the pixel values read from attributes, so they
        // are not scaled a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return this;
    }
    public CustomTextItem setTitleMinWidth(int width) {
        titleView.setMinWidth(width);
        return this;
    }
    public CustomTextItem setTitleColor(int textColor) {
        titleView.setTextColor(textColor);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public CustomTextItem setRightText(CharSequence rightText) {
        rightTextView.setText(rightText);
        // Setting text also forces the view visible, so the right text shows once any value is
        // set, even an empty one.
        rightTextView.setVisibility(VISIBLE);
        return this;
    }

    public CustomTextItem setValue(CharSequence value) {
        return setRightText(value);
    }
    public CustomTextItem setRightGravity(int gravity) {
        rightTextView.setGravity(gravity);
        return this;
    }
    public CustomTextItem setRightTextSize(int textSize) {
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return this;
    }
    public CustomTextItem setRightTextColor(int textColor) {
        rightTextView.setTextColor(textColor);
        return this;
    }

    public CustomTextItem setRightSingleLine(boolean singleLine) {
        // True gives one line with an ellipsis at the end. False turns multi-line back on but
        // leaves any ellipsize mode that was already set.
        if (singleLine) {
            rightTextView.setSingleLine(singleLine);
            rightTextView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            rightTextView.setSingleLine(singleLine);
        }
        return this;
    }

    public CustomTextItem setValueSingleLine(boolean singleLine) {
        return setRightSingleLine(singleLine);
    }

    public CustomTextItem setRightIcon(CharSequence iconText) {
        rightIcon.setText(iconText);
        rightIcon.setVisibility(VISIBLE);
        return this;
    }

    public CustomTextItem setRightIconColor(int iconColor) {
        rightIcon.setTextColor(iconColor);
        return this;
    }
    public CustomTextItem setTitleLeftIcon(CharSequence iconText) {
        titleLeftIcon.setText(iconText);
        titleLeftIcon.setVisibility(VISIBLE);
        return this;
    }

    public CustomTextItem setTitleLeftIconColor(int iconColor) {
        titleLeftIcon.setTextColor(iconColor);
        return this;
    }
    public CustomTextItem setTitleRightIcon(CharSequence iconText) {
        titleRightIcon.setText(iconText);
        titleRightIcon.setVisibility(VISIBLE);
        return this;
    }

    public CustomTextItem setTitleRightIconColor(int iconColor) {
        titleRightIcon.setTextColor(iconColor);
        return this;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The top line at y=0 spans from its left inset to the width minus its right inset. The
        // bottom line follows the same rule at y=getHeight().
        if(needTopLine){
            canvas.drawLine(topLinePaddingLeft, 0, getWidth() - topLinePaddingRight, 0, paint);
        }
        if(needBottomLine){
            canvas.drawLine(bottomLinePaddingLeft, getHeight(), getWidth() - bottomLinePaddingRight, getHeight(), paint);
        }
    }
}
