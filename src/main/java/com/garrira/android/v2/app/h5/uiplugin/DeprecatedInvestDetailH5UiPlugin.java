/*
 * Extends the base H5 UI plugin for an invest-detail page. It installs its own task plugin as the
 * main plugin, sets a back tag, and builds bottom-bar content either from an ArcherEngine JSON
 * layout or as two text buttons. Both builders inflate the same ViewStub once and then reuse
 * mBottomView, replacing the children of its vBottomLineContent layout on each call. Taps reach
 * the page by loading javascript:<callback>(), where the callback name is stored as the tapped
 * view's tag.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import archer.engine.ArcherEngine;
import archer.view.ArcherButton;

import com.garrira.android.R;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.DeprecatedInvestDetailH5TaskPlugin;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.h5.H5TaskPlugin;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class DeprecatedInvestDetailH5UiPlugin extends DeprecatedBaseH5UiPlugin implements View.OnClickListener, ArcherButton.ArcherButtonInterface {
    /**
     * Inflated bottom bar. It stays null until taskTransferButton or showTwoFootBtn first inflates
     * the stub, and both methods later reuse it.
     */
    private View mBottomView;
    /**
     * Set lazily by uiEngine(); it is null until the first call to that method.
     */
    protected ArcherEngine uiEngine;
    public DeprecatedInvestDetailH5UiPlugin(DeprecatedH5Fragment webViewController) {
        super(webViewController);
        DeprecatedInvestDetailH5TaskPlugin deprecatedInvestDetailH5TaskPlugin = new DeprecatedInvestDetailH5TaskPlugin(getTaskVC());
        // The invest-detail task plugin becomes the main plugin, while the two plugins added by
        // the base constructor stay registered.
        getTaskVC().getPluginManager().setMainPlugin(deprecatedInvestDetailH5TaskPlugin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //增加返回时需要的tag
        getTaskVC().setBackCustomTag("frag_invest_detail");
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The default title-bar style is applied after the base view creation has run.
        View v = super.onCreateView(view, inflater, parent, savedInstanceState);
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return v;
    }

    /**
     * Parses the "ui" string as JSON and renders it through the Archer engine, with this class as
     * the button handler. The rendered view is tagged with jsCallBack so that archerBtnClicked can
     * call it.
     */
    public void taskTransferButton(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                JSONObject content = NBSJSONObjectInstrumentation.init(jsonObj.optString("ui"));
                // Inflates only while the stub is still in the hierarchy. After that, mBottomView
                // from the first inflation is reused.
                if (getTaskVC().bottomStub.getParent() != null) {
                    getTaskVC().bottomStub.setLayoutResource(R.layout.fragment_ch_transfer_bottom);
                    mBottomView = (RelativeLayout) getTaskVC().bottomStub.inflate();
                }
                View contentView = uiEngine().parseArcherJsonObject(getTaskVC().getActivity(), content, this, null, false);
                // A null contentView leaves the bar unchanged.
                if(contentView != null) {
                    contentView.setTag(content.optString("jsCallBack"));
                    View relativeLayout = mBottomView.findViewById(R.id.vBottomLineContent);
                    if (relativeLayout != null && relativeLayout instanceof LinearLayout) {
                        LinearLayout mLayout = ((LinearLayout) relativeLayout);
                        // Old content is removed, so repeated calls replace the content rather
                        // than stacking views.
                        mLayout.removeAllViews();
                        mLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mBottomView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the shared engine on first use and caches it in uiEngine.
     */
    protected ArcherEngine uiEngine() {
        if (uiEngine == null) {
            uiEngine = ArcherEngine.sharedInstance();
        }
        return uiEngine;
    }

    public void taskRemoveTransferButton(JSONObject jsonObj) {
        if (mBottomView != null) {
            mBottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackToTarget(BackModel backModel) {
        boolean isConsume = false;
        H5TaskPlugin vc =  getTaskVC().getPluginManager().findPlugin("_DEPRECATED_MODULE_");
        if (vc == null) {
            vc = getTaskVC().getMainPlugin();
        }
        if(vc != null && vc instanceof DeprecatedInvestDetailH5TaskPlugin) {
            isConsume = ((DeprecatedInvestDetailH5TaskPlugin) vc).handleOnBackToTarget(backModel);
        }

        if (!isConsume) {
            isConsume = super.onBackToTarget(backModel);
        }
        return isConsume;
    }

    @Override
    public void archerBtnClicked(View view) {
        // The tag names the JS function, which is called with no arguments. A view without a tag
        // does nothing.
        if (view.getTag() != null) {
            String callback = (String) view.getTag();
            getTaskVC().webView.loadUrl("javascript:" + callback + "()");
        }
    }

    /**
     * disable "1" hides an existing bar. Any other value builds two text buttons of equal weight,
     * separated by a 0.5dp by 40dp line, each tagged with its own callback for onClick.
     */
    public void showTwoFootBtn(JSONObject json) {
        String disable = json.optString("disable");
        String leftTitle = json.optString("leftTitle");
        String leftCallback = json.optString("leftCallback");
        String rightTitle = json.optString("rightTitle");
        String rightCallback = json.optString("rightCallback");
        if (!"1".equals(disable)) {
            if (getTaskVC().bottomStub.getParent() != null) {
                getTaskVC().bottomStub.setLayoutResource(R.layout.fragment_ch_transfer_bottom);
                mBottomView = (RelativeLayout) getTaskVC().bottomStub.inflate();
            }
            View relativeLayout = mBottomView.findViewById(R.id.vBottomLineContent);
            if (relativeLayout != null && relativeLayout instanceof LinearLayout) {
                LinearLayout mLayout = ((LinearLayout) relativeLayout);
                mLayout.removeAllViews();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The same weight-1 params are given to both buttons, so they split the width left
                // over after the line.
                layoutParams.weight = 1;
                TextView txtLeft = new TextView(getTaskVC().getActivity());
                txtLeft.setOnClickListener(this);
                txtLeft.setTag(leftCallback);
                txtLeft.setGravity(Gravity.CENTER);
                txtLeft.setText(leftTitle);
                txtLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTaskVC().getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_standard_1));
                txtLeft.setTextColor(getTaskVC().getActivity().getResources().getColor(R.color.color_weak_3));
                txtLeft.setBackgroundDrawable(getTaskVC().getActivity().getResources().getDrawable(R.drawable.button_white_withoutborder_style));
                mLayout.addView(txtLeft, layoutParams);

                ImageView line = new ImageView(getTaskVC().getActivity());
                line.setBackgroundColor(getTaskVC().getActivity().getResources().getColor(R.color.color_weak_1));
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(getTaskVC().getActivity(), 0.5f), DensityUtil.dpToPx(getTaskVC().getActivity(), 40f));
                mLayout.addView(line, lineLayoutParams);

                TextView txtRight = new TextView(getTaskVC().getActivity());
                txtRight.setGravity(Gravity.CENTER);
                txtRight.setText(rightTitle);
                txtRight.setOnClickListener(this);
                txtRight.setTag(rightCallback);
                txtRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTaskVC().getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_standard_1));
                txtRight.setTextColor(getTaskVC().getActivity().getResources().getColor(R.color.color_weak_3));
                txtRight.setBackgroundDrawable(getTaskVC().getActivity().getResources().getDrawable(R.drawable.button_white_withoutborder_style));
                mLayout.addView(txtRight, layoutParams);
                mBottomView.setVisibility(View.VISIBLE);
            }
        } else if (mBottomView != null) {
            mBottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is forwarded to the fragment first. The page function named by the tag is then
        // called, so tag "goLeft" loads javascript:goLeft().
        NBSEventTraceEngine.onClickEventEnter(v, this);
        getTaskVC().onClick(v);
        if (v.getTag() != null) {
            String callback = (String) v.getTag();
            getTaskVC().webView.loadUrl("javascript:" + callback + "()");
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
