/*
 * Shows an animated guide indicator. showAnimation slides the first image up from one own height
 * below, then bounces it partway down. When that slide ends, the second image fades in. After 3300
 * ms, the download-center guide is marked shown and the second image fades out, and a bus event
 * with code 104 is posted. The animation set is built once during construction and released on
 * detach.
 */
package com.pingan.anydoor.nativeui.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.Anim.DoraemonGuideManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.JarResources;

@SuppressLint("ViewConstructor")
public class AppIndicateView extends FrameLayout {
    private ImageView mDuolaameng, mDownLoadMore;
    private AnimationSet mAnimationSet;

    public AppIndicateView(Activity activity) {
        super(activity);
        init(activity);
    }

    private void init(Activity activity) {
        View view = JarResources.inflate(activity, R.layout.app_indicate_layout, null);
        // If inflation fails, nothing is added and both images and the set stay null.
        if (view != null) {
            addView(view);
            initView();
            initAnimation();
        }
    }

    private void initAnimation() {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setDuration(500);
        // Type 1 is Animation.RELATIVE_TO_SELF, so the Y delta runs from 1.0 (a full own height
        // below) to 0.
        TranslateAnimation tTransAnim = new TranslateAnimation(1, 0, 1, 0,
                1,1.0f,1,0.0f);
        tTransAnim.setInterpolator(new OvershootInterpolator(4));
        tTransAnim.setDuration(500);
        tTransAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second image stays invisible until the slide-up ends, so it appears only
                // once the first image has arrived.
                mDownLoadMore.setVisibility(VISIBLE);
                mDownLoadMore.startAnimation(alphaAnimation);
                // Hide the indicator after it has been shown for a while
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The guide is marked shown before fading out, so this happens even if the
                        // fade is interrupted.
                        DoraemonGuideManager.getInstance().markDownloadCenterShowed(getContext(), true);
                        dismissAnimation();
                    }
                }, 3300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // This starts after the 500 ms offset and bounces from 40% to 25% of own height below.
        // Because set transforms compose, the image comes to rest 25% of its height below its
        // layout spot.
        final TranslateAnimation translateAnimation = new TranslateAnimation(1, 0, 1, 0,1, 0.4f,1,0.25F);
        translateAnimation.setInterpolator(new BounceInterpolator());
        translateAnimation.setStartOffset(500);
        translateAnimation.setDuration(500);

        // The false flag lets each child keep its own interpolator instead of sharing one from the
        // set.
        mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(tTransAnim);
        mAnimationSet.addAnimation(translateAnimation);
        // Without fill-after, the image would snap back to its layout position when the set
        // finishes.
        mAnimationSet.setFillAfter(true);
    }

    private void initView() {
        mDuolaameng = (ImageView) findViewById(R.id.duolaamengImg);
        mDownLoadMore = (ImageView) findViewById(R.id.downLoadMore);
        mDownLoadMore.setVisibility(INVISIBLE);
    }

    public void dismissAnimation() {
        // This clears only this layout's own animation; the child image animations are left
        // running.
        clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The 104 event is posted only when the fade-out completes, not when it is
                // requested.
                EventBus.getDefault().post(new BusEvent(104, null));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mDownLoadMore.startAnimation(alphaAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        mAnimationSet = null;
        super.onDetachedFromWindow();
    }
    public void showAnimation() {
        // The null check covers a failed inflate, where initView never ran.
        if (mDuolaameng != null) {
            mDuolaameng.startAnimation(mAnimationSet);
        }
    }
}
