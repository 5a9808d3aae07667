/*
 * Adds a tappable text view to the edit row that switches the password between shown and hidden.
 * The override of inflateLayout swaps in a layout containing that view. A click flips the view's
 * selected state through setSeeStatus, which restyles the toggle and then notifies a
 * SeeStatusListener. By default that listener is an InputTypeSwitcher, which changes the edit
 * field's input type. The field initializers run once the super constructor returns, so the click
 * listener and default switcher exist before the constructor body wires up the toggle.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BasicEditPasswordItem extends BasicEditItem {

    /**
     * Counts toggle clicks, including the one performed by the constructor.
     */
    private int clickCount;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v == seePwdView) {
                setSeeStatus(!seePwdView.isSelected());
                // The constructor's click arrives with clickCount 0 and skips this block, so
                // building the view does not move focus. Only later clicks put the cursor at the
                // end and focus the field.
                if (clickCount >= 1) {
                    editText.setSelection(editText.length());
                    editText.requestFocus();
                }
                clickCount++;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * Default behaviour. If this is set to null, the toggle still changes its own label but no
     * longer changes the input type.
     */
    private SeeStatusListener seeStatusListener = new InputTypeSwitcher();
    private TextView seePwdView;

    public TextView getSeePwdTextView() {
        return seePwdView;
    }

    public BasicEditPasswordItem(Context context) {
        this(context, null);
    }

    public BasicEditPasswordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        seePwdView = (TextView) findViewById(R.id.seepwd);
        // Toggle the selection, then click once so the password starts hidden
        seePwdView.setSelected(!seePwdView.isSelected());
        seePwdView.setOnClickListener(clickListener);
        // Trace: with the layout's initial state unselected, the line above selects the toggle,
        // and this click calls setSeeStatus(false). The view ends up unselected again, but now
        // with the hidden-password input type and matching label applied.
        seePwdView.performClick();
    }

    public BasicEditItem setHintText(CharSequence hint) {
        return setHint(hint);
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.basic_edit_password_item, this);
    }

    public void setSeeStatus(boolean show) {
        seePwdView.setSelected(show);
        // Reads the state back from the view, so status always equals show.
        boolean status = seePwdView.isSelected();
        if (status) {
            seePwdView.setTextColor(getResources().getColor(R.color.color_strong_1));
            seePwdView.setText(getResources().getString(R.string.cansee));
        } else {
            seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
            seePwdView.setText(getResources().getString(R.string.canotsee));
        }
        if (null != seeStatusListener)
            seeStatusListener.onSeeStatusChanged(this, status);
    }

    public BasicEditPasswordItem setEditInputType(int inputType) {
        editText.setInputType(inputType);
        return this;
    }

    public BasicEditPasswordItem setSeeStatusListener(SeeStatusListener seeStatusListener) {
        this.seeStatusListener = seeStatusListener;
        return this;
    }

    public interface SeeStatusListener {
        void onSeeStatusChanged(BasicEditPasswordItem editPasswordItem, boolean isSee);
    }

    /**
     * The visible state uses TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and the hidden state uses
     * TYPE_TEXT_VARIATION_PASSWORD, each combined with TYPE_CLASS_TEXT.
     */
    public static class InputTypeSwitcher implements SeeStatusListener {

        @Override
        public void onSeeStatusChanged(BasicEditPasswordItem editPasswordItem, boolean isSee) {
            if (isSee)
                editPasswordItem.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            else
                editPasswordItem.setEditInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }
}
