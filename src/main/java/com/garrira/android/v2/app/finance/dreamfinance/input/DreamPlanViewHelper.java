/*
 * Builds one input row for each dream-plan entry and later reads or writes that row's value. A
 * plan with an empty or null plansList gets a typed EditText row, guarded by decimalFilter and
 * handled by a PlanEditListener. A plan with options gets a tap-to-pick row whose
 * PlanClickListener opens a picker through showPicker. createView stores the plan as the row's
 * tag, and getEditText, getValue, setValue and checkAmount all read that tag to pick the widget,
 * so they need a row made by createView. Edits and picker confirmations call back into the owning
 * fragment so it can refresh its submit state.
 */
package com.garrira.android.v2.app.finance.dreamfinance.input;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceInputModel.DreamPlansDetail;
import com.garrira.android.v2.app.common.util.PickerHelper;
import com.garrira.android.v2.app.finance.dreamfinance.ui.fragment.DreamFinanceInputFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;
import java.util.Map;

public class DreamPlanViewHelper {

    /**
     * Owning screen. It supplies the activity for inflation and the picker, and the resources for
     * colours. It also receives the updateSubmitEnabled, onNoData and hideKeyboard calls.
     */
    private DreamFinanceInputFragment fragment;

    // Rejects input once more than two digits follow the decimal point
    InputFilter decimalFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null keeps the typed text, while returning the replaced part of dest
            // undoes the edit. Example: dest "12.34" with the cursor at the end gives dstart =
            // dend = 5 and point index 2, so len is 3 and the empty slice is returned, refusing a
            // third decimal digit. Typing at position 1, before the point, gives len -1 and is
            // allowed.
            CharSequence reuslt = null;
            // Deletions arrive with an empty source, so they always pass.
            if (!"".equals(source.toString())) {
                String oldValue = dest.toString();
                if (oldValue.contains(".")) {
                    int index = oldValue.indexOf(".");
                    int len = dend - index;
                    if (len > 2) {
                        reuslt = dest.subSequence(dstart, dend);
                    }
                }
            }
            return reuslt;
        }
    };

    public DreamPlanViewHelper(DreamFinanceInputFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The layout depends on whether the plan has options: no options gives a typed amount row, any
     * options give a picker row.
     */
    public View createView(DreamPlansDetail plan) {
        View view = null;
        if (plan.plansList == null ||
                plan.plansList.size() == 0) {
            // Inflated with no parent, so the caller has to add the returned view to its
            // container.
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dream_finance_input_item_type2, null);
            TextView header = (TextView) view.findViewById(R.id.input_line_header);
            TextView unit = (TextView) view.findViewById(R.id.input_line_unit);
            final EditText editText = (EditText) view.findViewById(R.id.input_line_edit);

            header.setText(plan.plansName);
            unit.setText(plan.plansUnit);

            // A single listener object acts as the text watcher and the editor-action, click and
            // touch handler for this field.
            PlanEditListener l = new PlanEditListener(plan, editText);
            editText.addTextChangedListener(l);
            editText.setOnEditorActionListener(l);
            editText.setOnClickListener(l);
            editText.setOnTouchListener(l);

            editText.setHintTextColor(fragment.getResources().getColor(R.color.garrira_color_c1c9cf)); //提示信息颜色

            // The hint shows the lower and upper bounds, each formatted with zero decimal places.
            editText.setHint("最少" + NumberUtils.getFormatter(0, false, true, true).format(plan.plansLower) + "，"
                    + "最多" + NumberUtils.getFormatter(0, false, true, true).format(plan.plansUpper)); //提示信息内容

            // setFilters replaces any filters from the layout, leaving only the two-decimal
            // filter.
            editText.setFilters(new InputFilter[]{decimalFilter});

        } else {
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dream_finance_input_item_type1, null);
            TextView header = (TextView) view.findViewById(R.id.input_line_header);
            TextView unit = (TextView) view.findViewById(R.id.input_line_unit);
            TextView input = (TextView) view.findViewById(R.id.input_line_input);

            TextView right = (TextView) view.findViewById(R.id.input_line_right_arrow);
            right.setTypeface(GlobalApp.iconFont);

            header.setText(plan.plansName);
            unit.setText(plan.plansUnit);

            // The whole row reacts to taps, not only the value text.
            PlanClickListener l = new PlanClickListener(view, plan);
            view.setOnClickListener(l);
        }

        // Every accessor below reads this tag to find the widget that holds the value, so it is
        // set on both branches.
        view.setTag(plan); //绑定数据模型

        return view;
    }

    /**
     * Returns null for picker rows and for views whose tag holds no plan.
     */
    public EditText getEditText(View contentView) {
        DreamPlansDetail plan = (DreamPlansDetail) contentView.getTag();
        if (plan != null) {
            if (plan.plansList == null || plan.plansList.size() == 0) {
                EditText editText = (EditText) contentView.findViewById(R.id.input_line_edit);
                return editText;
            }
        }
        return null;
    }

    /**
     * Reads the EditText for typed rows and the picker's text view otherwise, so the tag must hold
     * a plan.
     */
    public String getValue(View contentView) {
        DreamPlansDetail plan = (DreamPlansDetail) contentView.getTag();
        if (plan.plansList == null || plan.plansList.size() == 0) {
            EditText editText = (EditText) contentView.findViewById(R.id.input_line_edit);
            return editText.getText().toString();
        } else {
            TextView textView = (TextView) contentView.findViewById(R.id.input_line_input);
            return textView.getText().toString();
        }
    }

    public void setValue(View contentView, String strValue) {
        DreamPlansDetail plan = (DreamPlansDetail) contentView.getTag();
        if (plan.plansList == null || plan.plansList.size() == 0) {
            EditText editText = (EditText) contentView.findViewById(R.id.input_line_edit);
            editText.setText(strValue);
        } else {
            TextView textView = (TextView) contentView.findViewById(R.id.input_line_input);
            textView.setText(strValue);
        }
    }




    private class PlanEditListener implements TextWatcher, OnClickListener, OnTouchListener, OnEditorActionListener {
        private DreamPlansDetail plan;
        private EditText editText;

        public PlanEditListener(DreamPlansDetail plan, EditText editText) {
            this.plan = plan;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = "123";
            if( StringUtils.isEmpty(text)) {

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including setText calls made by setValue, so the fragment
            // re-checks whether submitting is allowed.
            fragment.updateSubmitEnabled();
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // On Next, Done or a hardware Enter press, the keyboard and cursor are hidden.
            // Returning false lets the default editor action still run.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                ViewUtils.toggleSoftInput(v, false);
                editText.setCursorVisible(false);
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            TextView textView = (TextView) v;
            // Shows the cursor again after onEditorAction hid it.
            textView.setCursorVisible(true);
            NBSEventTraceEngine.onClickEventExit();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the EditText itself, so focus and cursor
            // placement work as usual.
            ViewUtils.toggleSoftInput(v, true);
            fragment.onNoData();
            return false;
        }
    }

    private class PlanClickListener implements OnClickListener {
        private DreamPlansDetail plan;
        private View itemView;

        public PlanClickListener(View itemView, DreamPlansDetail plan) {
            this.plan = plan;
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Passes the stored row view rather than v, so the picker result is written into this
            // row's value text.
            showPicker(this.itemView, plan);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    private void showPicker(final View view, final DreamPlansDetail plan) {
        fragment.hideKeyboard();
        // The picker opens on the plan's defaultIndex and lists plansList as its items.
        PickerHelper.create(fragment.getActivity(), view).setSelection(plan.defaultIndex).setItems(plan.plansList).show(new PickerHelper.PickerCallback() {

            @Override
            public void onConfirm(int row, int column, int column2) {
                // Saving the chosen row makes the next opening start at this choice.
                plan.defaultIndex = row;

                TextView planView = (TextView) view.findViewById(R.id.input_line_input);
                planView.setText(plan.plansList.get(row));
                fragment.updateSubmitEnabled();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int position) {
                return null;
            }
        });
    }

    /**
     * Returns true when amount is above plansUpper or below plansLower; in that case a toast is
     * shown and the field is cleared. An amount within range, e.g. 500 with bounds 100 and 1000,
     * is stored as planDefault and false is returned. If a bound can't be converted to a float,
     * the exception is caught and false is returned without storing anything.
     */
    public boolean checkAmount(float amount, View contentView) {

        DreamPlansDetail plan = (DreamPlansDetail) contentView.getTag();
        try {
            if(amount > Float.valueOf(plan.plansUpper)
                    || amount < Float.valueOf(plan.plansLower)) {
                Toasts.showTextFor("请输入" + plan.plansLower + "～"
                        + plan.plansUpper + "之间的金额", Toast.LENGTH_SHORT);
                // Clearing goes through setValue, which on typed rows also fires afterTextChanged
                // and so refreshes the submit state.
                setValue(contentView, "");
                return true;
            } else {
                plan.planDefault=String.valueOf(amount);
            }
        } catch (Exception e) {

        }

        return false;
    }

}
