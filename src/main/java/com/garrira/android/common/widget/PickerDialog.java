/*
 * Shows up to three scrolling pick columns in a full-screen popup anchored at the bottom of the
 * window. create inflates the layout, wires each column's selection to
 * PickerCallback.selectCallback with its column and index, wires the confirm button to
 * clickCallback, and builds the PopupWindow. Every other method uses the views and popup that
 * create sets, so create must be called first. A tap outside the inner content dismisses the
 * popup, and when the button line is hidden that tap also counts as a confirm. A callback that
 * also implements DismissCallback is told each time the popup is dismissed.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class PickerDialog {
    /**
     * Button row whose visibility decides whether a backdrop tap confirms; it is set in create.
     */
    private View buttonLine;

    /**
     * The callback may be null, and each listener checks it before calling.
     */
    public void create(Context ctx, final PickerCallback callback) {

        View view = LayoutInflater.from(ctx).inflate(R.layout.picker_view, null);

        View innerView = view.findViewById(R.id.picker_view_content);

        // Columns are found by id but are not made visible here; setData or setDataWithThird shows
        // the ones that receive data.
        buttonLine = view.findViewById(R.id.button_line);
        leftPicker = (PickerView) view.findViewById(R.id.left);
        rightPicker = (PickerView) view.findViewById(R.id.right);
        thirdPicker = (PickerView) view.findViewById(R.id.third);
        TextView confirmButton = (TextView) view.findViewById(R.id.pick_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (callback != null) {
                    callback.clickCallback();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        leftPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                if (callback != null) {
                    callback.selectCallback(PickerColumn.LEFT, index);
                }
            }
        });
        rightPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                if (callback != null) {
                    callback.selectCallback(PickerColumn.RIGHT, index);
                }
            }
        });
        thirdPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                if (callback != null) {
                    callback.selectCallback(PickerColumn.THIRD, index);
                }
            }
        });

        this.popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.popup.setBackgroundDrawable(new BitmapDrawable());
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        this.popup.setTouchable(true);

        // The root view fills the popup, so this handler receives taps on the area around the
        // inner content.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // With the button line hidden, a backdrop tap reports clickCallback before the
                // popup closes. With it shown, the tap only dismisses.
                if (buttonLine != null && buttonLine.getVisibility() != View.VISIBLE && callback != null) {
                    callback.clickCallback();
                }
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Swallow clicks on the content so they don't dismiss the popup
        innerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        this.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every dismissal, including the dismiss() call from the backdrop
                // handler.
                if(callback instanceof DismissCallback)
                    ((DismissCallback)callback).onDismiss3();
            }
        });

        contentView = view;
    }

    /**
     * A null or empty list leaves that column untouched, keeping its previous data and visibility.
     * Columns are only ever made visible here, never hidden.
     */
    public void setData(ArrayList<String> left, ArrayList<String> right) {
        if (left != null && left.size() > 0) {
            leftPicker.setData(left);
            leftPicker.setVisibility(View.VISIBLE);
        }
        if (right != null && right.size() > 0) {
            rightPicker.setData(right);
            rightPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The third column is filled first, then the left and right columns under the same
     * null-or-empty rule as setData.
     */
    public void setDataWithThird(ArrayList<String> left, ArrayList<String> right, ArrayList<String> third) {
        if (third != null && third.size() > 0) {
            thirdPicker.setVisibility(View.VISIBLE);
            thirdPicker.setData(third);
        }
        if (left != null && left.size() > 0) {
            leftPicker.setData(left);
            leftPicker.setVisibility(View.VISIBLE);
        }
        if (right != null && right.size() > 0) {
            rightPicker.setData(right);
            rightPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before create, since buttonLine is still null until then.
     */
    public void setButtonLineVisible(boolean show) {
        if (buttonLine != null) {
            buttonLine.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the right column's items and then sets its selection, so the index refers to the
     * new list.
     */
    public void setRightColumn(ArrayList<String> data, int selected) {
        rightPicker.setData(data);
        rightPicker.setSelected(selected);
    }

    public void setThirdColumn(ArrayList<String> data, int selected) {
        thirdPicker.setData(data);
        thirdPicker.setSelected(selected);
    }

    public void setSelected(int left, int right) {
        leftPicker.setSelected(left);
        rightPicker.setSelected(right);
    }

    public void setSelectedWithThird(int left, int right, int third) {
        leftPicker.setSelected(left);
        rightPicker.setSelected(right);
        thirdPicker.setSelected(third);
    }

    public void showAt(View parent) {
        // The popup is full-screen and sits at the bottom centre with no offset.
        popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }

    /**
     * Receives column selection and confirm events from the listeners wired in create.
     */
    public static interface PickerCallback {
        abstract void selectCallback(PickerColumn column, int selected);

        abstract void clickCallback();
    }

    /**
     * Optional extension; the dismiss listener checks for it with instanceof.
     */
    public static interface DismissCallback extends PickerCallback{
        abstract void onDismiss3();
    }

    public static enum PickerColumn {
        LEFT, RIGHT, THIRD
    }

    private PopupWindow popup;
    private View contentView;
    private PickerView leftPicker;
    private PickerView rightPicker;
    private PickerView thirdPicker;
}
