/*
 * Installs one accessibility delegate on a root view and its non-GONE descendants. When any of
 * those views reports a click, it builds a ClickInfo snapshot and sends it to EventTracker under
 * "global_click_trace". The snapshot holds the view class, resource id, on-screen bounds,
 * activity, fragment, child fragment, label and screen name. The constructor registers a
 * global-layout listener that re-walks the tree on every layout pass, so views added later also
 * get the delegate; start() runs that walk at once. The static enabled flag, set by refreshSwitch,
 * gates construction, each layout pass and each click. Once it is false, the next layout pass
 * calls stop, which removes the listener and clears the delegates.
 */
package com.garrira.android.v2.base.component.loading;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.activity.BaseFragment2;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import extra.view.IconFontTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

/**
 * A single instance is set as the delegate of every walked view, so the overridden
 * sendAccessibilityEvent sees their clicks. Since a view holds one delegate, attaching overwrites
 * any earlier one, and detaching leaves the view with none.
 */
public class GlobalClickTracer extends View.AccessibilityDelegate {

    /**
     * Built fresh for each click: the constructor gathers all data, the getters format it with
     * empty-string fallbacks, and clear() drops the references once the event is sent.
     */
    private static final class ClickInfo {
        private Activity activity = null;
        private Fragment fragment = null;
        private Fragment childFragment = null;
        private Class<? extends View> viewClass = null;
        private TextView labelView = null;
        /**
         * Screen coordinates filled in by the constructor; clear() sets this to null, which
         * getPosition checks for.
         */
        private Rect bounds = new Rect();
        private int viewId = -1;
        private CharSequence description = null;

        private ClickInfo(View view) {
            // On any exception the fields already set are kept, the rest stay at their defaults,
            // and an "exception_parse" event is sent; the object is still returned to the caller.
            try {
                this.viewId = view.getId();
                this.viewClass = view.getClass();
                this.description = view.getContentDescription();
                this.activity = ViewUtils.getActivity(view);
                this.labelView = findLabelView(view);
                // getLocationOnScreen gives the top-left corner and the size gives the rest: a
                // 50x30 view at (100,200) yields bounds (100,200,150,230).
                int[] arr = new int[]{0,0};
                view.getLocationOnScreen(arr);
                bounds.left = arr[0];
                bounds.top = arr[1];
                bounds.right = bounds.left + view.getWidth();
                bounds.bottom = bounds.top + view.getHeight();

                // find parent-fragment
                if (this.activity instanceof BaseActivity2) {
                    // Prefers the current fragment of a BaseActivity2; the instanceof check is
                    // needed because it is typed as BaseFragment2, not as a support Fragment.
                    BaseFragment2 base2Fragment = ((BaseActivity2) activity).getCurrentFragment();
                    if (base2Fragment instanceof Fragment) {
                        this.fragment = (Fragment) base2Fragment;
                    }
                }
                // Falls back to the top fragment of the support fragment manager when the first
                // lookup found nothing.
                if (this.fragment == null && this.activity instanceof FragmentActivity) {
                    FragmentManager fm = ((FragmentActivity) this.activity).getSupportFragmentManager();
                    this.fragment = FragmentExchanger.findTopFragment(fm);
                }

                // find child-fragment
                if (this.fragment != null && this.fragment.getChildFragmentManager() != null) {
                    this.childFragment = findVisibleFragment(this.fragment.getChildFragmentManager(), view);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                EventTracker.trackEvent(TRACE_CATEGORY, "exception_parse", null);
            }
        }

        /**
         * Returns the first visible fragment, in getFragments order, whose root view's screen rect
         * contains this.bounds and is the clicked view or one of its ancestors; otherwise null. It
         * must run after bounds has been filled in.
         */
        private Fragment findVisibleFragment(FragmentManager fm, View view) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() > 0) {
                List<Fragment> visibleFrags = new ArrayList<>(2);
                for (Fragment f : fragments) {
                    // Entries that are null or not visible are dropped before any geometry work.
                    if (f != null && f.isVisible()) {
                        visibleFrags.add(f);
                    }
                }
                if (visibleFrags.size() > 0) {
                    int[] arr = new int[]{0,0};
                    Rect rect = new Rect();
                    for (Fragment f : visibleFrags) {
                        View fv = f.getView();
                        if (fv != null) {
                            fv.getLocationOnScreen(arr);
                            rect.left = arr[0];
                            rect.top = arr[1];
                            rect.right = rect.left + fv.getWidth();
                            rect.bottom = rect.top + fv.getHeight();
                            // The rect test is a cheap filter before the parent walk;
                            // Rect.contains also accepts an equal rect, but never matches when the
                            // fragment view has zero width or height.
                            if (!rect.contains(this.bounds)) {
                                // continue
                            }
                            else {
                                // contained
                                boolean related = (view == null);
                                if (!related) {
                                    View v = view;
                                    do {
                                        if (v == fv) {
                                            related = true;
                                            break;
                                        }
                                        // Climbs parents until one is not a View, which ends the
                                        // walk at the top of the hierarchy.
                                        v = (v.getParent() instanceof View) ? (View)v.getParent() : null;
                                    } while (v != null);
                                }
                                if (related) {
                                    return f;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Depth-first in child order. The starting view is taken whatever its visibility, while
         * child subtrees that are INVISIBLE or GONE are skipped entirely.
         */
        private void collectTextViews(View view, List<TextView> collector) {
            if (view instanceof TextView) {
                collector.add((TextView)view);
            }
            else if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)view;
                int count = vg.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View cv = vg.getChildAt(i);
                    if (cv.getVisibility() == View.VISIBLE) {
                        collectTextViews(cv, collector);
                    }
                }
            }
        }

        /**
         * Returns the largest-text plain TextView; icon-font TextViews are used only when no plain
         * one exists, and null when neither exists.
         */
        private TextView findLabelView(View view) {
            List<TextView> textViews = new ArrayList<>(8);
            List<TextView> iconFonts = new ArrayList<>(4);
            collectTextViews(view, textViews);
            for (Iterator<TextView> iter = textViews.iterator(); iter.hasNext() ;) {
                TextView tv = iter.next();
                // A view counts as an icon font either by its class or by sharing the exact
                // typeface object GlobalApp.iconFont.
                if (tv instanceof IconFontTextView || tv.getTypeface() == GlobalApp.iconFont) {
                    iter.remove();
                    iconFonts.add(tv);
                }
            }
            // 文本从大到小排序
            final Comparator<TextView> txSizeComparator = new Comparator<TextView>() {
                public int compare(TextView lhs, TextView rhs) {
                    // Sorts in descending order, but the difference is cast to int, so sizes less
                    // than 1px apart compare equal (42.5 vs 42.0 gives 0). Collections.sort is
                    // stable, so ties keep tree order.
                    return (int) (rhs.getTextSize() - lhs.getTextSize());
                }
            };
            TextView ret = null;
            if (textViews.size() > 0) {
                Collections.sort(textViews, txSizeComparator);
                ret = textViews.get(0);
            }
            else if (iconFonts.size() > 0) {
                Collections.sort(iconFonts, txSizeComparator);
                ret = iconFonts.get(0);
            }
            return ret;
        }

        /**
         * Joins the simple class names with '>', for example "MainActivity>HomeFragment" when
         * there is no child fragment.
         */
        public String getPath() {
            final StringBuilder sb = new StringBuilder();
            if (this.activity != null) {
                sb.append(this.activity.getClass().getSimpleName()).append('>');
            }
            if (this.fragment != null) {
                sb.append(this.fragment.getClass().getSimpleName()).append('>');
            }
            if (this.childFragment != null) {
                sb.append(this.childFragment.getClass().getSimpleName()).append('>');
            }
            // Removes the trailing separator; the result is "" when nothing was found.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        public String getPosition() {
            return (this.bounds == null) ? "" : this.bounds.flattenToString();
        }

        public String getViewName() {
            return (this.viewClass == null) ? "" : this.viewClass.getSimpleName();
        }

        /**
         * Uses the resource entry name when it resolves; otherwise falls back to uppercase hex, so
         * id 0x7f0a0012 gives "0X7F0A0012".
         */
        public String getViewId() {
            String vid = "";
            if (this.viewId != View.NO_ID && this.activity != null && this.activity.getResources() != null) {
                try {
                    // getResourceEntryName throws for ids that are not resources; the catch leaves
                    // vid as "", which triggers the hex fallback below.
                    vid = this.activity.getResources().getResourceEntryName(this.viewId);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (this.viewId != View.NO_ID && StringUtils.isBlank(vid)) {
                vid = "0X" + Integer.toHexString(this.viewId).toUpperCase();
            }
            else if (vid == null) {
                vid = "";
            }
            return vid;
        }

        public CharSequence getDescription() {
            return (this.description != null) ? this.description : "";
        }

        public CharSequence getLabelText() {
            return (this.labelView != null) ? this.labelView.getText() : "";
        }

        /**
         * A non-blank content description takes precedence over the text of the label view.
         */
        public CharSequence getLabel() {
            CharSequence desc = getDescription();
            CharSequence label = getLabelText();
            return StringUtils.isBlank(desc) ? label : desc;
        }

        /**
         * Looks in the child fragment first, then the parent fragment. It yields "" when neither
         * is a GarriraBaseFragmentV2 or both names are blank.
         */
        public String getScreenName2() {
            String sn = null;
            // find screen-name from Fragment(1st-level)
            if (this.childFragment instanceof GarriraBaseFragmentV2) {
                sn = ((GarriraBaseFragmentV2)this.childFragment).getScreenName();
            }
            // find screen-name from Fragment(2nd-level)
            if (StringUtils.isBlank(sn) && this.fragment instanceof GarriraBaseFragmentV2) {
                sn = ((GarriraBaseFragmentV2)this.fragment).getScreenName();
            }

            return (sn == null) ? "" : sn;
        }

        /**
         * Puts only non-blank values, under the keys exactly as spelled here; the label is stored
         * as a CharSequence. An empty map makes sendAccessibilityEvent skip the trace event.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> dim = new HashMap<>();
            String vn = getViewName();
            String vid = getViewId();
            String phs = getPath();
            String pst = getPosition();
            String sn2 = getScreenName2();
            CharSequence lbl = getLabel();
            if (!StringUtils.isBlank(vn)) {
                dim.put("view", vn);
            }
            if (!StringUtils.isBlank(vid)) {
                dim.put("viewID", vid);
            }
            if (!StringUtils.isBlank(phs)) {
                dim.put("path", phs);
            }
            if (!StringUtils.isBlank(sn2)) {
                dim.put("screen", sn2);
            }
            if (!StringUtils.isBlank(lbl)) {
                dim.put("lable", lbl);
            }
            if (!StringUtils.isBlank(pst)) {
                dim.put("position", pst);
            }
            return dim;
        }

        /**
         * Debug form. "view=" and ",path=" are always written even when empty, and the other parts
         * are added only when non-blank.
         */
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            String vn = getViewName();
            String vid = getViewId();
            String phs = getPath();
            String pst = getPosition();
            String sn2 = getScreenName2();
            CharSequence lbl = getLabel();
            sb.append("view=").append(vn);
            if (!StringUtils.isBlank(vid)) {
                sb.append("[#").append(vid).append(']');
            }
            sb.append(",path=").append(phs);
            if (!StringUtils.isBlank(sn2)) {
                sb.append(",screen=").append(sn2);
            }
            if (!StringUtils.isBlank(lbl)) {
                sb.append(",lable=").append(lbl);
            }
            if (!StringUtils.isBlank(pst)) {
                sb.append(",position=[").append(pst).append(']');
            }
            return sb.toString();
        }

        public static ClickInfo of(View view) {
            return new ClickInfo(view);
        }

        /**
         * viewId and description are not reset, so getViewId can still return the hex form after
         * clear.
         */
        public void clear() {
            this.activity = null;
            this.fragment = null;
            this.childFragment = null;
            this.viewClass = null;
            this.labelView = null;
            this.bounds = null;
        }
    }

    public static final String TRACE_CATEGORY = "global_click_trace";

    /**
     * Static and shared by all tracers; refreshSwitch writes it, and construction, every layout
     * pass and every click read it.
     */
    public static boolean enabled = false;

    /**
     * Ensures a single "start" event per activation and a "stop" event only after a start.
     */
    boolean started = false;

    /**
     * Weak, so the tracer does not keep the root view alive; it is null when construction was
     * skipped or after stop.
     */
    WeakReference<View> viewRef = null;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    /**
     * Runs the listener once right away, so delegates are attached before the next layout pass; it
     * does nothing when the constructor registered nothing or after stop.
     */
    public void start() {
        if (layoutListener != null) {
            layoutListener.onGlobalLayout();
        }
    }

    /**
     * Called from the listener when tracing is switched off or the tree observer is dead. If the
     * view was already collected, the listener cannot be removed and only viewRef is cleared.
     */
    public void stop(boolean naive) {
        View view = (viewRef == null) ? null : viewRef.get();
        if (view != null) {
            try {
                if (layoutListener != null) {
                    // removeOnGlobalLayoutListener only exists from API 16 (JELLY_BEAN), so older
                    // devices use the older name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                    }
                    else {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    }
                }
                detachRecursive(view);
            } catch (Exception ex) {
                ex.printStackTrace();
                EventTracker.trackEvent(TRACE_CATEGORY, "exception_destroy", null);
            }
            // Sits outside the try, so the stop event and the reset of started still happen when
            // detaching threw.
            if (started) {
                EventTracker.trackEvent(TRACE_CATEGORY, "stop", null);
                started = false;
            }
            layoutListener = null;
        }
        viewRef = null;
    }

    /**
     * When disabled at construction time nothing is registered, and this instance never traces
     * even if enabled later turns true.
     */
    public GlobalClickTracer(View view) {
        if (enabled && view != null && view.getViewTreeObserver() != null) {
            this.viewRef = new WeakReference<>(view);

            this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Reads viewRef on each pass; after stop it is null, so a late callback only
                    // calls stop again, which does nothing.
                    final View v = (viewRef == null) ? null : viewRef.get();
                    boolean enabled2 = (v != null && v.getViewTreeObserver() != null)
                            && v.getViewTreeObserver().isAlive();
                    if (GlobalClickTracer.enabled && enabled2) {
                        try {
                            // Re-walks the whole tree on every layout; setting the same delegate
                            // again changes nothing for attached views and picks up new ones.
                            attachRecursive(v);
                            if (!started) {
                                started = true;
                                EventTracker.trackEvent(TRACE_CATEGORY, "start", null);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            EventTracker.trackEvent(TRACE_CATEGORY, "exception_install", null);
                        }
                    }
                    else {
                        stop(false);
                    }
                }
            };

            view.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
    }

    private void attachRecursive(View view) {
        if (view != null) {
            view.setAccessibilityDelegate(this);
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)view;
                int count = vg.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View child = vg.getChildAt(i);
                    // GONE subtrees are skipped; they are reached on a later layout pass once they
                    // become visible.
                    if (child.getVisibility() != View.GONE) {
                        attachRecursive(child);
                    }
                }
            }
        }
    }

    private void detachRecursive(View view) {
        if (view != null) {
            view.setAccessibilityDelegate(null);
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)view;
                int count = vg.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View child = vg.getChildAt(i);
                    if (child.getVisibility() != View.GONE) {
                        detachRecursive(child);
                    }
                }
            }
        }
    }

    /**
     * super is called first so the default dispatch still happens. Only TYPE_VIEW_CLICKED is
     * traced, and each click builds and then clears its own ClickInfo.
     */
    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        super.sendAccessibilityEvent(host, eventType);
        if (enabled && AccessibilityEvent.TYPE_VIEW_CLICKED == eventType && host != null) {
            try {
                ClickInfo ci = ClickInfo.of(host);
                Map<String, Object> map = ci.toMap();
                if (map != null && map.size() > 0) {
                    EventTracker.trackEvent(TRACE_CATEGORY, "trace", map);
                    // The readable form is logged only when the developer config is loaded.
                    if (DebugConfig.devConfigLoaded) {
                        Logger.debug("rexy_global_click", ci.toString());
                    }
                }
                ci.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
                EventTracker.trackEvent(TRACE_CATEGORY, "exception_trace", null);
            }
        }
    }

    /**
     * Always resets enabled to false first. A non-null argument leaves it false; with null, the
     * switch is parsed from the stored "flowSwitch" string.
     */
    public static void refreshSwitch(Object map) {
        enabled = false;
        if (map == null) {
            String swf = ConfigStorage.getString("flowSwitch", null);
            if (swf != null) {
                int found = swf.indexOf("clickReportSwitch");
                if (found >= 0) {
                    // skip the key and the separator that follows it
                    int is = found + (1 + "clickReportSwitch".length());
                    // The value ends at the next comma or at the end of the string; ie > is
                    // rejects an empty value.
                    int ie = swf.indexOf(',', is) < 0 ? swf.length() : swf.indexOf(',', is);
                    if (ie > is) {
                        String flag = swf.substring(is, ie).toLowerCase();
                        // This is a substring test, so a value such as "10" or "yes1" also enables
                        // tracing.
                        if (flag.contains("true") || flag.contains("1")) {
                            enabled = true;
                        }
                    }
                }
            }
        }
    }

}
