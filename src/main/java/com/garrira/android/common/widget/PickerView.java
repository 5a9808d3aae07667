/*
 * Vertical wheel picker that draws a list of strings around a selected index, with size and
 * opacity shrinking with distance from the centre. Touch moves shift a pixel offset, and each
 * half-row crossed moves the selection one step and shifts the offset by a full row. On release a
 * Timer task sends a message every 10 ms to a Handler that moves the offset 2 px toward zero and,
 * on reaching it, reports the index to the listener. Sizes come from the measured height, so
 * nothing is drawn before the first onMeasure.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
    private OnSelectListener listener;
    private List<String> data;
    private Timer timer;

    private int viewHeight;
    private int viewWidth;

    /**
     * Can be set outside the list by setSelected(int); drawWheel and onTouchUp clamp it into
     * range.
     */
    private int selectedIndex;

    // maxTextSize是中间文字的最大字号，minTextSize是中间文字的最小字号。类似于透视中的近大远小，中间大，其余几个依次变小。
    private float maxTextSize = 40;
    private float minTextSize = 20;

    // maxAlpha是中间文字的透明度，minAlpha是边上文字的透明度。类似于透视中的近实远虚，中间实，其余几个依次虚化。
    private float maxAlpha = 255;
    private float minAlpha = 120;

    // textColor绘制文字时的画笔颜色。
    private int textColor = 0x333333;

    //offset 偏移量 决定滑动跟手效果
    private float offset = 0;

    /**
     * Set by onMeasure; drawing waits for it because the sizes below depend on the measured
     * height.
     */
    private boolean ready = false;

    private float lastTouchY;
    private int itemCount;
    private ScrollTask scrollTask;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    //回调选中
    private void notifySelected() {
        if (listener != null) {
            this.listener.onSelect(selectedIndex);
        }
    }

    //设置数据
    public void setData(List<String> data) {
        if (data != null && data.size() > 0) {
            this.data = data;
            this.itemCount = this.data.size();
            // Starts at the middle item, e.g. 5 items select index 2. An empty or null list is
            // ignored and the old data kept.
            this.selectedIndex = data.size() / 2;
            invalidate();
        }
    }

    //设置选中项
    public void setSelected(int index) {
        this.selectedIndex = index;
        invalidate();
    }

    //设置选中项
    public void setSelected(String text) {
        // The first equal entry wins; with no match the selection stays as it is.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(text)) {
                setSelected(i);
                break;
            }
        }
    }

    private void selectNext() {
        selectedIndex += 1;
    }

    private void selectPrevious() {
        selectedIndex -= 1;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.viewHeight = getMeasuredHeight();
        this.viewWidth = getMeasuredWidth();

        // Height 320 gives a centre size of 42 and an edge size of 21.
        maxTextSize = viewHeight / 8.0f + 2;
        minTextSize = maxTextSize / 2;
        ready = true;
        invalidate();
    }

    private void init() {
        timer = new Timer();
        data = new ArrayList<String>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    private Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) drawWheel(canvas);
    }

    private void drawWheel(Canvas canvas) {

        // Clamping here covers indexes set from outside; it does not call the listener.
        if (selectedIndex >= itemCount) {
            selectedIndex = itemCount - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        //计算中间项的缩放因子，以viewHeight/4为基准，offset越大越小
        float scaleExp = computeScale(viewHeight / 4.0f, offset);
        float textSizeW = (maxTextSize - minTextSize) * scaleExp + minTextSize;
        paint.setTextSize(textSizeW);
        paint.setAlpha(((int) (((maxAlpha - minAlpha) * scaleExp + minAlpha))));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + offset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Moving the baseline by the average of the font's top and bottom centres the text on y.
        float baseLineY = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        String centerItem = data.get(selectedIndex);
        float textWidth = paint.measureText(centerItem);
        float radialWidth = textWidth + paint.getFontSpacing();
        if (radialWidth > viewWidth) {
            // Estimates the characters to drop from the average character width, then drops one
            // more for the ellipsis: width 200, 10 characters, spacing 40, view 180 gives 240 -
            // 180 = 60, 60 / 20 = 3, so 6 characters plus "..." remain.
            int numbertoremove = (int) ((radialWidth - viewWidth) / (textWidth / centerItem.length()));
            centerItem = centerItem.substring(0, centerItem.length() - numbertoremove - 1) + "...";
        }
        canvas.drawText(centerItem, x, baseLineY, paint);

        // 向上绘制
        for (int index = 1; (selectedIndex - index) >= 0; index++) {
            drawItem(canvas, index, -1);
        }

        // 向下绘制
        for (int index = 1; (selectedIndex + index) < data.size(); index++) {
            drawItem(canvas, index, 1);
        }
    }

    private void drawItem(Canvas canvas, int position, int type) {

        // Rows are 2.8 times the small text size apart, e.g. 58.8 px for size 21. Multiplying by
        // type again in y puts both directions at h/2 ± row·position + offset.
        float newOffset = type * offset + (minTextSize * 2.8f) * position;

        float scaleExp = computeScale(viewHeight / 4.0f, newOffset);
        float textSizeW = (maxTextSize - minTextSize) * scaleExp + minTextSize;

        paint.setTextSize(textSizeW);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scaleExp + minAlpha));


        float x = (float) (viewWidth / 2.0);
        float y = (float) (newOffset * type + viewHeight / 2.0);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseLineY = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(data.get(selectedIndex + type * position), x, baseLineY, paint);
    }

    //根据距离计算缩放因子
    private float computeScale(float width, float offsetW) {
        // Gives 1 - (distance / (height / 4))², floored at 0: with height 320 a distance of 40
        // gives 0.75, so size 21 + 21 × 0.75 = 36.75 and alpha 120 + 135 × 0.75, truncated to 221;
        // from 80 px on, items are at minimum size and alpha.
        float ratio = offsetW / width;

        ratio = (float) (1.0 - Math.pow(ratio, 2));

        if (ratio < 0) ratio = 0;

        return ratio;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
        }
        // Consumes every event so the move and up events of the gesture keep coming to this view.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // A new touch stops any settle in progress, leaving the offset where it was.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {

        float rawY = event.getY() - lastTouchY;

        offset += event.getY() - lastTouchY;

        // At the first item a downward pull, and at the last item an upward one, is undone;
        // lastTouchY is not moved then, so the next delta is measured from the last accepted
        // position.
        if ((selectedIndex == 0 && offset > 0 + 0.0001)
                || (selectedIndex == itemCount - 1 && offset < 0.0001)) {
            offset -= event.getY() - lastTouchY;
        } else {
            // With a 58.8 px row, passing 29.4 px steps the selection and subtracts one row, e.g.
            // offset 30 becomes -28.8, so the text stays put on screen.
            if (offset > (minTextSize * 2.8f) / 2) {
                selectPrevious();
                offset -= (minTextSize * 2.8f);
            } else if (offset < -(minTextSize * 2.8f) / 2) {
                selectNext();
                offset += (minTextSize * 2.8f);
            }
            lastTouchY = event.getY();
            invalidate();
        }
    }


    /**
     * Created on the thread that builds the view, so offset changes and invalidate run there
     * rather than on the Timer thread.
     */
    Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (Math.abs(offset) < 2) {
                offset = 0;
                // A message that arrives after the task was cancelled finds scrollTask null, so
                // the listener is notified once per settle.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                // Moves the offset 2 px toward zero per tick, e.g. 29 px settles in about 15
                // ticks, roughly 150 ms.
                offset = (offset - ((offset / Math.abs(offset)) * 2));
            }
            invalidate();
        }
    };


    private void onTouchUp(MotionEvent event) {

        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (selectedIndex >= data.size()) {
            selectedIndex = data.size() - 1;
        }

        // A release with no offset needs no settling and does not notify the listener.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
            return;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(scrollHandler);
        // Runs at once and then every 10 ms on the Timer's own thread until the handler cancels
        // it.
        timer.schedule(scrollTask, 0, 10);
    }


    static class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Only posts a message; all state changes happen in scrollHandler.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }
}
