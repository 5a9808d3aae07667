/*
 * Lists the project types of a reservation, read from the "projectTypeList" argument, as rows
 * showing the type name and a "查看协议" link. Types flagged as transfers get an extra title icon.
 * Tapping a row opens ReserveProjectProtocolsFragment with that type's protocols under the
 * "protocols" key, which that fragment shows as a flat list.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class ReserveProjectTypeFragment extends GarriraBaseFragmentV2{
    private LuFormLayout typeListLayout;
    private TitleView titleView;
    private List<ReserveDetailJsonDataModel.ProjectTypeList> projectTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reserve_project_type_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        typeListLayout = (LuFormLayout) view.findViewById(R.id.project_type_list_layout);
        Bundle bundle = getArguments();
        if(bundle != null) {
            projectTypes = (ArrayList<ReserveDetailJsonDataModel.ProjectTypeList>) bundle.getSerializable("projectTypeList");
        }

        // With no types or no arguments, the list stays empty and only the title bar is styled.
        if(projectTypes != null && projectTypes.size() > 0) {
            addProjectTypeItems(typeListLayout);
        }

        ViewUtils.setDefaultTitleBarStyle(getActivity(), this.titleView);
        return view;
    }

    private void addProjectTypeItems(LuFormLayout typeListLayout) {
        String rightArrowText = getString(R.string.right_arrow);
        int height = DensityUtil.dipToPixels(50.0f);
        int padding = DensityUtil.dipToPixels(15.0f);
        // The value is already converted to pixels before it is passed to setRightTextSize.
        int fontsize = DensityUtil.dipToPixels(13.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        String transferFlag = getString(R.string.icon_transfer);

        for(int i = 0; i < projectTypes.size(); i++) {
            // Captured as a final per-iteration local so each row's click sends its own type's
            // protocols, not the last one's.
            final List<ReserveDetailJsonDataModel.ProjectTypeList.Protocols> protocols = projectTypes.get(i).protocols;
            String name = projectTypes.get(i).name;
            String isTransfer = projectTypes.get(i).isTransfer;
            CustomTextItem textItem = new CustomTextItem(getActivity());
            textItem.setTitle(name);
            // Only the exact string "1" marks a transfer type; any other value, including null,
            // shows no icon.
            if("1".equals(isTransfer)) {
                textItem.setTitleRightIcon(transferFlag);
                textItem.setTitleRightIconColor(getResources().getColor(R.color.garrira_color_91A7FF));
            }
            textItem.setRightText("查看协议");
            textItem.setRightTextColor(getResources().getColor(R.color.garrira_color_55ACEE));
            textItem.setRightTextSize(fontsize);
            textItem.setRightIcon(rightArrowText);
            textItem.setLayoutParams(layoutParams);
            textItem.setBackgroundColor(getResources().getColor(R.color.white));
            textItem.setPadding(padding, 0, padding, 0);
            textItem.setGravity(Gravity.CENTER_VERTICAL);

            textItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v,this);
                    Bundle bundle=new Bundle();
                    // Cast to ArrayList so it can go into the Bundle as a Serializable. The
                    // "protocols" key matches what ReserveProjectProtocolsFragment reads first.
                    bundle.putSerializable("protocols",(ArrayList<ReserveDetailJsonDataModel.ProjectTypeList.Protocols>)protocols);
                    JumpRouter.with(getActivity()).setArguments(bundle).start(ReserveProjectProtocolsFragment.class);
                    NBSEventTraceEngine.onClickEventExit();

                }
            });
            typeListLayout.addView(textItem);
        }
    }
}
