/*
 * Base fragment whose view is a RelativeLayout holding a title view and top and bottom ViewStubs,
 * with subclasses supplying content through ensureUI. onCreateView inflates the layout and keeps
 * references to those three views. It then calls initView, which by default lets ensureUI add the
 * content and pins the newly added child below the top stub.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import com.garrira.android.v2.base.component.loading.LoadingHelper;

public abstract class GarriraBaseUIFragment extends GarriraBaseFragmentV2 {

    protected TitleView titleView;
    protected ViewStub vsTop;
    protected ViewStub vsBottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout v = (RelativeLayout)inflater.inflate(R.layout.fragment_base_ui_layout, container, false);
        titleView = (TitleView)v.findViewById(R.id.base_ui_title);
        vsTop = (ViewStub)v.findViewById(R.id.vsTop);
        vsBottom = (ViewStub)v.findViewById(R.id.vsBottom);
        initView(v, inflater);
        return v;
    }

    protected void initView(RelativeLayout v, LayoutInflater inflater) {
        // Records each existing child's id followed by "|", so children added by ensureUI can be
        // told apart afterwards. For ids 5 and 12 the text is "5|12|".
        StringBuilder sb = new StringBuilder();
        int size = v.getChildCount();
        for(int i=0; i<size; i++) {
            sb.append(v.getChildAt(i).getId()).append("|");
        }
        ensureUI(inflater, v);

        size = v.getChildCount();
        String s = sb.toString();
        View contentView = null;
        for (int i = 0; i < size; i++) {
            // A child whose id text plus "|" is absent from the record counts as new. If several
            // children are new, the last one found gets the layout params.
            if(!s.contains(v.getChildAt(i).getId()+"|")) {
                contentView = v.getChildAt(i);
            }
        }
        if(contentView != null) {
            // The content fills the parent below vsTop, and any layout params it already had are
            // replaced.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.vsTop);
            contentView.setLayoutParams(params);
        }
    }


    protected abstract void ensureUI(LayoutInflater inflater, ViewGroup container);

    /**
     * Shows the shared LoadingHelper indicator for the hosting activity; stopStickProgress
     * dismisses it for the same activity.
     */
    public void startStickProgress() {
        LoadingHelper.getInstance().show(getActivity());
    }

    public void stopStickProgress() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    public TitleView getTitleView() {
        return titleView;
    }

    public ViewStub getVsTop() {
        return vsTop;
    }

    public ViewStub getVsBottom() {
        return vsBottom;
    }
}
