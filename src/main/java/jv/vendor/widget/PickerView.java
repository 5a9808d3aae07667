package jv.vendor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The jv framework's wheel picker: the app's PickerView under the name that archer layouts use.
 */
public class PickerView extends com.garrira.android.common.widget.PickerView {
    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface onSelectListener extends OnSelectListener {
    }
}
