/*
 * Keeps a floating bottom view in step with a list's scrolling: away from the list end, an upward
 * finger drag slides the view down out of sight and a downward drag or a tap slides it back up,
 * while reaching the last item shows it again. onTouchEvent records the drag offset between
 * ACTION_DOWN and ACTION_UP, and updateBottomVisibility tracks whether the list end is visible.
 * Both feed showBottomView and hideBottomView, which animate the view given to setMBottomView. A
 * Handler posts a delayed re-show after each release, and a new touch or a direct show removes it.
 */
package com.garrira.android.ui.floatlistview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrira.android.util.Logger;

public class BottomFloatBaseListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Wait in milliseconds after a finger lifts before the bottom view is shown again
     * automatically.
     */
    private static final int TIME_ANIMATION_DELAY = 700;
    /**
     * Length in milliseconds of both the slide-in and the slide-out animation.
     */
    private static final int TIME_ANIMATION_DUR = 300;
    private float mDownY;
    private View mBottomView;
    /**
     * When false, showBottomView never animates the view in and the auto-show runnable does
     * nothing; setMBottomView(null) clears it.
     */
    private boolean mBottomDismissible = true;
    /**
     * True when the last adapter item was visible at the latest check; a release at the list end
     * then skips the drag-direction show or hide.
     */
    private boolean mAtListEnd;
    /**
     * Enables both the show at the list end and the delayed show after a release.
     */
    private boolean mAutoUpShow = true;

    private Handler mHandler = new Handler();
    /**
     * Posted on each ACTION_UP and removed on ACTION_DOWN or by showBottomView, so a new touch
     * within 700 ms stops it.
     */
    private Runnable mAutoShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAutoUpShow && mBottomDismissible) {
                showBottomView();
            }

        }
    };

    public BottomFloatBaseListView(Context context) {
        super(context);
    }

    public BottomFloatBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFloatBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Logger.e("scrollState", "scrollState=" + scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateBottomVisibility(totalItemCount);
    }

    /**
     * The list end counts as reached when the last visible position equals the last index, e.g. 20
     * items with position 19 on screen.
     */
    private void updateBottomVisibility(int totalItemCount) {
        if (getLastVisiblePosition() == totalItemCount - 1 && mAutoUpShow) {
            showBottomView();
            mAtListEnd = true;
        } else {
            mAtListEnd = false;
        }
    }

    /**
     * Vertical drag distance of the current gesture; a negative value means the finger moved up.
     */
    private float mOffsetY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Reset so that a tap with no ACTION_MOVE counts as a zero offset and shows the
                // view.
                mOffsetY = 0;
                cancelAutoShow();
                // Recomputes mAtListEnd from the adapter count, so the gesture starts with a
                // current list-end state.
                updateBottomVisibility(getCount());
                break;
            case MotionEvent.ACTION_UP:
                if (mAutoUpShow) {
                    mHandler.postDelayed(mAutoShowRunnable, TIME_ANIMATION_DELAY);
                }

                if (!mAtListEnd) {
                    // Example: down at y=500 and last move at y=380 give -120, an upward drag, so
                    // the view hides; an offset of 0 or more shows it.
                    if (mOffsetY < 0) {
                        hideBottomView();
                    } else {
                        showBottomView();
                    }
                }
                Logger.e("Y", "mOffsetY=" + mOffsetY);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                mOffsetY = y - mDownY;
                break;
        }
        // The base ListView still receives every event, so scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    public void setMBottomView(View bottomView) {
        if (bottomView == null) {
            mBottomDismissible = false;
        }
        this.mBottomView = bottomView;
    }

    public View getMBottomView() {
        return mBottomView;
    }

    public void setBIsBottomViewDismissible(boolean bottomDismissible) {
        this.mBottomDismissible = bottomDismissible;
    }

    public void setBIsAutoUpShow(boolean autoUpShow) {
        this.mAutoUpShow = autoUpShow;
    }

    private void showBottomView() {
        // A direct show makes any pending auto-show redundant.
        cancelAutoShow();
        if (mBottomView != null) {
            if (mBottomDismissible) {
                // Only a GONE view starts the slide-in; during the animation the view is
                // INVISIBLE, so repeated calls neither restart it nor let hideBottomView act.
                if (mBottomView != null && mBottomView.getVisibility() == View.GONE) {
                    mBottomView.setVisibility(View.INVISIBLE);
                    // The vertical delta runs from the view's height to 0, sliding it up from one
                    // full height below its resting place.
                    TranslateAnimation translateAnimation = new TranslateAnimation(mBottomView.getLeft(),
                            mBottomView.getLeft(), mBottomView.getHeight(), 0);
                    translateAnimation.setDuration(TIME_ANIMATION_DUR);
                    translateAnimation.setInterpolator(new OvershootInterpolator(0.6f));

                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Made VISIBLE only when the slide ends, which is the state
                            // hideBottomView requires.
                            mBottomView.setVisibility(View.VISIBLE);
                        }
                    });
                    mBottomView.startAnimation(translateAnimation);
                }
            } else {
                mBottomView.setVisibility(View.GONE);
            }
        }
    }

    private void hideBottomView() {
        // Only a fully shown view slides out, so a hide during the slide-in is ignored.
        if (mBottomView != null && mBottomView.getVisibility() == View.VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(mBottomView.getLeft(), mBottomView
                    .getLeft(), 0, mBottomView.getHeight());
            translateAnimation.setDuration(TIME_ANIMATION_DUR);
            translateAnimation.setInterpolator(new OvershootInterpolator(0.6f));
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Setting GONE at the end re-arms the check in showBottomView.
                    mBottomView.setVisibility(View.GONE);
                }
            });
            mBottomView.startAnimation(translateAnimation);
        }
    }

    public void cancelAutoShow() {
        mHandler.removeCallbacks(mAutoShowRunnable);
    }
}
