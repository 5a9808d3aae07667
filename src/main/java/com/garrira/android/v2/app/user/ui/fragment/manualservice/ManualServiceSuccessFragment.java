/*
 * Shows a final confirmation screen. The content and tip strings arrive through createArguments,
 * are read in onCreate, and are placed into two text views in ensureUI. The title bar's right
 * action jumps to the home main tab, and the left title text is hidden. The back key is consumed.
 */
package com.garrira.android.v2.app.user.ui.fragment.manualservice;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;

public class ManualServiceSuccessFragment extends GarriraBaseUIFragment {

    private String content;
    private String tip;

    private TextView contentView;
    private TextView tipView;

    /**
     * Keys must match those read in onCreate.
     */
    public static Bundle createArguments(String content, String tip) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("tip", tip);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            content = bundle.getString("content");
            tip = bundle.getString("tip");
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_manual_service_success, container);
        titleView.setTitle("提示");
        titleView.setRightText("完成");
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeJumpBuilder.create(getActivity()).setTab(NaviTab.NAVI_MAIN).start();

            }
        });
        titleView.getLeftTextView().setVisibility(View.GONE);
        contentView = (TextView) view.findViewById(R.id.content);
        contentView.setText(content);
        tipView = (TextView) view.findViewById(R.id.tip);
        // Colours two characters of the tip ending three before its end: a 10-character tip
        // colours indices 5 and 6, so the tip needs at least five characters.
        if (StringUtils.isNotEmpty(tip)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(tip);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_strong_1)), builder.length() - 5, builder.length() - 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tipView.setText(builder);
        }
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    @Override
    public boolean onKeyBack(boolean fromSystem) {
        // Returning true consumes back presses, so the user leaves through the right title action.
        return true;
    }

    @Override
    public String getScreenName() {
        return "manual_mode_submit";
    }
}
