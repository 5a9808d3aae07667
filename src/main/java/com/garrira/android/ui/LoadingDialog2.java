/*
 * A progress dialog that plays a two-stage closing animation before it actually closes, and closes
 * on a tap of its content when it is cancelable. dismiss() shrinks the R.id.auth_loading_fl child
 * to half size while fading it out over 250 ms. Then fadeOutView() fades the whole content view
 * over 50 ms, and only its end calls dismissDialog(), which performs the real platform dismiss.
 * The contentView and cancelable fields are filled by the setContentView(View...) and
 * setCancelable overrides, so those must run before dismiss() or a tap can take the animated path.
 * The ProgressDialogController methods map onto show() and dismiss().
 */
package com.garrira.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.garrira.android.component.R;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.ui.widget.ProgressDialogController;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class LoadingDialog2 extends ProgressDialog implements ProgressDialogController {

    /**
     * Copy of the last flag given to setCancelable, kept because the tap handler must read it; it
     * starts false, so taps close nothing until setCancelable(true) is called.
     */
    private boolean cancelable;
    private View contentView;

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        // Both pivots are 0.5 relative to the view itself, so the child shrinks from full to half
        // size toward its own center.
        ScaleAnimation translateAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        translateAnimation.setDuration(250);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(250);
        AnimationSet animationSet = new AnimationSet(true);
        // fillAfter keeps the shrunken, transparent end state, so the child does not snap back to
        // full size before the second fade starts.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnim);
        // The listener sits on the scale animation rather than the set; both parts last 250 ms, so
        // its end marks the end of the whole set.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeOutView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Without contentView or R.id.auth_loading_fl, no animation runs and the dialog closes
        // at once through dismissDialog().
        if (contentView != null) {
            View view = contentView.findViewById(R.id.auth_loading_fl);
            if (view != null) {
                view.startAnimation(animationSet);
                return;
            }
        }
        dismissDialog();
    }

    private void fadeOutView() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(50);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (contentView != null) {
            contentView.startAnimation(animation);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Calls the platform dismiss directly and skips the animation; the animated path must end
     * here, because calling dismiss() instead would start the animation again.
     */
    public void dismissDialog() {
        super.dismiss();
    }

    @Override
    public void setContentView(int layoutResID) {
        // A layout id does not set contentView, so dismiss() closes a dialog built this way
        // without animation, and tap-to-cancel is not bound.
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // contentView must be stored before bindCancelClick(), which reads it to attach the tap
        // handler.
        contentView = view;
        bindCancelClick();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    private void bindCancelClick() {
        if (contentView != null) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // cancelable is read at tap time, so a later setCancelable change applies to
                    // the next tap; dismiss() here takes the animated path.
                    if (cancelable) {
                        dismiss();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        contentView = view;
        bindCancelClick();
    }

    @Override
    public boolean updateProgress(ProgressParams progressParams, LoadingHelper loadingHelper) {
        // Returns false for every call and ignores both arguments.
        return false;
    }

    @Override
    public void dismissProgress() {
        dismiss();
    }

    @Override
    public void show3(Activity activity) {
        show();
    }

    @Override
    public ProgressType getProgressType() {
        // Always reports the special progress type; show3 ignores its activity argument and
        // dismissProgress goes through the animated dismiss().
        return ProgressType.PROGRESS_TYPE_SPECIAL;
    }
}
