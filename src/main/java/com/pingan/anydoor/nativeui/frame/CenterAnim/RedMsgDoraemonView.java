/*
 * Shows the red-message image near the bottom-left corner. It fades the image in, holds it, fades
 * it out and then removes it. Animation 5 is flagged as showing in ControlAnimaManager for the
 * whole run. The caller adds the view to a RelativeLayout and calls playSequence. cancelSequence
 * also ends in removal, because the set reports end after cancel. This view posts no bus events.
 */
package com.pingan.anydoor.nativeui.frame.CenterAnim;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.Anim.ControlAnimaManager;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;

public final class RedMsgDoraemonView extends ImageView {
    private static final int FADE_DURATION = 500;

    private int offset;
    private Animator fadeIn;
    private Animator fadeOut;
    private AnimatorSet animatorSet;

    public RedMsgDoraemonView(Context context) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int)JarResources.getResources().getDimension(R.dimen.rym_red_msg_doraemon_width),
                (int)JarResources.getResources().getDimension(R.dimen.rym_red_msg_doraemon_height));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The default plugin width is added to the bottom dimen, which lifts the image by that
        // amount above the parent's bottom edge.
        lp.bottomMargin =  (int)JarResources.getResources().getDimension(R.dimen.rym_red_msg_doraemon_to_bottom) + ScreenScale.getInstance().getDefaultPluginWidth();
        lp.leftMargin = (int)JarResources.getResources().getDimension(R.dimen.rym_red_msg_doraemon_to_left);
        this.setLayoutParams(lp);
        this.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_redmsg_doraemon));
        // View.setAlpha only exists from Honeycomb on. Starting fully transparent there stops the
        // image from flashing at full opacity before fadeIn runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this.setAlpha(0f);

        fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        fadeIn.setDuration(FADE_DURATION);

        fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fadeOut.setDuration(FADE_DURATION);

        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            private RedMsgDoraemonView owner = RedMsgDoraemonView.this;
        	
            @Override
            public void onAnimationStart(Animator animation) {
                // 5 is the id of the red-message animation
                ControlAnimaManager.getInstance().setShowedState(5, true);
                ControlAnimaManager.getInstance().markShowed(owner.getContext(), 5, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                owner.dismiss();
            }

            // This callback is empty, but onAnimationEnd still follows a cancel, so dismiss runs
            // on both paths.
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // after(3000) adds a 3000 ms delay step. It and fadeIn both start when the set starts, and
        // fadeOut waits for both. So the image fades in over 0–500 ms, holds until 3000 ms, fades
        // out by 3500 ms, and is then dismissed.
        animatorSet.play(fadeOut).after(3 * 1000).after(fadeIn);
    }

    public void playSequence() {
        // The guard keeps a call made during playback from restarting the set.
        if (!animatorSet.isRunning())
            animatorSet.start();
    }

    private void dismiss() {
        clearAnimation();
        this.setVisibility(View.GONE);
        removeFromParent();
        // Only the showed state is cleared here. Unlike the screen views, dismiss posts nothing to
        // the bus.
        ControlAnimaManager.getInstance().setShowedState(5, false);
    }

    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void cancelSequence() {
        if (animatorSet.isRunning())
            animatorSet.cancel();
    }
}
