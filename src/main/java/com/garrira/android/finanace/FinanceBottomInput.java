/*
 * Binds the amount-entry panel to its inflated child views and fills it from a product's bottom
 * data. bindViews looks up the field, grid, tip and invest-all views once, on inflation or on the
 * first setter call. It also wires the submit and cancel buttons to the listener. setData fills
 * the field and rebuilds the TabItem list that InputAdapter shows as grid cells, and
 * getDynamicTabItem hands callers the one entry they may update with setValue. On submit the
 * listener gets the field, the illustrate text from the last setData, and whether the tip line is
 * showing.
 */
package com.garrira.android.finanace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Amount entry shown at the bottom of a product detail page (layout finance_bottom_input_illustrate):
 * the amount field, a grid of illustrating items (one of them may be recomputed as the amount
 * changes), a tip line and submit / cancel buttons reported to a FinanceInputListener.
 */
public class FinanceBottomInput extends LinearLayout {

    /**
     * Set through setFinanceInputListener; while none is set, both button clicks do nothing.
     */
    public interface FinanceInputListener {
        /**
         * showIllustrate is true only when the tip line is visible at the moment of the click,
         * that is, after setTipView got a non-empty text.
         */
        void onInputSubmit(EditText editText, String illustrate, boolean showIllustrate);

        void onCancel();
    }

    /** One illustrating item: a title and its value. */
    public static class TabItem {
        private final String title;
        /**
         * Not final: the dynamic entry's value is replaced through setValue, and getView reads it
         * again each time it binds the cell.
         */
        private String value;
        /**
         * Marks the entry that getDynamicTabItem returns.
         */
        private final boolean dynamic;

        public TabItem(String title, String value, boolean dynamic) {
            this.title = title;
            this.value = value;
            this.dynamic = dynamic;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Inner class, so it reads the enclosing view's items list directly; setData installs a new
     * adapter after each refill instead of notifying the old one.
     */
    public class InputAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public TabItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only when it is a TextView, so every cell is plain text.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            TabItem item = getItem(position);
            // Two lines per cell, title then value; a null value leaves the second line empty, so
            // title "Rate" with value null shows "Rate\n".
            view.setText(item.getTitle() + "\n" + (item.getValue() == null ? "" : item.getValue()));
            return view;
        }
    }

    /**
     * Shared by setData, the adapter and getDynamicTabItem; each setData clears and refills it.
     */
    private final List<TabItem> items = new ArrayList<TabItem>();
    private EditText inputEdt;
    private GridView wrapGrid;
    private TextView tipView;
    private TextView investAllView;
    private FinanceInputListener listener;
    /**
     * Illustrate text from the last setData, passed back unchanged on submit; null when bottom was
     * null or had no such key.
     */
    private String illustrate;

    public FinanceBottomInput(Context context) {
        super(context);
    }

    public FinanceBottomInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        // Guard so the lookups and click wiring run once, whether reached from onFinishInflate or
        // from an earlier setter; the lookups assume the layout's ids exist as children.
        if (inputEdt != null) return;
        inputEdt = (EditText) findViewById(R.id.finance_bottom_input_edit);
        wrapGrid = (GridView) findViewById(R.id.finance_bottom_input_grid);
        tipView = (TextView) findViewById(R.id.finance_bottom_input_tip);
        investAllView = (TextView) findViewById(R.id.finance_bottom_input_invest_all);
        findViewById(R.id.finance_bottom_input_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The EditText itself is passed, so the listener reads whatever text it holds
                    // at click time.
                    listener.onInputSubmit(inputEdt, illustrate, tipView.getVisibility() == VISIBLE);
                }
            }
        });
        findViewById(R.id.finance_bottom_input_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel();
            }
        });
    }

    /**
     * Fills the field with inputText and the grid from the bottom data's "illustrateList"
     * ({title, value, dynamic}); its "illustrate" text goes back with the submit.
     */
    public void setData(JSONObject bottom, String inputText) {
        bindViews();
        inputEdt.setText(inputText == null ? "" : inputText);
        // Puts the cursor after the text just set.
        inputEdt.setSelection(inputEdt.length());
        items.clear();
        // The null fallback keeps a missing key as null rather than an empty string.
        illustrate = bottom == null ? null : bottom.optString("illustrate", null);
        JSONArray list = bottom == null ? null : bottom.optJSONArray("illustrateList");
        // A null bottom or a missing list leaves items empty; entries that are not objects are
        // skipped, so a list of three with one number gives two cells.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                // A missing title or value reads as an empty string, and a missing dynamic flag
                // reads as false.
                items.add(new TabItem(item.optString("title"), item.optString("value"), item.optBoolean("dynamic")));
            }
        }
        // A fresh adapter makes the grid re-read the refilled list.
        wrapGrid.setAdapter(new InputAdapter());
        // An empty list hides the grid instead of leaving a blank gap.
        wrapGrid.setVisibility(items.isEmpty() ? GONE : VISIBLE);
    }

    public EditText getEditText() {
        bindViews();
        return inputEdt;
    }

    public EditText getInputEdt() {
        // Same field as getEditText; both bind the views first.
        return getEditText();
    }

    public GridView getWrapGrid() {
        bindViews();
        return wrapGrid;
    }

    /** The item recomputed from the amount, or null when the data names none. */
    public TabItem getDynamicTabItem() {
        // Scans in list order, so if several items are marked dynamic only the first is returned.
        for (TabItem item : items) {
            if (item.dynamic) return item;
        }
        return null;
    }

    public void setTipView(String tip) {
        bindViews();
        tipView.setText(tip);
        // Null or empty hides the tip, which also makes the next submit report showIllustrate as
        // false.
        tipView.setVisibility(tip == null || tip.length() == 0 ? GONE : VISIBLE);
    }

    public void setInvestAll(CharSequence text) {
        bindViews();
        investAllView.setText(text);
        // Once shown, the invest-all line stays visible; nothing in this view hides it again.
        investAllView.setVisibility(VISIBLE);
    }

    public void setFinanceInputListener(FinanceInputListener listener) {
        // Replaces any earlier listener; null silences both buttons.
        this.listener = listener;
    }
}
