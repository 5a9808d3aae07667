/*
 * Swaps a pull arrow and a progress spinner according to the callbacks a RefreshLayout sends it.
 * Both child views are looked up in onFinishInflate, so the callbacks need the inflated layout to
 * contain those ids. While no refresh is running, each position change shows the arrow and hides
 * the spinner. A move from position 3 to 5 or to 1 turns the arrow one way or back. Starting a
 * refresh hides the arrow and shows the spinner.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;

public class RefreshPullIndicator extends RelativeLayout implements RefreshLayout.OnRefreshListener {
    ProgressBar progressBar;
    ImageView arrowImage;

    /**
     * Last rotation applied to the arrow: 1 turned, -1 turned back, 0 none since the arrow was
     * reset at position 0.
     */
    int direction = 0;

    public RefreshPullIndicator(Context context) {
        super(context);
    }

    public RefreshPullIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshPullIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar)findViewById(R.id.pull_to_refresh_progress);
        arrowImage = (ImageView)findViewById(R.id.pull_to_refresh_image);
    }

    private void rotateArrow(View v, boolean flip) {
        int dir = (flip ? 1 : -1);
        // Skips the animation when the arrow already faces the requested way, so repeated calls
        // with the same flip do not restart it.
        if (dir != direction) {
            // Turning goes 0 to 180 and turning back goes 180 to 360, so the arrow keeps spinning
            // the same way and ends upright.
            int from = flip ? 0 : 180;
            int to = flip ? 180 : 360;
            RotateAnimation a =
                    new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            a.setDuration(150);
            // Keeps the end angle after the 150 ms animation instead of jumping back to the start
            // angle.
            a.setFillAfter(true);
            v.clearAnimation();
            v.startAnimation(a);
            direction = dir;
        }
    }

    @Override
    public void onRefreshPositionChanged(RefreshLayout refreshableView, int y, int oy, int delta) {
        if (y != oy) {
            if (! refreshableView.isRefreshing()) {
                // At position 0 the retained rotation is cleared and direction is reset, so the
                // next pull starts from an upright arrow and either rotation can run.
                if (y == 0) {
                    direction = 0;
                    arrowImage.clearAnimation();
                }
                ViewUtils.setVisibilityIfChanged(arrowImage, VISIBLE);
                ViewUtils.setVisibilityIfChanged(progressBar, GONE);
                // Rotation happens only on a change whose previous position is exactly 3. For
                // example, 3 to 5 turns the arrow and 3 to 1 turns it back, while 2 to 5 does
                // nothing.
                if (oy == 3) {
                    if (y == 5) {
                        rotateArrow(arrowImage, true);
                    } else if (y == 1) {
                        rotateArrow(arrowImage, false);
                    }
                }
            }
        }
    }

    @Override
    public void onRefreshStarted(RefreshLayout refreshableView, boolean fromDragging) {
        ViewUtils.setVisibilityIfChanged(arrowImage, GONE);
        // Clearing the animation drops the kept angle, so the arrow is upright when it is shown
        // again.
        arrowImage.clearAnimation();
        ViewUtils.setVisibilityIfChanged(progressBar, VISIBLE);
    }
}
