/*
 * Shows one of several embedded views, keyed by an integer type below 6, inside a self-masking
 * frame placed over a container. The views are built by a factory chain and cached per type. show
 * and showInFrame pass an EmbedFrameBuilder to showView, which reuses or creates the view and
 * attaches it. applyOptions then applies padding, background, click wiring, the progress bar setup
 * and an auto-dismiss timer, after which the mask is faded or shown. dismiss hides the frame at
 * once, or fades it over half the mask duration; a new show arriving before the delayed hide
 * cancels it. The static helpers locate or create the frame in a view tree.
 */
package com.garrira.android.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

import garrira.android.widget.ListProgressBar;

public class EmbedDynamicFrame extends MaskFrame {

    /**
     * View-tag key that holds the shown type on each cached view; the frame itself carries
     * Integer.MAX_VALUE under it.
     */
    private static int tabsIndexTagKey = R.id.fund_tabs_index;
    private static int rootIdTagKey = R.id.root_id;
    private static void logDebug(String m){
        Logger.debug("jdoe", m);
    }

    public static interface ViewFactory{
        public View getView(LayoutInflater inflater, View reusableView, View.OnClickListener clickListener, EmbedFrameBuilder builder);
    }

    public static interface ClickInterceptor{
        public boolean onEmbedClick(View view,int type, String tag);
    }

    public EmbedDynamicFrame(Context context) {
        this(context, null);
    }

    public EmbedDynamicFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * -1 until the first show; afterwards the type of the view last shown, used to read viewCache.
     */
    int showType = -1;
    int maskDuration = 0;
    /**
     * Set to 1 while a faded dismiss waits to hide the frame; showView clears it so the delayed
     * hide does nothing.
     */
    int pendingDismiss = 0;
    boolean animateChange = false;
    boolean forceShow = false;
    /**
     * Auto-dismiss delay kept when applyOptions runs without a handler; onAttachedToWindow posts
     * it.
     */
    int pendingDelay = 0;
    /**
     * Parent remembered so a detached frame can be re-added there by the next showView.
     */
    ViewGroup lastParent = null;
    ViewFactory viewFactory = null;
    DefaultEmbedViewProvider defaultFactory = new DefaultEmbedViewProvider();
    /**
     * At most one view per type. Cached views are only reused when the builder has flagEight.
     */
    HashMap<Integer, View> viewCache = new HashMap<Integer, View>(3);
    private Drawable originalBackground = null;
    private Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss(true);
        }
    };
    /**
     * Reads the type from the clicked view's tag. When the interceptor is absent or returns false,
     * a click on a type 3 view dismisses the frame and removes it. A click on the frame itself
     * reports type Integer.MAX_VALUE and so never dismisses on its own.
     */
    View.OnClickListener embedClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Object typeObj = v.getTag(tabsIndexTagKey);
            Object oTag = v.getTag();
            int type = typeObj instanceof Integer ? (Integer) typeObj : -1;
            String t = oTag == null ? null : oTag.toString();
            boolean result = clickListener == null ? false : clickListener.onEmbedClick(v, type, t);
            logDebug("click> from " + EmbedFrameBuilder.typeName(type));
            if (!result && type == 3) {
                dismiss(true);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    public ClickInterceptor clickListener = null;

    {
        // The initializer runs after the superclass constructor but before any constructor body,
        // so every instance starts hidden and masked.
        ViewUtils.setVisibilityIfChanged(this, GONE);
        setMaskSelf(true);
        setMaskVisibility(true);
        setTag(tabsIndexTagKey,  Integer.MAX_VALUE);
    }

    public EmbedDynamicFrame(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

    }

    public void setMaskDuration(int maskDuration) {
        this.maskDuration = maskDuration;
    }

    public int getShowType() {
        return showType;
    }

    public View getShowView() {
        // Returns null before the first show, while showType is still -1.
        return showType >= 0 && showType < 6 ? viewCache.get(showType) : null;
    }

    public void setProvider(ViewFactory factory) {
        this.viewFactory = factory;
    }

    private View createView(View reusableVoew, EmbedFrameBuilder builder) {
        // Order of choice: the builder's own provider, then the frame's provider, then the
        // built-in default.
        ViewFactory factory = builder.getViewProvider();
        if (factory == null) {
            factory = viewFactory;
        }
        if (factory == null ) {
            factory = defaultFactory;
        }
        return factory == null ? null : factory.getView(LayoutInflater.from(getContext()), reusableVoew, embedClickListener, builder);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyOptions(EmbedFrameBuilder builder, View target, int ctype) {
        Rect r = builder.getPadding();
        // Padding from the builder replaces the frame's padding on every show.
        setPadding(r.left, r.top, r.right, r.bottom);
        // A lastType other than -1 is used as the mask background. The first time, the current
        // background is saved, or a transparent color if there is none, so later shows without it
        // can restore it.
        if (builder.getLastType() != -1) {
            if (originalBackground == null) {
                originalBackground = getBackground();
                if (originalBackground == null) {
                    originalBackground = new ColorDrawable(Color.TRANSPARENT);
                }
            }
            setMaskBackgroud(builder.getLastType());
        } else if (originalBackground instanceof ColorDrawable && DeviceUtils2.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            setMaskBackgroud(((ColorDrawable) originalBackground).getColor());
        } else {
            ViewUtils.setBackgroundCompat(this, originalBackground);
        }
        if (builder.getViewProvider() != null && builder.hasFlag(EmbedFrameBuilder.flagMask)) {
            // With flagMask set, the builder's provider becomes the frame's provider for later
            // shows as well.
            viewFactory = builder.getViewProvider();
        }
        if (builder.getListener() != null) {
            setEmbedViewClickListener(builder.getListener());
        }
        // flagOne makes taps on the frame reach embedClickListener; flagTwo does the same for the
        // shown view. Without each flag, the target is made non-clickable.
        if (builder.hasFlag(EmbedFrameBuilder.flagOne)) {
            setOnClickListener(embedClickListener);
        } else {
            setOnClickListener(null);
            setClickable(false);
        }
        if (builder.hasFlag(EmbedFrameBuilder.flagTwo)) {
            target.setOnClickListener(embedClickListener);
        } else {
            target.setOnClickListener(null);
            target.setClickable(false);
        }
        // For type 0, the first ProgressBar in the view gets the builder tag in place of the root
        // view, and flagFour turns on its auto progress.
        if (ctype == 0) {
            View progress = findProgressBar(target);
            if (progress instanceof ListProgressBar) {
                ((ListProgressBar) progress).setAutoProgress(builder.hasFlag(EmbedFrameBuilder.flagFour));
            }
            if (progress != null) {
                target = progress;
            }
        }
        target.setTag(rootIdTagKey, builder.getTag());
        // Any earlier timer is removed first, so only the latest builder's offset counts. For
        // example, an offset of 3000 dismisses and removes the frame 3 seconds after this show.
        if(getHandler() != null) {
            getHandler().removeCallbacks(autoDismissRunnable);
            if (builder.getOffset() > 0) {
                getHandler().postDelayed(autoDismissRunnable, builder.getOffset());
            }
        } else {
            pendingDelay = builder.getOffset();
        }
        // flagSixteen turns off self-masking; without it, self-masking is on.
        if (builder.hasFlag(EmbedFrameBuilder.flagSixteen)) {
            setMaskSelf(false);
        } else {
            setMaskSelf(true);
        }
        forceShow = builder.hasFlag(EmbedFrameBuilder.flagSixtyFour);
        animateChange = builder.hasFlag(EmbedFrameBuilder.flagThirtyTwo);
    }

    /**
     * Moves the frame into container if it is elsewhere. Without layout params it is added as
     * MATCH_PARENT.
     */
    public void show(ViewGroup container, EmbedFrameBuilder builder) {
        if (container != null && getParent() != container) {
            if ( getParent() instanceof   ViewGroup )
                ((ViewGroup) getParent()).removeView(this);
            if (getLayoutParams() == null) {
                container.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                container.addView(this);
            }
        }
        showView(builder.getType(), builder);
    }

    /**
     * Does nothing for a null builder. A detached frame is put back into lastParent after any
     * other frame found there is removed. The method then returns if the frame is still detached,
     * the type is negative, or showType is already 6 or more.
     */
    private void showView(int type, EmbedFrameBuilder builder) {
        if (builder == null) return;
        if (getParent() != null) {
            lastParent = (ViewGroup) getParent();
        } else if (lastParent != null) {
            View current = findFrame(lastParent);
            if (current != null) {
                ((ViewGroup) current.getParent()).removeView(current);
            }
            lastParent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (getParent() ==null || type < 0 || showType >= 6) {
            return;
        }
        View view = !builder.hasFlag(EmbedFrameBuilder.flagEight) ? null : viewCache.get(type);
        boolean isCacheEmpty = view == null;
        // Tags are compared as strings, so two null tags match as "null". A cached view tagged "a"
        // is reused for builder tag "a"; for tag "b" it is handed to the factory as the reusable
        // view.
        boolean isDiffTag = isCacheEmpty ? true : !String.valueOf(view.getTag(rootIdTagKey)).equals(String.valueOf(builder.getTag()));
        boolean reCreate = isDiffTag;
        if (reCreate) {
            view = createView(view, builder);
        }
        if (view == null) return;
        if (reCreate) {
            // The previously shown view is detached and unwired. Its tag is cleared only when it
            // has the same type being shown.
            View old = getShowView();
            if (old != null && old.getParent() != null) {
                old.setOnClickListener(null);
                if (type == showType)
                    old.setTag(null);
                ((ViewGroup) old.getParent()).removeView(old);
                logDebug("before show remove old view > from cacheEmpty=" + isCacheEmpty + ",diffLastTag=" + isDiffTag + ",remove last type=" + EmbedFrameBuilder.typeName(getShowType()));
            }
            view.setTag(tabsIndexTagKey, type);
            viewCache.put(type, view);
        }
        showType = type;
        boolean addView = false;
        // addView records whether the view was newly attached. The mask fades in only in that
        // case, so re-showing a view already in place skips the fade.
        if (view.getParent() != this) {
            addView= true;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        applyOptions(builder, view, type);
        // Makes the progress bar visible without changing its value.
        updateProgress(true, -1);
        // Cancels a faded dismiss still in progress, so a show issued during the fade-out wins.
        if (pendingDismiss > 0) {
            pendingDismiss = 0;
            logDebug("cancle dismiss remove self");
        }
        if (isAnimating()) {
            cancelMaskAnimation();
            logDebug("cancle dismiss animation");
        }
        ViewUtils.setVisibilityIfChanged(view, VISIBLE);
        ViewUtils.setVisibilityIfChanged(this, VISIBLE);
        maskDuration = builder.getDuration();
        if (maskDuration > 0 && addView) {
            fadeMask(true, builder.getDuration());
        } else {
            setMaskVisibility(true);
        }
        logDebug("after show "  + " type=" + EmbedFrameBuilder.typeName(getShowType()) + ",from cache=" + (reCreate ? false : true));
    }

    /**
     * Applies only while type 0 or 1 is shown. A value of -1 only toggles visibility. A value at
     * or above the bar's maximum dismisses the frame and removes it; for example, with a max of
     * 100, setting 100 removes the frame.
     */
    public void updateProgress(boolean show, int value) {
        boolean isProgress = (showType == 0);
        boolean isToast = (showType == 1);
        if (isProgress || isToast) {
            View target = findProgressBar(viewCache.get(showType));
            if (target != null) {
                if (show) {
                    ViewUtils.setVisibilityIfChanged(target,VISIBLE);
                    if (value >= 0) {
                        ((ProgressBar) target).setProgress(value);
                        if (value >= ((ProgressBar) target).getMax()) {
                            dismiss(true);
                        }
                    }

                } else {
                    ViewUtils.setVisibilityIfChanged(target, GONE);
                }
            }
        }
    }

    /**
     * Depth-first search in child order; the argument itself is returned when it is a frame.
     */
    public static View findFrame(ViewGroup frame) {
        if (frame instanceof EmbedDynamicFrame ) {
            return frame;
        }
        if (frame == null) {
            return null;
        }
        int count = frame.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = frame.getChildAt(i);
            if (child instanceof ViewGroup) {
                View x = findFrame((ViewGroup) child);
                if (x != null) {
                    return x;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ProgressBar in depth-first order, the view itself included.
     */
    private static View findProgressBar(View view) {
        if (view instanceof ProgressBar) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        int count = group.getChildCount();
        for (int i = 0 ; i < count; i++) {
            View find = findProgressBar(group.getChildAt(i));
            if ( find != null) {
                return find;
            }
        }
        return null;
    }

    public static boolean dismiss(View v, boolean removeSelf) {
        return dismissFrame(v, removeSelf);
    }

    /**
     * v is either the frame itself or a ViewGroup searched for one; no frame is created. Returns
     * false when none is found.
     */
    public static boolean dismissFrame(View v, final boolean removeSelf) {
        EmbedDynamicFrame mask = null;
        if (v instanceof EmbedDynamicFrame) {
            mask = ((EmbedDynamicFrame) v);
        } else {
            mask = findOrCreateFrame((ViewGroup) v, false);
        }
        if (mask != null) {
            mask.dismiss(removeSelf);
            return true;
        }
        return false;
    }

    public static boolean hide(View v, final boolean removeSelf) {
        return dismissFrame(v, removeSelf);
    }

    /**
     * Setting the duration first makes the dismiss fade over half of it instead of hiding at once.
     */
    public static boolean dismissFrameDelayed(View v, final boolean removeSelf, int duration) {
        EmbedDynamicFrame mask = null;
        if (v instanceof EmbedDynamicFrame) {
            mask = ((EmbedDynamicFrame) v);
        } else {
            mask = findOrCreateFrame((ViewGroup) v, false);
        }
        if (mask != null) {
            mask.setMaskDuration(duration);
            mask.dismiss(removeSelf);
            return true;
        }
        return false;
    }

    public void dismiss(final boolean removeSelf) {

        // No-op while detached or without a handler, so a detached frame cannot be dismissed or
        // removed this way.
        if (getParent() == null || getHandler() == null) {
            return;
        }
        if (showType >= 0 && showType < 6) {
            updateProgress(false, -1);
        }
        getHandler().removeCallbacks(autoDismissRunnable);
        if (maskDuration > 0) {
            // Half the mask duration is used for both the fade and the delayed hide; 400 ms gives
            // a 200 ms fade, then GONE. The hide only runs if pendingDismiss is still set, so
            // showView can veto it.
            int duration = maskDuration >> 1;
            pendingDismiss = 1;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingDismiss > 0) {
                        pendingDismiss = 0;
                        ViewUtils.setVisibilityIfChanged(EmbedDynamicFrame.this, GONE);
                        if (removeSelf && getParent() != null) {
                            ((ViewGroup) getParent()).removeView(EmbedDynamicFrame.this);
                        }
                    }
                }
            }, duration);
            fadeMask(false, duration);
            // Reset so a later dismiss without a new duration hides at once.
            maskDuration = 0;
        } else {
            pendingDismiss = 0;
            ViewUtils.setVisibilityIfChanged(this, GONE);
            if (removeSelf && getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
        logDebug("dismiss removeSelf=" + removeSelf);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posts the auto-dismiss delay that applyOptions stored because no handler existed at show
        // time.
        if(getHandler() != null && pendingDelay > 0) {
            getHandler().postDelayed(autoDismissRunnable, pendingDelay);
            pendingDelay = 0;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getHandler() != null) {
            getHandler().removeCallbacks(autoDismissRunnable);
        }
    }

    /**
     * Returns null for a null container or when nothing is found and creation is off. A new frame
     * fills the container and is brought to the front so it draws over its siblings.
     */
    public static EmbedDynamicFrame findOrCreateFrame(ViewGroup container, boolean createIfNotFound) {
        View frame = container == null ? null : findFrame(container);
        if (frame == null && container != null && createIfNotFound) {
            frame = new EmbedDynamicFrame(container.getContext());
            container.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frame.bringToFront();
        }
        return (EmbedDynamicFrame)frame;
    }

    /**
     * Always creates a frame when none exists. It calls showView directly, so the frame is not
     * moved between containers as show would move it.
     */
    public static EmbedDynamicFrame showInFrame(View container, EmbedFrameBuilder builder) {
        if (container != null && builder != null) {
            EmbedDynamicFrame frame = findOrCreateFrame((ViewGroup) container, true);
            frame.showView(builder.getType(), builder);
            return frame;
        }
        return null;
    }

    public void setEmbedViewClickListener(ClickInterceptor listener) {
        clickListener = listener;
    }

}
