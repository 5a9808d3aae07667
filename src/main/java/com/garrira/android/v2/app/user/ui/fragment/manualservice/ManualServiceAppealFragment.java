/*
 * Shows the appeal explanation page from server content. ensureUI inflates the layout, keeps its
 * four content views and requests the "APPEAL_EXPLAIN" content through ManualServiceApi. When the
 * callback succeeds with a non-null appeal entity, bindAppeal fills the title, tips and
 * description, then builds the line and paragraph sections from child views it inflates or creates
 * in code. A failed or empty response leaves the layout exactly as inflated. fillTextLines is the
 * shared helper that turns a list of strings into one multi-line text, and the back key always
 * jumps to the main navigation tab.
 */
package com.garrira.android.v2.app.user.ui.fragment.manualservice;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.user.CommonContentModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.user.navigation.ManualServiceApi;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;

import java.util.List;

/**
 * 申诉说明页
 */
public class ManualServiceAppealFragment extends GarriraBaseUIFragment {

    /**
     * Created in ensureUI and used only for the single content request made there.
     */
    private ManualServiceApi service;
    private TextView tipsView;
    private TextView descriptionView;
    private LinearLayout lineContainer;
    private LinearLayout paragraphContainer;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // The service is created here rather than in onCreate, so it exists before
        // loadAppealExplain runs at the end of this method.
        service = new ManualServiceApi();
        View root = inflater.inflate(R.layout.fragment_manual_service_appeal, container);
        tipsView = (TextView) root.findViewById(R.id.tips);
        descriptionView = (TextView) root.findViewById(R.id.description);
        lineContainer = (LinearLayout) root.findViewById(R.id.line_content_layout);
        paragraphContainer = (LinearLayout) root.findViewById(R.id.paragraph_content_layout);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // The request is started only after every view field is assigned, because the callback
        // writes into those fields.
        loadAppealExplain();
    }

    private void loadAppealExplain() {
        // The callback gives the API this fragment's current activity through getActivity.
        service.fetchCommonContent("APPEAL_EXPLAIN", new ManualServiceApi.ResultCallback<CommonContentModel, Activity>() {
            @Override
            public void notifyResult(CommonContentModel model, boolean success) {
                // A failure, a null model or a null appeal is ignored here: no error view is shown
                // and nothing is retried.
                if (success) {
                    if (model != null && model.appeal != null) {
                        bindAppeal(model.appeal);
                    }
                }
            }

            @Override
            public Activity getActivity() {
                return ManualServiceAppealFragment.this.getActivity();
            }
        });
    }

    /**
     * Joins the lines with "\n" and adds no trailing newline, so ["a","b"] becomes "a\nb". A null
     * list gives empty text, and a null element appends the text "null", as StringBuilder does.
     */
    private void fillTextLines(TextView view, List<String> lines) {
        StringBuilder tipString = new StringBuilder();
        int lineNumber = lines == null ? 0 : lines.size();
        for (int i = 0; i < lineNumber; i++) {
            if (i > 0) {
                tipString.append("\n");
            }
            String oneLine = lines.get(i);
            tipString.append(oneLine);
        }
        view.setText(tipString);
        // The view is made visible even when the text is empty, so callers must hide it themselves
        // if they want it gone.
        view.setVisibility(View.VISIBLE);
    }

    private void bindAppeal(CommonContentModel.AppealEntity entity) {
        // titleView here is the inherited title bar; an empty title hides the whole bar.
        if (StringUtils.isEmpty(entity.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setTitle(entity.title);
            titleView.setVisibility(View.VISIBLE);
        }

        // Only a null tips list hides the view; an empty list leaves a visible, empty tips view.
        if (entity.tips != null) {
            fillTextLines(tipsView, entity.tips);
        } else {
            tipsView.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(entity.description)) {
            descriptionView.setText(entity.description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        // The line and paragraph sections are bound last, after the fixed header views.
        bindLineContent(entity.lineContent);
        bindParagraphContent(entity.paragraphContent);
    }

    /**
     * Each non-null entry becomes one inflated row: a label plus its texts joined by
     * fillTextLines. The container is only appended to, so each call adds to any rows already
     * there.
     */
    private void bindLineContent(List<CommonContentModel.AppealEntity.LineContentEntity> lineContentEntities) {
        if (lineContentEntities == null) {
            lineContainer.setVisibility(View.GONE);
            return;
        }
        int itemNumber = lineContentEntities.size();
        // One 10dp value serves as both the gap above every row after the first and the left
        // indent of each row's content.
        int intervalPx = DensityUtil.dpToPx(getActivity(), 10.0F);
        for (int i = 0; i < itemNumber; i++) {
            CommonContentModel.AppealEntity.LineContentEntity entity = lineContentEntities.get(i);
            // Null entries are skipped but still advance i. So if entry 0 is null, the first row
            // shown (i = 1) still gets the top gap.
            if (entity != null) {
                // Inflating with a null parent means the XML root's layout params are not applied;
                // addView then uses the container's default params.
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.ms_appeal_line_item, null);
                if (i > 0) {
                    item.setPadding(0, intervalPx, 0, 0);
                }
                lineContainer.addView(item);
                // This local titleView hides the inherited title bar field for the rest of the
                // loop body.
                TextView titleView = (TextView) item.findViewById(R.id.title);
                TextView contentView = (TextView) item.findViewById(R.id.content);
                contentView.setPadding(intervalPx, 0, 0, 0);
                titleView.setText(entity.label);
                fillTextLines(contentView, entity.texts);
            }
        }
        lineContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds each paragraph in code: a wrapper with 15dp side margins, a label, then a subtitle
     * and body pair for every non-null item.
     */
    private void bindParagraphContent(List<CommonContentModel.AppealEntity.ParagraphContentEntity> paragraphEntities) {
        if (paragraphEntities == null) {
            paragraphContainer.setVisibility(View.GONE);
            return;
        }
        int itemNumber = paragraphEntities.size();
        int marginTopMainTitle10DP = DensityUtil.dpToPx(getActivity(), 10.0F);
        int marginLeft15 = DensityUtil.dpToPx(getActivity(), 15.0F);
        int marginBottomContentDP = DensityUtil.dpToPx(getActivity(), 20.0F);
        for (int i = 0; i < itemNumber; i++) {
            CommonContentModel.AppealEntity.ParagraphContentEntity entity = paragraphEntities.get(i);
            if (entity != null) {
                // Each paragraph gets its own vertical wrapper, so the side margins apply to the
                // whole paragraph.
                LinearLayout paragraphWrapper = new LinearLayout(getActivity());
                paragraphWrapper.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParam.leftMargin = marginLeft15;
                layoutParam.rightMargin = marginLeft15;
                paragraphContainer.addView(paragraphWrapper, layoutParam);

                TextView titleView = new TextView(getActivity());
                titleView.setTextColor(getResources().getColor(R.color.color_common_1));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_standard_2));
                titleView.setText(entity.label);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 10dp separates the paragraph label from its first subtitle.
                titleParams.bottomMargin = marginTopMainTitle10DP;
                paragraphWrapper.addView(titleView, titleParams);

                // When items is null, the paragraph shows only its label.
                if (entity.items != null) {
                    int subNumber = entity.items.size();
                    for (int j = 0; j < subNumber; j++) {
                        CommonContentModel.AppealEntity.ParagraphContentEntity.ItemsEntity itemEntity = entity.items.get(j);
                        if (itemEntity != null) {
                            TextView subTitleView = new TextView(getActivity());
                            subTitleView.setTextColor(getResources().getColor(R.color.color_strong_2));
                            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_standard_1));
                            subTitleView.setText(itemEntity.label);
                            // The subtitle uses default layout params, so any spacing comes from
                            // the margins of the body views around it.
                            paragraphWrapper.addView(subTitleView);

                            TextView subContentView = new TextView(getActivity());
                            // The 1.3 multiplier loosens line spacing in multi-line bodies.
                            subContentView.setLineSpacing(0, 1.3f);
                            subContentView.setTextColor(getResources().getColor(R.color.color_common_1));
                            subContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_standard_2));
                            fillTextLines(subContentView, itemEntity.texts);
                            LinearLayout.LayoutParams subContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Each body sits 10dp below its subtitle and leaves 20dp before the
                            // next subtitle.
                            subContentParams.topMargin = marginTopMainTitle10DP;
                            subContentParams.bottomMargin = marginBottomContentDP;
                            paragraphWrapper.addView(subContentView, subContentParams);
                        }
                    }
                }
            }
        }
        paragraphContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public String getScreenName() {
        return "manual_mode_appeal_info";
    }

    @Override
    public boolean onKeyBack(boolean isMenuKey) {
        // Returning true marks the back key as handled after sending the user to the main tab.
        HomeJumpBuilder.create(getActivity()).tab(NaviTab.NAVI_MAIN).go();
        return true;
    }
}
