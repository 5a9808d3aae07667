package com.garrira.android.v2.fund.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.garrira.android.ui.BasicEditItem;

/**
 * Amount input row of the fund invest layers: a BasicEditItem whose field takes a number with a
 * limited count of decimals and reports its edits to one watcher.
 */
public class BasicFloatEditItem extends BasicEditItem {

    private AbstractTextChangeWatcher textChangeWatcher;
    private InputFilter decimalFilter;

    public BasicFloatEditItem(Context context) {
        this(context, null);
    }

    public BasicFloatEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With limit true the field takes a decimal number with at most digits decimals; with limit
     * false it takes whole numbers only. Any length filter already set stays.
     */
    public void setDecimalLimit(boolean limit, final int digits) {
        editText.setInputType(limit ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);
        final int maxDecimals = limit ? Math.max(digits, 0) : 0;
        InputFilter[] old = editText.getFilters();
        java.util.List<InputFilter> filters = new java.util.ArrayList<InputFilter>();
        for (InputFilter f : old) {
            if (f != decimalFilter) filters.add(f);
        }
        decimalFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                if (dot < 0) return null;
                if (maxDecimals == 0 || result.indexOf('.', dot + 1) >= 0
                        || result.length() - dot - 1 > maxDecimals) {
                    return "";
                }
                return null;
            }
        };
        filters.add(decimalFilter);
        editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    public void setDecimalInput(boolean limit, int digits) {
        setDecimalLimit(limit, digits);
    }

    public void setPlaceHolder(CharSequence hint) {
        setHintText(hint);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setHintText(CharSequence hint) {
        setHint(hint);
    }

    /** Space in pixels between the title and the field. */
    public void setPaddingForTitleAndEdit(int padding) {
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), padding, titleView.getPaddingBottom());
    }

    /** Replaces the watcher set before; null removes it. */
    public void setAbstractTextChangeWatcher(AbstractTextChangeWatcher watcher) {
        if (textChangeWatcher != null) editText.removeTextChangedListener(textChangeWatcher);
        textChangeWatcher = watcher;
        if (watcher != null) editText.addTextChangedListener(watcher);
    }

    /** A TextWatcher that only needs afterTextChanged. */
    public abstract static class AbstractTextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /** Told of the whole text after each edit. */
    public abstract static class TextChangeWatcher extends AbstractTextChangeWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            onTextChanged(s);
        }

        public abstract void onTextChanged(Editable s);
    }
}
