/*
 * Lays a guide overlay over a fragment by inflating a fixed layout into the nearest FrameLayout
 * that holds the fragment's view. The overlay is filled from a JSON config: a title, plus a
 * "content" array turned into lines that can be numbered. Callers learn what happens through
 * GuiderListener codes: 1 when the overlay is added, 2 when it is removed, 3 for the confirm
 * button and 4 for a tap on the overlay itself. show() refuses when an overlay with root_id is
 * already present and can remove itself after a delay. release() drops the fragment and config
 * references.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuiderHelper {

    /**
     * which is 1 on add, 2 on remove, 3 on confirm-button click and 4 on a click on the overlay
     * itself.
     */
    public static interface GuiderListener {
        public void onGuiderEvent(GuiderHelper helper, int which);
    }

    GuiderListener listener = null;
    /**
     * Assigned in show() before addGuiderView runs, because fillGuiderContent dereferences it to
     * reach the activity; it is weak so the helper does not keep the fragment alive.
     */
    WeakReference<Fragment> fragmentRef = null;
    JSONObject config = null;

    public GuiderHelper(JSONObject jsonObject) {
        config = jsonObject;
    }

    public void setListener(GuiderListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the title from "title", switches the confirm button to the icon font, and adds one
     * white 14sp TextView per "content" item with a 20dip top margin. For ["a","b"] with numbering
     * on, the lines read "1.a" and "2.b".
     */
    private void fillGuiderContent(View view) {
        ((TextView) view.findViewById(R.id.tv_guider_title)).setText(config.optString("title"));
        ((TextView) view.findViewById(R.id.bt_guider_confirm)).setTypeface(GlobalApp.iconFont);
        ViewGroup layContent = (ViewGroup) view.findViewById(R.id.lay_guider_content);
        JSONArray arrayContent = config.optJSONArray("content");
        // Lines are skipped entirely when the array is missing or empty, or when the fragment has
        // already been collected.
        if (arrayContent != null && arrayContent.length() > 0
                && fragmentRef.get() != null) {
            FragmentActivity theActivity = fragmentRef.get().getActivity();
            ColorStateList colors = ColorStateList.valueOf(0xFFFFFFFF);
            // The same params object is shared by every added line, so all lines get the same
            // margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.dipToPx(theActivity, 20.0F);
            // optString returns an empty string for a missing key, so numbering is on unless
            // is_show_index is exactly "0".
            boolean isShowIndex = config.optString("is_show_index") == null || !"0".equals(config.optString("is_show_index"));
            for (int i = 0; i < arrayContent.length(); i++) {
                String item = arrayContent.optString(i);
                TextView tv = new TextView(theActivity);
                if (isShowIndex)
                    tv.setText(("" + (i + 1)) + ".");
                tv.append(item);
                tv.setTextColor(colors);
                tv.setTextSize(14);
                layContent.addView(tv, params);
            }
        }
    }

    /**
     * Returns true only when an overlay was actually attached; it returns false if no FrameLayout
     * is found or one of its descendants already has root_id.
     */
    public boolean show(Fragment fragment, int delay) {
        boolean result= false;

        if(getContentLayout(fragment) != null && getContentLayout(fragment).findViewById(R.id.root_id) == null)
            result= true;

        if (result) {
            fragmentRef = new WeakReference<Fragment>(fragment);

            View view = addGuiderView(fragment, R.layout.layout_fund_list_guider, 0);
            result = view != null;
            if (result) {
                View viewButton = view.findViewById(R.id.bt_guider_confirm);
                if (viewButton != null) {
                    viewButton.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            if (listener != null)
                                listener.onGuiderEvent(GuiderHelper.this, 3);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (listener != null)
                            listener.onGuiderEvent(GuiderHelper.this, 4);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                // With delay > 0 the overlay is removed automatically after that many
                // milliseconds; otherwise it stays until the caller removes it.
                if (delay > 0){
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been released or collected before the delay
                            // elapses, in which case nothing is removed.
                            Fragment theFragment = fragmentRef == null ? null : fragmentRef.get();
                            if(theFragment != null)
                                hasGuider(theFragment);
                        }
                    },delay);
                }

            }
        }

        return result;
    }

    /**
     * Despite its name, this removes the root_id overlay if present and returns true only when one
     * was removed.
     */
    public boolean hasGuider(Fragment fragment) {
        return (removeGuiderView(fragment, 0) != null);
    }

    /**
     * A layId of zero or less falls back to root_id, the id that show() and removeGuiderView look
     * for. The view is inflated without a parent, then filled and attached, and event 1 is fired.
     */
    private View addGuiderView(Fragment fragment, int layoutResId, int layId) {
        View view = null;

        FrameLayout frameLayout = getContentLayout(fragment);
        if (frameLayout != null) {
            if (layId <= 0)
                layId = R.id.root_id;
            view = fragment.getLayoutInflater(null).inflate(layoutResId, null);
            view.setId(layId);
            fillGuiderContent(view);
            frameLayout.addView(view);

            if (listener != null)
                listener.onGuiderEvent(GuiderHelper.this, 1);
        }

        return view;
    }

    /**
     * Tries the fragment's own view, then that view's parent, then the activity's decor view, and
     * returns the first that is a FrameLayout. It returns null when the fragment has no view or
     * none of these matches.
     */
    private FrameLayout getContentLayout(Fragment fragment) {
        FrameLayout frameLayout = null;

        if(fragment.getView() == null)
            return null;

        View view = fragment.getView();
        if (view instanceof FrameLayout)
            frameLayout = (FrameLayout) view;
        else {
            view = (View) view.getParent();
            if (view instanceof FrameLayout)
                frameLayout = (FrameLayout) view;
            else {
                view = (fragment.getActivity() ==  null ? null : fragment.getActivity().getWindow().getDecorView());
                if (view instanceof FrameLayout)
                    frameLayout = (FrameLayout) view;
            }
        }

        return frameLayout;
    }

    /**
     * Scans only direct children of the FrameLayout for the first one with the id, removes it and
     * fires event 2; it returns null when none matches.
     */
    private View removeGuiderView(Fragment fragment, int layId) {
        View view = null;

        FrameLayout frameLayout = getContentLayout(fragment);
        if (frameLayout != null) {
            if (layId <= 0)
                layId = R.id.root_id;

            for (int i = 0, n = frameLayout.getChildCount(); i < n; i++) {
                view = frameLayout.getChildAt(i);
                if (view.getId() == layId)
                    break;
                view = null;
            }

            if (view != null) {
                frameLayout.removeView(view);
                if (listener != null)
                    listener.onGuiderEvent(GuiderHelper.this, 2);
            }
        }

        return view;
    }

    /**
     * After this call config is null, so the helper must not be shown again.
     */
    public void release() {
        if (fragmentRef != null) {
            fragmentRef.clear();
            fragmentRef = null;
        }

        config = null;
    }
}
