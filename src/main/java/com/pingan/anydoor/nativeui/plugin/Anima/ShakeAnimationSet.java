/*
 * Builds the shake as one AnimationSet of RotateShakeAnimation steps grouped in three bursts. Each
 * burst has six 166 ms steps whose start offsets are spaced by stepDuration, and the bursts start
 * at 0, pauseOffset and twice pauseOffset. Every step holds its end angle and the set composes its
 * children's rotations, so in the first two bursts the running angle goes -12, +12, -12, +12, -12,
 * 0. Only the final step carries a listener, and it posts two bus events when postEvents is true.
 */
package com.pingan.anydoor.nativeui.plugin.Anima;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.common.eventbus.BusEvent;

public final class ShakeAnimationSet extends AnimationSet {

    /**
     * Length of each step, and the spacing between the start offsets of steps.
     */
    private final static int stepDuration = 166;
    /**
     * Start of the second burst; the first burst ends at 6 × 166 = 996 ms, leaving 500 ms of
     * stillness.
     */
    private final static int pauseOffset = 1496;
    private final static float maxAngle = 12f;
    /**
     * This one-argument constructor adds no steps.
     */
    private ShakeAnimationSet(boolean shareInterpolator) {
        super(shareInterpolator);
    }

    /**
     * The set is built with a shared interpolator whatever shareInterpolator says; postEvents only
     * decides whether the end events are posted.
     */
    public ShakeAnimationSet(boolean shareInterpolator , final boolean postEvents) {
        super(true);
        
        final ShakeAnimationSet shakeAnime = this;

        Animation step;
        step = new RotateShakeAnimation(-maxAngle);
        step.setStartOffset(0);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(2 * maxAngle);
        step.setStartOffset(stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(-2 * maxAngle);
        step.setStartOffset(2 * stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(2 * maxAngle);
        step.setStartOffset(3 * stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(-2 * maxAngle);
        step.setStartOffset(4 * stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(maxAngle);
        step.setStartOffset(5 * stepDuration);
        shakeAnime.addAnimation(step);

        step = new RotateShakeAnimation(-maxAngle);
        // The second burst repeats the same six angles from 1496 ms and ends at 2492 ms.
        step.setStartOffset(pauseOffset + 0 * stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(2 * maxAngle);
        step.setStartOffset(pauseOffset + 1 * stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(-2 * maxAngle);
        step.setStartOffset(pauseOffset + 2 * stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(2 * maxAngle);
        step.setStartOffset(pauseOffset + 3 * stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(-2 * maxAngle);
        step.setStartOffset(pauseOffset + 4 * stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(maxAngle);
        step.setStartOffset(pauseOffset + 5 * stepDuration);
        shakeAnime.addAnimation(step);

        step = new RotateShakeAnimation(-maxAngle);
        step.setStartOffset(2 * pauseOffset + 1 * stepDuration);
        shakeAnime.addAnimation(step);

        step = new RotateShakeAnimation(2 * maxAngle);
        step.setStartOffset(2 * pauseOffset + 1 * stepDuration);
        shakeAnime.addAnimation(step);

        step = new RotateShakeAnimation(-2 * maxAngle);
        step.setStartOffset(2 * pauseOffset + 2 * stepDuration);
        shakeAnime.addAnimation(step);

        step = new RotateShakeAnimation(2 * maxAngle);
        step.setStartOffset(2 * pauseOffset + 3 * stepDuration);
        shakeAnime.addAnimation(step);

        step = new RotateShakeAnimation(-2 * maxAngle);
        step.setStartOffset(2 * pauseOffset + 4 * stepDuration);
        shakeAnime.addAnimation(step);
        
        step = new RotateShakeAnimation(maxAngle);
        step.setStartOffset(2 * pauseOffset + 5 * stepDuration);
        // Unlike the other steps, this one does not hold its end angle.
        step.setFillAfter(false);
        // The listener is on the step that starts last, so it runs after the whole shake has
        // played, at 2 × 1496 + 6 × 166 = 3988 ms.
        step.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                 // PluginStatusAnimator gives the tile's set false and the overlay's set true, so
                 // each pair of animations posts these events once.
                 if(postEvents){
                     EventBus.getDefault().post(new BusEvent(67, null));
                     EventBus.getDefault().post(new BusEvent(66, null));
                 }
            }
            
        });
        shakeAnime.addAnimation(step);

    }
}
