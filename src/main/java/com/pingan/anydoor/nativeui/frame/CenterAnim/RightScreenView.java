/*
 * Shows the right-screen image in the bottom-right corner and runs fade in, a repeated slide, then
 * fade out. Animation 2 is flagged in ControlAnimaManager. The caller adds the view to a
 * RelativeLayout and calls playSequence, with cancelSequence to stop it. When the set ends, the
 * view detaches itself, and the bus events it posts depend on two things: whether the run was
 * cancelled, and whether animation 1 (the left screen) is still due to be shown.
 */
package com.pingan.anydoor.nativeui.frame.CenterAnim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.Anim.ControlAnimaManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.DoraemonAnimUtils;
import com.pingan.anydoor.common.utils.JarResources;

public final class RightScreenView extends ImageView {
    /**
     * The fades take 100 ms here, against 500 ms in the left-screen view. The whole set lasts 100
     * + 5 × 1000 + 100 = 5200 ms.
     */
    private static final int FADE_DURATION = 100;
    private static final int SLIDE_DURATION = 1000;
    private static final int REPEAT_COUNT = 5;

    private ObjectAnimator fadeIn;
    private ObjectAnimator fadeOut;
    private ObjectAnimator slide;
    private AnimatorSet animatorSet;

    public RightScreenView(Context context) {
        super(context);
        setAdjustViewBounds(true);
        setMaxHeight(DoraemonAnimUtils.getInstance().getPlugin_height());
        this.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_doraemon_right_screen));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin is the right door offset, which places the image just inside the right
        // door.
        layoutParams.rightMargin = DoraemonAnimUtils.getInstance().getRight_doraemon_door_offset();
        setLayoutParams(layoutParams);

        fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        fadeIn.setDuration(FADE_DURATION);

        fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fadeOut.setDuration(FADE_DURATION);

        // This slide runs rightward, from 0 to plus half the right door offset. For a 200 px
        // offset that is 0 → 100 px, mirroring the left view.
        slide = ObjectAnimator.ofFloat(this, "translationX", 0f, DoraemonAnimUtils.getInstance().getRight_doraemon_door_offset()/2.0f);
        slide.setDuration(SLIDE_DURATION);
        // A repeat count of 4 makes 5 passes of the slide, each restarting from 0.
        slide.setRepeatCount(REPEAT_COUNT - 1);

        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            private RightScreenView owner = RightScreenView.this;
            // The end callback follows a cancel, so this flag records which path led there.
            private boolean cancelled = false;
        	
            @Override
            public void onAnimationStart(Animator animation) {
                // 2 is the id of the right-screen animation
                ControlAnimaManager.getInstance().setShowedState(2, true);
                ControlAnimaManager.getInstance().markShowed(owner.getContext(), 2, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                owner.dismiss();
                // On cancel, both 102 and 103 are posted and 101 is not.
                if (cancelled) {
                    EventBus.getDefault().post(new BusEvent(102, null));
                    EventBus.getDefault().post(new BusEvent(103, null));
                } else {
                    // When animation 1 is not due to be shown, 102 is posted here. Otherwise
                    // LeftScreenView's own dismiss posts 102 later.
                    if (!ControlAnimaManager.getInstance().shouldShowAnim(owner.getContext(), 1)) {
                        EventBus.getDefault().post(new BusEvent(102, null));
                    }
                    // Event 101 is posted on every completed run, whatever the left-screen check
                    // decided.
                    EventBus.getDefault().post(new BusEvent(101, null));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animatorSet.playSequentially(fadeIn, slide, fadeOut);
    }

    public void playSequence() {
        // The isRunning guard keeps a repeated call from restarting a sequence that is already
        // playing.
        if (!animatorSet.isRunning())
            animatorSet.start();
    }

    private void dismiss() {
        clearAnimation();
        this.setVisibility(View.GONE);
        removeFromParent();
        ControlAnimaManager.getInstance().setShowedState(2, false);
    }

    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // The null check lets dismiss run safely on a view that was never attached.
            parent.removeView(this);
        }
    }

    public void cancelSequence() {
        if (animatorSet.isRunning())
            animatorSet.cancel();
    }
}
