/*
 * Shows one fund-investment input panel inside a scrolling page and relays its submit action to a
 * host listener. When the view is built, the layer type is chosen from the JSON string in the
 * "taskJson" argument, and the layer calls back into this fragment to submit or to scroll. Scrolls
 * are animated with the ScrollView's own OverScroller, reached by reflection, or with
 * smoothScrollTo if that lookup failed. The soft keyboard is hidden when the fragment stops or
 * detaches.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fund.R;
import com.garrira.android.ui.ResizeLayout;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.fund.viewmodel.FundBaseInvestLayer;
import com.garrira.android.v2.fund.viewmodel.FundGoldInvestLayer;
import com.garrira.android.v2.fund.viewmodel.FundMmfInvestLayer;
import com.garrira.android.v2.fund.viewmodel.FundNormalInvestLayer;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jv.util.SizeUtility;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

public class FundInvestLayerFragment extends GarriraBaseFragmentV2 implements FundBaseInvestLayer.OnInvestLayerListener{
    private static final String TAG = FundInvestLayerFragment.class.getSimpleName();
    /**
     * Null until loadInvestLayer builds it, and still null if the "type" value is neither "1" nor
     * "2".
     */
    private FundBaseInvestLayer investLayer;
    private View rootView;
    private TitleView titleView;
    private ScrollView scrollView;
    private ResizeLayout resizeLayout;

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setListener(InvestSubmitListener listener) {
        this.listener = listener;
    }

    public void setInvestSubmitListener(InvestSubmitListener listener) {
        setListener(listener);
    }

    /**
     * The ScrollView's internal OverScroller, or null if reflection failed; together with
     * scrollMethod it chooses which scroll path animateScrollTo takes.
     */
    private Object scroller;
    private Method scrollMethod;
    InvestSubmitListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fund_invest_layer, container, false);
        initViews();
        return rootView;
    }

    private void loadInvestLayer() {
        try {
            JSONObject investJson = NBSJSONObjectInstrumentation.init(getArguments().getString("taskJson"));
            // Type "2" selects the money-market layer; type "1" selects gold or normal, depending
            // on investLayerForLuGold.
            if (investJson.optString("type").equals("2")) {
                // mmf
                investLayer = new FundMmfInvestLayer(getActivity());
            } else if (investJson.optString("type").equals("1")) {
                if (investJson.has("investLayerForLuGold") && "2".equals(investJson.optString("investLayerForLuGold"))) {
                    // 黄金
                    investLayer = new FundGoldInvestLayer(getActivity());
                } else {
                    // 普通
                    investLayer = new FundNormalInvestLayer(getActivity());
                }
            }
            // If no layer was built, this throws a NullPointerException, which the catch below
            // takes, so the layer, listener and title are all skipped.
            investLayer.setOnInvestLayerListener(this);
            // The "callback" value is passed to the layer together with the full JSON.
            investLayer.bindInvestAction(investJson, investJson.optString("callback"));
            scrollView.addView(investLayer);
            // The left title text is set in the icon-font typeface so that the close string shows
            // as an icon.
            GarriraUtils.buildIconfontTypeface(titleView.getLeftTextView(), getResources()).setText(getResources().getString(R.string.alertclose));
            ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
            titleView.getTitleTv().setText(investJson.optString("title"));
            titleView.setLeftClickAsBack(true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        titleView = (TitleView) rootView.findViewById(R.id.titleView);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        resizeLayout = (ResizeLayout) rootView.findViewById(R.id.resize_layout);
        // This runs after scrollView is assigned, because obtainScroller reads the field from that
        // instance.
        scroller = obtainScroller();
        loadInvestLayer();
        resizeLayout.setOnSoftKeyboardListener(new ResizeLayout.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown() {

                // The target is the root's measured height plus 50 dp. This aims past the visible
                // content, so the page moves toward its end and the input stays clear of the
                // keyboard.
                scrollToOffset(rootView.getMeasuredHeight() + SizeUtility.dip2px(getActivity(), 50));
            }
        });
        if (investLayer != null) {
            // Binds the layer's money field and invest button with a 10 dp margin; this is skipped
            // when loading failed.
            SoftInputScroller.bind(investLayer.getEditView().getEditText(), investLayer.getInvestBtn(), SizeUtility.dip2px(getActivity(), 10));

        }
    }

    @Override
    protected boolean interceptOnDestroyCancelProgress() {
        return true;
    }

    @Override
    public void onSubmit(String investUrl, EditText mMoneyEditText, JSONObject jsonPostParams) {
        if (null != this.listener) {
            this.listener.onSubmit(investUrl, mMoneyEditText, jsonPostParams);
        }
    }

    @Override
    public void scrollIfShown(boolean shown) {
        if(shown){
            scrollToOffset(rootView.getMeasuredHeight() + SizeUtility.dip2px(getActivity(), 50));
        }
    }

    @Override
    public void scrollToBottom() {
        scrollToOffset(rootView.getMeasuredHeight() + SizeUtility.dip2px(getActivity(), 50));
    }

    /**
     * Looks up OverScroller.startScroll(startX, startY, dx, dy, duration) and the private
     * mScroller field of ScrollView. Any failure is logged and null is returned, which leads to
     * the smoothScrollTo fallback.
     */
    private Object obtainScroller() {
        Object scroller = null;
        try {
            Class maxScrollerClass = Class.forName("android.widget.OverScroller");
            scrollMethod = maxScrollerClass.getMethod("startScroll", new Class<?>[]{int.class, int.class, int.class, int.class, int.class});
            Class scrollViewClass = Class.forName("android.widget.ScrollView");
            Field scrollerField = scrollViewClass.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = scrollerField.get(scrollView);
        } catch (Exception ex){
            Logger.e(TAG, "obtain Scroller ex , message = " + ex.getMessage());
        }
        return scroller;
    }

    /**
     * Every animated scroll runs over a base of 1000 ms.
     */
    private boolean scrollToOffset(int scrollOffset) {
        animateScrollTo(scrollOffset, 1000);
        return true;
    }

    private void animateScrollTo(int y, int duration) {
        if (scroller != null && scrollMethod != null) {
            //The actual scrollY before starting the scroll.
            final int scrollY = scrollView.getScrollY();
            Logger.debug("Scroll", "scrollY = " + scrollY + ", scrollOffset = " + y);

            //The relative y before the scroll.
            final int dy = y - scrollY;
            // The duration scales with the distance as a fraction of the target. For y = 1000 and
            // scrollY = 200, dy = 800 and time = 800 * 1000 / 1000 = 800 ms.
            final int time = Math.abs(dy) * duration / y; //linear relation between time and dy
            Logger.debug("Scroll", "scrollY = " + scrollY + ",dy = " + dy + ",time = " + time);

            //animate the scroll using a OverScroller
            try {
                // The scroll starts at x 0 and moves only vertically, by dy from the current
                // scrollY.
                scrollMethod.invoke(scroller, 0, scrollY, 0, dy, time);
                // Invalidating makes the ScrollView redraw and step its scroller, which plays the
                // animation.
                scrollView.invalidate();
            } catch (Exception ex){
                Logger.e(TAG, "scroll ex = " + ex.getMessage());
            }
        } else {
            // Fallback used when the reflected scroller or method is not available.
            scrollView.smoothScrollTo(0, y);
        }
    }

    public static interface InvestSubmitListener {
        void onSubmit(String investUrl, EditText mMoneyEditText, JSONObject jsonPostParams);
    }

    @Override
    public void onStop() {

        // The focused view supplies the window token used to close the keyboard; if nothing has
        // focus, nothing is done.
        if (getActivity()!=null && getActivity().getCurrentFocus()!=null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        super.onStop();
    }

    @Override
    public void onDetach() {

        // Same keyboard hiding as in onStop, in case the fragment detaches without stopping first.
        if (getActivity()!=null && getActivity().getCurrentFocus()!=null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        super.onDetach();
    }
}
