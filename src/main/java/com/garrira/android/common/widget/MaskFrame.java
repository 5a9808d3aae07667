/*
 * A FrameLayout that adds a plain View as a mask layer and shows, hides or fades either that layer
 * or, with BIT_MASK_SELF, the frame itself. All settings and progress live in one BitFlags set.
 * applyMaskVisibility switches at once; fadeMask runs an ObjectAnimator on API 14+ or an
 * AlphaAnimation below it, and the animation listeners call onFadeFinished to settle visibility
 * and clear the fade bits. Each step records a numeric state through setState, which tells a
 * MaskStateListener about the change. BIT_MASKED holds the target visibility, so it flips when a
 * fade starts, not when it ends.
 */
package com.garrira.android.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.view.ViewUtils;

/**
 *
 * 蒙层Frame
 *
 *
 */
public class MaskFrame extends FrameLayout {

    /**
     * Each bit is a distinct power of two so several can be held in one BitFlags value; this one
     * means the mask is kept as the last, topmost child.
     */
    public static final int BIT_OVER_CHILD = 1;// 是否在子控件上层
    /**
     * When set, the frame itself is shown, hidden or faded instead of maskView.
     */
    public static final int BIT_MASK_SELF = 2; // 蒙层
    /**
     * Target visibility of the mask; fadeMask sets it before the fade runs.
     */
    public static final int BIT_MASKED = 4;// 是否显示蒙层
    /**
     * Set while a fade is in progress and cleared by onFadeFinished or cancelMaskAnimation;
     * isAnimating reads it.
     */
    public static final int BIT_START_FADE = 8;
    /**
     * Tells onFadeFinished to reset alpha and apply the final visibility when the fade ends.
     */
    public static final int BIT_EXECUTE_FADE = 16;
    /**
     * Set when a fade starts while another is still running, so the next setState notifies even if
     * the state number is unchanged.
     */
    public static final int BIT_CLEANUP = 32;
    /**
     * Last visibility reported through onMaskVisibilityChanged, used so each switch is reported
     * once.
     */
    public static final int BIT_MASKED_VISIBLE = 64;


    /**
     * Applied only to the current animator through setTimeInterpolator; fadeMask builds a new
     * animator on every call.
     */
    Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Display density, never below 1.5, taken in init.
     */
    protected float density;
    /**
     * Child view that forms the mask layer; it is added in init, so every constructor creates it.
     */
    protected View maskView;

    /**
     * Last animator built by fadeMask on API 14+; it is ended before a new fade or on cancel.
     */
    ObjectAnimator animator;
    // 组件计算后的高度
    int savedHeight = -1;

    // 状态: 1/5 显示/隐藏, 2/6 渐变中, 3/7 渐变完成, 4/8 渐变被取消
    protected int state = 0;
    /**
     * Value of state before the latest change, passed to onStateChanged.
     */
    protected int previousState = 0;
    protected BitFlags flags = BitFlags.obtain(0);

    /**
     * 组件初始化
     */
    public MaskFrame(Context context, AttributeSet attrs, int defStyle) {
        // Calls init after the super constructor, so any background from XML is already set when
        // init reads it.
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 组件初始化
     * @param context
     * @param attrs
     */
    public MaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 组件初始化
     * @param context
     */
    public MaskFrame(Context context) {
        // Passes null attributes and style 0 to the three-argument constructor, which runs init.
        this(context, null, 0);
    }

    /**
     * 组件初始化
     * @param context
     */
    @SuppressWarnings("deprecation")
    protected void init(Context context) {
        // Builds the mask layer, moves a plain color background onto it, and starts with the mask
        // hidden unless BIT_MASKED was already set.
        maskView = new View(getContext());

        // A ColorDrawable background is moved to maskView and cleared on the frame, so the color
        // belongs to the mask layer and hides with it.
        if (getBackground() instanceof ColorDrawable) {
            setMaskBackground(getBackground());
            ViewUtils.setBackgroundCompat(this, null);
        }

        // Index 0 puts the mask under all children until setMaskOver(true) brings it to the front.
        addView(maskView, 0);
        setWillNotDraw(false);

        // Inverts BIT_MASKED so the next call, which passes the original value, sees a difference
        // and records state 1 or 5 without notifying any listener.
        if (flags.contains(BIT_MASKED)) {
            flags.remove(BIT_MASKED);
        } else {
            flags.add(BIT_MASKED);
        }

        applyMaskVisibility(!flags.contains(BIT_MASKED), false);

        // Syncs the reported-visibility bit with the starting state, so the first listener
        // callback fires only on a real change.
        if (isMaskVisible()) {
            flags.add(BIT_MASKED_VISIBLE);
        } else {
            flags.remove(BIT_MASKED_VISIBLE);
        }

        density = Math.max(getResources().getDisplayMetrics().density, 1.5f);
    }

    /**
     * 获取状态是否在处理中
     * @return
     */
    public boolean isAnimating() {
        // True from the start of fadeMask until the fade ends or is cancelled.
        return flags.contains(BIT_START_FADE);
    }

    /**
     * 获取蒙层当前是否可见
     * @return
     */
    public boolean isMaskVisible() {
        // Reports the target of the latest show, hide or fade, not the current alpha; during a
        // fade-out this is already false.
        return flags.contains(BIT_MASKED);
    }

    /**
     * 设置蒙层背景
     * @param drawable
     */
    @SuppressWarnings("deprecation")
    public void setMaskBackground(Drawable drawable) {
        ViewUtils.setBackgroundCompat(maskView, drawable);
    }

    /**
     * 设置蒙层颜色
     * @param colorId
     */
    public void setMaskBackgroud(int colorId) {
        maskView.setBackgroundColor(colorId);
    }

    /**
     * 设置蒙层资源
     * @param colorId
     */
    public void setMaskBackgroudResource(int colorId) {
        maskView.setBackgroundResource(colorId);
    }

    /**
     * 处理蒙层点击事件
     * @param clickListener
     */
    public void setMaskViewClickListener(View.OnClickListener clickListener) {
        maskView.setOnClickListener(clickListener);
    }

    /**
     * 蒙层显示层级控制
     * @param over
     */
    public void setMaskOver(boolean over) {
        // Acts only when the setting changes; turning it off moves the mask back to index 0 by
        // removing and re-adding it.
        if (flags.contains(BIT_OVER_CHILD) != over) {
            if (over) {
                if (getChildCount() > 0 && getChildAt(getChildCount() - 1) != maskView) {
                    bringChildToFront(maskView);
                }
                flags.add(BIT_OVER_CHILD);
            } else {
                if (getChildCount() > 0 && getChildAt(getChildCount() - 1) == maskView) {
                    removeView(maskView);
                    addView(maskView, 0);
                }
                flags.remove(BIT_OVER_CHILD);
            }
        }
    }

    /**
     *
     * 设置蒙层展示范围
     * @param maskSelf 是否只展示自己
     */
    public void setMaskSelf(boolean maskSelf) {
        // With the mask hidden, the old target is first made visible so it does not stay hidden
        // once it is no longer the target; then the hidden state is applied to the new target.
        // Neither call notifies the listener.
        if (flags.contains(BIT_MASK_SELF) != maskSelf) {
            boolean isMasked = flags.contains(BIT_MASKED);
            if (!isMasked) {
                applyMaskVisibility(true, false);
            }

            if (maskSelf) {
                flags.add(BIT_MASK_SELF);
            } else {
                flags.remove(BIT_MASK_SELF);
            }

            applyMaskVisibility(isMasked, false);
        }
    }

    /**
     *
     * 蒙层可见控制
     *
     */
    public void setMaskVisibility(boolean visible) {
        // A running fade is stopped first so its end callback cannot overwrite the visibility set
        // here.
        if (flags.contains(BIT_START_FADE)) {
            cancelMaskAnimation();
        }

        // Passes true so the change goes through setState and reaches the listener.
        applyMaskVisibility(visible, true);
    }

    /**
     * Shows or hides the target at once; changeState chooses whether the state update notifies the
     * listener or is written silently.
     */
    protected void applyMaskVisibility(boolean visible, boolean changeState) {
        View targetView = flags.contains(BIT_MASK_SELF) ? this : maskView;

        if (targetView == maskView) {
            // Children added later may cover the mask, so it is brought to the front again before
            // each change.
            if (flags.contains(BIT_OVER_CHILD)) {
                if (getChildCount() > 0 && getChildAt(getChildCount() - 1) != maskView) {
                    bringChildToFront(maskView);
                }
            }
        }

        if (visible) {
            // Alpha is reset to 1 because an earlier fade may have left it at 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                targetView.setAlpha(1f);
            }
            ViewUtils.setVisibilityIfChanged(targetView, View.VISIBLE);
        } else {
            // INVISIBLE keeps the target's layout space, so the frame's size does not change when
            // the mask hides.
            ViewUtils.setVisibilityIfChanged(targetView, View.INVISIBLE);
        }

        // State changes only when BIT_MASKED flips: 1 after showing, 5 after hiding.
        if (flags.contains(BIT_MASKED) != visible) {
            if (visible) {
                flags.add(BIT_MASKED);
            } else {
                flags.remove(BIT_MASKED);
            }

            int tempState = isMaskVisible() ? 1 : 5;

            if (changeState) {
                setState(tempState);
            } else {
                previousState = state;
                state = tempState;
            }
        }
    }

    /**
     * 播放动画并渐变蒙层: toAlpha 的符号决定显示或隐藏, 绝对值小于5时使用默认时长
     */
    public void startViewAnimation(View aniView, Animation animation, int toAlpha) {
        if (animation != null && aniView != null) {
            aniView.startAnimation(animation);
        }

        // Zero means no fade. The sign picks the direction and the absolute value is the duration
        // in ms, with values under 5 replaced by 1200; for example -300 hides over 300 ms and 3
        // shows over 1200 ms.
        if (toAlpha != 0) {
            boolean showMask = toAlpha > 0;
            toAlpha = Math.abs(toAlpha);
            fadeMask(showMask, toAlpha < 5 ? 1200 : toAlpha);
        }
    }


    /**
     * Loads the animation and keeps its end transform with fillAfter. An alpha above 5 in absolute
     * value is a duration in ms; otherwise it multiplies the animation's own duration. For example
     * a 400 ms animation with alpha -1.5 gives -600, a 600 ms hide; with alpha 0.01 it gives 4,
     * which startViewAnimation turns into the 1200 ms default.
     */
    public void animateFromResource(View aniView, int animationId, float alpha) {
        if (animationId != 0 && aniView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), animationId);
            animation.setFillAfter(true);
            int delta = 0;

            // 绝对值不超过5时视为动画时长的倍数
            if (alpha != 0) {
                if (Math.abs(alpha) > 5f) {
                    delta = (int)alpha;
                } else {
                    delta = (int)(animation.getDuration() * alpha);
                }
            }

            startViewAnimation(aniView, animation, delta);
        }
    }

    /**
     * Starts fading the target to shown or hidden; a duration of -1 keeps the animator's default
     * length on API 14+.
     */
    public void fadeMask(boolean hasMask, int duration) {
        // A fade that is still running marks this call as a restart, so its state 2 or 6 is
        // reported even if it repeats the last state.
        if (flags.contains(BIT_START_FADE)) {
            flags.add(BIT_CLEANUP);
        }

        flags.add(BIT_START_FADE);
        flags.add(BIT_EXECUTE_FADE);

        if (hasMask != flags.contains(BIT_MASKED)) {
        }

        if (hasMask) {
            flags.add(BIT_MASKED);
        } else {
            flags.remove(BIT_MASKED);
        }

        View targetView = flags.contains(BIT_MASK_SELF) ? this : maskView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Listeners are removed before end() so the old fade's end callback does not clear the
            // fade bits of this new fade.
            if (animator != null && animator.isRunning()) {
                animator.removeAllListeners();
                animator.end();
            }

            // The target is made fully visible first; a fade-out then starts from opaque and a
            // fade-in becomes visible to the animator.
            targetView.setAlpha(1.0f);
            targetView.setVisibility(View.VISIBLE);

            if (hasMask) {
                animator = ObjectAnimator.ofFloat(targetView, View.ALPHA, 0f, 1f);
            } else {
                animator = ObjectAnimator.ofFloat(targetView, View.ALPHA, 1f, 0f);
            }

            if (duration != -1) {
                animator.setDuration(duration);
            }

            animator.addListener(animatorListener);
            animator.start();
        } else {
            AlphaAnimation animation;
            if (hasMask) {
                animation = new AlphaAnimation(0f, 1.0f);
            } else {
                animation = new AlphaAnimation(1.0f, 0f);
            }

            animation.setAnimationListener(animationListener);
            animation.setDuration(duration);
            targetView.startAnimation(animation);
        }

        // State 2 means fading in and 6 fading out; BIT_MASKED was already set to the target
        // above.
        setState(isMaskVisible() ? 2 : 6);
    }

    /**
     * Does nothing unless a fade is running. On API 14+ the animator is ended without listeners,
     * so its alpha jumps to the final value while visibility stays VISIBLE; then both fade bits
     * are cleared and state 4 or 8 is set.
     */
    public void cancelMaskAnimation() {
        if (flags.contains(BIT_START_FADE)) {
            View targetView = flags.contains(BIT_MASK_SELF) ? this : maskView;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (animator != null && animator.isRunning()) {
                    animator.removeAllListeners();
                    animator.end();
                }
            } else {
                targetView.clearAnimation();
            }

            flags.remove(BIT_START_FADE | BIT_EXECUTE_FADE);
            setState(isMaskVisible() ? 4 : 8);
        }
    }

    /**
     * Stores the interpolator and applies it to the existing animator if there is one.
     */
    public void setTimeInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;

        if (animator != null) {
            animator.setInterpolator(this.interpolator);
        }
    }

    /**
     * Maps animator start and end to onFadeFinished; cancel and repeat are ignored, and end also
     * runs after a cancel.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            onFadeFinished(true, true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onFadeFinished(false, true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * The same mapping for the AlphaAnimation used below API 14.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            onFadeFinished(true, false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onFadeFinished(false, false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * At the start of a fade the frame itself is made visible, so a hidden frame shows while the
     * mask fades. At the end, if the fade bit is still set, alpha goes back to 1 and visibility
     * follows BIT_MASKED, so a faded-out target ends INVISIBLE at full alpha for the next show;
     * then the state becomes 3 or 7.
     */
    private void onFadeFinished(boolean isStartFade, boolean fromAnimatorApi) {
        if (isStartFade) {
            ViewUtils.setVisibilityIfChanged(this, VISIBLE);
        } else {
            View finishedView = flags.contains(BIT_MASK_SELF) ? this : maskView;

            if (flags.contains(BIT_EXECUTE_FADE)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    finishedView.setAlpha(1f);
                }

                ViewUtils.setVisibilityIfChanged(finishedView, isMaskVisible() ? View.VISIBLE : View.INVISIBLE);
            }

            flags.remove(BIT_START_FADE | BIT_EXECUTE_FADE);
            setState(isMaskVisible() ? 3 : 7);
        }
    }

    protected MaskStateListener maskStateListener = null;

    /**
     * Notifies only when the state changes or BIT_CLEANUP forces it. States 1 and 2 report visible
     * and 5 and 6 report hidden, each only when it differs from BIT_MASKED_VISIBLE; for example a
     * fade-in reports visible at state 2 and not again at 3. Every accepted change then calls
     * onStateChanged.
     */
    protected void setState(int newState) {
        if (newState != state || flags.contains(BIT_CLEANUP)) {
            flags.remove(BIT_CLEANUP);
            previousState = state;
            state = newState;

            if (maskStateListener != null) {
                if (state == 1 || state == 2) {
                    if (!flags.contains(BIT_MASKED_VISIBLE)) {
                        maskStateListener.onMaskVisibilityChanged(this, true);
                        flags.add(BIT_MASKED_VISIBLE);
                    }
                } else if (state == 5 || state == 6) {
                    if (flags.contains(BIT_MASKED_VISIBLE)) {
                        maskStateListener.onMaskVisibilityChanged(this, false);
                        flags.remove(BIT_MASKED_VISIBLE);
                    }
                }

                maskStateListener.onStateChanged(this,  previousState, state, flags.contains(BIT_MASKED));
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops all callbacks.
     */
    public void setMaskVisibleListener(MaskStateListener stateListener) {
        this.maskStateListener = stateListener;
    }

    /**
     * With both width and height UNSPECIFIED, the first positive measured height is reused as an
     * exact height. After the frame is measured, the mask is measured to exactly its size so it
     * covers the whole frame.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mesureWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (measureHeightMode == MeasureSpec.UNSPECIFIED && mesureWidthMode == MeasureSpec.UNSPECIFIED && savedHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(savedHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (savedHeight == -1 && height > 0) {
            savedHeight = height;
        }

        maskView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * During the frame's own measure pass the mask gets only the suggested minimum size, so it
     * does not push up a wrap_content frame; onMeasure then gives it the full size.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (child == maskView) {
            maskView.measure(MeasureSpec.makeMeasureSpec(getSuggestedMinimumWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.EXACTLY));
        } else {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }
    }

    /**
     * Receives each state change from setState, plus separate calls when the mask switches between
     * visible and hidden.
     */
    public interface MaskStateListener {
        void onStateChanged(MaskFrame maskFrame, int previousState, int state, boolean isMasked);

        void onMaskVisibilityChanged(MaskFrame maskFrame, boolean maskedVisibility);
    }

    /** The listener under the name its users give it. */
    public interface MaskVisibleListener extends MaskStateListener {
    }
}
