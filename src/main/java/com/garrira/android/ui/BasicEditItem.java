/*
 * A LinearLayout that inflates a row holding an icon, a title and an edit field, reads the
 * BasicEditItem XML attributes, and pushes each value into the child views through its own
 * setters. The constructor has to inflate before it looks up any child by id. inflateLayout can be
 * overridden, so a subclass can supply another layout as long as that layout keeps the same view
 * ids. Most setters return this so calls can be chained, and getEditString reads the typed text
 * back with surrounding whitespace removed.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;

public class BasicEditItem extends LinearLayout {

    protected ImageView iconView;
    protected TextView titleView;
    protected EditText editText;

    public BasicEditItem(Context context) {
        this(context, null);
    }

    public BasicEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before any findViewById below. An override runs while a subclass is still
        // inside its super constructor, so it must not depend on that subclass's own fields.
        inflateLayout(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BasicEditItem);
        // 0 means the attribute is absent; setIcon then hides the icon view.
        final int icon = typedArray.getResourceId(R.styleable.BasicEditItem_edit_icon, 0);
        final String title = typedArray
                .getString(R.styleable.BasicEditItem_edit_title);

        // The 15sp default is converted to pixels with the display metrics. For example, a scaled
        // density of 2.0 gives 30px, which setTitleSize later applies as a pixel size.
        final int defaultTitleSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, getResources()
                        .getDisplayMetrics());
        final int titleSize = typedArray.getDimensionPixelSize(
                R.styleable.BasicEditItem_edit_titleSize, defaultTitleSize);
        final int titleColor = typedArray.getColor(
                R.styleable.BasicEditItem_edit_titleColor, 0xFF13334D);

        final String hint = typedArray
                .getString(R.styleable.BasicEditItem_edit_hint);

        final int defaultEditTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, getResources()
                        .getDisplayMetrics());
        final int editTextSize = typedArray.getDimensionPixelSize(
                R.styleable.BasicEditItem_edit_size, defaultEditTextSize);
        final int editTextColor = typedArray.getColor(
                R.styleable.BasicEditItem_edit_color, 0xFF13334D);

        final int hintColor = typedArray.getColor(
                R.styleable.BasicEditItem_edit_hintColor, 0xFF9DACB6);

        final boolean pwdInputType = typedArray.getBoolean(R.styleable.BasicEditItem_edit_password_inputType, false);

        final boolean titleVisible = typedArray.getBoolean(R.styleable.BasicEditItem_edit_title_visible, true);

        // -1 is the sentinel that setInputTypeByCode treats as "leave the input type unchanged".
        final int inputType = typedArray.getInt(R.styleable.BasicEditItem_edit_text_input_type, -1);

        // With no attribute, the length filter gets Integer.MAX_VALUE, so input length is in
        // effect unlimited.
        final int maxLength = typedArray.getInt(R.styleable.BasicEditItem_edit_length, Integer.MAX_VALUE);
        // When the attribute is absent, Integer.MIN_VALUE is passed unchanged to setTitleMinWidth.
        final int titleMinWidth = typedArray.getDimensionPixelSize(R.styleable.BasicEditItem_edit_titleMinWidth, Integer.MIN_VALUE);

        // Every attribute is read before this recycle, and typedArray must not be used after it.
        typedArray.recycle();

        iconView = (ImageView) findViewById(R.id.s_icon);
        setIcon(icon);

        titleView = (TextView) findViewById(R.id.s_title);
        setTitle(title);
        setTitleSize(titleSize);
        setTitleColor(titleColor);
        setTitleVisible(titleVisible);

        editText = (EditText) findViewById(R.id.s_edit);
        setHint(hint);
        setEditTextSize(editTextSize);
        setEditTextColor(editTextColor);
        setHintColor(hintColor);
        // Order matters here. setPasswordInput and setInputTypeByCode each call setInputType with
        // a complete value, so a code of 2 or 3 replaces the password type when both attributes
        // are set.
        setPasswordInput(pwdInputType);
        setInputTypeByCode(inputType);
        setMaxLength(maxLength);
        setTitleMinWidth(titleMinWidth);
    }

    private void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    protected void inflateLayout(Context context) {
        inflate(context, R.layout.basic_edit_item, this);
    }

    public ImageView getIcon() {
        return iconView;
    }

    /**
     * A positive id loads the image and 0 hides the view. A negative value loads nothing but still
     * leaves the view visible.
     */
    public void setIcon(int icon) {
        if (icon > 0) {
            iconView.setImageResource(icon);
        }
        iconView.setVisibility(icon == 0 ? GONE : VISIBLE);
    }

    public BasicEditItem setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public BasicEditItem setTitleSize(int titleSize) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        return this;
    }
    
    public BasicEditItem setTitleMinWidth(int minWidth){
        titleView.setMinWidth(minWidth);
        return this;
    }

    public BasicEditItem setTitleColor(int titleColor) {
        titleView.setTextColor(titleColor);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public BasicEditItem setHint(CharSequence hint) {
        editText.setHint(hint);
        return this;
    }

    public BasicEditItem setEditTextSize(int editTextSize) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
        return this;
    }

    public BasicEditItem setEditTextColor(int editTextColor) {
        editText.setTextColor(editTextColor);
        return this;
    }

    public BasicEditItem setHintColor(int hintColor) {
        editText.setHintTextColor(hintColor);
        return this;
    }

    /**
     * Same as setHintColor under a second name.
     */
    public BasicEditItem setEditHintTextColor(int hintColor) {
        return setHintColor(hintColor);
    }

    /**
     * Only true changes anything; false keeps whatever input type the inflated layout declared.
     */
    private BasicEditItem setPasswordInput(boolean pwdInputType) {
        if (pwdInputType)
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        return this;
    }

    // 2: plain number input, 3: signed decimal number input, -1: unchanged
    private BasicEditItem setInputTypeByCode(int inputType) {
        if (inputType != -1) {
            if (inputType == 2) {
                editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            } else if (inputType == 3) {
                editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_SIGNED | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);

            }
        }
        return this;
    }

    /**
     * setFilters replaces every filter already on the field with this single length filter.
     */
    public BasicEditItem setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return this;
    }

    /**
     * Has no effect unless the edit field in the inflated layout is a ClearEditText.
     */
    public void setClearIconVisibleByManual(boolean showIconManual) {
        if (editText instanceof ClearEditText)
            ((ClearEditText) editText).setClearIconVisible(showIconManual);
    }

    /**
     * The argument goes through DensityUtil.dip2px and is then set as a fixed width rather than a
     * minimum.
     */
    public void setTitleTextViewWidth(int width) {
        titleView.setWidth(DensityUtil.dip2px(width));
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Input made only of spaces comes back as an empty string.
     */
    public String getEditString() {
        return editText.getText().toString().trim();
    }

    public void setEditText(String text) {
        editText.setText(text);
    }
}
