/*
 * Lists the protocol documents of a reservation as tappable rows, each opening ProtocolsFragment
 * with that protocol's name and link. A flat "protocols" list from the arguments is shown when it
 * is non-empty. Otherwise the "projectTypeLists" groups are shown, one section per project type
 * with the type name as a header. The title shows the total number of protocols listed.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class ReserveProjectProtocolsFragment extends GarriraBaseFragmentV2{
    private LinearLayout contentLayout;
    private List<ReserveDetailJsonDataModel.ProjectTypeList> projectTypeList;
    private List<ReserveDetailJsonDataModel.ProjectTypeList.Protocols> protocolsList;
    private TitleView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reserve_project_protocols_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        contentLayout = (LinearLayout) view.findViewById(R.id.project_protocols_layout);

        Bundle bundle = getArguments();
        if(bundle != null) {
            projectTypeList = (ArrayList<ReserveDetailJsonDataModel.ProjectTypeList>)bundle.getSerializable("projectTypeLists");
            protocolsList = (ArrayList<ReserveDetailJsonDataModel.ProjectTypeList.Protocols>)bundle.getSerializable("protocols");
        }

        // The flat list takes priority over the grouped one. If both are missing or empty, only
        // the title bar is styled and the title keeps its layout default.
        if (protocolsList != null && protocolsList.size() > 0) {
            titleView.setTitle("协议与声明(" + protocolsList.size() + ")");
            // A null group name makes the section header an unlabeled spacer with only bottom
            // padding.
            addProtocolSection(protocolsList, null);
        } else if(projectTypeList != null && projectTypeList.size() > 0) {
            addProjectTypeProtocols();
        }

        ViewUtils.setDefaultTitleBarStyle(getActivity(), this.titleView);
        return view;
    }

    /**
     * Sums the protocol counts across groups for the title. For example, groups of 2 and 3 give
     * "协议与声明(5)". A 30dp empty TextView is added after the last section as bottom spacing.
     */
    private void addProjectTypeProtocols() {
        int protocolsNum = 0;
        for(int i = 0; i < projectTypeList.size(); i++) {
            List<ReserveDetailJsonDataModel.ProjectTypeList.Protocols> perProtocolsList= projectTypeList.get(i).protocols;
            String prName = projectTypeList.get(i).name;
            protocolsNum += perProtocolsList.size();
            addProtocolSection(perProtocolsList, prName);
        }
        TextView tv = new TextView(getActivity());
        tv.setHeight(DensityUtil.dipToPixels(30.0f));
        contentLayout.addView(tv);
        titleView.setTitle("协议与声明(" + protocolsNum + ")");
    }

    /**
     * Each protocol becomes a 50dp row in a new LuFormLayout. The header view is added to
     * contentLayout before the form, so the header sits above its rows. One LayoutParams instance
     * is shared by every row in the section.
     */
    private void addProtocolSection(List<ReserveDetailJsonDataModel.ProjectTypeList.Protocols> perProtocolsList, String prName) {
        String rightArrowText = getString(R.string.right_arrow);
        int height = DensityUtil.dipToPixels(50.0f);
        int padding = DensityUtil.dipToPixels(15.0f);
        int paddingTop = DensityUtil.dipToPixels(20.0f);
        int paddingBottom = DensityUtil.dipToPixels(10.0f);

        LuFormLayout layout = new LuFormLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        for(int j = 0; j < perProtocolsList.size(); j++) {
            // Copied into final locals so each row's click listener keeps its own name and link.
            final String contractName = perProtocolsList.get(j).contractName;
            final String contractLink = perProtocolsList.get(j).contractLink;

            CustomTextItem textItem = new CustomTextItem(getActivity());
            textItem.setTitle(contractName);
            textItem.setRightIcon(rightArrowText);
            textItem.setLayoutParams(layoutParams);
            textItem.setBackgroundColor(getResources().getColor(R.color.white));
            textItem.setPadding(padding, 0, padding, 0);
            textItem.setGravity(Gravity.CENTER_VERTICAL);
            textItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v,this);
                    ProtocolsFragment.forwardToProtocolsFragmentWithUrl(ReserveProjectProtocolsFragment.this, contractName, contractLink);
                    NBSEventTraceEngine.onClickEventExit();

                }
            });
            layout.addView(textItem);
        }

        // This local shadows the titleView field, so the header settings below never touch the
        // screen's title bar.
        TextView titleView = new TextView(getActivity());
        if (StringUtils.isNotEmpty(prName)) {
            titleView.setText(prName);
            titleView.setTextColor(getResources().getColor(R.color.color_common_1));
            titleView.setTextSize(14.f);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setPadding(padding, paddingTop, padding, paddingBottom);
        } else {
            titleView.setPadding(0, 0, 0, paddingBottom);
        }



        contentLayout.addView(titleView);
        contentLayout.addView(layout);
    }
}
