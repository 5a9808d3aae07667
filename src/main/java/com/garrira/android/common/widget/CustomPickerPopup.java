/*
 * Builds a full-screen popup with up to three scroll picker columns, optional column labels, a
 * title, and cancel and confirm buttons, and passes picks on to a PickerListener.
 * showWithLabelsAligned, which show and showWithLabels also reach, only inflates the views, stores
 * them in the fields and wires them. The setData, setSelected and title methods then fill them,
 * and showAt displays the window. Those fillers use the picker fields directly, so they must run
 * after one of the show methods. The showLeft and showThird flags, set while laying out two
 * labels, decide which columns setData later fills.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class CustomPickerPopup {
    /**
     * These are cleared only when exactly two labels are given, and nothing here sets them back to
     * true, so the choice lasts for later builds on this instance.
     */
    private boolean showLeft = true, showThird = true;
    private PopupWindow popupWindow;
    private CustomPickerView leftPicker;
    private CustomPickerView rightPicker;
    private CustomPickerView thirdPicker;
    private TextView titleView;
    private View buttonLine;

    /**
     * Builds the popup without labels but does not display it; showAt does that.
     */
    public void show(Context context, PickerListener listener) {
        showWithLabels(context, listener, null);
    }

    public void showWithLabels(Context context, PickerListener listener, ArrayList<String> labels) {
        showWithLabelsAligned(context, listener, labels, true);
    }

    public void showWithLabelsAligned(final Context context, final PickerListener listener, final ArrayList<String> labels, boolean aligned) {
        // Inflated with no parent, so the PopupWindow created below becomes its only container.
        final View pickerView = LayoutInflater.from(context).inflate(R.layout.custom_picker_view, null);
        // With null or empty labels, every label keeps the text and visibility set in its layout.
        if (labels != null && labels.size() > 0) {
            int screenWidth = AppStateCache.getInstance().getScreenWidth();
            int space5dp = DensityUtil.dpToPx(5.0F);
            final TextView leftLabel = (TextView) pickerView.findViewById(R.id.left_end_text);
            final TextView rightLabel = (TextView) pickerView.findViewById(R.id.right_end_text);
            final TextView thirdLabel = (TextView) pickerView.findViewById(R.id.third_end_text);
            if (labels.size() > 0) {
                leftLabel.setText(labels.get(0));
            }
            if (labels.size() > 1) {
                rightLabel.setText(labels.get(1));
            }
            if (labels.size() > 2) {
                thirdLabel.setText(labels.get(2));
            }

            // Paddings are fractions of the screen width so that each label sits over its column.
            // For example, a 1080 px screen with 15 px for 5dp gives 285, 270 and 292 px, because
            // 15*3/2 truncates to 22.
            if (aligned && labels.size() == 3) {
                leftLabel.setVisibility(View.VISIBLE);
                rightLabel.setVisibility(View.VISIBLE);
                thirdLabel.setVisibility(View.VISIBLE);
                leftLabel.setPadding(screenWidth / 4 + space5dp, 0, 0, 0);
                rightLabel.setPadding(screenWidth / 4, 0, 0, 0);
                thirdLabel.setPadding(screenWidth / 4 + space5dp * 3 / 2, 0, 0, 0);
            } else if (labels.size() == 2) {
                if (aligned) {
                    showThird = false;
                } else {
                    showLeft = false;
                }
                leftLabel.setVisibility(View.VISIBLE);
                rightLabel.setVisibility(View.VISIBLE);
                leftLabel.setPadding(screenWidth / 4 + space5dp * 5, 0, 0, 0);
                rightLabel.setPadding(screenWidth / 2 - space5dp * 5, 0, 0, 0);
            }
        }
        View containerView = pickerView.findViewById(R.id.picker_view_content);
        buttonLine = pickerView.findViewById(R.id.button_line);
        leftPicker = (CustomPickerView) pickerView.findViewById(R.id.left);
        rightPicker = (CustomPickerView) pickerView.findViewById(R.id.right);
        thirdPicker = (CustomPickerView) pickerView.findViewById(R.id.third);
        titleView = (TextView) pickerView.findViewById(R.id.title);
        TextView cancelView = (TextView) pickerView.findViewById(R.id.pick_cancel);
        TextView confirmTv = ((TextView) pickerView.findViewById(R.id.pick_confirm));
        // Confirm reports first and then dismisses, so a dismiss listener hears onDismiss2 after
        // onConfirm.
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Cancel works like confirm: onCancel is called, then dismiss.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Each column reports its own index tagged with its PickerColumn; with a null listener the
        // events are dropped.
        leftPicker.setOnSelectListener(new CustomPickerView.OnSelectListener() {
            @Override
            public void onSelect(int selected) {
                if (listener != null) {
                    listener.onSelect(PickerColumn.LEFT, selected);
                }
            }
        });
        rightPicker.setOnSelectListener(new CustomPickerView.OnSelectListener() {
            @Override
            public void onSelect(int selected) {
                if (listener != null) {
                    listener.onSelect(PickerColumn.RIGHT, selected);
                }
            }
        });
        thirdPicker.setOnSelectListener(new CustomPickerView.OnSelectListener() {
            @Override
            public void onSelect(int selected) {
                if (listener != null) {
                    listener.onSelect(PickerColumn.THIRD, selected);
                }
            }
        });
        // The window fills the screen; showAt anchors it at the bottom centre.
        PopupWindow window = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background together with outside-touchable lets touches outside the content
        // dismiss the window, and focusable lets it receive key events.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        popupWindow = window;
        // consumes clicks on the content so they do not reach the outside area
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Runs on every dismissal, including the ones from confirm and cancel, but only listeners
        // that implement DismissablePickerListener are told.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener instanceof DismissablePickerListener) {
                    ((DismissablePickerListener) listener).onDismiss2();
                }
            }
        });
    }

    /**
     * Unlike setData, this ignores showLeft; it does nothing for null or empty data.
     */
    public void setLeftData(List<String> data, Typeface typeface) {
        if (data != null && data.size() > 0) {
            leftPicker.setDataAndTypeface(data, typeface);
            leftPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each list is applied only when it is non-empty, and the left and third lists also need their
     * flag. A skipped list leaves that column's earlier data and visibility unchanged.
     */
    public void setData(List<String> left, List<String> right, List<String> third) {
        if (third != null && third.size() > 0 && showThird) {
            thirdPicker.setVisibility(View.VISIBLE);
            thirdPicker.setData(third);
        }
        if (left != null && left.size() > 0 && showLeft) {
            leftPicker.setData(left);
            leftPicker.setVisibility(View.VISIBLE);
        }
        if (right != null && right.size() > 0) {
            rightPicker.setData(right);
            rightPicker.setVisibility(View.VISIBLE);
        }
    }

    public void setRightData(List<String> data, int selectedIndex) {
        setRightDataAnimated(false, data, selectedIndex);
    }

    /**
     * The selection is set after the data so that the index refers to the new list; animated also
     * calls notifySelected on the right picker.
     */
    public void setRightDataAnimated(boolean animated, List<String> data, int selectedIndex) {
        if (data != null && data.size() > 0) {
            rightPicker.setData(data);
            rightPicker.setSelected(selectedIndex);
            rightPicker.setVisibility(View.VISIBLE);
            if (animated) {
                rightPicker.notifySelected();
            }
        }
    }

    /**
     * Ignores showThird and never calls notifySelected.
     */
    public void setThirdData(List<String> data, int selectedIndex) {
        if (data != null && data.size() > 0) {
            thirdPicker.setData(data);
            thirdPicker.setSelected(selectedIndex);
            thirdPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When animated, only the left picker is notified, even though all three selections change.
     */
    public void setSelectedAnimated(boolean animated, int one, int two, int three) {
        leftPicker.setSelected(one);
        rightPicker.setSelected(two);
        thirdPicker.setSelected(three);
        if (animated) {
            leftPicker.notifySelected();
        }
    }

    public void setSelected(int one, int two, int three) {
        setSelectedAnimated(false, one, two, three);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Does nothing before the window is built or while it is already showing.
     */
    public void showAt(View parent) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Does nothing if called before the window is built.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Tells onSelect which column fired.
     */
    public enum PickerColumn {LEFT, RIGHT, THIRD}

    public interface PickerListener {
        void onConfirm();

        void onCancel();

        void onSelect(PickerColumn column, int selected);

    }

    /**
     * Adds a callback that the window's dismiss listener calls.
     */
    public interface DismissablePickerListener extends PickerListener {
        void onDismiss2();
    }
}
