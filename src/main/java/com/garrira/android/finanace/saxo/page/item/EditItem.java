/*
 * Binds a form row with a single EditText to an item. On first bind the field takes its input
 * type, line limit and filters from the entity's EditItem settings. A watcher then collapses
 * whitespace runs as the user types. The collapsed text is stored through the base class setValue,
 * while this class's setValue override pushes values set from code back into the field. A tap on
 * the row focuses the field and opens the keyboard.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.model.entity.Item;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * 简单的/一个EditText的输入项
 */

public class EditItem extends SaxoBaseItem {

    EditText editText;

    public EditItem(int type) {
        super(type);
    }

    @Override
    protected void initView(View view, int position) {
        super.initView(view, position);
        editText = (EditText) view.findViewById(R.id.saxo_item_edit);
        // A row tap focuses the field and places the cursor at the end, unless the field is
        // disabled or already focused.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (editText != null && editText.isEnabled() && !editText.isFocused()) {
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                    ViewUtils.toggleSoftInput(editText, true);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected void updateView(Item item, boolean firstBind) {
        super.updateView(item, firstBind);
        if (editText != null && item != null) {
            this.editText.setText(item.getValue());
            this.editText.setHint(item.getHint());
            // The parameter named firstBind is not what is tested here. The inherited
            // this.firstBind field gates setup, so it runs once per view.
            if (this.firstBind) {
                editText.setEnabled(item.isVisible());
                // Any click listener on the EditText's direct parent is removed on first bind.
                if (editText.getParent() instanceof View) {
                    ((View)editText.getParent()).setOnClickListener(null);
                }
                this.firstBind = false;
                if (item instanceof com.garrira.android.finanace.saxo.model.entity.EditItem) {

                    com.garrira.android.finanace.saxo.model.entity.EditItem e = (com.garrira.android.finanace.saxo.model.entity.EditItem) item;
                    // Input settings follow the same rules as in DoubleEditItem: a nonzero min
                    // value is the input type, a max value of 1 gives one ellipsized line, another
                    // nonzero max value sets max lines, and filters are appended.
                    int temp = e.getMinValue();
                    if ((temp != 0) && (temp != this.editText.getInputType())) {
                        this.editText.setInputType(temp);
                    }
                    temp = e.getMaxValue();
                    if (temp != 0) {
                        if (temp == 1) {
                            this.editText.setSingleLine(true);
                            this.editText.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            this.editText.setMaxLines(temp);
                        }
                    }
                    InputFilter[] filters = e.getFilters();
                    if ((filters != null) && (filters.length > 0)) {
                        addFilters(this.editText, filters);
                    }
                }

                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence text, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        normalizeSpaces(editText, s == null ? null : s.toString());
                    }
                });

            }
        }

    }

    /**
     * Any run of two or more whitespace characters becomes one space. If that changes the text,
     * the collapsed text is written back and the cursor is moved left by the number of removed
     * characters that were before it. Setting the text fires the watcher again, and that second
     * pass finds nothing to collapse and stores the trimmed value.
     */
    private void normalizeSpaces(EditText input, String temp) {

        boolean valid = true;
        String splite;
        if (temp != null) {
            int size = temp.length();
            splite = temp.replaceAll("\\s{2,}", " ");
            valid = size == splite.length();
        } else {
            splite = temp;
        }

        if (!valid && !TextUtils.equals(splite, temp)) {
            int end = input.getSelectionEnd();
            int size = temp == null ? 0 : temp.length();
            int index1 = 0;
            int index2 = 0;
            int sizeSplit = splite.length();
            // This walks the original text against the collapsed one. A character with no match at
            // the shifted position counts as removed, and counts toward the cursor shift if it is
            // before the cursor. Example: "a   b" (three spaces) with the cursor at 5 becomes "a
            // b". Positions 2 and 3 fail to match, so the cursor moves to 3, the end of "a b".
            for (int i = 0; i < size; i++) {
                if (i - index2 >= sizeSplit || (temp.charAt(i) != splite.charAt(i - index2))) {
                    index2++;
                    if (i < end) {
                        index1++;
                    }
                }
            }
            // A cursor between two spaces, and not near the end, moves back one more place.
            if (end > 0 && end < size - 1 && temp.charAt(end) == ' ' && temp.charAt(end - 1) == ' ') {
                index1++;
            }
            input.setText(splite);
            Selection.setSelection(input.getText(), Math.max(end - index1, 0));

        } else {

            // super.setValue skips this class's override, so storing the value from inside the
            // watcher does not call setText on the field again.
            super.setValue(splite.trim());
        }

    }

    /**
     * Appends the new filters after the field's existing ones. If the field has none, the given
     * array is set directly.
     */
    public static void addFilters(EditText input, InputFilter... filters) {
        if (filters != null && filters.length > 0) {
            InputFilter[] originalFilters = input.getFilters();
            int size = originalFilters == null ? 0 : originalFilters.length;
            if (size == 0) {
                input.setFilters(filters);
            } else {
                ArrayList<InputFilter> targetFilters = new ArrayList<InputFilter>(
                        filters.length + size);
                for (int index = 0; index < size; index++) {
                    targetFilters.add(originalFilters[index]);
                }
                for (int index = 0; index < filters.length; index++) {
                    targetFilters.add(filters[index]);
                }
                size = targetFilters.size();
                InputFilter[] outFilters = new InputFilter[size];
                for (int index = 0; index < size; index++) {
                    outFilters[index] = targetFilters.get(index);
                }
                input.setFilters(outFilters);
            }
        }
    }

    @Override
    public boolean setValue(String value) {
        // A value accepted by the base class is shown in the field only if it differs from the
        // current text. That comparison keeps the setText and watcher pair from repeating.
        boolean ret = super.setValue(value);
        if (ret && editText != null && !TextUtils.equals(value, editText.getText().toString())) {
            editText.setText(value);
        }
        return ret;
    }
}
