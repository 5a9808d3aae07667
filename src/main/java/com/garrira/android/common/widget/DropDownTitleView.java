/*
 * Shows a centered title with an arrow glyph that opens a vertical list of the given items when
 * tapped, and closes it on the next tap or when a row is chosen. The list is built lazily inside a
 * FloatMaskFrame that is added to a separate container. setItems must be called before the first
 * tap, because the rows are built from the items array. setDropMaskContainer must also come first,
 * because the frame is added to that container at that moment. The expanded flag is never set by
 * showDropDown itself; it follows the mask's visibility listener. refreshSelection keeps row
 * colors and the title in step with selectedItem.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.filter.FloatBuilder;
import com.garrira.android.common.widget.filter.FloatMaskFrame;
import com.garrira.android.common.widget.filter.FloatProvider;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.myaccount.ui.widget.DoubleLineTextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

public class DropDownTitleView extends LinearLayout implements View.OnClickListener {

    private LinearLayout dropDownList;
    private TextView titleText;
    private TextView arrowIcon;
    /**
     * Both rotations pivot on the arrow's center. Expand goes from 0 to -180 degrees and collapse
     * goes from -180 back to 0, so the pair always restores the original orientation.
     */
    private RotateAnimation expandAnimation;
    private RotateAnimation collapseAnimation;
    private String[] items;
    private SelectionCallback callback;
    private ViewGroup maskContainer;
    /**
     * Written only by the mask visibility listener, so it reflects whether the frame is actually
     * showing rather than whether a show was requested.
     */
    private boolean expanded = false;
    private String selectedItem;
    /**
     * One view per built row, in item order; refreshSelection only recolors them when this list
     * has exactly as many entries as items.
     */
    private List<TextView> itemViews = new ArrayList<TextView>();
    /**
     * Created on the first showDropDown and reused for every later open and close.
     */
    private FloatMaskFrame maskFrame = null;
    private final int maxHeight = 100;
    private int reserved = 0;

    public DropDownTitleView(Context context) {
        this(context, null);
    }

    public DropDownTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Views are built before animations; the other two constructors funnel here, the two-argument
     * one passing -1 as defStyle.
     */
    public DropDownTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        initAnimations();
    }

    private void initAnimations() {
        //Animation
        expandAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setDuration(100);
        // Fill-after keeps the arrow at its end angle once the 100 ms animation finishes, instead
        // of snapping back.
        expandAnimation.setFillAfter(true);

        collapseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        collapseAnimation.setDuration(100);
        collapseAnimation.setFillAfter(true);
    }

    private void initViews(Context context) {

        titleText = new DoubleLineTextView(context);
        titleText.setTextColor(Color.parseColor("#13334D"));
        // The dp value is converted to pixels and passed with COMPLEX_UNIT_PX, so the size is not
        // scaled a second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dipToPx(18f));
        titleText.setPadding(DensityUtil.dipToPx(17f), 0, DensityUtil.dipToPx(7f), 0);
        titleText.setGravity(Gravity.CENTER);

        arrowIcon = new IconFontTextView(context);
        arrowIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dipToPx(10f));
        arrowIcon.setTextColor(Color.parseColor("#5C6BC2"));
        arrowIcon.setText("\ue6d4");
        arrowIcon.setGravity(Gravity.CENTER);


        setOrientation(LinearLayout.HORIZONTAL);
        addView(titleText);
        // Title is added before the arrow, so in this horizontal layout the arrow sits to its
        // right.
        addView(arrowIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);

        // The whole widget, not just the arrow, is the tap target for toggling.
        setOnClickListener(this);
    }

    public void setDropMaskContainer(ViewGroup container) {
        this.maskContainer = container;
    }

    /**
     * Null or empty arrays are ignored and leave the previous items in place. defaultPosition is
     * used directly as an index into items. Once the list has been built, new items change the
     * title but not the rows.
     */
    public void setItems(String[] items, int defaultPosition) {
        if (items != null && items.length != 0) {
            this.items = items;
            this.selectedItem = items[defaultPosition];
            titleText.setText(selectedItem);
        }
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The enter and exit trace calls bracket the toggle so the click is recorded around the
        // actual work.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        toggleDropDown();
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Decides by expanded, which lags until the mask reports its visibility, so two very quick
     * taps may both take the same branch.
     */
    private void toggleDropDown() {
        if (expanded) {
            hideDropDown();
        } else {
            showDropDown();
        }
    }

    private void showDropDown() {
        // Raising this view keeps the title and arrow drawn above siblings while the mask covers
        // the container.
        bringToFront();
        arrowIcon.startAnimation(expandAnimation);

        if (maskFrame == null) {
            maskFrame = new FloatMaskFrame(getContext());
            ViewUtils.setVisibilityIfChanged(maskFrame, GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The 50 dp top margin leaves that strip of the container uncovered by the mask.
            params.setMargins(0, DensityUtil.dipToPx(50f), 0, 0);
            maskContainer.addView(maskFrame, params);
            maskFrame.setFloatProvider(new FloatProvider() {

                @Override
                public View createView(final FloatMaskFrame maskFrame, Object data, Context context) {
                    // The list is built once and then returned on every later createView call.
                    if (dropDownList == null) {
                        dropDownList = new LinearLayout(getContext());
                        ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        dropDownList.setOrientation(LinearLayout.VERTICAL);
                        dropDownList.setLayoutParams(itemParams);
                        for (int i = 0; i < items.length; i++) {
                            final String item = items[i];
                            // Building stops at the first null or empty item, so later items get
                            // no row. itemViews then has fewer entries than items, and
                            // refreshSelection makes no changes.
                            if (StringUtils.isEmpty((CharSequence) item))
                                break;
                            TextView text = new TextView(getContext());
                            text.setText(items[i]);
                            text.setTextColor(Color.parseColor("#13334D"));
                            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                            text.setGravity(Gravity.CENTER);
                            final int position = i;
                            text.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    // The selection is stored and rows recolored before closing,
                                    // so the list already shows the new highlight while it
                                    // animates out. The callback receives the index in items, not
                                    // the text.
                                    selectedItem = item;
                                    refreshSelection();
                                    toggleDropDown();
                                    if (callback != null) {
                                        callback.onSelected(position);
                                    }
                                    titleText.setText(item);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                            text.setTag(item);
                            itemViews.add(text);
                            dropDownList.addView(text, LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(40f));
                        }
                        // Colors the initial selection as soon as the rows exist.
                        refreshSelection();
                    }

                    return dropDownList;
                }

                @Override
                public Animation createAnimation(FloatMaskFrame floatMaskFrame, int type, boolean appear) {
                    // Type 1 maps to the bottom slide pair and type 2 to the top pair; any other
                    // type returns null.
                    int anim = 0;
                    switch (type) {
                        case 1:
                            anim = appear ? R.anim.slide_in_from_bottom : R.anim.slide_out_to_bottom;
                            break;
                        case 2:
                            anim = appear ? R.anim.slide_in_from_top : R.anim.slide_out_to_top;
                            break;
                    }
                    if (anim != 0 && true) {
                        return AnimationUtils.loadAnimation(floatMaskFrame.getContext(), anim);
                    }
                    return null;
                }

                @Override
                public void onToggleVisibility(FloatMaskFrame frame, View floatView, Object data, boolean appear) {
                }

                @Override
                public void layoutView(FloatMaskFrame frame, Object data, View floatView, int l, int t, int r, int b) {
                }

                @Override
                public void bindView(FloatMaskFrame frame, Object data, View floatView) {
                }
            });
            maskFrame.setMaskVisibleListener(new MaskFrame.MaskVisibleListener() {
                @Override
                public void onStateChanged(MaskFrame frame, int status, int target, boolean appear) {

                }

                @Override
                public void onMaskVisibilityChanged(MaskFrame frame, boolean visible) {
                    // This is the only place expanded changes. On hiding, the frame is set to GONE
                    // and the arrow rotates back.
                    expanded = visible;
                    if(!visible) {
                        ViewUtils.setVisibilityIfChanged(frame, GONE);
                        arrowIcon.startAnimation(collapseAnimation);
                    }
                }
            });
        }
        // The items array is passed as the show data; createView ignores it and builds from the
        // field instead.
        FloatBuilder.create(2).show(maskFrame, items);
    }

    private void hideDropDown() {
        FloatBuilder.dismiss(maskFrame);
    }

    private void refreshSelection() {
        // Requires a non-empty selection and a row for every item. For example, with three items
        // of which the second is empty, only one row exists, so nothing is recolored.
        if (selectedItem != null && !StringUtils.isEmpty((CharSequence) selectedItem) && items != null && itemViews != null && items.length == itemViews.size()) {
            for (TextView textView : itemViews) {
                String text = (String) textView.getTag();
                // Rows are matched by text stored as their tag, so every row whose text equals the
                // selection is highlighted.
                if (selectedItem.equals(text)) {
                    textView.setTextColor(Color.parseColor("#FC7946"));
                } else {
                    textView.setTextColor(Color.parseColor("#13334D"));
                }
                textView.setBackgroundResource(R.drawable.drop_down_title_item_bg);
            }
            titleText.setText(selectedItem);
        }
    }

    /**
     * Receives the zero-based index in the items array of the row the user tapped.
     */
    public interface SelectionCallback {
        void onSelected(int position);
    }

}
