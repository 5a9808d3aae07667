/*
 * Root layout of the alert: once setAlertViews installs a gesture detector, it takes every touch
 * so taps and swipes go to the detector instead of the child views. A tap inside the message or
 * close view's rectangle becomes that view's click. An upward drag past the touch slop, or an
 * upward fling, dismisses the alert with animation. dismissTriggered is reset on each finger down
 * and keeps one gesture from dismissing twice. Before setAlertViews runs, touches fall back to
 * ordinary LinearLayout handling.
 */
package com.garrira.android.push.notification;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.garrira.android.common.component.GlobalApp;

public class PushAlertViewLayout extends LinearLayout {

    private GestureDetector gestureDetector;
    private boolean dismissTriggered;
    public PushAlertViewLayout(Context context) {
        super(context);
    }

    public PushAlertViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector == null) { return super.onTouchEvent(ev); }
        // Intercepting every event keeps child views from consuming it, so the detector sees the
        // whole gesture.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        if (gestureDetector == null) { result = super.onTouchEvent(event);
        }
        else {
            gestureDetector.onTouchEvent(event);
            // Each event is reported as consumed so the rest of the gesture keeps arriving here.
            result = true;
        }

        return result;
    }

    public void setAlertViews(PushAlertController controller, View contentView, View closeView) {
        // If any argument is null, no detector is installed and touch handling stays that of a
        // plain layout.
        if (controller == null || contentView == null || closeView == null) return;
        gestureDetector =  new GestureDetector(GlobalApp.getApp(), new PushAlertGestureListener(controller, contentView, closeView));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    class PushAlertGestureListener extends GestureDetector.SimpleOnGestureListener {
        final String logTag = PushAlertGestureListener.class.getName();
        final ViewConfiguration vc = ViewConfiguration.get(GlobalApp.getApp());
        /**
         * The minimum drag distance and the minimum fling speed come from the system
         * configuration, scaled for the screen.
         */
        final int touchSlop = vc.getScaledTouchSlop();
        final int minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        PushAlertController alertController;
        View contentView;
        View closeView;
        int scrolledDistance = 0;
        int[] locContent = new int[2];
        int[] locClose = new int[2];

        public PushAlertGestureListener(PushAlertController controller, View contentView, View closeView) {
            alertController = controller;
            this.contentView = contentView;
            this.closeView = closeView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch starts the drag sum at zero and allows one more dismiss.
            scrolledDistance = 0;
            dismissTriggered = false;
            return super.onDown(e);
        }

        //事件没有产生滑动加速度前，点击了屏幕不在拖动，可以理解为点击事件
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(logTag, "onSingleTapConfirmed ,e.getX() : " + e.getX() +",e.getY() : "+e.getY());
            boolean result = false;
            // The content rectangle uses the view's window location and size, while the close
            // rectangle is offset by the close view's padding. Content is tested first, so a tap
            // where they overlap clicks the message. Taps outside both do nothing, and false is
            // returned in every case.
            contentView.getLocationInWindow(locContent);
            Log.d(logTag, "locContent[0] : " + locContent[0]+" ,locContent[1] : " + locContent[1]+",width : "+contentView.getWidth()+",height : "+contentView.getHeight());
            closeView.getLocationInWindow(locClose);
            Log.d(logTag, "locClose[0] : " + locClose[0]+" ,locClose[1] : " + locClose[1]+",width : "+closeView.getWidth()+",height : "+closeView.getHeight());

            RectF rectFOfContent = new RectF();
            rectFOfContent.left = locContent[0];
            rectFOfContent.top = locContent[1];
            rectFOfContent.right = rectFOfContent.left+contentView.getWidth();
            rectFOfContent.bottom = rectFOfContent.top + contentView.getHeight();

            RectF rectFOfClose = new RectF();
            rectFOfClose.left = locClose[0] - closeView.getPaddingLeft();
            rectFOfClose.top = locClose[1] - closeView.getPaddingTop();
            rectFOfClose.right = rectFOfClose.left+closeView.getWidth()+ closeView.getPaddingRight();
            rectFOfClose.bottom = rectFOfClose.top + closeView.getHeight() + + closeView.getPaddingBottom();

            if(rectFOfContent.contains(e.getX(),e.getY())){
                contentView.performClick();
                Log.d(logTag, "isContentClickOk : " + rectFOfContent.contains(e.getX(),e.getY()));
            }else if(rectFOfClose.contains(e.getX(),e.getY())){
                Log.d(logTag, "isCloseClickOk : " + rectFOfClose.contains(e.getX(),e.getY()));
                closeView.performClick();
            }

            return result;
        }

        //事件没有产生滑动加速度前，手指滑动屏幕
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d(logTag, "onScroll , distanceX : " + distanceX +", distanceY : "+distanceY);
            boolean result;
            // distanceY is the previous position minus the current one, so moving the finger up
            // adds to the sum, truncated to an int on each addition. Example with a slop of 8 px:
            // upward moves of 5.6 px and 5.6 px sum to 5 and then 10, which passes the slop and
            // dismisses the alert.
            scrolledDistance += distanceY;
            if (scrolledDistance > touchSlop && alertController != null && !dismissTriggered) {
                alertController.dismiss(false);
                dismissTriggered = true;
                result = true;
            } else {
                result = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return result;
        }

        //事件产生滑动加速度后，手指松开，
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(logTag, "onFling , velocityX : " + velocityX +", velocityY : "+velocityY);
            boolean result;
            // Upward flings have a negative velocityY, so this dismisses only on an upward fling
            // faster than the minimum, and only when the drag has not already dismissed.
            if (velocityY < -minFlingVelocity && alertController != null && !dismissTriggered) {
                alertController.dismiss(false);
                dismissTriggered = true;
                result = true;
            } else {
                result = super.onFling(e1, e2, velocityX, velocityY);
            }
            return result;
        }
    }
}
