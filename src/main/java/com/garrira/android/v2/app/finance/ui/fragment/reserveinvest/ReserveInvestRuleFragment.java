/*
 * Builds the reservation rule settings screen from a serialized detail model and a plan type
 * passed in the arguments. It fills the rule list through an adapter, then draws the risk-level
 * row and the explanation paragraphs. The chosen risk level is kept in DefaultStorage under keys
 * made per user and plan type, so it is restored the next time the screen opens. For the B2C plan
 * type only, the row opens a picker, and confirming a choice stores it and redraws the row.
 * Response code 4 on a custom response is passed to the registered RetryListener.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.common.util.PickerHelper;
import com.garrira.android.v2.app.finance.ui.adapter.ReserveInvestRuleAdapter;
import com.garrira.android.v2.app.finance.ui.widget.InnerListView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.LoanType;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class ReserveInvestRuleFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, ResponseHandler.ResponseListener {
    private CustomTextItem riskLevelItem;
    private LinearLayout ruleExplainLayout, ruleBody;
    private TitleView titleView;
    private InnerListView listView;

    private ReserveInvestRuleAdapter adapter;
    private ReserveDetailJsonDataModel detailModel;
    /**
     * Index into detailModel.riskLevels for the shown level. It stays 0 when neither the stored
     * level nor the user's assessed level matches any entry, so the first level is the default.
     */
    private int selectedRiskIndex = 0;
    /**
     * Labels for the picker, kept in the same order as detailModel.riskLevels so a picker index
     * maps straight back to a level. Cleared and rebuilt on each updateRiskLevelView call.
     */
    private ArrayList<String> riskLevelNames = new ArrayList<>();
    private String bookingPlanType;
    /**
     * Set through setListener and notified only from onPreHandleHttpCode; null means code 4 is
     * still consumed but nothing is retried.
     */
    public RetryListener listener;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reserve_invest_rule_layout, null);
        setBackModel(BackModel.ofTag("reserve_invest").setCustomTag(true).setRefreshModel(0));
        this.titleView = (TitleView) v.findViewById(R.id.title_view);
        this.titleView.setLeftVisible(false);
        this.titleView.getRightTv().setText("完成");
        this.titleView.getRightTv().setTextColor(Color.parseColor("#5C6BC2"));
        this.titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        this.titleView.setRightVisible(true);

        this.ruleBody = (LinearLayout) v.findViewById(R.id.rule_body);

        this.riskLevelItem = (CustomTextItem) v.findViewById(R.id.risk_level);
        this.ruleExplainLayout = (LinearLayout) v.findViewById(R.id.rule_explain_layout);
        this.listView = (InnerListView) v.findViewById(R.id.list_view);

        // The right "完成" container is given the helper used for back-key clicks, so tapping it
        // leaves the screen the same way the back key does.
        GarriraUtils.setTitleLeftClickAsKeyBack(this.titleView.getRightContainer());
        ViewUtils.setDefaultTitleBarStyle(getActivity(), this.titleView);
        Bundle bundle = getArguments();
        // Without arguments or a model, only the title bar is set up and the rule list, risk row
        // and explanations stay empty.
        if (bundle != null) {
            detailModel = (ReserveDetailJsonDataModel) bundle.getSerializable("model");
            bookingPlanType = bundle.getString("bookingPlanType");

            if (detailModel != null) {
                // 标记已设置过预约规则
                DefaultStorage.getInstance2().putBoolean(buildCacheKey("hasRule"), true);

                // 初始化adapter
                adapter = new ReserveInvestRuleAdapter(this, detailModel.rules, bookingPlanType);
                listView.setAdapter(adapter);

                // 设置风险等级
                updateRiskLevelView();
                addRuleExplains();
            }
        }
        return v;
    }

    /**
     * Joins the name, user id and plan type, e.g. "riskLevel" + "1001" + "B2C" gives
     * "riskLevel1001B2C", so each user and plan type keeps separate stored values. A null plan
     * type becomes the text "null" in the key.
     */
    private String buildCacheKey(String key) {
        return key + GlobalApp.user.getUserId() + bookingPlanType;
    }

    // 设置风险等级
    private void updateRiskLevelView() {
        if (null != detailModel.riskLevels && detailModel.riskLevels.size() > 0) {
            riskLevelNames.clear();
            riskLevelItem.setVisibility(View.VISIBLE);

            // A level saved by an earlier visit or picker choice takes precedence over the user's
            // assessed level below.
            String riskLevel = DefaultStorage.getInstance2().getString(buildCacheKey("riskLevel"));

            // 缓存中没有风险等级时, 默认使用用户风险评估
            if (StringUtils.isEmpty(riskLevel) && StringUtils.isNotEmpty(detailModel.userRiskLevel)) {
                riskLevel = detailModel.userRiskLevel;
            }

            // Matching ignores case, and if several entries match, the last one wins. For example,
            // a stored "3" against levels "1","2","3" selects index 2.
            for (int i=0; i < detailModel.riskLevels.size(); i++) {
                riskLevelNames.add(buildRiskLevelLabel(detailModel.riskLevels.get(i).content,detailModel.riskLevels.get(i).level));
                if (riskLevel.equalsIgnoreCase(detailModel.riskLevels.get(i).level)) {
                    selectedRiskIndex = i;
                }
            }
            // The resolved level is written back right away, so a level taken from userRiskLevel
            // or the index-0 default is also restored on the next visit.
            setRiskLevelDisplay(riskLevelItem.getTitleView(), detailModel.riskLevels.get(selectedRiskIndex).level, detailModel.riskLevels.get(selectedRiskIndex).content);
            DefaultStorage.getInstance2().putString(buildCacheKey("riskLevel"), detailModel.riskLevels.get(selectedRiskIndex).level);
        } else {
            riskLevelItem.setVisibility(View.GONE);
        }
    }

    /**
     * Produces "不低于 $$$<stars>$$$<description>", with the star text in the middle between two
     * "$$$" markers.
     */
    private String buildRiskLevelLabel(String riskLevelDescription,String level) {
        return "不低于 $$$" + FinanceUtils.buildStarText(getActivity(), level) + "$$$" + riskLevelDescription ;
    }

    private void addRuleExplains() {
        if (StringUtils.isNotEmpty(detailModel.ruleExplain)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each blank-line-separated paragraph becomes its own TextView with 5dp top padding.
            // The padding set here replaces the padding setFormattedText applied just before.
            String[] paras = detailModel.ruleExplain.split("\\n\\n");
            int marginTop = DensityUtil.dipToPixels(5.0f);
            for(int i = 0;i<paras.length;i++) {
                TextView content = new TextView(getActivity());
                setFormattedText(content, paras[i], 12);
                content.setLineSpacing(DensityUtil.dipToPixels(2f),1.2f);
                content.setPadding(0, marginTop, 0, 0);
                ruleExplainLayout.addView(content, lp);
            }
        }
    }


    /**
     * Empty text leaves the view untouched. Text with exactly one "$$" splits into two parts, and
     * the star text for detailModel.autoRiskLevelLine is put between them: "A$$B" shows as "A ★ B"
     * in icon font. Any other count, or text ending in "$$" (Java's split drops the trailing empty
     * part), shows as plain text with the markers left in.
     */
    public void setFormattedText(TextView textView, String text, int textSize) {
        if (!StringUtils.isEmpty(text)) {

            int padding = DensityUtil.dipToPixels(15);
            textView.setPadding(0, 0, padding,padding);
            String[] splits = text.split("\\$\\$");

            if (splits != null && splits.length==2) {
                // The icon font is needed so the star glyphs from buildStarText render.
                textView.setTypeface(GlobalApp.iconFont);
                String level = FinanceUtils.buildStarText(getActivity(), detailModel.autoRiskLevelLine);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                FinanceUtils.appendColoredText(getActivity(), builder, splits[0], R.color.color_common_1, textSize);
                builder.append(" ");
                FinanceUtils.appendColoredText(getActivity(), builder, level, R.color.color_star, textSize);
                builder.append(" ");
                FinanceUtils.appendColoredText(getActivity(), builder, splits[1], R.color.color_common_1, textSize);
                textView.setText(builder);
            } else {
                textView.setText(text);
                textView.setTextColor(getResources().getColor(R.color.color_common_1));
                textView.setTextSize(textSize);
            }
        }
    }

    /**
     * Draws two lines: the header "安全等级参考" plus an optional hint, then [prefix] stars, a space,
     * the content and [endfix]. The width is the screen width minus 80dp, so the text wraps
     * instead of pushing past the row.
     */
    private void setRiskLevelDisplay(TextView titleView, String level, String riskLevelLineContent) {
        // The content is stored before the B2C branch wraps it in parentheses, so storage holds
        // the plain text.
        DefaultStorage.getInstance2().putString(buildCacheKey("riskLevelContent"), riskLevelLineContent);
        titleView.setTypeface(GlobalApp.iconFont);
        titleView.setSingleLine(false);
        titleView.setWidth(AppStateCache.getInstance().getScreenWidth() - DensityUtil.dipToPixels(80));
        String prefix = "";
        String endfix = "";

        // Only the B2C plan type gets the "仅成交 … 及以上的项目" wording, the arrow and the click
        // listener. Other plan types show the level read-only.
        if (LoanType.B2C.getCode().equals(bookingPlanType)) {
            prefix = "仅成交 ";
            endfix = "及以上的项目";
            riskLevelLineContent = "（" + riskLevelLineContent + "）";
            riskLevelItem.setRightIcon(getString(R.string.right_arrow));
            riskLevelItem.setOnClickListener(this);
        }

        String level2 = FinanceUtils.buildStarText(getActivity(), level);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        FinanceUtils.appendColoredText(getActivity(), builder, "安全等级参考", R.color.color_strong_2, 15);

        if(detailModel != null && StringUtils.isNotEmpty(detailModel.riskLevelHint)) {
            FinanceUtils.appendColoredText(getActivity(), builder, detailModel.riskLevelHint, R.color.color_common_1, 13);
        }

        builder.append("\n");

        if (StringUtils.isNotEmpty(prefix)) {
            FinanceUtils.appendColoredText(getActivity(), builder, prefix, R.color.color_common_1, 13);
        }
        // 星级符号
        FinanceUtils.appendColoredText(getActivity(), builder, level2, R.color.color_star, 13);
        builder.append(" ");
        if (StringUtils.isNotEmpty(riskLevelLineContent)) {
            FinanceUtils.appendColoredText(getActivity(), builder, riskLevelLineContent, R.color.color_common_1, 13);
        }
        if (StringUtils.isNotEmpty(endfix)) {
            FinanceUtils.appendColoredText(getActivity(), builder, endfix, R.color.color_common_1, 13);
        }

        titleView.setText(builder);
        titleView.setPadding(0, DensityUtil.dipToPixels(5), 0, 0);
        titleView.setLineSpacing(DensityUtil.dipToPixels(2),1.3f);
    }


    @Override public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the risk-level row reaches the picker; it is the only view given this listener.
        if (R.id.risk_level == v.getId()) {
            showRiskLevelPicker();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Opens a picker over ruleBody with the current index preselected. Confirming updates the
     * index, storage and display, in that order. Cancelling changes nothing.
     */
    private void showRiskLevelPicker() {
        PickerHelper.create(getActivity(),ruleBody)
                .setSelectedIndex(selectedRiskIndex)
                .setItems(riskLevelNames)
                .setCancelable(true)
                .setCallback(new PickerHelper.PickerCallback() {
                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int lastDataIndex) {
                        return null;
                    }

                    @Override
                    public void onConfirm(int whichSelected, int defaultSelected, int offset) {
                        selectedRiskIndex = whichSelected;
                        // whichSelected indexes riskLevelNames, which is built in the same order
                        // as riskLevels, so it picks the matching level.
                        DefaultStorage.getInstance2().putString(buildCacheKey("riskLevel"), detailModel.riskLevels.get(whichSelected).level);
                        setRiskLevelDisplay(riskLevelItem.getTitleView(), detailModel.riskLevels.get(whichSelected).level,  detailModel.riskLevels.get(whichSelected).content);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .build(); // setCallback has shown the picker
    }

    /**
     * Builds a two-line header: "安全等级参考" at 16sp, then the note "只能设置更安全的等级" at 11sp.
     */
    private void setRiskLevelHint(TextView riskTextview) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        FinanceUtils.appendColoredText(getActivity(), builder, "安全等级参考", R.color.color_strong_2, 16);
        builder.append("\n");
        FinanceUtils.appendColoredText(getActivity(), builder, "只能设置更安全的等级", R.color.color_strong_1, 11);
        riskTextview.setText(builder);
    }


    @Override public String getScreenName() {
        return "invest_book_set";
    }

    /**
     * For a custom response with code 4, the listener is notified and true is returned to report
     * the code as handled. Every other case returns false and leaves the code to the default
     * handling.
     */
    @Override public boolean onPreHandleHttpCode(int responseCode, ResponseContext context) {
        if (context.isCustom() && responseCode == 4) {
            if (listener != null) {
                listener.onRetry();
            }
            return true;
        }
        return false;
    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by whoever registers through setListener, to reload after response code 4.
     */
    public interface RetryListener {
        void onRetry();
    }

    /**
     * Nothing more is done after the default handling.
     */
    @Override
    public void onAfterHandleHttpCode(int responseCode, ResponseContext context, boolean handled) {

    }
}
