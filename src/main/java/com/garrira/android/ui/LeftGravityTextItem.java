/*
 * Builds a label-and-value row by inflating left_gravity_text_item into this RelativeLayout and
 * applying XML attributes to the title, right text, hint and icons through chainable setters. It
 * can also pad the title to a target character count, set a hint and hint color, and right-align
 * the value when the gravity attribute equals Gravity.RIGHT. Top and bottom divider lines are
 * drawn in onDraw. The bottom line can also be changed at runtime through setBottomLine, which
 * triggers a redraw.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;

import extra.view.IconFontTextView;

public class LeftGravityTextItem extends RelativeLayout {
    protected TextView titleView;
    protected TextView rightTextView;
    protected IconFontTextView titleLeftIcon;
    protected IconFontTextView titleRightIcon;
    protected IconFontTextView rightIcon;
    /**
     * Shared by both lines; the constructor gives it the color_weak_1 color and a 2 px stroke.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The top line flag is fixed at construction; the bottom one can also be changed later through
     * setBottomLine.
     */
    private boolean needTopLine,needBottomLine;
    int topLinePaddingLeft, topLinePaddingRight,bottomLinePaddingLeft,bottomLinePaddingRight;

    public LeftGravityTextItem(Context context) {
        this(context, null);
    }

    public LeftGravityTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so that this ViewGroup calls onDraw at all.
        setWillNotDraw(false);
        paint.setColor(context.getResources().getColor(R.color.color_weak_1));
        paint.setStrokeWidth(2);
        // Inflates before any findViewById below. An override must inflate a layout with the same
        // ids and view types.
        initLayout(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeftGravityTextItem);
        needTopLine = a.getBoolean(R.styleable.LeftGravityTextItem_leftGravity_title_need_top_line, false);
        needBottomLine = a.getBoolean(R.styleable.LeftGravityTextItem_leftGravity_title_need_bottom_line, false);
        topLinePaddingLeft = a.getDimensionPixelSize(R.styleable.LeftGravityTextItem_leftGravity_title_top_line_left_padding, 0);
        topLinePaddingRight = a.getDimensionPixelSize(R.styleable.LeftGravityTextItem_leftGravity_title_top_line_right_padding, 0);
        bottomLinePaddingLeft = a.getDimensionPixelSize(R.styleable.LeftGravityTextItem_leftGravity_title_bottom_line_left_padding, 0);
        bottomLinePaddingRight = a.getDimensionPixelSize(R.styleable.LeftGravityTextItem_leftGravity_title_bottom_line_right_padding, 0);
        String title = a.getString(R.styleable.LeftGravityTextItem_leftGravity_text_title);
        // Defaults to the title's own length, or 0 with no title, so padding happens only when XML
        // asks for more characters than the title has.
        int alignWordNumber = a.getInt(R.styleable.LeftGravityTextItem_leftGravity_align_word_number, title != null ? title.length() : 0);
        int defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        int titleSize = a.getDimensionPixelSize(R.styleable.LeftGravityTextItem_leftGravity_text_titleSize, defaultTextSize);
        int titleColor = a.getColor(R.styleable.LeftGravityTextItem_leftGravity_text_titleColor, 0xff13334d);
        int titleMinWidth = a.getDimensionPixelSize(R.styleable.LeftGravityTextItem_leftGravity_text_titleMinWidth, Integer.MIN_VALUE);
        String titleLeftIconText = a.getString(R.styleable.LeftGravityTextItem_leftGravity_title_left_icon);
        String titleRightIconText = a.getString(R.styleable.LeftGravityTextItem_leftGravity_title_right_icon);
        int titleLeftIconColor = a.getColor(R.styleable.LeftGravityTextItem_leftGravity_title_left_iconColor, 0xff9dacb6);
        int titleRightIconColor = a.getColor(R.styleable.LeftGravityTextItem_leftGravity_title_right_iconColor, 0xff9dacb6);

        int rightTextSize = a.getDimensionPixelSize(R.styleable.LeftGravityTextItem_leftGravity_right_textSize, defaultTextSize);
        int rightTextColor = a.getColor(R.styleable.LeftGravityTextItem_leftGravity_right_textColor, 0xff13334d);
        boolean rightSingleLine = a.getBoolean(R.styleable.LeftGravityTextItem_leftGravity_right_textSingleLine, true);
        int rightIconColor = a.getColor(R.styleable.LeftGravityTextItem_leftGravity_right_iconColor, 0xff9dacb6);
        String rightText = a.getString(R.styleable.LeftGravityTextItem_leftGravity_right_text);
        String rightIconText = a.getString(R.styleable.LeftGravityTextItem_leftGravity_right_icon);
        String rightHint = a.getString(R.styleable.LeftGravityTextItem_leftGravity_right_hint_text);
        int rightHintColor = a.getColor(R.styleable.LeftGravityTextItem_leftGravity_right_hint_text_color, 0xff9dacb6);
        // -1 marks the attribute as absent, and applyAlignment treats that as keeping the inflated
        // gravity.
        int rightGravity = a.getInt(R.styleable.LeftGravityTextItem_leftGravity_right_text_gravity, -1);
        a.recycle();

        titleView = (TextView) findViewById(R.id.s_title);
        setTitle(title);
        // Example: a title of "Name" (4 chars) with align_word_number 6 calls
        // ViewUtils.padTextToLength(titleView, 6). With the attribute missing, the target is 4 and
        // nothing happens. This runs after setTitle so the view already holds the title.
        if (alignWordNumber != 0 && title != null && alignWordNumber > title.length()) {
            ViewUtils.padTextToLength(titleView, alignWordNumber);
        }
        setTitleSize(titleSize);
        setTitleColor(titleColor);
        setTitleMinWidth(titleMinWidth);
        titleLeftIcon = (IconFontTextView) findViewById(R.id.title_left_icon);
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
        applyAlignment(rightTextView, rightGravity);
        setRightTextSize(rightTextSize);
        setRightTextColor(rightTextColor);
        setRightSingleLine(rightSingleLine);
        // A null hint leaves the layout's hint untouched; the hint color is applied either way.
        setRightHint(rightHint);
        setRightHintTextColor(rightHintColor);
        rightIcon = (IconFontTextView) findViewById(R.id.right_icon);
        if (StringUtils.isNotEmpty(rightIconText)) {
            setRightIcon(rightIconText);
        }
        setRightIconColor(rightIconColor);
    }

    /**
     * Only Gravity.RIGHT has an effect, and it becomes right plus vertical centering. -1 or any
     * other value keeps the gravity from the layout file.
     */
    private void applyAlignment(TextView view, int alignment) {
        if (alignment != -1) {
            if (alignment == Gravity.RIGHT) {
                view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    protected void initLayout(Context context) {
        inflate(context, R.layout.left_gravity_text_item, this);
    }

    public LeftGravityTextItem setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public LeftGravityTextItem setLabelText(CharSequence title) {
        return setTitle(title);
    }

    public LeftGravityTextItem setLeftText(CharSequence title) {
        return setTitle(title);
    }

    public LeftGravityTextItem setContentText(CharSequence rightText) {
        return setRightText(rightText);
    }

    /**
     * Returns the icon view instead of this, so it ends a setter chain. A positive rightMargin is
     * added to the current margin rather than assigned, so two calls with 8 raise it by 16. If the
     * layout params are not margin params, the margin change is skipped.
     */
    public IconFontTextView setTitleLeftIconVisibility(boolean show, int rightMargin) {
        titleLeftIcon.setVisibility(show ? View.VISIBLE : View.GONE);

        if(rightMargin > 0 && titleLeftIcon.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) titleLeftIcon.getLayoutParams()).rightMargin += rightMargin;
        }

        return titleLeftIcon;
    }

    public LeftGravityTextItem setTitleSize(int textSize) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return this;
    }

    public LeftGravityTextItem setTitleMinWidth(int width) {
        titleView.setMinWidth(width);
        return this;
    }

    public LeftGravityTextItem setTitleColor(int textColor) {
        titleView.setTextColor(textColor);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public LeftGravityTextItem setRightText(CharSequence rightText) {
        rightTextView.setText(rightText);
        rightTextView.setVisibility(VISIBLE);
        return this;
    }

    public LeftGravityTextItem setRightTextSize(int textSize) {
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return this;
    }

    public LeftGravityTextItem setRightTextColor(int textColor) {
        rightTextView.setTextColor(textColor);
        return this;
    }

    /**
     * Only true changes anything: it sets one line with an ellipsis at the end. False leaves the
     * view's line mode as it was.
     */
    public LeftGravityTextItem setRightSingleLine(boolean singleLine) {
        if (singleLine) {
            rightTextView.setSingleLine(singleLine);
            rightTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        return this;
    }

    /**
     * Private, so the hint color can only come from XML.
     */
    private LeftGravityTextItem setRightHintTextColor(int color) {
        rightTextView.setHintTextColor(color);
        return this;
    }

    public LeftGravityTextItem setRightHint(String rightText) {
        if (rightText != null) {
            rightTextView.setHint(rightText);
        }
        return this;
    }

    public LeftGravityTextItem setRightIcon(CharSequence iconText) {
        rightIcon.setText(iconText);
        rightIcon.setVisibility(VISIBLE);
        return this;
    }

    public LeftGravityTextItem setRightIconColor(int iconColor) {
        rightIcon.setTextColor(iconColor);
        return this;
    }

    public LeftGravityTextItem setTitleLeftIcon(CharSequence iconText) {
        titleLeftIcon.setText(iconText);
        titleLeftIcon.setVisibility(VISIBLE);
        return this;
    }

    public LeftGravityTextItem setTitleLeftIconColor(int iconColor) {
        titleLeftIcon.setTextColor(iconColor);
        return this;
    }

    public LeftGravityTextItem setTitleRightIcon(CharSequence iconText) {
        titleRightIcon.setText(iconText);
        titleRightIcon.setVisibility(VISIBLE);
        return this;
    }

    public LeftGravityTextItem setTitleRightIconColor(int iconColor) {
        titleRightIcon.setTextColor(iconColor);
        return this;
    }

    /**
     * Replaces the bottom line flag and both of its insets, then invalidates so onDraw runs again
     * with the new values.
     */
    public LeftGravityTextItem setBottomLine(boolean need,int bottomLinePaddingLeft,int bottomLinePaddingRight) {
        this.needBottomLine = need;
        this.bottomLinePaddingLeft = bottomLinePaddingLeft;
        this.bottomLinePaddingRight = bottomLinePaddingRight;
        invalidate();
        return this;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines run from the left inset to the width minus the right inset, at y=0 and
        // y=getHeight(). For example, a width of 720 with bottom insets 32 and 0 gives a bottom
        // line from x=32 to x=720.
        if(needTopLine){
            canvas.drawLine(topLinePaddingLeft, 0, getWidth() - topLinePaddingRight, 0, paint);
        }
        if(needBottomLine){
            canvas.drawLine(bottomLinePaddingLeft, getHeight(), getWidth() - bottomLinePaddingRight, getHeight(), paint);
        }
    }
}
