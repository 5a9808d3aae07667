/*
 * Builds a labelled input row by inflating a layout into this LinearLayout, then configures the
 * icon, title, edit field and trailing text from styled attributes. Optional divider lines are
 * drawn along the top and bottom edges, each inset by its own left and right padding. Most setters
 * return this so calls can be chained, and several act as aliases for the title and hint setters.
 * Subclasses can override initView to inflate another layout, as long as it contains the same view
 * ids.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;

public class CustomEditItem extends LinearLayout {

    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showTopLine;
    private boolean showBottomLine;

    /**
     * Insets in pixels for the divider ends, read from attributes with a default of 0.
     */
    int topLinePaddingLeft;
    int topLinePaddingRight;

    int bottomLinePaddingLeft;
    int bottomLinePaddingRight;

    protected ImageView icon;
    protected TextView titleView;
    protected EditText editText;
    protected TextView endView;

    public CustomEditItem(Context context) {
        this(context, null);
    }

    @SuppressWarnings("deprecation")
    public CustomEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; this turns drawing on so the divider lines appear.
        setWillNotDraw(false);

        dividerPaint.setColor(context.getResources().getColor(R.color.color_weak_1));
        dividerPaint.setStrokeWidth(2f);

        // Must run before the findViewById calls below, which look up views from the inflated
        // layout.
        initView(context);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomEditItem);

        showTopLine = ta.getBoolean(R.styleable.CustomEditItem_custom_edit_need_top_line, false);
        showBottomLine = ta.getBoolean(R.styleable.CustomEditItem_custom_edit_need_bottom_line, false);

        topLinePaddingLeft = ta.getDimensionPixelSize(R.styleable.CustomEditItem_custom_edit_top_line_left_padding, 0);
        topLinePaddingRight = ta.getDimensionPixelSize(R.styleable.CustomEditItem_custom_edit_top_line_right_padding, 0);

        bottomLinePaddingLeft = ta.getDimensionPixelSize(R.styleable.CustomEditItem_custom_edit_bottom_line_left_padding, 0);
        bottomLinePaddingRight = ta.getDimensionPixelSize(R.styleable.CustomEditItem_custom_edit_bottom_line_right_padding, 0);

        int resId = ta.getResourceId(R.styleable.CustomEditItem_custom_edit_icon, 0);
        String title = ta.getString(R.styleable.CustomEditItem_custom_edit_title);
        // Defaults to the title's own length, so padding happens only when the attribute asks for
        // more characters than the title has.
        int alignTextLength = ta.getInt(R.styleable.CustomEditItem_custom_edit_align_word_number, title != null ? title.length() : 0);

        int titleSizeDefault = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, getResources()
                        .getDisplayMetrics());
        int titleSize = ta.getDimensionPixelSize(R.styleable.CustomEditItem_custom_edit_titleSize, titleSizeDefault);
        int titleColor = ta.getColor(R.styleable.CustomEditItem_custom_edit_titleColor, 0xFF13334D);
        String hint = ta.getString(R.styleable.CustomEditItem_custom_edit_hint);

        int editSizeDefault = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, getResources()
                        .getDisplayMetrics());
        int editSize = ta.getDimensionPixelSize(R.styleable.CustomEditItem_custom_edit_size, editSizeDefault);
        int editColor = ta.getColor(R.styleable.CustomEditItem_custom_edit_color, 0xff13334d);
        int hintColor = ta.getColor(R.styleable.CustomEditItem_custom_edit_hintColor, 0xff9dacb6);
        boolean isPassword = ta.getBoolean(R.styleable.CustomEditItem_custom_edit_password_inputType, false);
        int textInputType = ta.getInt(R.styleable.CustomEditItem_custom_edit_text_input_type, -1);
        // Integer.MAX_VALUE as the default places no practical limit on input length.
        int editTextMaxLength = ta.getInt(R.styleable.CustomEditItem_custom_edit_length, Integer.MAX_VALUE);
        int customEditMinWidth = ta.getDimensionPixelSize(R.styleable.CustomEditItem_custom_edit_titleMinWidth, Integer.MIN_VALUE);
        String endText = ta.getString(R.styleable.CustomEditItem_custom_edit_end);

        int gravity = ta.getInt(R.styleable.CustomEditItem_custom_edit_gravity, -1);

        // Every attribute is read into locals first, so the array can be recycled before the views
        // are configured.
        ta.recycle();

        icon = (ImageView) findViewById(R.id.s_icon);
        setIcon(resId);

        titleView = (TextView) findViewById(R.id.s_title);

        setTitle(title);
        // For a 2-character title and an align value of 4, ViewUtils pads the title text to length
        // 4.
        if (alignTextLength != 0 && alignTextLength > (title != null ? title.length() : 0))
            ViewUtils.padTextToLength(titleView, alignTextLength);
        setTitleSize(titleSize);
        setTitleColor(titleColor);
        editText = (EditText) findViewById(R.id.s_edit);
        applyEditGravity(editText, gravity);
        setHint(hint);
        setEditTextSize(editSize);
        setEditTextColor(editColor);
        setHintColor(hintColor);
        // Runs before setTextInputType, so an input type of 2 replaces the password type set here.
        setPasswordInput(isPassword);
        setTextInputType(textInputType);
        setMaxLength(editTextMaxLength);
        setTitleMinWidth(customEditMinWidth);

        endView = (TextView) findViewById(R.id.s_end);
        // When the text is empty, the end view keeps whatever visibility the layout gives it.
        if (StringUtils.isNotEmpty((CharSequence) endText))
            setEndText(endText);
    }

    /**
     * Only 5 changes anything. It becomes Gravity.RIGHT combined with
     * Gravity.CENTER_VERTICAL. The value 3 and -1 keep the layout's own gravity.
     */
    private void applyEditGravity(EditText editText, int gravity) {
        if (gravity == -1)
            return;
        switch (gravity) {
            case 5:
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 3:
                break;
        }
    }

    protected void initView(Context context) {
        // Inflates into this view as the parent, so the layout's views become children of the row.
        inflate(context, R.layout.custom_edit_item, this);
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(int resId) {
        // An id of 0 hides the icon; a positive id sets the image and shows it.
        if (resId > 0) {
            icon.setImageResource(resId);
        }
        icon.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    }

    public CustomEditItem setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public CustomEditItem setTitleText(CharSequence title) {
        return setTitle(title);
    }

    /**
     * The size is taken as raw pixels, matching the pixel values read from the attributes.
     */
    public CustomEditItem setTitleSize(int pixel) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        return this;
    }

    public CustomEditItem setTitleMinWidth(int mMinWidth) {
        titleView.setMinWidth(mMinWidth);
        return this;
    }

    public CustomEditItem setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public CustomEditItem setHint(CharSequence hint) {
        editText.setHint(hint);
        return this;
    }

    public CustomEditItem setHintText(CharSequence hint) {
        return setHint(hint);
    }

    /**
     * Despite its name, it sets the edit field's hint, not its text.
     */
    public CustomEditItem setContentText(CharSequence hint) {
        return setHint(hint);
    }

    public CustomEditItem setLabelText(CharSequence title) {
        return setTitle(title);
    }

    public CustomEditItem setEditTextSize(int pixel) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        return this;
    }

    public CustomEditItem setEditTextColor(int color) {
        editText.setTextColor(color);
        return this;
    }

    public CustomEditItem setHintColor(int color) {
        editText.setHintTextColor(color);
        return this;
    }

    private CustomEditItem setPasswordInput(boolean isPassword) {
        // False leaves the input type defined in the layout unchanged.
        if (isPassword)
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return this;
    }

    private CustomEditItem setTextInputType(int inputType) {
        if (inputType == -1)
            return this;
        switch (inputType) {
            // Only 2 changes anything, switching to numeric input; 1 and any other value keep the
            // current type.
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 1:
            default:
                break;
        }

        return this;
    }

    public CustomEditItem setMaxLength(int maxLength) {
        // Replaces every existing input filter on the field with this single length filter.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
        return this;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getEditString() {
        // Leading and trailing whitespace is trimmed from the returned value.
        return editText.getText().toString().trim();
    }

    public void setEditText(String text) {
        editText.setText(text);
    }

    public CustomEditItem setEndText(CharSequence endText) {
        endView.setText(endText);
        // Shows the end view even if the layout starts it hidden.
        endView.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showTopLine) {
            // The top divider runs along y = 0 from the left inset to the width minus the right
            // inset.
            canvas.drawLine(topLinePaddingLeft, 0f, getWidth() - topLinePaddingRight, 0f, dividerPaint);
        }
        if (showBottomLine) {
            // The bottom divider is drawn at y = getHeight(), the bottom edge of the view.
            canvas.drawLine(bottomLinePaddingLeft, getHeight(), getWidth() - bottomLinePaddingRight, getHeight(), dividerPaint);
        }
    }
}
