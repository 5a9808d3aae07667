/*
 * Records one pointer's touch: its start point, current point, times and pressure, plus a ring
 * buffer of earlier positions. Instances come from obtain, which reuses pooled samples when it
 * can. They go back through recycle, which resets the counters and returns the sample to a pool
 * holding at most ten.
 */
package com.garrira.android.common.widget.gesture;

import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.util.Pools;

public class TouchSample {
    long downTime;
    long eventTime;
    int pointerId;
    float pressure = 0;

    float lastDistance = 0;
    float startDistance = 0;

    PointF startPoint;
    PointF currentPoint;
    PointF[] history;

    /**
     * Ring buffer size; constructor values of 0 or less keep 15.
     */
    int capacity=15;
    /**
     * Index of the next slot to write; historyCount stops growing once it reaches capacity.
     */
    int historyHead=0;
    int historyCount=0;

    public TouchSample(int cap) {
        if (cap > 0) {
            this.capacity = cap;
        }

        startPoint=new PointF();
        currentPoint=new PointF();
        history = new PointF[capacity];
        for (int i=0;i<capacity;++i) {
            history[i] = new PointF();
        }
    }

    private final static Pools.SimplePool<TouchSample> POOL = new Pools.SimplePool<TouchSample>(10);
    /**
     * Pooled samples keep their history array, and recycle has already reset their counters and
     * distances. Both times are set to the current elapsed realtime.
     */
    public static TouchSample obtain(int id,float x,float y,float p) {
        TouchSample sample = POOL.acquire();
        if ( sample == null) {
            sample = new TouchSample(0);
        }
        sample.pointerId = id;

        sample.startPoint.x = sample.currentPoint.x = x;
        sample.startPoint.y = sample.currentPoint.y = y;

        sample.downTime=sample.eventTime = SystemClock.elapsedRealtime();
        sample.pressure=p;

        return sample;
    }

    /**
     * Saves the current point before update overwrites it. With capacity 15, after 17 pushes
     * historyHead is 2, historyCount is 15, and the oldest saved point sits at index 2.
     */
    private void pushHistory() {
        history[historyHead].set(currentPoint);
        historyHead = (historyHead + 1) % history.length;
        if (historyCount < capacity) {
            historyCount++;
        }
    }

    public void update(float x,float y,float p,long t,boolean measure) {
        pushHistory();
        pressure = p;
        eventTime = t;
        // startDistance is measured from the start point and lastDistance from the previous
        // current point, both to the new position. Without measure, both keep their last values.
        if (measure) {
            float x2 = startPoint.x - x;
            float y2 = startPoint.y - y;
            startDistance = (float) Math.sqrt(x2 * x2 + y2 * y2);
            x2 = currentPoint.x - x;
            y2 = currentPoint.y - y;
            lastDistance = (float) Math.sqrt(x2 * x2 + y2 * y2);
        }
        currentPoint.set(x,y);
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public PointF getCurrentPoint() {
        return currentPoint;
    }

    public void recycle() {
        downTime=eventTime=0;
        historyCount=historyHead=0;
        lastDistance=startDistance=0;
        // The pool drops the sample if it already holds ten.
        POOL.release(this);
    }
}
