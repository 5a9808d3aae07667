/*
 * Dims the screen with a translucent black layer inside a full-screen PopupWindow, erases a
 * circular or rectangular hole over a target's bounds in window coordinates, and draws a guide
 * drawable placed relative to that hole. A GuideParams is applied in the constructor or in
 * showWithConfig. showOnTarget and showAtRect post a delayed runnable that fills targetRect,
 * invalidates, and opens the popup through showAtAnchor. dispatchDraw then draws the hole and
 * image, sets highlightActive, and recomputes clickValidRect, which onTouch reads. A click, a
 * touch, the back key or dismissByTag all end in dismiss, which fires the callback and removes the
 * key from GuideManager.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.guide.GuideManager.GuideParams;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class GuideView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String logTag = GuideView.class.getSimpleName();
    /**
     * Current parameters; replaced by applyConfig and read by the drawing, touch and dismiss
     * paths.
     */
    GuideParams config;
    private Paint clearPaint;
    /**
     * Hole bounds in window coordinates; postLocate and showAtRect fill it only while it is null
     * or empty, so the first rect stays until showWithConfig clears it.
     */
    private RectF targetRect;
    private float radius;
    private PopupWindow popupWindow;
    private Drawable guideDrawable;
    private ImageView guideImage;
    /**
     * Recomputed on every drawGuideImage; before the first overlay draw it is empty, so contains
     * returns false.
     */
    private RectF clickValidRect = new RectF();
    private InsideTouchListener mInsideListener;
    /**
     * Set in dispatchDraw once a non-empty hole is drawn and not cleared in this class; until then
     * onTouch ignores every event.
     */
    private boolean highlightActive;

    public GuideView(Context context, GuideParams config) {
        super(context);
        applyConfig(config);
    }

    /**
     * Removing the children first keeps a reapplied config from stacking guide images; the focus
     * settings let the view receive the back key handled in onKeyDown.
     */
    private void applyConfig(GuideParams config) {
        removeAllViewsInLayout();
        this.config = config;
        mInsideListener = config.dismissListener;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        // Gives the view its own layer, so the CLEAR paint in drawHole leaves transparent pixels
        // in that layer rather than erasing the window beneath.
        configureLayer();
        addGuideImage();
    }

    /**
     * The image stays invisible and serves only as a measuring stick: drawGuideImage reads its
     * measured size and draws the drawable by hand.
     */
    private void addGuideImage() {
        this.guideImage = new ImageView(this.getContext());
        this.guideImage.setImageResource(config.anchorPosition);
        if (config.scaleType != null) {
            this.guideImage.setScaleType(config.scaleType);
            // A freshly created ImageView has no layout params, so the first branch is the one
            // taken here.
            if (guideImage.getLayoutParams() == null) {
                guideImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                guideImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            }
        }
        this.guideImage.setVisibility(INVISIBLE);
        addView(this.guideImage);
    }

    private void configureLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            this.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            this.setDrawingCacheEnabled(true);
        }
    }

    /**
     * target only supplies the window the popup is shown in; anchor's bounds become the hole, and
     * a null target does nothing.
     */
    public void showOnTarget(View target, final View anchor) {
        if (target != null) {
            postLocate(target, anchor);
        }
    }

    /**
     * Shows without locating a hole: a visible ImageView child is placed by rectTop and margin, or
     * centered when they are zero, and any later click dismisses.
     */
    public void show() {
        if (!canShow()) {
            Logger.error(logTag, getClass().getName() + " >> intercept show no target view >> fresh guide view ");
            return;
        }
        // Reuses an existing popup, dismissing it first if it is showing, so the view is never
        // shown twice at once.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT, AppStateCache.getInstance().getScreenHeight());
        } else {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);

        popupWindow.setBackgroundDrawable(color);
        if (config != null && config.anchorPosition != 0) {

            ImageView imageView = new ImageView(config.activity);
            imageView.setImageResource(config.anchorPosition);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            if (config.scaleType != null) {
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                imageView.setScaleType(config.scaleType);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }
            imageView.setLayoutParams(lp);
            if (config.rectTop != 0) {
                lp.topMargin = config.rectTop;
            } else {
                // MATCH_PARENT equals -1, the same value as RelativeLayout.TRUE, so this call
                // switches the centering rule on.
                lp.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
            }

            if (config.margin != 0) {
                lp.leftMargin = config.margin;
            } else {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
            }
            this.addView(imageView, lp);
        }
        popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
        this.setOnClickListener(this);

        // Only this path fires onShow; showAtAnchor opens the popup without it.
        if (null != config && null != config.callback) {
            config.callback.onShow();
        }
    }

    /**
     * Returns false only when the config names a fragment that is hidden or not visible. Otherwise
     * it records the shown state in GuideManager, so calling it counts as showing.
     */
    private boolean canShow() {
        if (null != config && null != config.fragment && (config.fragment.isHidden() || !config.fragment.isVisible())) {
            return false;
        } else {
            Logger.debug(logTag, getClass().getName() + " >> show fresh guide view ");
            if (config != null) {
                GuideManager.getInstance().setShown(config.key, config.rememberShown);
            }
            return true;
        }
    }

    /**
     * Builds a new full-screen popup on each call. The display is posted so it runs after the
     * current message. Any exception is caught and only its stack trace is printed.
     */
    private void showAtAnchor(final View anchor) {
        try {
            if (!canShow()) {
                Logger.error(logTag, getClass().getName() + " >> intercept show fresh guide view ");
                return;
            }
            popupWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);


            if (!popupWindow.isShowing()) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null && anchor != null) {
                            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the previous hole and touch area, then locates config.guideView with no target. It
     * therefore redraws in place and opens no popup itself.
     */
    public void showWithConfig(GuideParams config) {
        this.targetRect = null;
        clickValidRect.set(0, 0, 0, 0);
        applyConfig(config);
        postLocate(null, config.guideView);
        GuideManager.getInstance().setShown(config.key, config.rememberShown);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Only ACTION_DOWN after the highlight is drawn is handled. An inside listener consumes every
     * such touch. Otherwise dismissOnTouch decides, and returning false leaves the event to the
     * click listener set in show.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.debug(logTag, "view = " + v.getClass().getSimpleName() + " onTouch ,motionEvent = " + event);
            if (highlightActive) {
                if (mInsideListener != null) {
                    dispatchInsideTouch(v, event);
                    return true;
                } else if (config.dismissOnTouch) {
                    dismiss();
                    return true;
                }
            }

        }
        return false;
    }

    private void dispatchInsideTouch(View v, MotionEvent event) {
        if (mInsideListener != null && guideImage != null) {
            // For example, with clickValidRect (100,300,300,400), a touch at (150,350) reports
            // true and one at (50,350) reports false.
            boolean isInside = clickValidRect.contains(event.getX(), event.getY());
            Logger.debug(logTag, "isInside = " + isInside);
            mInsideListener.onInsideTouch(isInside);
        }
    }

    /**
     * Only an exact match with config.key dismisses; a null or empty tag is ignored.
     */
    public void dismissByTag(String tag) {
        if (StringUtils.isNotEmpty(tag) && config != null && tag.equals(config.key)) {
            dismiss();
        }
    }

    /**
     * The callback and the GuideManager removal run even when the popup was not showing, so every
     * dismissal path notifies them.
     */
    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            ViewUtils.recycleBitmap(popupWindow.getBackground());
        }
        this.setVisibility(GONE);
        if (config != null) {
            if (config.callback != null) {
                config.callback.onDismiss();
            }
            if (config.key != null) {
                GuideManager.getInstance().remove(config.key);
            }
        }
    }

    private void postLocate(final View target, final View anchor) {
        // The 50 ms delay gives the anchor time to be laid out before its location and measured
        // size are read; new Handler() binds to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (targetRect == null || targetRect.isEmpty()) {

                    int[] location = new int[2];
                    if (anchor != null) {
                        anchor.getLocationInWindow(location);
                        // For example, an anchor at window (40,200) measuring 100x60 gives
                        // targetRect (40,200,140,260); a null anchor leaves the rect unset, so
                        // only the dim layer and children draw.
                        targetRect = new RectF(new Rect(location[0], location[1], location[0] + anchor.getMeasuredWidth(), location[1] + anchor.getMeasuredHeight()));
                    }
                }
                postInvalidate();
                if (target != null) {
                    showAtAnchor(target);
                }
            }
        }, 50);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Alpha 140 of 255 gives roughly 55 percent opaque black under everything else.
        canvas.drawColor(Color.argb(140, 0, 0, 0));
        if (targetRect == null || targetRect.isEmpty()) {
            // Children are drawn only when there is no hole, as in show(); with a hole, the guide
            // drawable is painted by hand instead.
            super.dispatchDraw(canvas);
            return;
        }
        highlightActive = true;
        if (targetRect != null && !targetRect.isEmpty()) {
            drawOverlay(canvas);
        }
    }

    private void drawOverlay(Canvas canvas) {
        drawHole(canvas);
        drawGuideImage(canvas);
    }


    /**
     * CLEAR mode erases the dim pixels under the shape; a shape other than CIRCLE or RECT draws no
     * hole, but the image is still drawn.
     */
    private void drawHole(Canvas canvas) {
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        clearPaint = new Paint();
        clearPaint.setColor(0x00FFFFFF);
        clearPaint.setAlpha(0);
        clearPaint.setXfermode(mode);
        clearPaint.setAntiAlias(true);
        if (config.shape == HighlightShape.CIRCLE) {
            drawCircleHole(canvas);
        } else if (config.shape == HighlightShape.RECT) {
            drawRectHole(canvas);
        }

    }

    private void drawRectHole(Canvas canvas) {
        Rect rect = new Rect((int) targetRect.left, (int) targetRect.top, (int) targetRect.right, (int) targetRect.bottom);

        // Margins apply only when both are nonzero. For example, hole (40,200,140,260) with
        // marginX 10 and marginY 5 becomes (30,195,150,265); if only one is nonzero, neither
        // applies.
        if (config != null && config.marginX != 0 && config.marginY != 0) {
            rect.left = (int) targetRect.left - config.marginX;
            rect.right = (int) targetRect.right + config.marginX;
            rect.top = (int) targetRect.top - config.marginY;
            rect.bottom = (int) targetRect.bottom + config.marginY;
        }

        canvas.drawRect(rect, clearPaint);
    }

    private void drawCircleHole(Canvas canvas) {
        float width = targetRect.right - targetRect.left;
        float height = targetRect.bottom - targetRect.top;
        // The radius is half the larger side, so 100x60 and 60x100 both give 50, centered at
        // (90,230) for the rect above; a nonzero screenWidth replaces it outright.
        radius = width / 2f;
        if (width < height) {
            radius = height / 2f;
        }
        if (config != null && config.screenWidth != 0) {
            radius = config.screenWidth;
        }

        canvas.drawCircle((targetRect.right - targetRect.left) / 2f + targetRect.left,
                (targetRect.bottom - targetRect.top) / 2f + targetRect.top, radius, clearPaint);
    }

    private void drawGuideImage(Canvas canvas) {
        // The drawable is fetched from resources again on every draw, using the same resource id
        // as the measuring image.
        guideDrawable = getResources().getDrawable(config.anchorPosition);
        guideDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        float width = guideImage.getMeasuredWidth();
        float height = guideImage.getMeasuredHeight();
        float targetCenterX = targetRect.left + (targetRect.right - targetRect.left) / 2;
        float left;
        float right;
        float top;
        float bottom;
        // CENTER_HORIZONTAL centers on the cached screen width. hasRadius right-aligns it, inset
        // by config.radius. hasMargin starts it at config.margin. Otherwise it centers on the
        // hole, so width 200 and targetCenterX 90 give left -10 and right 190.
        if (config.gravity == Gravity.CENTER_HORIZONTAL) {
            left = (AppStateCache.getInstance().getScreenWidth() - width) / 2;
            right = left + width;
        } else {
            if (config.hasRadius) {
                right = AppStateCache.getInstance().getScreenWidth() - config.radius;
                left = right - width;
            } else if (config.hasMargin) {
                left = config.margin;
                right = config.margin + width;
            } else {
                left = targetCenterX - width / 2;
                right = targetCenterX + width / 2;
            }

        }

        // ABOVE ends offsetY above the hole, so height 80, hole top 200 and offsetY 10 give top
        // 110. LEFT starts rectLeft dips below the hole top and shifts left by half the width.
        // Anything else starts offsetY below the hole bottom.
        if (config.tipPosition == TipPosition.ABOVE) {
            top = targetRect.top - height - config.offsetY;
        } else if (config.tipPosition == TipPosition.LEFT) {
            top = targetRect.top + DensityUtil.dipToPx(this.getContext(), config.rectLeft);
            left = left - width / 2;
            right = right - width / 2;
        } else {
            top = targetRect.bottom + config.offsetY;
        }
        bottom = top + height;

        // the touch-sensitive area is given as fractions of the guide image's size
        if (config.padding != null) {
            // For example, with width 200, padding.left 0.1 and padding.right 0.5 (the width ratio), the valid area runs
            // from left+20 to left+120.
            float l = left + width * config.padding.left;
            float t = top + height * config.padding.top;
            float r = l + width * config.padding.right;
            float b = t + height * config.padding.bottom;

            clickValidRect.set(l, t, r, b);
        } else {
            clickValidRect.set(left, top, right, bottom);
        }

        Logger.debug(logTag, "mClickValidRectF left = " + clickValidRect.left + ",top = " + clickValidRect.top + ",right = " + clickValidRect.right + ",bottom = " + clickValidRect.bottom);

        // Float bounds are truncated to ints for setBounds, while clickValidRect keeps the float
        // values.
        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);

        guideDrawable.setBounds(rect);
        guideDrawable.draw(canvas);
    }

    /**
     * The hole spans from x 0 to right, so top 300, right 720 and height 120 give (0,300,720,420);
     * it is set only if no hole exists yet.
     */
    public void showAtRect(final View target, final float top, final float right, final float height) {
        if (target != null) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (targetRect == null || targetRect.isEmpty()) {
                        targetRect = new RectF(0, top, right, top + height);
                    }
                    postInvalidate();
                    showAtAnchor(target);
                }
            }, 50);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(logTag, "view = " + this.getClass().getSimpleName() + " click ,keyCode = " + keyCode);
        // The back key dismisses only when dismissOnOutside is set; otherwise default key handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && config.dismissOnOutside) {
            this.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Vertical placement of the guide drawable; BELOW is also what any unmatched value gets in
     * drawGuideImage.
     */
    public static enum TipPosition {
        ABOVE, BELOW, LEFT
    }

    /** Told whether a touch fell inside the guide image's valid area; implement either name. */
    public interface InsideTouchListener {
        default void onInsideTouch(boolean isInside) {
            onDismiss(isInside);
        }

        default void onDismiss(boolean isInside) {
            onInsideTouch(isInside);
        }
    }

    public enum HighlightShape {
        /**
         * Selects the hole drawn in drawHole.
         */
        CIRCLE, RECT
    }

    /** Callers implement either name of each event. */
    public interface GuideCallback {
        default void onShow() { onShown(); }

        default void onDismiss() { onDismissed(); }

        default void onShown() { }

        default void onDismissed() { }
    }

}
