/*
 * Spins a loading image without end: init loads one bitmap drawable and starts an integer animator
 * that runs from 0 to 360 in 1000 ms and repeats forever, but only when JarResources yields
 * resources; otherwise both fields stay null and every callback skips its work. Attaching
 * registers the view for global layout callbacks, and each layout pass decides what the spin does.
 * While the view is visible, it keeps exactly one update listener that copies the animated value
 * into the view's rotation, and it starts the animator if it is idle. When the view is not
 * visible, it removes the listeners and ends the animator. Detaching cancels the animator and
 * unregisters the layout callback.
 */
package com.pingan.anydoor.nativeui.msgcenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;

public final class LoadingImageView extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {
    private BitmapDrawable loadingDrawable;
    private ValueAnimator rotateAnimator;

    public LoadingImageView(Context context) {
        super(context);
        init();
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(11)
    private void init() {
        if(JarResources.getResources() != null){
            loadingDrawable = (BitmapDrawable) JarResources.getResources().getDrawable(R.drawable.rym_msglist_loading);
            setImageDrawable(loadingDrawable);
            // The values 0..360 are degrees, and RESTART jumps back to 0 each cycle.
            rotateAnimator = ValueAnimator.ofInt(new int[]{0, 360});
            // One full turn per second, and the accelerate-decelerate interpolator makes each turn
            // ease in and out, so the speed within a turn is not constant.
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // The animator starts here before any update listener exists, so no rotation is
            // applied until the first onGlobalLayout adds one.
            rotateAnimator.start();
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    @TargetApi(16)
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingDrawable != null) {
            loadingDrawable.getBitmap();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllUpdateListeners();
        }
        // removeOnGlobalLayoutListener exists only from API 16, so this check keeps older devices
        // from calling a method they lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public final void onGlobalLayout() {
        if (rotateAnimator != null) {
            // When the view is not visible, the update listeners are removed and the
            // animator ends.
            if (getVisibility() == View.VISIBLE) {
                final LoadingImageView loadingImageView = this;
                // Clearing first keeps exactly one listener, however many layout passes run.
                rotateAnimator.removeAllUpdateListeners();
                rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        if (loadingImageView.getVisibility() == View.VISIBLE) {
                            ViewHelper.setRotation(loadingImageView, (float) ((Integer) valueAnimator.getAnimatedValue()).intValue());
                        }
                    }
                });
                // Starting only when idle keeps a running spin from jumping back to 0 degrees on
                // each layout pass.
                if (!rotateAnimator.isRunning()) {
                    rotateAnimator.start();
                }
                return;
            }
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.end();
        }
    }
}
