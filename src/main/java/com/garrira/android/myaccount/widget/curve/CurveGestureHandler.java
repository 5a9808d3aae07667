/*
 * Recognises a hold-then-drag curve gesture on top of the base GestureDispatcher's own handling,
 * and reports it to a CurveListener. ACTION_DOWN arms the pending state and posts a timed Handler
 * message. While the fingers stay within touchSlop, either that timer or evaluateMove reaches
 * maybeStartCurve, which fills the two pointPoints slots and switches to dragging. During a drag,
 * moves rewrite the slots. A lifted finger's point lingers in slot 1 until a delayed bit 4 or bit
 * 8 message empties it. pendingFlags holds the bits of messages queued through addFlag, so timers
 * must go through addFlag and clearFlag to keep both in step.
 */
package com.garrira.android.myaccount.widget.curve;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.widget.gesture.GestureDispatcher;
import com.garrira.android.common.widget.gesture.TouchSample;
import com.garrira.android.util.Logger;

public class CurveGestureHandler extends GestureDispatcher {
    /**
     * Set on every ACTION_DOWN, even with touch tracking off; evaluateMove and getElapsedTime
     * measure elapsedRealtime milliseconds from it.
     */
    long touchDownTime;
    private boolean touchEnabled = true;
    private CurveListener listener = null;
    /**
     * Tracked fingers keyed by pointer id; SparseArray keeps keys sorted, so valueAt(0) is the
     * lowest id, not necessarily the first finger down.
     */
    SparseArray<TouchSample> pointers = new SparseArray<>(2);
    int maxPointers = 2;
    /**
     * Each bit marks a delayed message whose what is that same bit: 1 and 2 wait for one or two
     * fingers, 8 and 4 empty slot 1 later.
     */
    int pendingFlags = 0;
    /**
     * The two curve anchor slots; an x of NaN marks a slot empty. ACTION_UP keeps them, so the
     * next gesture's maybeStartCurve still sees the previous points.
     */
    PointF[] pointPoints = new PointF[]{new PointF(Float.NaN, Float.NaN), new PointF(Float.NaN, Float.NaN)};
    PointF[] returnPoints = new PointF[2];
    /**
     * pending lasts from ACTION_DOWN until the curve starts, the fingers drift too far or the
     * touch ends; dragging lasts from maybeStartCurve to up, cancel or resetGesture.
     */
    boolean dragging = false;
    boolean pending = false;
    int touchSlop = 0;
    int twoFingerDelay = 180;
    int oneFingerDelay = 250;
    /**
     * Smallest x change, in pixels, a drag move must exceed before the slots are rewritten and
     * reported.
     */
    private float moveThreshold = 1.0f;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // The wait ran out; maybeStartCurve acts only if the gesture is still pending, using
            // however many fingers are tracked.
            if(BitFlags.containsAll(what, 1)){
                pendingFlags = BitFlags.subtract(pendingFlags, 1);
                maybeStartCurve(pointers.size());
            }
            if(BitFlags.containsAll(what, 2)){
                pendingFlags = BitFlags.subtract(pendingFlags, 2);
                maybeStartCurve(pointers.size());
            }
            // Also entered on a bit 1 or 2 message while bit 8 is set. The message's own bits
            // leave pendingFlags, and during a drag slot 1 is emptied so only the remaining finger
            // anchors the curve.
            if(BitFlags.containsAll(what, 4) || BitFlags.containsAll(pendingFlags, 8)){
                pendingFlags = BitFlags.subtract(pendingFlags, what);
                if(dragging){
                    pointPoints[1].set(Float.NaN, Float.NaN);
                    if(listener != null) {
                        listener.onCurveUpdate(CurveGestureHandler.this, getPoints(), pointers.size());
                    }
                }
            }
        }
    };

    public void setDelays(int oneFinger, int twoFinger){
        this.oneFingerDelay = oneFinger;
        this.twoFingerDelay = twoFinger;
    }

    /**
     * The compound assignment truncates to int: a slop of 24 scaled by 1.5 gives 36, scaled by 0.3
     * gives 7; non-positive scales are ignored.
     */
    public void scaleTouchSlop(float scale){
        if(scale > 0){
            touchSlop *= scale;
        }
    }

    public void setMaxPointers(int i){
        this.maxPointers = i;
    }

    public void reset(){
        this.setActive(false);
        this.setEnabled(false);
    }

    /**
     * Disables the curve tracking through touchEnabled, but a drag already running keeps dragging
     * set.
     */
    public void cancel(){
        pending = false;
        this.clearFlag(1);
        this.clearFlag(2);
        this.setEnabled2(false);
        this.setActive(false);
    }

    public void finish(){
        pending = false;
        this.clearFlag(1);
        this.clearFlag(2);
        this.setEnabled(false);
        this.setEnabled2(false);
    }

    /**
     * Names the set bits in a fixed order, then overwrites the trailing comma with ']': bits 1 and
     * 8 give [ WAIT_ONE,CLEAN_DOWN], no bits give []. The overwritten character is always one this
     * call wrote.
     */
    private static void appendFlags(StringBuilder sb, int pending){
        sb.append("[ ");
        if(BitFlags.containsAll(pending, 1)){
            sb.append("WAIT_ONE").append(",");
        }
        if(BitFlags.containsAll(pending, 2)){
            sb.append("WAIT_TWO").append(",");
        }
        if(BitFlags.containsAll(pending, 8)){
            sb.append("CLEAN_DOWN").append(",");
        }
        if(BitFlags.containsAll(pending, 4)){
            sb.append("CLEAN_UP").append(",");
        }
        sb.setCharAt(sb.length()-1, ']');
    }

    public static void log(CharSequence c ){
        Logger.log("jdoe_curve", String.valueOf(c));
    }

    /**
     * Returns false if the bit is not set; otherwise it drops the bit and removes queued messages
     * with that what, so the timer can no longer fire.
     */
    private boolean clearFlag(int flag){
        if(BitFlags.containsAll(pendingFlags, flag)){
            StringBuilder sb = new StringBuilder();
            appendFlags(sb, pendingFlags);
            pendingFlags = BitFlags.subtract(pendingFlags, flag);
            sb.append(" to ");
            appendFlags(sb, pendingFlags);
            log("clean flag from "+sb);
            handler.removeMessages(flag);
            return true;
        }
        return false;
    }

    /**
     * A bit already pending is left alone, so a repeated request never restarts or extends its
     * timer.
     */
    private boolean addFlag(int flag, int delay){
        if(!BitFlags.containsAll(pendingFlags, flag)){
            StringBuilder sb = new StringBuilder();
            appendFlags(sb, pendingFlags);
            pendingFlags = BitFlags.combine(pendingFlags, flag);
            sb.append(" to ");
            appendFlags(sb, pendingFlags);
            log("add flag from "+sb);
            handler.sendEmptyMessageDelayed(flag, delay);
            return true;
        }
        return false;
    }


    /**
     * Acts only while pending, not dragging and with at least one finger; it switches to dragging
     * and cancels both wait timers before filling the slots.
     */
    private void maybeStartCurve(int size){
        if(!pending || dragging || size <= 0){
            return;
        }
        dragging = true;
        pending = false;
        clearFlag(1);
        clearFlag(2);
        PointF p1 = pointers.valueAt(0).getCurrentPoint();
        PointF p2 = size >= 2 ? pointers.valueAt(1).getCurrentPoint() : null;
        // With old points in both slots, slot 1 keeps whichever old point lies farther in x from
        // the finger, which takes slot 0; bit 8 clears slot 1 35 ms later. Old slots at x 100 and
        // 400 with the finger at 380 give slot 1 = 100, slot 0 = 380.
        if(p2 == null){
            if(!Float.isNaN(pointPoints[1].x)){
                float a = pointPoints[0].x;
                float b = pointPoints[1].x;
                if(Math.abs(a - p1.x) > Math.abs(b - p1.x)){
                    pointPoints[1].set(pointPoints[0]);
                }
                pointPoints[0].set(p1);
                addFlag(8, 35);
            }else{
                pointPoints[0].set(p1);
            }
            notifyDragState(1, dragging);
        }else{
            pointPoints[0].set(p1);
            pointPoints[1].set(p2);
            notifyDragState(2, dragging);
        }
    }

    public boolean isDragging(){
        return dragging;
    }

    public boolean isPending(){
        return pending;
    }

    /**
     * Packs the non-empty slots from the front, sorted by ascending x: slots at x 300 and 120
     * return [120, 300]; only slot 1 set returns [slot 1, null]. Entries are the slot objects and
     * the array is reused, so callers see later changes.
     */
    public PointF[] getPoints(){
        returnPoints[1] = returnPoints[0] = null;
        if(!Float.isNaN(pointPoints[0].x))
            returnPoints[0] = pointPoints[0];

        if(!Float.isNaN(pointPoints[1].x))
            returnPoints[1] = pointPoints[1];

        if(returnPoints[0] == null){
            returnPoints[0] = returnPoints[1];
            returnPoints[1] = null;
        }
        if(returnPoints[1] != null && returnPoints[0]!= null && returnPoints[0].x > returnPoints[1].x){
            PointF p = returnPoints[1];
            returnPoints[1] = returnPoints[0];
            returnPoints[0] = p;
        }
        return returnPoints;
    }

    /**
     * A current of zero or less means now; touchDownTime 1000 and current 1250 give 250.
     */
    public long getElapsedTime(long current){
        if(current <= 0){
            current = SystemClock.elapsedRealtime();
        }
        return current - touchDownTime;
    }

    /**
     * A negative id removes and recycles every sample, returning the size left, or -1 if nothing
     * was tracked. Otherwise that one sample is removed and the new size returned, or -1 for an
     * untracked id.
     */
    private int removePointers(int pid){
        int count = -1;
        if(pid < 0){
            count = pointers.size();
            // walk backwards so removing an entry does not skip the next one
            for(int i=count-1; i>=0; i--){
                TouchSample s = pointers.valueAt(i);
                if(s != null){
                    pointers.removeAt(i);
                    s.recycle();
                }
            }
            count = count > 0 ? pointers.size() : -1;
        }else{
            TouchSample s = pointers.get(pid);
            if(s != null){
                pointers.remove(pid);
                s.recycle();
                count = pointers.size();
            }
        }
        return count;
    }

    /**
     * Unlike ACTION_UP, this also empties both slots and all four timers; it returns whether slot
     * 0 held a point.
     */
    public boolean resetGesture(){
        removePointers(-1);
        dragging = false;
        pending = false;
        clearFlag(8);
        clearFlag(4);
        clearFlag(1);
        clearFlag(2);
        boolean reset = !Float.isNaN(pointPoints[0].x);
        pointPoints[0].set(Float.NaN, Float.NaN);
        pointPoints[1].set(Float.NaN, Float.NaN);
        return reset;
    }

    public CurveGestureHandler(Context context, CurveListener listener) {
        super(context, null);
        this.listener = listener;
        if(context == null){
            this.touchSlop = ViewConfiguration.getTouchSlop();
        }else{
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }
        // Half the display density, never below 1: density 3 gives 1.5, density 1.5 gives 1.
        moveThreshold = Math.max(1.0f, context != null ? context.getResources().getDisplayMetrics().density / 2.0f : 1.0f);
        scrollDetector.setDirection(1);
        scrollDetector.setSlop(moveThreshold);
    }

    /** Lets the scroll detector follow the touches now. */
    public void setDispatchActive(boolean active){
        setActive(active);
    }

    /** Lets the scroll detector take the touches that follow. */
    public void setConsumeTouch(boolean consume){
        setEnabled(consume);
    }

    /**
     * Gates only the curve tracking in onTouchEvent; the base class and onPointerAction still
     * receive events.
     */
    public void setEnabled2(boolean enabled){
        this.touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean receivedEvent = super.onTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if(this.touchEnabled){
            switch(action){
                // The default branch stands for ACTION_MOVE; any other unlisted action breaks out
                // at once.
                default:
                    if(action != MotionEvent.ACTION_MOVE) {
                        break;
                    }
                    int moveCount = 0;
                    int count = event.getPointerCount();
                    long eventTime = SystemClock.elapsedRealtime();
                    for (int i=0; i<count; i++){
                        int pointerId = event.getPointerId(i);
                        TouchSample sample = pointers.get(pointerId);
                        // Untracked pointers are skipped, so moveCount counts only tracked fingers
                        // in this event.
                        if(sample != null){
                            moveCount++;
                            sample.update(event.getX(i), event.getY(i), event.getPressure(i), eventTime, false);
                        }
                    }
                    if(moveCount > 0){
                        if(dragging){
                            PointF p1 = pointers.valueAt(0).getCurrentPoint();
                            PointF p2 = moveCount < 2 ? null : pointers.valueAt(1).getCurrentPoint();
                            // Only x is compared, and with two fingers both must pass the
                            // threshold. With a threshold of 1.5, slot 0 at x 200 ignores a finger
                            // at 201 but takes one at 202.
                            if(Math.abs(pointPoints[0].x - p1.x) > moveThreshold && (p2 == null || Math.abs(pointPoints[1].x - p2.x) > moveThreshold)){
                                pointPoints[0].set(p1);
                                if(p2 == null){
                                    pointPoints[1].set(Float.NaN, Float.NaN);
                                }else{
                                    pointPoints[1].set(p2);
                                }
                                notifyPointCount(moveCount);
                            }
                        }else if(pending){
                            evaluateMove(moveCount);
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Leftover samples are dropped before the new first finger is tracked and the
                    // one-finger timer posted.
                    removePointers(-1);
                    int pid0 = event.getPointerId(event.getActionIndex());
                    pointers.put(pid0, TouchSample.obtain(pid0, event.getX(event.getActionIndex()), event.getY(event.getActionIndex()), event.getPressure(event.getActionIndex())));
                    pending = true;
                    touchDownTime = SystemClock.elapsedRealtime();
                    addFlag(1, oneFingerDelay);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A drag ends by reporting a count of 0 and cancelling slot cleanups, leaving
                    // the slots filled; a pending gesture just loses its wait timers.
                    pending = false;
                    if(dragging){
                        dragging = false;
                        clearFlag(8);
                        clearFlag(4);
                        notifyDragState(0, dragging);
                    }else{
                        clearFlag(1);
                        clearFlag(2);
                    }
                    removePointers(-1);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:{
                    int index = event.getActionIndex();
                    int pid = event.getPointerId(index);
                    int prevCount = pointers.size();
                    if(prevCount < maxPointers){
                        pointers.put(pid, TouchSample.obtain(pid, event.getX(index), event.getY(index), event.getPressure(index)));
                        int newCount =  pointers.size();
                        // A second finger joining a drag fills both slots and cancels queued slot
                        // 1 cleanups so they cannot erase the new point. While pending, a
                        // two-finger timer starts beside the one-finger timer.
                        if(2 == newCount && (dragging || pending)){
                            PointF p1 = pointers.valueAt(0).getCurrentPoint();
                            PointF p2 = pointers.valueAt(1).getCurrentPoint();
                            if(dragging){
                                clearFlag(4);
                                clearFlag(8);
                                pointPoints[0].set(p1);
                                pointPoints[1].set(p2);
                                notifyCurveChanged(prevCount, newCount);
                            }else{
                                addFlag(2, twoFingerDelay);
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    int index2 = event.getActionIndex();
                    int pid2 = event.getPointerId(index2);
                    int prevCount = pointers.size();
                    int idx = removePointers(pid2);
                    // A result above 0 means a tracked finger lifted and another remains; an
                    // untracked id gives -1 and is ignored.
                    if(idx > 0){
                        if(dragging){
                            PointF p1 = pointers.valueAt(0).getCurrentPoint();
                            // If slot 1 is nearer the remaining finger, swap the slots. The lifted
                            // finger's last point then sits in slot 1 until bit 4 clears it 80 ms
                            // later.
                            if(Math.hypot(pointPoints[1].x - p1.x, pointPoints[1].y - p1.y) < Math.hypot(pointPoints[0].x - p1.x, pointPoints[0].y - p1.y)){
                                pointPoints[1].set(pointPoints[0]);
                                pointPoints[0].set(p1);
                            }
                            addFlag(4, 80);
                            notifyCurveChanged(prevCount, idx);
                        }else if(pending){
                            clearFlag(2);
                        }
                    }
                    break;
            }
        }
        int idx = event.getActionIndex();
        if(listener != null){
            switch (action) {
                default:break;
                case MotionEvent.ACTION_CANCEL:
                    // a cancel is reported to the listener as an up
                    listener.onPointerAction(this, event.getX(idx), event.getY(idx), MotionEvent.ACTION_UP);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    listener.onPointerAction(this, event.getX(idx), event.getY(idx), action);
                    break;
            }
        }
        // Repeats the stamp so it is set even when the curve branch did not run.
        if(action == MotionEvent.ACTION_DOWN){
            touchDownTime = SystemClock.elapsedRealtime();
        }

        // Returning true while pending or dragging keeps the stream coming even if the base
        // declined it.
        return receivedEvent || dragging || pending;
    }

    /**
     * The parameter is the finger count and shadows the field. Once the wait for that count has
     * passed, the curve starts at once.
     */
    private void evaluateMove(int pointers){
        long delta = SystemClock.elapsedRealtime() - touchDownTime;
        if(delta >= (pointers == 1 ? oneFingerDelay : twoFingerDelay)){
            maybeStartCurve(pointers);
        }else{
            TouchSample p1 = this.pointers.valueAt(0);
            TouchSample p2 = pointers == 1 ? null : this.pointers.valueAt(1);
            PointF s1 = p1.getStartPoint();
            PointF c1 = p1.getCurrentPoint();
            // One finger stays pending while its straight-line drift is under touchSlop: from
            // (100,100) to (110,115) it is about 18, inside a slop of 24.
            if(p2 == null){
                float dx = s1.x - c1.x;
                float dy = s1.y - c1.y;
                double d = Math.sqrt(dx * dx + dy * dy);
                pending = d < touchSlop;
            }else{
                // Two fingers stay pending while their x separation changes by less than
                // touchSlop, and start early once either moves farther than touchSlop in x. Starts
                // at x 100 and 300, now 130 and 325: separation changes by 5, but the first finger
                // moved 30, so with a slop of 24 the curve starts.
                PointF s2 = p2.getStartPoint();
                PointF c2 = p2.getCurrentPoint();
                float sx = s1.x - s2.x;
                float cx = c1.x - c2.x;
                float diff = Math.abs(sx - cx);
                pending = diff < touchSlop;
                if(pending && (Math.abs(s1.x - c1.x) > touchSlop || Math.abs(s2.x - c2.x) > touchSlop)){
                    maybeStartCurve(pointers);
                }
            }
            // Only a new ACTION_DOWN sets pending again, so this touch sequence can no longer
            // start a curve.
            if(!pending){
                clearFlag(1);
                clearFlag(2);
            }
        }
    }

    @Override
    public boolean onSingleTapUp2(MotionEvent event, boolean withDoubleTap) {
        boolean handled = super.onSingleTapUp2(event, withDoubleTap);
        if(listener != null){
            listener.onPointerFlag(this, event.getX(), event.getY(), withDoubleTap);
        }
        return handled;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean handled = super.onDoubleTap(event);
        if(listener != null){
            listener.onPointerDown(this, event.getX(), event.getY());
        }
        return handled;
    }

    /**
     * Scroll steps are withheld from the listener while the scroll detector reports scaling.
     */
    @Override
    public void onScroll2(float dx, float dy, float totalX, float totalY) {
        super.onScroll2(dx, dy, totalX, totalY);
        if(!scrollDetector.isScaling()){
            if(listener != null){
                listener.onScrollRange(this, dx, dy, totalX, totalY);
            }
        }
    }

    @Override
    public void onFling2(float dx, float dy, float totalX, float totalY) {
        super.onFling2(dx, dy, totalX, totalY);
        if(listener != null){
            listener.onFlingRange(this, dx, dy, totalX, totalY);
        }
    }

    @Override
    public void onScale(float delta, float fl, float fs) {
        super.onScale(delta, fl, fs);
        if(listener != null){
            listener.onPointerMove(this, delta, fl, fs);
        }
    }

    /**
     * pin is the finger count: 1 or 2 when a drag starts, 0 when it ends.
     */
    public void notifyDragState(int pin, boolean dragging){
        if(listener != null){
            listener.onCurveFlag(this, this.getPoints(), pin, dragging);
        }
    }

    public void notifyCurveChanged(int from, int to){
        if(listener != null){
            listener.onCurvePair(this, this.getPoints(), from, to);
        }
    }

    public void notifyPointCount(int pointers){
        if(listener != null){
            listener.onCurveUpdate(this, this.getPoints(), pointers);
        }
    }

    public interface CurveListener<T extends GestureDispatcher> {
        void onPointerDown(T source, float x, float y);
        void onPointerMove(T source, float dx, float fl, float fs);
        void onScrollRange(T source, float dx, float dy, float totalX, float totalY);
        void onPointerAction(T source, float x, float y, int action);
        void onPointerFlag(T source, float x, float y, boolean doubleTap);
        void onCurveUpdate(T source, PointF[] points, int activePointers);
        void onCurvePair(T source, PointF[] points, int prevCount, int currentCount);
        void onCurveFlag(T source, PointF[] points, int pointers, boolean dragging);
        void onFlingRange(T source, float dx, float dy, float totalX, float totalY);
    }
}
