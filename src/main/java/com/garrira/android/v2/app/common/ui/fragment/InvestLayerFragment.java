/*
 * Hosts an InvestLayer view in a fragment, filled from the taskJson argument, and passes its
 * callbacks on to an InvestLayerListener set by the host. Investing and amount changes go to that
 * listener, while input focus, filter toggling and the soft keyboard showing scroll the page down
 * with an animation. onStop hides the keyboard, and onDestroy notifies the listener through
 * onKeyboardShown.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finanace.InvestLayer;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.ResizeLayout;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestLayerFragment extends GarriraBaseFragmentV2 implements InvestLayer.InvestLayerListener {

    private static final String TAG = InvestLayerFragment.class.getSimpleName();

    private InvestLayer layer;
    private TitleView titleView;
    private BasicEditItem editItem;
    private Button investButton;
    private ScrollView scrollView;
    private ResizeLayout resizeLayout;

    private InvestLayerListener listener;
    private View rootView;

    /**
     * Should be set before the layer raises events; with no listener, invest and amount events are
     * dropped.
     */
    public void setListener(InvestLayerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.invest_layer, container, false);

        initViews();

        return rootView;
    }

    private void initViews() {

        // Reported each time the view is created.
        EventTracker.trackScreen("investlayer");
        layer = (InvestLayer) rootView.findViewById(R.id.invest_layer);
        layer.setOnInvestLayerListener(this);
        titleView = (TitleView) rootView.findViewById(R.id.titleView);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        editItem = (BasicEditItem) rootView.findViewById(R.id.invest_layer_edit);
        investButton = (Button) rootView.findViewById(R.id.invest_layer_invest_btn);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        resizeLayout = (ResizeLayout) rootView.findViewById(R.id.resize_layout);
        // Invalid JSON is caught: the layer stays unbound and the title text is not set, but the
        // keyboard listener and input scroller below are still installed.
        String taskJson = getArguments().getString("taskJson");
        JSONObject json = null;
        try {
            json = NBSJSONObjectInstrumentation.init(taskJson);
            layer.bindData(json);
            // Left title button shows a close icon and acts as back.
            GarriraUtils.buildIconfontTypeface(titleView.getLeftTextView(), getResources()).setText(getResources().getString(R.string.alertclose));
            titleView.getTitleTv().setText(json.optString("title"));
            titleView.setLeftClickAsBack(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resizeLayout.setOnSoftKeyboardListener(new ResizeLayout.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown() {
                // Scrolls toward the root's measured height plus 50dp over one second;
                // onKeyboardVisibilityChanged and onKeyboardShown start the same animation.
                ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{rootView.getMeasuredHeight() + DensityUtil.dip2px(50)});
                animator.setDuration(1000);
                animator.start();
            }
        });

        SoftInputScroller.bind(editItem.getEditText(), investButton, DensityUtil.dip2px(10));
    }

    /**
     * Does nothing until onCreateView has found the layer.
     */
    public void setLayerData(JSONObject json) {
        if (layer != null) {
            layer.updateExtra(json);
        }
    }

    public void onInvestRequested(String url, EditText editText, JSONObject option) {
        if (listener != null) {
            listener.onInvestRequested(url, editText, option);
        }
    }

    public void onKeyboardVisibilityChanged(boolean visible) {
        // Only a true value scrolls, and hiding does nothing.
        if (visible) {
            ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{rootView.getMeasuredHeight() + DensityUtil.dip2px(50)});
            animator.setDuration(1000);
            animator.start();
        }
    }

    public void onKeyboardShown() {
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{rootView.getMeasuredHeight() + DensityUtil.dip2px(50)});
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * The layer's amount change arrives here, so the productId parameter carries the amount.
     */
    public void onCallbackRequested(String callbackName, String productId) {
        if (listener != null) {
            listener.onCallbackRequested(callbackName, productId);
        }
    }

    @Override
    public void onInvestClicked(String callback, EditText editText, JSONObject data) {
        onInvestRequested(callback, editText, data);
    }

    @Override
    public void onAmountChanged(String inputCallback, String amount) {
        // Passes the entered amount in the second argument.
        onCallbackRequested(inputCallback, amount);
    }

    @Override
    public void onFilterToggled(boolean isShown) {
        // Filter toggles reuse the keyboard scroll, so showing the filter scrolls down the same
        // way.
        onKeyboardVisibilityChanged(isShown);
    }

    @Override
    public void onInputFocused() {
        onKeyboardShown();
    }

    @Override
    protected boolean interceptOnDestroyCancelProgress() {
        return true;
    }

    @Override
    public void onStop() {
        // Hides the keyboard with the focused view's window token; with no focused view, nothing
        // is hidden.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // The listener is called after the base teardown, through onKeyboardShown.
        super.onDestroy();
        if (listener != null) {
            listener.onKeyboardShown();
        }
    }



    /**
     * Implemented by the host to handle invest requests, amount callbacks and the final notice
     * sent from onDestroy.
     */
    public interface InvestLayerListener {
        void onInvestRequested(String url, EditText editText, JSONObject option);

        void onCallbackRequested(String callbackName, String productId);
        void onKeyboardShown();
    }
}
