/*
 * Shows one floating content view over a mask; a FloatProvider builds and animates the view, and
 * an L builder styles it. bindFloat drives the flow. When the data object changes, the old view is
 * removed and handed to provider.bindView, and createView supplies a new one. The frame is then
 * re-attached to its remembered parent, applyStyle sets gravity, background, padding and click
 * handling, and the content is animated in. refresh and animateOut run the outgoing animation, and
 * setState can detach the frame when the remove flags are set.
 */
package com.garrira.android.common.widget.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.garrira.android.common.widget.MaskFrame;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 浮动数据屏蔽界面
 *
 * @param <T> 浮动数据
 * @param <L> 浮动风格 {@link com.garrira.android.common.widget.filter.FloatBuilder}
 */
public class FloatMaskFrame<T, L extends FloatBuilder> extends MaskFrame {
    protected T floatData = null;
    protected View floatContent = null;
    protected FloatProvider provider = null;
    protected L style = null;

    private Drawable maskDrawable = null;
    ViewGroup container = null;

    /**
     * Used by the content when FLAG_BIT_TWO is set and by the mask when FLAG_BIT_SIXTEEN is set.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            onViewClick(v);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public FloatMaskFrame(Context context) {
        super(context);
    }

    public FloatMaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatMaskFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onViewClick(View v) {
        // Only clicks on the frame or the mask animate the content out; clicks on other views,
        // such as the content, do nothing here.
        if (v == FloatMaskFrame.this || v == maskView)
            refresh();
    }

    public View getFloatContent() {
        return floatContent;
    }

    public T getFloatData() {
        return floatData;
    }

    public void setFloatProvider(FloatProvider<T> newProvider) {
        // Clearing floatData first makes bindFloat treat the same data as new, so the new provider
        // rebuilds the content. Nothing is rebuilt while the mask is hidden or when no data is
        // bound.
        if (provider != newProvider) {
            provider = newProvider;
            if (isMaskVisible() && floatData != null) {
                T tmp = floatData;
                floatData = null;
                bindFloat(tmp, style);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (provider != null) {
            // The provider positions the content itself, and receives null data and a null view
            // when nothing is bound.
            provider.layoutView(this, floatData, floatContent, w, h, oldw, oldh);
        }
    }

    /**
     * 如果设置为true，下次隐藏后，将会移除View
     *
     * @param forever
     */
    public void setRemoveSelfAfterInvisible(boolean forever) {
        if (forever) {
            this.flags.addFlag(128);
        } else {
            this.flags.removeFlag(128);
        }
    }

    /**
     * 如果设置为true，下次隐藏后，将会移除View;并自动置为false
     *
     * @param once
     */
    public void setRemoveSelfAfterInvisibleOnce(boolean once) {
        if (once) {
            this.flags.addFlag(256);
        } else {
            this.flags.removeFlag(256);
        }
    }

    @Override
    protected void setState(int newState) {
        super.setState(newState);
        // States 5 and 7 remove the frame when either remove flag is set, and keep the parent in
        // container so attachToParent can restore it. Flag 256 is dropped after that one removal;
        // state 8 drops it without removing anything.
        if (newState == 5 || newState == 7) {
            if (flags.hasFlag(128) || flags.hasFlag(256)) {
                if (container == null) {
                    container = (ViewGroup) this.getParent();
                }
                if (container != null) {
                    container.removeView(this);
                }
                flags.removeFlag(256);
            }
        } else if (newState == 8) {
            flags.removeFlag(256);
        }
    }

    /**
     * 增加此界面到父布局
     *
     * @param userSetCt
     */
    protected void attachToParent(boolean userSetCt) {
        // If the frame is attached, its parent is remembered. If it is detached, it is re-added to
        // the remembered container only when userSetCt is true. A re-added view is already
        // appended as the last child, so only a frame that was already attached needs
        // bringChildToFront.
        ViewGroup newct = (ViewGroup) this.getParent();
        if (newct != null) {
            container = newct;
        } else if (userSetCt && container != null) {
            container.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        if (newct != null) {
            int index = newct.indexOfChild(this);
            if (index != -1 && index != newct.getChildCount() - 1) {
                newct.bringChildToFront(this);
            }
        }
    }

    protected void applyStyle(final L style, final boolean forceBuild) {
        // this.style is still the previous style here, because bindFloat assigns it after this
        // call, so every comparison below is old against new. resized is true when the content is
        // not yet a child, such as a newly created view.
        boolean resized = indexOfChild(floatContent) == -1;
        boolean nextIsNull = this.style == null;
        boolean rebuild = forceBuild || nextIsNull || this.style.getFloatType() != style.getFloatType();
        if (floatContent != null && (resized || rebuild)) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Types 2 and 1 stretch the content across the top or bottom, and types 3 and 4 down
            // the left or right. Any other type keeps wrap_content with no gravity.
            if (style.isFloatType(2)) {
                layoutParams.gravity = Gravity.TOP;
                layoutParams.width = LayoutParams.MATCH_PARENT;
            } else if (style.isFloatType(1)) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.width = LayoutParams.MATCH_PARENT;
            } else if (style.isFloatType(3)) {
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
            } else if (style.isFloatType(4)) {
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
            }
            if (resized) {
                // ViewGroup.addView throws if the child still has a parent, so the content is
                // detached first.
                if (floatContent.getParent() != null) {
                    ((ViewGroup) floatContent.getParent()).removeView(floatContent);
                }
                floatContent.setClickable(true);
                this.addView(floatContent, layoutParams);
            } else {
                floatContent.setLayoutParams(layoutParams);
                floatContent.requestLayout();
            }
        }
        int pcr = style.getBackgroundColor();
        if (nextIsNull || this.style.getBackgroundColor() != pcr) {
            // White restores the background saved before the first non-white color; if no such
            // color was applied yet, maskDrawable is still null and is passed as is. Otherwise the
            // original background, or transparent when there was none, is saved once before the
            // color replaces it.
            if (pcr == Color.WHITE) {
                this.setMaskBackground(maskDrawable);
            } else {
                if (maskDrawable == null) {
                    maskDrawable = this.getBackground();
                    if (maskDrawable == null) {
                        maskDrawable = new ColorDrawable(Color.TRANSPARENT);
                    }
                }
                this.setMaskBackgroud(pcr);
            }
        }
        Rect padding = style.getMargins();
        // Margins are compared by Rect hashCode and multiplied by density, so a left margin of 10
        // with density 2 gives 20 of padding.
        if (nextIsNull || this.style.getMargins().hashCode() != padding.hashCode()) {
            this.setPadding(
                    (int) (padding.left * density),
                    (int) (padding.top * density),
                    (int) (padding.right * density),
                    (int) (padding.bottom * density)
            );
        }
        boolean bone = style.hasFlag(FloatBuilder.FLAG_BIT_ONE);
        if (nextIsNull || this.style.hasFlag(FloatBuilder.FLAG_BIT_ONE) != bone) {
            // The listener only wraps the trace calls. Setting it makes the frame clickable, so
            // touches stop at the frame instead of reaching views behind it.
            if (bone)
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            else {
                this.setOnClickListener(null);
                this.setClickable(false);
            }
        }
        bone = style.hasFlag(FloatBuilder.FLAG_BIT_TWO);
        // Also reapplied on forceBuild, because the content view is then new. AbsListView is
        // skipped because AdapterView throws on setOnClickListener.
        if (floatContent != null && (nextIsNull || forceBuild || this.style.hasFlag(FloatBuilder.FLAG_BIT_TWO) != bone)) {
            if (bone) {
                if (!(floatContent instanceof AbsListView)) {
                    floatContent.setOnClickListener(clickListener);
                }
                floatContent.setClickable(true);
            } else {
                if (!(floatContent instanceof AbsListView)) {
                    floatContent.setOnClickListener(null);
                }
                floatContent.setClickable(false);
            }
        }
        bone = style.hasFlag(FloatBuilder.FLAG_BIT_SIXTEEN);
        if (nextIsNull || this.style.hasFlag(FloatBuilder.FLAG_BIT_SIXTEEN) != bone) {
            if (bone) {
                // With this flag set, a tap on the mask runs refresh through clickListener.
                maskView.setOnClickListener(clickListener);
            } else {
                maskView.setOnClickListener(null);
            }
        }
    }

    /**
     * 绑定{@link #floatData}
     *
     * @param floatData  浮动数据
     * @param floatStyle 浮动风格
     */
    public void bindFloat(final T floatData, final L floatStyle) {
        // Does nothing without a provider and a style. forceBuild compares the data by reference,
        // and skipAnimate holds when neither the data nor the style changed.
        if (provider != null && floatStyle != null) {
            boolean forceBuild = floatData != this.floatData ? true : false;
            boolean styleChanged = this.style != floatStyle || (this.style != null && this.style.hasChanged());
            boolean skipAnimate = !forceBuild && !styleChanged;
            if (forceBuild) {
                if (floatContent != null) {
                    floatContent.clearAnimation();
                    this.removeViewInLayout(floatContent);
                    // The old view goes back to the provider with the old data before it is
                    // dropped.
                    provider.bindView(this, this.floatData, floatContent);
                    floatContent = null;
                }// if need;assign new float Data;
                this.floatData = floatData;
                // Null data leaves floatContent null, so no content is shown or animated.
                if (this.floatData != null) {
                    floatContent = provider.createView(this, this.floatData, getContext());
                    styleChanged = true;
                }
            }
            attachToParent(true);
            if (styleChanged) {
                applyStyle(floatStyle, forceBuild);
            }
            // Animates in when something changed or the mask is not visible yet.
            if (floatContent != null && (!skipAnimate || !isMaskVisible())) {
                provider.onToggleVisibility(this, floatContent, this.floatData, forceBuild);
                Animation ani = provider.createAnimation(this, floatStyle.getFloatType(), true);
                float widthRatio = floatStyle.getWidthRatio();
                // Without an animation, a ratio below 5 becomes 1200. With one, a nonzero ratio
                // within ±5 is multiplied by the animation's duration: 0.5 with 300 ms gives 150.
                if (ani == null) {// no animation;
                    if (widthRatio < 5.0f) {
                        widthRatio = 1200;
                    }
                } else {
                    ani.setFillAfter(true);
                    // small values are a ratio of the animation duration
                    if (widthRatio != 0.0f && Math.abs(widthRatio) <= 5.0f)
                    {
                        widthRatio = ani.getDuration() * widthRatio;
                    }
                }
                startViewAnimation(floatContent, ani, (int) widthRatio);
            }
            // Stored last, so applyStyle compares against the previous style.
            this.style = floatStyle;
        }
    }

    public void refresh() {
        // The offset is the style's height ratio, or 0 when there is no style.
        float h = style == null ? 0 : style.getHeightRatio();
        animateOut(0, h);
    }

    public void animateOut(int duration, float offset) {
        if (provider != null && isMaskVisible() && floatContent != null && style != null) {
            // Positive offsets are negated, and a duration above 0 overrides the animation's own.
            // Example: ratio 0.5 with 400 ms gives -200; without an animation, -0.5 is truncated
            // to 0.
            if (offset > 0) {
                offset = -offset;
            }
            Animation ani = provider.createAnimation(this, style.getFloatType(), false);
            if (offset > 0) {
                offset = -offset;
            }
            if (ani != null) {
                if (duration > 0) {
                    ani.setDuration(duration);
                }
                ani.setFillAfter(true);
                // small values are a ratio of the animation duration
                if (offset != 0.0f && Math.abs(offset) <= 5.0f)
                {
                    offset = ani.getDuration() * offset;
                }
            }
            startViewAnimation(floatContent, ani, (int) offset);
        }
    }
}
