/*
 * Shows a full-screen, focused PopupWindow whose root is a FrameLayout container, with a
 * translucent dark backdrop behind content views that slide up from the bottom. show() opens the
 * window and then adds the view returned by the subclass's createContentView(), sized to the
 * configured height. Finishing the slide-out-to-bottom animation closes the whole popup. Finishing
 * the slide-out-to-right animation removes only the topmost child, so the container works as a
 * stack of panels. dismiss() always empties the container, so each show() starts with a single
 * fresh content view.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;

public abstract class BasePopup {

    /**
     * Built once in the constructor and never replaced; the null checks in show, dismiss and
     * setOnDismissListener only matter if construction failed partway.
     */
    private PopupWindow popupWindow = null;
    protected ViewGroup container;
    protected Activity activity;
    protected View anchorView;
    protected Animation slideInAnimation;
    protected Animation slideOutAnimation;
    protected Animation slideInFromRightAnimation;     //从右出现界面
    protected Animation slideOutToRightAnimation;      //从右滑出屏幕；
    /**
     * Default content height of 480 dip converted to pixels; addContent reads it through
     * getHeight() at show time, so setHeight must be called before show() to affect the next
     * content view.
     */
    protected int height = DensityUtil.dipToPx(480);

    protected BasePopup(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;

        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom);
        // A subclass closes the popup with a slide by starting slideOutAnimation on its content;
        // dismiss() runs only once the animation has ended.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideInFromRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_right);
        slideOutToRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_right);
        // Ending this animation pops just the top panel, and the popup closes only if that panel
        // was the last one.
        slideOutToRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeTopContent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // getContainer() creates the FrameLayout here, so container is non-null for every later
        // method. The last argument makes the window focusable from the start.
        popupWindow = new PopupWindow(getContainer(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The window fills the screen, so this translucent black drawable becomes the dimmed
        // backdrop around the bottom-anchored content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimation);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // Adjust-nothing keeps the content where it is when the soft keyboard opens, instead of
        // resizing or panning it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Lazily creates the container; only the constructor calls it, before any content is added.
     */
    private View getContainer() {
        if (container == null) {
            container = new FrameLayout(activity);
        }

        return container;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    protected int getHeight() {
        return this.height;
    }

    /**
     * Replaced on every addContent call, so it always holds the params of the most recently added
     * content view.
     */
    protected FrameLayout.LayoutParams containerParams;

    /**
     * A null view is ignored and leaves the window showing only the backdrop. Otherwise the view
     * spans the full width, uses getHeight() pixels, sits at the bottom and starts sliding in as
     * it is attached.
     */
    private void addContent(View view) {
        if (view != null) {
            view.startAnimation(slideInAnimation);
            containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getHeight());
            containerParams.gravity = Gravity.BOTTOM;
            container.addView(view, containerParams);
        }
    }

    /**
     * The isShowing check stops repeated calls from stacking duplicate content. createContentView
     * is called again on every real show, after the window is already on screen.
     */
    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            addContent(createContentView());
        }
    }

    /**
     * Can be called when the popup is not showing; it still clears the container so leftover
     * panels never reappear on the next show.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Removes the last-added child. With two panels, one remains and the popup stays open; with
     * one, the container empties and dismiss() runs.
     */
    public void removeTopContent() {
        if (container != null) {
            if (container.getChildCount() > 0) {
                container.removeViewAt(container.getChildCount() - 1);
            }
            if (container.getChildCount() == 0)
                dismiss();
        }
    }

    /**
     * Called on every show(); returning null gives an empty backdrop-only popup.
     */
    public abstract View createContentView();
}
