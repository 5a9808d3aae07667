/*
 * Wraps a caller-supplied vertical list of TextView rows in a custom ScrollView that works as a
 * wheel picker, with a DividerView overlay marking the selected row. On each scroll,
 * PickerScrollView rescales and fades the rows around the viewport. It measures row height on
 * first window focus. After a touch ends, it polls the scroll position every 50 ms until it stops,
 * then snaps to the nearest row and records it as currentPosition. The selected item is the row
 * two below currentPosition, which is why updateDividers adds up the heights of two rows
 * (visibleCount). setPickerContent must run before the getters, which use the picker it creates.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;

public class PayCardDatePickerView extends FrameLayout {

    /**
     * The number of rows above the selected one. PickerScrollView builds in the same value of 2
     * through itemOffset and getSelectItem, so the two must agree.
     */
    private int visibleCount = 2;
    private PickerScrollView picker;

    public PayCardDatePickerView(Context context) {
        super(context);
    }

    public PayCardDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayCardDatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The picker is added first, so the divider, added second, draws on top of it. v must be a
     * LinearLayout of TextViews: onLayout casts child 0 to LinearLayout, and the scaling code
     * casts each row to TextView. A null v adds nothing.
     */
    public void setPickerContent(ViewGroup v, int defPosition){
        if(v!=null){
            picker = new PickerScrollView(getContext(),v);
            // Gives the picker a way to call updateDividers once row heights are known.
            picker.setParentView(this);
            picker.setDefaultPosition(defPosition);
            picker.addView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.addView(picker,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            divider = new DividerView(getContext());
            this.addView(divider,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * The top line sits at the summed height of the first visibleCount rows, and the bottom line
     * one row lower. With 40px rows, top is 80 and bottom is 120. Fewer than visibleCount+2
     * children leave both at 0.
     */
    public void updateDividers(){
        if(divider!=null){
            ViewGroup v = picker.getContainerLayout();
            int top=0,bottom=0;
            if(v!=null && v.getChildCount()>visibleCount+1){
                for(int i=0;i<visibleCount;i++){
                    top = top + v.getChildAt(i).getHeight();
                }
                bottom = top + v.getChildAt(visibleCount).getHeight();
            }
            divider.setDividerPositions(top,bottom);
        }

    }

    public static class PickerScrollView extends ScrollView implements View.OnTouchListener {
        private PayCardDatePickerView parentView;
        private ViewGroup container;
        /**
         * Height of the first row, measured on first focus. It stays 0 until then, which also
         * limits the set-up to a single run.
         */
        private float itemHeight;
        /**
         * itemOffset is two rows, the distance from the viewport top to the selected row. itemSpan
         * is three rows and serves as the denominator for the scale and alpha fractions.
         */
        private float itemOffset;
        private float itemSpan;
        private float baseTextSize;
        // 文字缩放幅度
        private float textScaleRange = 0.3f;
        /**
         * Alpha adds up to this much on top of each row's base value, so the centred row reaches
         * 0.5 + 0.5 = 1.0.
         */
        private float alphaRange = 0.5f;
        /**
         * Index of the top visible row once snapped. The selected row is currentPosition + 2.
         */
        private int currentPosition; // 当前位置

        /**
         * Scroll offset from the previous poll, compared by scrollChecker.
         */
        private int lastScrollY;

        public PickerScrollView(Context context, ViewGroup container) {
            super(context);
            // The picker listens to its own touches so it can detect the finger lifting.
            this.setOnTouchListener(this);

            this.container = container;

            this.setVerticalScrollBarEnabled(false);
            this.setHorizontalScrollBarEnabled(false);
        }

        public void setParentView(PayCardDatePickerView v){
            parentView = v;
        }

        public void setDefaultPosition(int defPosition){
            currentPosition = defPosition;
        }

        public int getCurrentPosition(){
            return currentPosition;
        }

        public ViewGroup getContainerLayout(){
            return container;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Replaces container with the actual first child, which is cast to LinearLayout.
            container = (LinearLayout) this.getChildAt(0);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // Runs on the first focus gain after rows have heights. With itemHeight 40 and
            // currentPosition 3, it scrolls to 120. At offset 0 no scroll event fires, so
            // setTextSize(0) is called directly to apply the initial scaling.
            if (hasFocus && itemHeight == 0 && container != null) {
                itemHeight = container.getChildAt(0).getHeight();
                itemOffset = itemHeight * 2.0F;
                itemSpan = itemHeight * 3.0F;
                baseTextSize = ((TextView) container.getChildAt(0)).getTextSize();

                int x = (int) (itemHeight * currentPosition);

                if (x == 0) {
                    this.setTextSize(0);
                } else {
                    PickerScrollView.this.scrollTo(0, x);
                }
                // Dividers are positioned only after the row heights are known.
                parentView.updateDividers();
            }
        }

        @Override
        protected void onScrollChanged(int x, int y, int oldX, int oldY) {
            super.onScrollChanged(x, y, oldX, oldY);

            // Each scroll step rescales and re-fades the rows.
            this.setTextSize(y);
        }

        /**
         * pos is the row under the line two rows below the top, offsetFloat is how far that line
         * is into pos, and offset is the rest of the row. With itemHeight 40 and y 80, pos is 4,
         * offsetFloat is 0 and offset is 40, so s4 = 120/120 = 1 and neighbours get 80/120. At y
         * 100, s4 and s3 are both 100/120, as the centre lies between rows 4 and 5.
         */
        private void setTextSize(int y) {
            float endOffset = y + itemOffset;
            int pos = (int) (endOffset / itemHeight);
            float offsetFloat = endOffset % itemHeight;
            float offset = itemHeight - offsetFloat;

            float s6 = offset / itemSpan;
            float s5 = (itemHeight + offset) / itemSpan;
            float s4 = (itemOffset + offset) / itemSpan;
            float s3 = (itemOffset + offsetFloat) / itemSpan;
            float s2 = (itemHeight + offsetFloat) / itemSpan;
            float s1 = offsetFloat / itemSpan;

            // The rows three away both use s1, which is 0 when aligned, giving the minimum scale
            // of 0.7.
            this.setTextScale(pos - 3, s1);
            this.setTextScale(pos - 2, s6);
            this.setTextScale(pos - 1, s5);
            this.setTextScale(pos, s4);
            this.setTextScale(pos + 1, s3);
            this.setTextScale(pos + 2, s2);
            this.setTextScale(pos + 3, s1);

            // alpha
            float alpha6 = 0.25f + offset / itemSpan * alphaRange;
            float alpha5 = 0.35f + (itemHeight + offset) / itemSpan * alphaRange;
            float alpha4 = 0.5f + (offset + itemOffset) / itemSpan * alphaRange;
            float alpha3 = 0.35f + (itemOffset + offsetFloat) / itemSpan * alphaRange;
            float alpha2 = 0.25f + (itemHeight + offsetFloat) / itemSpan * alphaRange;
            float alpha1 = 0.1f + offsetFloat / itemSpan * alphaRange;
            this.setItemAlpha(pos - 3, alpha1);
            this.setItemAlpha(pos - 2, alpha6);
            this.setItemAlpha(pos - 1, alpha5);
            this.setItemAlpha(pos, alpha4);
            this.setItemAlpha(pos + 1, alpha3);
            this.setItemAlpha(pos + 2, alpha2);
            this.setItemAlpha(pos + 3, alpha1);
        }

        /**
         * The scale is 0.7 + 0.3 × size, so a size from 0 to 1 maps to 70%–100% of baseTextSize.
         * getChildAt returns null for an out-of-range index, so positions such as pos-3 near the
         * ends are skipped.
         */
        public void setTextScale(int pos, float size) {
            if (container.getChildAt(pos) != null) {
                float scale = textScaleRange * size + (1.0F - textScaleRange);
                ((TextView) container.getChildAt(pos)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * baseTextSize);
            }
        }

        /**
         * Returns null when currentPosition + 2 is past the last row.
         */
        public TextView getSelectItem(){
            if(container.getChildAt(currentPosition + 2)!=null){
                return (TextView)container.getChildAt(currentPosition + 2) ;
            }else{
                return null;
            }
        }

        public void setItemAlpha(int pos, float alpha) {
            if (container.getChildAt(pos) != null) {
                container.getChildAt(pos).setAlpha(alpha);
            }
        }

        /**
         * Called when the finger lifts. A fling can keep scrolling, so the position is polled
         * rather than snapped immediately.
         */
        public void startScrollCheck(){
            lastScrollY = getScrollY();
            postDelayed(scrollChecker, 50);
        }

        // 检查滚动是否停止了
        private Runnable scrollChecker = new Runnable() {

            // When two reads 50 ms apart match, scrolling has stopped and the picker snaps.
            // Otherwise it records the new offset and reschedules itself.
            public void run() {
                int newY = PickerScrollView.this.getScrollY();
                if (lastScrollY - newY == 0) {
                    PickerScrollView.this.setSelectedItem();
                } else {
                    lastScrollY = PickerScrollView.this.getScrollY();
                    PickerScrollView.this.postDelayed(scrollChecker, 50);
                }
            }
        };

        /**
         * Finds the row under the line itemOffset below the top and snaps so it becomes the
         * selected row, or the next row once the line is past its midpoint. With 40px rows and
         * scrollY 95, the line is at 175, inside row 4 (160–200) and not past 180, so
         * currentPosition is 2 and it scrolls to 80. With scrollY 105, the line is at 185, so
         * currentPosition is 3 and it scrolls to 120. The target uses addY × currentPosition,
         * which assumes equal row heights.
         */
        private void setSelectedItem() {

            int scrollY = getScrollY()+(int)itemOffset;

            int limitY = 0;
            int len = container.getChildCount();
            for(int i=0;i<len;i++){
                if(limitY>scrollY){
                    break;
                }
                int addY = container.getChildAt(i).getHeight();
                limitY = limitY + addY;
                if(limitY >= scrollY){
                    if(scrollY>limitY-addY/2){
                        currentPosition = i-1;
                        PickerScrollView.this.smoothScrollTo(0, currentPosition*addY);
                    }else{
                        currentPosition = i-2;
                        PickerScrollView.this.smoothScrollTo(0, currentPosition*addY);
                    }
                    break;
                }
            }
        }


        /**
         * Returning false lets ScrollView handle the scrolling itself. Only ACTION_UP starts the
         * stop check.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.startScrollCheck();
            }
            return false;
        }

    } // End of [PickerScrollView]

    /**
     * Overlay created in setPickerContent. It is null until then, which updateDividers checks.
     */
    private DividerView divider;
    public static class DividerView extends FrameLayout{
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int dividerTop;
        private int dividerBottom;
        private int sidePadding;
        private int topColor;
        private int bottomColor;

        public DividerView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default, so drawing must be switched on for the lines to
            // appear.
            this.setWillNotDraw(false);
            // Only the bottom line is inset, by 15dp on each side. The top line spans the full
            // width, and both are drawn 1px wide.
            sidePadding = DensityUtil.dp2px(15);
            topColor = getResources().getColor(R.color.color_common_2);
            bottomColor = getResources().getColor(R.color.color_weak_1);
            paint.setStrokeWidth(1);
        }

        public void setDividerPositions(int top,int bottom){
            this.dividerTop = top;
            this.dividerBottom = bottom;
            // Redraws so the lines move to the new positions.
            this.invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(topColor);
            canvas.drawLine(0, dividerTop, getWidth(), dividerTop, paint);

            paint.setColor(bottomColor);
            canvas.drawLine(sidePadding, dividerBottom, getWidth()-sidePadding, dividerBottom, paint);
        }

    } // End of [DividerView]

    /**
     * Both getters need setPickerContent to have run first, since picker is null before that.
     */
    public TextView getSelectItem(){
        return picker.getSelectItem();
    }

    public int getCurrentPosition(){
        return picker.getCurrentPosition();
    }

}
