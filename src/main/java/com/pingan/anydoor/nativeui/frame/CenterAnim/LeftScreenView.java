/*
 * Shows the left-screen image in the bottom-left corner and plays one fixed sequence on it: fade
 * in, a slide repeated several times, then fade out. Animation 1 is flagged as showing in
 * ControlAnimaManager, and a bus event is posted when it stops. The caller adds the view to a
 * RelativeLayout and then calls playSequence. cancelSequence stops the sequence early. Whether the
 * set finishes or is cancelled, the listener's end callback hides the view and detaches it from
 * its parent.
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

public final class LeftScreenView extends ImageView {
    private static final int FADE_DURATION = 500;
    private static final int SLIDE_DURATION = 1000;
    private static final int REPEAT_COUNT = 5;

    private ObjectAnimator fadeIn;
    private ObjectAnimator fadeOut;
    private ObjectAnimator slide;
    private AnimatorSet animatorSet;

    public LeftScreenView(Context context) {
        super(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The left margin is the left door offset, so the image sits just inside the left door.
        layoutParams.leftMargin = DoraemonAnimUtils.getInstance().getLeft_doraemon_door_offset();
         setLayoutParams(layoutParams);
        setAdjustViewBounds(true);
        // With adjustViewBounds on, the max height caps the image at the plugin height and scales
        // its width to keep the aspect ratio.
        setMaxHeight(DoraemonAnimUtils.getInstance().getPlugin_height());
        setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_doraemon_left_screen));
        fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        fadeIn.setDuration(FADE_DURATION);

        fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fadeOut.setDuration(FADE_DURATION);

        // The slide moves left, from 0 to minus half of getRight_doraemon_door_offset(). For an
        // offset of 200 px it ends at -100 px.
        slide = ObjectAnimator.ofFloat(this, "translationX", 0f, -DoraemonAnimUtils.getInstance().getRight_doraemon_door_offset() / 2.0f);
        slide.setDuration(SLIDE_DURATION);
        // A repeat count of 4 gives 5 passes of 1000 ms each, and each pass starts again from 0.
        // The whole set lasts 500 + 5000 + 500 = 6000 ms.
        slide.setRepeatCount(REPEAT_COUNT - 1);

        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            private LeftScreenView owner = LeftScreenView.this;
            // The AnimatorSet calls onAnimationEnd after onAnimationCancel as well. This flag is
            // how the end callback tells a cancelled run from a completed one.
            private boolean cancelled = false;
        	
            @Override
            public void onAnimationStart(Animator animation) {
                // 1 is the id of the left-screen animation
                ControlAnimaManager.getInstance().setShowedState(1, true);
                ControlAnimaManager.getInstance().markShowed(owner.getContext(), 1, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is dismissed on both paths. Event 66 is posted only when the sequence
                // ran to completion.
                owner.dismiss();
                if (!cancelled) {
                    EventBus.getDefault().post(new BusEvent(66, null));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // playSequentially starts each animator only after the one before it ends.
        animatorSet.playSequentially(fadeIn, slide, fadeOut);
    }

    public void playSequence() {
        // The isRunning guard keeps a second call from restarting a sequence that is already
        // playing.
        if (!animatorSet.isRunning())
            animatorSet.start();
    }

    private void dismiss() {
        // dismiss clears the flag that onAnimationStart set and posts event 102.
        clearAnimation();
        this.setVisibility(View.GONE);
        removeFromParent();
        ControlAnimaManager.getInstance().setShowedState(1, false);
        EventBus.getDefault().post(new BusEvent(102, null));
    }

    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        // The null check covers a view that was never attached or was already removed.
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void cancelSequence() {
        if (animatorSet.isRunning())
            animatorSet.cancel();
    }
}
