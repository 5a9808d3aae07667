/*
 * Wraps common view chores: lookups, loading and recycling drawables while hiding recycled
 * bitmaps, soft-keyboard toggling, stand-alone measurement, background and visibility setters,
 * color state lists, title bar styling, text padding and shrinking, activity lookup, scroll-edge
 * tests, ancestor search and WebView teardown. Nothing is stored between calls; each method acts
 * only on the views it is given. The title styling methods build on each other: addCloseButton
 * first applies the default style through setTitleBarStyle, then rebuilds the left container, and
 * its close handler reaches the activity through getActivity. getActivity and resolveActivity both
 * unwrap the view's context with unwrapActivity. getFittedTextSize checks its inputs and then
 * hands the work to the recursive shrinkTextToFit.
 */
package com.garrira.android.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;
import extra.view.TitleView;

public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
        // assignment; a null root gives null.
        return root != null ? (T) root.findViewById(id) : null;
    }

    /**
     * 方便外层进行落地页切换而不需要关心Drawable是否已经不可用的操作
     */
    public static Drawable loadDrawable(Context ctx, int id) {
        Drawable ret = null;
        // A null context or a zero id skips the lookup and returns null.
        if (ctx != null && id != 0) {
            ret = ctx.getResources().getDrawable(id);
            // Only a BitmapDrawable is checked; other drawable types are returned as loaded.
            if (ret instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) ret).getBitmap();
                // bitmap可能被回收但是依然被返回，我们统一收拢返回为null
                if (bitmap == null || bitmap.isRecycled()) {
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * 手动回收图片并且解绑
     */
    public static Drawable recycleBitmap(Drawable oldDrawable) {
        Drawable ret = null;
        // A BitmapDrawable input always yields null, whether or not its bitmap was still live, so
        // the caller should replace its reference with the result; any other drawable, including
        // null, comes back unchanged.
        if (oldDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) oldDrawable).getBitmap();
            boolean hasBitmap = bitmap != null && !bitmap.isRecycled();
            if (hasBitmap) {
                bitmap.recycle();
            }
            ret = null;
        } else {
            ret = oldDrawable;
        }

        return ret;
    }

    /**
     * @param view 目标控件
     * @param inputStatus 输入法开关状态
     * @return 操作是否成功
     */
    public static boolean toggleSoftInput(final View view, final boolean inputStatus) {
        if (view == null) {
            return false;
        }

        // The work is posted to the view's message queue, so it runs later on the UI thread; the
        // true returned below only means the request was queued, not that the keyboard changed.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputStatus) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                } else if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        return true;
    }

    /**
     * @param width View的最大宽度，单位px，如果传入的宽无效（小于等于0），那么默认不限制宽度
     * @param height View的最大高度，单位px，如果传入的高无效（小于等于0），那么默认不限制高度
     */
    public static void measureView(View view, int width, int height, int[] widthHeight) {
        // A view with no layout params is measured as WRAP_CONTENT in both directions; the params
        // created here are not set on the view.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int widthSpec = 0;
        // The width spec is chosen this way, and the height spec the same way: a fixed lp.width is
        // EXACTLY that size; WRAP_CONTENT or a non-positive limit gives UNSPECIFIED; MATCH_PARENT
        // with a limit of 300 gives EXACTLY 300; an lp.width of 0 gives AT_MOST the limit. So
        // WRAP_CONTENT with a limit of 300 is still UNSPECIFIED and ignores the limit.
        if (lp.width > 0) {// 尺寸指定宽度
            widthSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || width <= 0){
            widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        } else {// 尺寸不限制或者取最大值
            if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            } else {// 尺寸约束或者尺寸不限制，取最大值
                widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
            }
        }

        int heightSpec = 0;
        if (lp.height > 0) {// 尺寸指定高度
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || height <= 0){
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        } else {// 尺寸不限制或者取最大值
            if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            } else {// 尺寸约束或者尺寸不限制，取最大值
                heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
            }
        }

        view.measure(widthSpec, heightSpec);

        // widthHeight must hold at least two slots; it receives the measured width and then the
        // measured height.
        widthHeight[0] = view.getMeasuredWidth();
        widthHeight[1] = view.getMeasuredHeight();
    }

    @SuppressLint("NewApi")
    public static void setBackgroundCompat(View view, Drawable background) {
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the older
        // setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }

    /**
     * Set the layer type of a view, e.g. use View.LAYER_TYPE_SOFTWARE to disable hardware acceleration
     */
    public static void setLayerType(View v, int layerType) {
        // Passing a null paint leaves the layer with default paint settings.
        ViewCompat.setLayerType(v, layerType, null);
    }

    /**
     * to change the visibility of a view, the purpose is to call this method without check the view exist or not 要改变视图的可视性，目的是在不用判断控件是否存在的情况下便可调用本方法
     * 
     * @return whether the visibility was changed
     */
    public static boolean setVisibilityIfChanged(View view, int visibility) {
        boolean ret = false;
        // Null views are ignored and an unchanged visibility is not set again, so the result is
        // true only when a real change was made.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            ret = true;
        }

        return ret;
    }

    /**
     * 根据颜色，创建ColorStateList
     */
    public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
        // colors[i] pairs with states[i], and ColorStateList takes the first state set that
        // matches, so order matters. Pressed and enabled picks pressed, enabled and focused picks
        // focused, enabled alone picks normal, and a disabled but focused view picks focused. A
        // disabled, unfocused view in a focused window picks unable, and the empty set catches the
        // rest with normal.
        int[] colors = new int[] {pressed, focused, normal, focused, unable, normal};
        int[][] states = new int[6][];
        states[0] = new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[] {android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[] {android.R.attr.state_enabled};
        states[3] = new int[] {android.R.attr.state_focused};
        states[4] = new int[] {android.R.attr.state_window_focused};
        states[5] = new int[] {};
        return new ColorStateList(states, colors);
    }

    public static void adjustGravityByLines(final TextView textView) {
        final ViewTreeObserver observer = textView.getViewTreeObserver();
        // The check waits for the first pre-draw, when the line count is known after layout: more
        // than two lines switches to left gravity, otherwise the text is centered. The listener
        // runs only once because it removes itself.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    if (textView.getLineCount() > 2) {
                        textView.setGravity(Gravity.LEFT);
                    } else {
                        textView.setGravity(Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The captured observer may have died since registration, so removal goes
                    // through the view's current observer. Removing through a dead observer throws
                    // IllegalStateException.
                    ViewTreeObserver current = textView.getViewTreeObserver();
                    if (current != null && current.isAlive()) {
                        current.removeOnPreDrawListener(this);
                    }
                }

                // Returning true lets this draw go ahead instead of cancelling it.
                return true;
            }
        });
    } 

    public static void setDefaultTitleBarStyle(Context context, TitleView titleView) {
        // The default style is the full style with the bottom divider shown.
        setTitleBarStyle(context, titleView, true);
    }

    public static void setTitleBarStyle(Context context, TitleView titleView, boolean showBottomLine) {
        if (titleView == null) {
            return;
        }

        // Side texts get one color and the title another; each text view may be absent and is then
        // skipped, but getBottomPaddingView must return a view in both branches below.
        Resources res = context.getResources();
        int centerTextColor = res.getColor(R.color.color_strong_2);
        int sideTextColor = res.getColor(R.color.color_strong_3);

        titleView.setBackgroundResource(R.color.color_white);

        if (titleView.getLeftTextView() != null) {
            titleView.getLeftTextView().setTextColor(sideTextColor);
        }

        if (titleView.getRightTv() != null) {
            titleView.getRightTv().setTextColor(sideTextColor);
        }

        if (titleView.getTitleTv() != null) {
            titleView.getTitleTv().setTextColor(centerTextColor);
        }

        if (showBottomLine) {
            View bottomPadddingView = titleView.getBottomPaddingView();
            bottomPadddingView.setBackgroundResource(R.color.color_common_2);
            // The divider height is set to 0.5dp converted to pixels by DensityUtil, and the title
            // view is then flagged with setCheckNeedRelayout(true) after this layout params
            // change.
            bottomPadddingView.getLayoutParams().height = DensityUtil.dpToPx(0.5f);
            bottomPadddingView.setVisibility(View.VISIBLE);
            titleView.setCheckNeedRelayout(true);
        } else {
            titleView.getBottomPaddingView().setVisibility(View.GONE);
        }
    }

    /**
     * 设置轻量级的标题样式
     */
    public static void setLightTitleBarStyle(Context context, TitleView titleView) {
        if (titleView == null) {
            return;
        }

        Resources res = context.getResources();
        // The light style uses a single white color for all three texts on the title-bar
        // background and always hides the bottom divider.
        int centerTextColor = res.getColor(R.color.white);

        titleView.setBackgroundResource(R.color.color_title_bar);

        if (titleView.getLeftTextView() != null) {
            titleView.getLeftTextView().setTextColor(centerTextColor);
        }

        if (titleView.getRightTv() != null) {
            titleView.getRightTv().setTextColor(centerTextColor);
        }

        if (titleView.getTitleTv() != null) {
            titleView.getTitleTv().setTextColor(centerTextColor);
        }

        titleView.getBottomPaddingView().setVisibility(View.GONE);
    }

    /**
     * to add an "x" shape view to a title view. the left button will be redefined and the default title bar style
     * is applied.
     * 
     * @param titleView to check whether the title view exist or not since callers may not be sure
     * @param setActivityRef whether the back button acts as key back and the "x" button finishes the activity found
     *        by {@link #getActivity(View)}
     * @return the "x" button which is added; null if the specified title view is not provide
     */
    public static IconFontTextView addCloseButton(TitleView titleView, boolean setActivityRef) {
        if (titleView == null) {
            return null;
        }
        // Turns off the built-in back handling on the left first; with setActivityRef it is
        // replaced below by setTitleLeftClickAsKeyBack, otherwise nothing here installs a handler.
        titleView.setLeftClickAsBack(false);
        

        setDefaultTitleBarStyle(titleView.getContext(), titleView);
        RelativeLayout root = titleView.getLeftContainer();
        IconFontTextView oldView = titleView.getLeftTextView();
        IconFontTextView newView = new IconFontTextView(titleView.getContext());

        // Spacing derives from 5dp: at density 2, defaultPadding is 10px, smallMargin is 30px and
        // the container's minimum width is 120px.
        final int defaultPadding = DensityUtil.dpToPx(5);
        final int smallMargin = defaultPadding + defaultPadding + defaultPadding;
        root.setPadding(0, 0, 0, 0);
        root.setMinimumWidth(smallMargin * 4);
        oldView.setPadding(smallMargin, defaultPadding, 0, defaultPadding);
        final float offsetRatio = 0.6f;
        // The top padding is 0.6 of the base, 6px in that example, so the glyph sits slightly
        // higher than even padding would place it.
        newView.setPadding(defaultPadding, (int) (defaultPadding * offsetRatio), defaultPadding, defaultPadding);
        newView.setText(R.string.alertclose);
        newView.setTextSize(16);
        newView.setTextColor(0xff5c6bc2);
        // The container is emptied and only the original left view is put back, so any other
        // children it held are dropped before the close view is added.
        root.removeAllViews();
        root.addView(oldView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = smallMargin;
        // RelativeLayout resolves these rules by id, so they position the new view only if the
        // re-added left view carries the id title_bar_left_tv.
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.title_bar_left_tv);
        // align the "x" button with the baseline of the back button
        lp.addRule(RelativeLayout.ALIGN_BASELINE, R.id.title_bar_left_tv);
        root.addView(newView, lp);
        titleView.setCheckNeedRelayout(true);
        if (setActivityRef) {
            GarriraUtils.setTitleLeftClickAsKeyBack(oldView);
            // The click is wrapped in the trace engine's enter and exit calls; the activity is
            // found from the clicked view's context, and nothing happens if none is found.
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Activity act = getActivity(v);
                    if (act != null) {
                        act.finish();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        return newView;
    }

    /**
     * pad the text of the text view with transparent characters up to the given length
     * 
     * @param tv
     * @param len
     */
    public static void padTextToLength(TextView tv, int len) {

        if (tv == null) {
            return;
        }
        try {
            // Appends copies of one character until the text reaches len characters and colors
            // only the added part transparent, so the visible text stays the same while the view
            // lays out the longer string. For example, "ab" with len 5 gets three characters, with
            // the span covering 2 to 5. A len not above the current length leaves the view
            // untouched.
            String text = tv.getText().toString();
            int olen = text.length();
            if (len > olen) {
                int tolen = len - olen;
                StringBuilder text_sb = new StringBuilder();
                text_sb.append(text);
                for (int i = 0; i < tolen; i++) {
                    text_sb.append("陆");
                }
                int text_len;
                int tx_text_len;
                text_len = text.length();
                tx_text_len = text_sb.toString().length();

                SpannableString sbr = new SpannableString(text_sb.toString());
                // The transparent color is read through GlobalApp's resources, not through the
                // TextView's context.
                ForegroundColorSpan fc_Span = new ForegroundColorSpan(GlobalApp.getApp().getResources()
                        .getColor(R.color.transparent));
                sbr.setSpan(fc_Span, text_len, tx_text_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(sbr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * get fitted textSize
     * 
     * @param tV
     * @param text
     */
    public static float getFittedTextSize(TextView tV, String text) {
        if (tV == null) {
            return 0f;
        }

        TextPaint paint = tV.getPaint();
        if (TextUtils.isEmpty(text)) {
            return paint.getTextSize();
        }

        // The usable width is the view width minus horizontal padding; before layout this is 0 or
        // less, and the current size is then returned unchanged.
        int width = tV.getWidth() - tV.getPaddingLeft() - tV.getPaddingRight();
        if (width <= 0) {
            return paint.getTextSize();
        }

        // The paint passed on is the one from the view's getPaint, and shrinkTextToFit sets its
        // size directly, so that paint keeps the reduced size after this returns.
        return shrinkTextToFit(text, width, paint);
    }

    private static float shrinkTextToFit(String text, int targetWidth, TextPaint paint) {
        // Recursion stops once the text fits or the size is 6 or less, and each step lowers the
        // size by 1. For example, size 20 with text that fits only at 15.5 or less stops at 15
        // after five steps. The result can end just below 6: a starting size of 6.5 drops to 5.5.
        if ((paint.measureText(text, 0, text.length()) <= targetWidth) || (paint.getTextSize() <= 6f)) {
            return paint.getTextSize();
        }

        float currentTextSize = paint.getTextSize() - 1.0f;
        if (currentTextSize > 0) {
            paint.setTextSize(currentTextSize);
            return shrinkTextToFit(text, targetWidth, paint);
        } else {
            return paint.getTextSize();
        }
    }

    /**
     * Returns the activity of the view, or the given fallback activity if none can be found.
     */
    public static Activity resolveActivity(View v, Activity backUpAct) {
        // Falls back to backUpAct when the view is null or its context chain holds no Activity.
        Activity act = getActivity(v);
        return act != null ? act : backUpAct;
    }

    public static Activity getActivity(View v) {
        return v == null ? null : unwrapActivity(v.getContext());
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until it reaches an Activity; a
     * context that is neither an Activity nor a wrapper, such as the base context under an
     * Application, ends the walk with null.
     */
    public static Activity unwrapActivity(Context ctx) {
        while (true) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            } else if (ctx instanceof ContextWrapper) {
                ctx = ((ContextWrapper) ctx).getBaseContext();
            } else {
                return null;
            }
        }
    }
    /**
     * Call this method to query whether the scroller is at its top
     *
     * @return true if it cannot scroll upwardly any more or false if it can
     */
    public static boolean canScrollUp(View view) {
        // Below API 14, a list counts as at the top when it has no children, or when its first
        // item is visible and that item's top is not above the top padding; other views count as
        // at the top when scrollY is 0. Newer APIs negate canScrollVertically(-1).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return !(absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0
                        || absListView.getChildAt(0).getTop() < absListView.getPaddingTop()));
            } else {
                return !(view.getScrollY() > 0);
            }
        } else {
            return !ViewCompat.canScrollVertically(view, -1);
        }
    }

    /**
     * Call this method to query whether the scroller is at its bottom
     *
     * @return true if it has reached its bottom or false if not
     */
    public static boolean canScrollDown(View view) {
        boolean support = false;
        if (view instanceof ViewGroup) {
            final ViewGroup nativeScroller = (ViewGroup) view;
            if (nativeScroller instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) nativeScroller;
                // The list counts as at the bottom only when the last adapter item is visible and
                // the last child's bottom sits within the height minus the bottom padding; the
                // lastPos > 0 condition means a one-item list never counts as at the bottom.
                final int adapterCnt = absListView.getAdapter() == null ? 0 : absListView.getAdapter().getCount();
                final int lastPos = absListView.getLastVisiblePosition();
                final boolean hasOff = adapterCnt > 0 && (lastPos > 0 && lastPos == adapterCnt - 1);
                if (hasOff) {
                    final View child = nativeScroller.getChildAt(nativeScroller.getChildCount() - 1);
                    support = child.getBottom() <= nativeScroller.getHeight() - nativeScroller.getPaddingBottom() ;
                }
            } else if (nativeScroller.getChildCount() > 0 && nativeScroller instanceof ScrollView) {
                final View child = nativeScroller.getChildAt(nativeScroller.getChildCount() - 1);
                final int ch = nativeScroller.getHeight() + nativeScroller.getScrollY();
                support = child.getBottom() - ch == 0;
            }
        }

        return support;

    }

    /**
     * 从childView向上遍历，找到第一个FrameLayout的父类，没找到则返回空
     * @param childView
     * @param depth 最多向上遍历的层数
     */
    public static FrameLayout findAncestorFrameLayout(View childView, int depth) {
        // depth counts the view itself: depth 1 tests only childView, and depth 2 also tests its
        // parent. A null parent or a parent that is not a ViewGroup ends the search with null.
        if (childView == null || depth <= 0) {
            return null;
        }

        if (childView instanceof FrameLayout) {
            return (FrameLayout) childView;
        }

        if (childView.getParent() != null && childView.getParent() instanceof ViewGroup) {
            return findAncestorFrameLayout((ViewGroup )childView.getParent(), --depth);
        }

        return null;
    }

    /**
     * Detaches the web view from its parent, stops it and destroys it; clearCache also drops its
     * cache files.
     */
    public static void releaseWebView(WebView webView, boolean clearCache) {
        if (webView == null) {
            return;
        }
        // The view is removed from its parent before stopLoading and destroy, because a WebView is
        // meant to be detached from the hierarchy before it is destroyed; after destroy no other
        // method may be called on it.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        if (clearCache) {
            webView.clearCache(true);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    public static boolean setVisibility(View view, int visibility) {
        // Behaves exactly like setVisibilityIfChanged, including the null check and the
        // changed-only return value.
        return setVisibilityIfChanged(view, visibility);
    }
}
