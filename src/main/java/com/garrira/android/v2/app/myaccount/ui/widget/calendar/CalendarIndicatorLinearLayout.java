/*
 * Vertical layout stacking a row container for tabs above an IndicatorView underline, with
 * optional separator lines drawn across the full width at top and bottom. Clicks on TabTextView
 * children go through one shared OnClickListener to a TabClickListener, together with the tab and
 * its data model's position. TabTextView caps its width at the owner's maxTabWidth and can draw a
 * tip string near its top-right corner with the owner's shared textPaint. init sets all styling
 * values in code and does not read attrs.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.IndicatorView;
import com.garrira.android.util.helper.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CalendarIndicatorLinearLayout extends LinearLayout {
    private LinearLayout tabContainer;
    private IndicatorView underlineView;
    private ColorStateList tabTextColors;
    private int underlineHeight;
    private int tabGap;
    private int tabTextColor;
    private int tabHeight;
    private int maxTabWidth;
    private int sidePadding;
    private int selectedColor;
    private boolean showTopLine;
    private boolean showBottomLine;
    private int lineWidth;
    private int lineColor;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until set; clicks are then ignored.
     */
    private TabClickListener onTabClickListener;
    //点击监听
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (onTabClickListener != null && v instanceof TabTextView) {
                onTabClickListener.onTabClick(((TabTextView) v), ((TabTextView) v).getDataModel().position, ((TabTextView) v).getDataModel());
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };


    public CalendarIndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CalendarIndicatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // LinearLayout skips its own drawing by default; without this onDraw would not run and the
        // separator lines would not appear.
        setWillNotDraw(false);
        setBackgroundResource(R.color.color_white);
        tabGap = 6;
        tabHeight = DensityUtil.dpToPx(45.0F);
        tabTextColors = getResources().getColorStateList(R.drawable.tab_indicator_item_selector);
        tabTextColor = getResources().getColor(R.color.color_common_2);
        sidePadding = DensityUtil.dpToPx(15.0F);
        underlineHeight = DensityUtil.dpToPx(2.0F);
        selectedColor = getResources().getColor(R.color.color_strong_1);
        showTopLine = false;
        showBottomLine = true;
        lineWidth = 1;
        lineColor = getResources().getColor(R.color.color_weak_1);

        // Vertical orientation stacks the fixed-height tab row above the underline in the order
        // they are added below.
        setOrientation(LinearLayout.VERTICAL);
        tabContainer = new LinearLayout(context);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));
        underlineView = new IndicatorView(context, selectedColor);
        addView(underlineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, underlineHeight));

        linePaint.setColor(lineColor);
        // Stroke width in pixels taken from lineWidth, one pixel as set above.
        linePaint.setStrokeWidth(lineWidth * 1f);

        // Shared by every TabTextView for its tip text: 10 dp size and the app's icon typeface.
        textPaint.setTextSize(DensityUtil.dpToPx(10.0F));
        textPaint.setColor(getResources().getColor(R.color.color_strong_1));
        textPaint.setTypeface(GlobalApp.iconFont);
    }


    /**
     * Tabs are added to this container directly by callers.
     */
    public LinearLayout getTabContainer() {
        return tabContainer;
    }

    public IndicatorView getUnderlineView() {
        return underlineView;
    }

    public void setOnTabClickListener(TabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before onDraw, so these lines appear over it; the bottom line
        // runs at y equal to the view height.
        if (showTopLine)
            canvas.drawLine(0, 0, getWidth(), 0, linePaint);
        if (showBottomLine)
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), linePaint);
        super.onDraw(canvas);
    }

    /**
     * tabTextView 内部类
     */
    public class TabTextView extends TextView {
        /**
         * Must be assigned before the tab is measured, because onMeasure dereferences it without a
         * check.
         */
        CalendarIndicatorLinearLayout owner;
        TabDataModel dataModel;

        protected TabTextView() {
            // Uses the enclosing layout's context; owner and dataModel are still null here.
            super(CalendarIndicatorLinearLayout.this.getContext());
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getMeasuredWidth reflects the previous measure pass, so the cap applies from the
            // second pass onward; a maxTabWidth of zero or less disables it.
            if (owner.maxTabWidth > 0 && getMeasuredWidth() > owner.maxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(owner.maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (dataModel != null && dataModel.showTip) {
                // The tip starts 14 dp left of the right edge with its baseline 14 dp below the
                // top.
                canvas.drawText(getResources().getString(R.string.calendar_gathering_tip), getWidth() - DensityUtil.dpToPx(14.0F), DensityUtil.dpToPx(14.0F), owner.textPaint);
            }
        }

        public TabDataModel getDataModel() {
            return dataModel;
        }

    }

    public static class TabDataModel {
        public boolean showTip;
        /**
         * Private, but readable from the enclosing class, which is how the click listener obtains
         * it.
         */
        private int position;
    }

    public interface TabClickListener {
        void onTabClick(CalendarIndicatorLinearLayout.TabTextView tab, int position, TabDataModel dataModel);
    }
}
