/*
 * Builds a horizontal row of equal-width ToggleButtons that act as single-choice tabs. Each addTab
 * appends a button using the current background, colours, text size and padding, so those setters
 * must be called before the tabs are added to affect them. A click finds the button's index,
 * leaves only that button checked through refreshChecked, and reports the index to the listener.
 * Each button's checked-change listener swaps its text between the checked and unchecked colour.
 * setCurrentTab selects a tab in code without notifying the listener.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.zalderel.quote.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class TabChange extends LinearLayout {

    private ArrayList<ToggleButton> toggleButtons;
    private TabChangeListener listener;
    /**
     * Starts at 0, but no button is checked until setCurrentTab runs or a tab is clicked, since
     * only those paths call refreshChecked.
     */
    private int currentPosition = 0;
    private int uncheckedTextColor = 0;
    private int checkedTextColor = 0;
    private int tabBg;
    /**
     * -1 means the first or last tab gets no special background; setTabBackgrounds sets these.
     */
    private int firstBg = -1;
    private int lastBg = -1;
    /**
     * Passed to TextView.setTextSize(float), which reads the value as sp.
     */
    private int textSize;
    private int padding;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Unlike the attribute constructor, this one reads no XML attributes, so tabBg and the
     * unchecked colour keep their resource defaults.
     */
    public TabChange(Context context) {
        super(context);
        toggleButtons = new ArrayList<>();
        uncheckedTextColor = getResources().getColor(R.color.kwl_section_info_color);
        checkedTextColor = getResources().getColor(R.color.kwl_highlight_color);
        tabBg = R.drawable.kwl_market_detail_tab_middle_selector;
        textSize = 15;
        padding = 10;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public TabChange(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggleButtons = new ArrayList<>();
        uncheckedTextColor = getResources().getColor(R.color.kwl_section_info_color);
        checkedTextColor = getResources().getColor(R.color.kwl_highlight_color);
        tabBg = R.drawable.kwl_market_detail_tab_middle_selector;
        textSize = 15;
        padding = 10;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parseAttributes(context, attrs);
    }

    public void setmTabTextColorChecked(int mTabTextColorChecked) {
        this.checkedTextColor = mTabTextColorChecked;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Reads the tabBg styleable, defaulting to the middle selector, and the unchecked text colour
     * from android:textColor, defaulting to the section info colour.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        this.tabBg = AttrUtils.getResourceId(context, attrs, R.styleable.TabChange,
                R.styleable.TabChange_tabBg,
                R.drawable.kwl_market_detail_tab_middle_selector);
        this.uncheckedTextColor = AttrUtils.getColor(context, attrs,
                android.R.attr.textColor, context.getResources().getColor(R.color.kwl_section_info_color));
    }

    public void setOnTabChangedListener(TabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Middle tabs always get tabBg. The first tab gets firstBg and the last gets lastBg when those
     * are not -1, otherwise tabBg. A one-element list takes firstBg if set, else lastBg if set,
     * else tabBg. New tabs are appended after any existing ones.
     */
    public void setTabs(List<String> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            if (i != 0 && i != tabs.size() - 1) {
                addTab(tabs.get(i));
            } else if (i == 0 && firstBg != -1) {
                addTab(tabs.get(i), firstBg);
            } else if (i == tabs.size() - 1 && lastBg != -1) {
                addTab(tabs.get(i), lastBg);
            } else {
                addTab(tabs.get(i));
            }
        }
    }

    public void addTab(CharSequence title) {
        addTab(title, tabBg);
    }

    public void addTab(CharSequence title, int bg) {
        // Width 0 with weight 1 splits the row equally among all tabs.
        LayoutParams sp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        final ToggleButton toggle = new ToggleButton(getContext());
        // A bg of -1 leaves the ToggleButton's default background in place.
        if (bg != -1) {
            toggle.setBackgroundResource(bg);
        }

        toggle.setTextColor(uncheckedTextColor);
        toggle.setText(title);
        // ToggleButton replaces its text with textOn or textOff whenever its checked state
        // changes, so setting both to the title keeps the label fixed.
        toggle.setTextOff(title);
        toggle.setTextOn(title);
        toggle.setTextSize(textSize);
        toggle.setGravity(Gravity.CENTER);
        toggle.setLayoutParams(lp);
        toggle.setPadding(padding, padding, padding, padding);
        this.addView(toggle, sp);
        toggleButtons.add(toggle);
        // Fires both for user clicks and for refreshChecked, so the text colour follows the
        // checked state whatever changed it.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    toggle.setTextColor(checkedTextColor);
                } else {
                    toggle.setTextColor(uncheckedTextColor);
                }
            }
        });
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A ToggleButton flips its own checked state before this listener runs, so
                // clicking the selected tab would uncheck it; refreshChecked restores exactly one
                // checked button. The listener is notified even when the clicked tab was already
                // current.
                currentPosition = indexOfView(v);
                refreshChecked();
                if (listener != null) {
                    listener.onTabChanged(currentPosition);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public int getCurrentPostion() {
        return this.currentPosition;
    }

    /**
     * Indexes outside 0..size-1 are ignored, and the listener is not called on either path.
     */
    public void setCurrentTab(int index) {
        if (index >= 0 && index < toggleButtons.size()) {
            currentPosition = index;
            refreshChecked();
        }
    }

    /**
     * Compares each button with equals and returns -1 for a view that addTab did not create.
     */
    private int indexOfView(View view) {
        for (int i = 0; i < toggleButtons.size(); i++) {
            if (view.equals(toggleButtons.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private void refreshChecked() {
        for (int i = 0; i < toggleButtons.size(); i++) {
            if (i == currentPosition) {
                toggleButtons.get(i).setChecked(true);
            } else {
                toggleButtons.get(i).setChecked(false);
            }
        }
    }

    public interface TabChangeListener {
        public void onTabChanged(int currentPosition);
    }

    public void setTabBg(int bg) {
        this.tabBg = bg;
    }

    public void setTabBackgrounds(int firstBg, int bg, int lastBg) {
        this.firstBg = firstBg;
        this.tabBg = bg;
        this.lastBg = lastBg;
    }

    public int getPadding() {
        return padding;
    }

    /**
     * This one-argument overload stores the padding for tabs added later and does not change this
     * layout's own padding.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }
}
