/*
 * Binds a form row that has two inputs: a main EditText backed by the item and a code EditText
 * backed by the item's child 2. On first bind the row takes its input type, line limit and filters
 * from the entity's EditItem settings. It also attaches watchers that write trimmed text back into
 * the item and the child. Later binds only refresh text and hints. A tap anywhere on the row puts
 * focus and the keyboard on the code field.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.text.Editable;
import android.text.InputFilter;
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
 * 复杂的/两个EditText的输入项
 */

public class DoubleEditItem extends SaxoBaseItem {

    EditText mainEdit;
    EditText codeEdit;

    public DoubleEditItem(int type) {
        super(type);
    }

    @Override
    protected void initView(View view, int position) {
        super.initView(view, position);
        this.mainEdit = (EditText) view.findViewById(R.id.saxo_item_edit);
        this.codeEdit = (EditText) view.findViewById(R.id.saxo_item_edit_code);
        // A row tap focuses the code field, not the main one, and moves the cursor to the end. It
        // does nothing if that field is disabled or already focused. The trace enter/exit calls
        // bracket the handler.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (DoubleEditItem.this.codeEdit != null && DoubleEditItem.this.codeEdit.isEnabled() && !DoubleEditItem.this.codeEdit.isFocused()) {
                    DoubleEditItem.this.codeEdit.requestFocus();
                    DoubleEditItem.this.codeEdit.setSelection(DoubleEditItem.this.codeEdit.getText().length());
                    ViewUtils.toggleSoftInput(DoubleEditItem.this.codeEdit, true);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Settings are read from the entity: a nonzero min value is used as the input type, and is
     * applied only if it differs from the current one. A max value of 1 means a single line ending
     * in an ellipsis. Any other nonzero value sets the max lines, and zero leaves lines unchanged.
     * Filters are appended to the existing ones.
     */
    private void applyInputConfig(EditText target, com.garrira.android.finanace.saxo.model.entity.EditItem item) {
        int temp = item.getMinValue();
        if ((temp != 0) && (temp != target.getInputType())) {
            target.setInputType(temp);
        }
        temp = item.getMaxValue();
        if (temp != 0) {
            if (temp == 1) {
                target.setSingleLine(true);
                target.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                target.setMaxLines(temp);
            }
        }
        InputFilter[] filters = item.getFilters();
        if ((filters != null) && (filters.length > 0)) {
            addFilters(target, filters);
        }
    }

    @Override
    protected void updateView(Item data, boolean force) {
        super.updateView(data, force);
        if ((this.mainEdit != null) && (data != null)) {
            // Value and hint are refreshed on every bind. The code field is refreshed only when
            // the item has a child 2 and the layout has a code view.
            this.mainEdit.setText(data.getValue());
            this.mainEdit.setHint(data.getHint());
            Item minorEdit = data.findChild(2);
            if (minorEdit != null && codeEdit != null) {
                codeEdit.setText(minorEdit.getValue());
                codeEdit.setHint(minorEdit.getHint());
            }
            // The inherited firstBind field, not the force parameter, gates the one-time setup.
            // This keeps repeated binds of the same view from stacking watchers or filters.
            if (firstBind) {
                // The enabled state is taken from the item's visibility flag, and only once.
                mainEdit.setEnabled(data.isVisible());
                firstBind = false;

                if (data instanceof com.garrira.android.finanace.saxo.model.entity.EditItem) {
                    com.garrira.android.finanace.saxo.model.entity.EditItem e = (com.garrira.android.finanace.saxo.model.entity.EditItem) data;
                    applyInputConfig(mainEdit, e);
                }
                if (minorEdit instanceof com.garrira.android.finanace.saxo.model.entity.EditItem) {
                    com.garrira.android.finanace.saxo.model.entity.EditItem e = (com.garrira.android.finanace.saxo.model.entity.EditItem) minorEdit;
                    applyInputConfig(codeEdit, e);
                }

                mainEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before,
                            int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                            int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit stores the trimmed text in the item, so leading and trailing
                        // spaces never reach the model, though they stay in the field.
                        if (data != null) {
                            data.setValue(s == null ? null : s.toString().trim());
                        }
                    }
                });


                codeEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before,
                            int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                            int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Child 2 is looked up again on each edit instead of being captured, so
                        // nothing is written when the item has no such child.
                        Item minorEdit = data == null ? null : data.findChild(2);
                        if (minorEdit != null) {
                            minorEdit.setValue(s == null ? null : s.toString().trim());
                        }
                    }
                });

            }
        }
    }

    /**
     * Keeps the field's existing filters and appends the new ones after them. For example, one
     * existing filter plus two given ones gives an array of three in that order. If the field has
     * none, the given array is set as it is.
     */
    public static void addFilters(EditText target, InputFilter... filters) {
        if ((filters != null) && (filters.length > 0)) {
            InputFilter[] originalFilters = target.getFilters();
            int size = originalFilters == null ? 0 : originalFilters.length;
            if (size == 0) {
                target.setFilters(filters);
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
                target.setFilters(outFilters);
            }
        }
    }
}
