/*
 * Shows the result of creating or updating a pay-card plan. ensureUI reads the plan id, type,
 * product id and update flag from the arguments. It then builds a list with a result header and a
 * footer holding tips and action buttons, and submits the plan setting through the repository,
 * handing it this fragment. showResult is the public entry that fills those views from a
 * PayCardSuccessDataModel: header text, joined statements, one button per shown action,
 * highlighted timeline rows and footer tips. The title bar's Done button either returns to the
 * plan detail screen or finishes the activity.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSuccessDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.XjyTipEntity;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.invest.PayCardRepository;
import com.garrira.android.v2.app.finance.ui.adapter.TimelineAdapter2;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayCardSettingSuccessFragment extends GarriraBaseUIFragment {

    /**
     * Overlay found in the inflated layout and handed to the repository together with the submit
     * call.
     */
    private GarriraMaskView maskView;
    /**
     * Repository used only for submitPlanSetting in ensureUI.
     */
    private PayCardRepository presenter = new PayCardRepository();
    private String planId;
    private ListView timeLineListView;
    private LinearLayout bottomContainer;
    private TextView footerTipText;
    /**
     * Stays STORAGE_SALARY only when there are no arguments; otherwise it is set by
     * findRepaymentType. It decides whether Done appears, which click titles are tracked and the
     * screen name.
     */
    private FinanceTextHelper.RepaymentType planType = FinanceTextHelper.RepaymentType.STORAGE_SALARY;
    /**
     * True when an existing plan was edited: it selects the "update" submit mode and makes Done go
     * back to the plan detail instead of finishing the activity.
     */
    private boolean updateSetting;
    private String planProductId;
    private TextView resultTopText;
    private TextView resultBottomText;

    /**
     * Returns the hosting activity, so it is null whenever getActivity is null.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // inflate with a root and no attach flag attaches to the container and returns the
        // container itself, so later lookups search the whole container.
        View top = inflater.inflate(R.layout.fragment_pay_card_setting_success, container);
        maskView = (GarriraMaskView) top.findViewById(R.id.pay_card_setting_success_lll);
        Bundle bundle = getArguments();
        if (bundle != null) {
            planId = bundle.getString("KEY_PLAN_ID");
            planType = FinanceTextHelper.findRepaymentType(bundle.getString("KEY_PLAN_TYPE"));
            planProductId = bundle.getString("KEY_PLAN_PRODUCT_ID");
            updateSetting = bundle.getBoolean("UPDATE_SETTING");
        }

        titleView.setTitle("提示");
        // The right-hand Done action is set up only for salary-storage plans or updates; other
        // plan types get no Done listener from this code.
        if (planType == FinanceTextHelper.RepaymentType.STORAGE_SALARY || updateSetting) {
            titleView.setRightText("完成");
            titleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackClick("finish");
                    if (updateSetting) {
                        // Builds a back request aimed at PayCardPlanDetailFragment's tag, carrying
                        // a back key and the plan id so the target can tell why it was returned to
                        // and for which plan.
                        BackModel model = new BackModel(PayCardPlanDetailFragment.TAG);
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_BACK_KEY", "KEY_BACK_PLAN_SETTING_TO_DETAIL");
                        bundle.putString("KEY_PLAN_ID", planId);
                        model.setArgument(bundle);
                        BackStackManager.handleBack(getActivity(), model);
                    } else {
                        // The activity is finished first. The bus is then asked for the plan
                        // list's planClickAndPageIndex value, and only a Boolean true triggers the
                        // refresh post; null or any other answer skips it.
                        getActivity().finish();
                        Object object = EventBus2.getInstance().request("MyPayCardPlanListFragment/planClickAndPageIndex");
                        if (object != null && object instanceof Boolean && (boolean) object) {
                            EventBus2.getInstance().post("MyPayCardPlanListFragment/refreshFromSuccess", new Object[0]);
                        }
                    }
                }
            });
        }
        // Hides the left title text, so the title bar offers no way back.
        titleView.getLeftTextView().setVisibility(View.GONE);
        timeLineListView = (ListView) top.findViewById(R.id.time_line_listview);
        View header = View.inflate(getActivity(), R.layout.pay_card_success_list_header_layout, null);
        resultTopText = (TextView) header.findViewById(R.id.pay_card_result_top);
        resultBottomText = (TextView) header.findViewById(R.id.pay_card_result_bottom);

        // Header and footer are added before any adapter is set, which ListView required on older
        // platform versions; the adapter itself is only set in showResult.
        timeLineListView.addHeaderView(header);
        View bottom = View.inflate(getActivity(), R.layout.pay_card_setting_success_footer, null);
        footerTipText = (TextView) bottom.findViewById(R.id.footer_tip_text1);
        // Lets clickable spans inside the footer tip text respond to taps.
        footerTipText.setMovementMethod(LinkMovementMethod.getInstance());
        footerTipText.setTypeface(GlobalApp.iconFont);
        bottomContainer = (LinearLayout) bottom.findViewById(R.id.common_schema_bottom_ui);
        timeLineListView.addFooterView(bottom);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // The mode string is "update" when editing an existing plan and "create" otherwise.
        presenter.submitPlanSetting(maskView, updateSetting ? "update" : "create", planId, planProductId, this);
    }

    /**
     * A null model is ignored entirely, and each section below is skipped on its own when its
     * field is null or empty, leaving that part of the layout as inflated.
     */
    public void showResult(final PayCardSuccessDataModel payCardSuccessDataModel) {
        if (payCardSuccessDataModel != null) {

            if (payCardSuccessDataModel.title != null) {
                resultTopText.setText(payCardSuccessDataModel.title);
            }
            if (payCardSuccessDataModel.auctionStatement != null) {
                StringBuilder bottomBuilder = new StringBuilder();
                // Joins the statements with a padded bar, for example ["A", "B", "C"] becomes "A
                // |  B  |  C", with no separator after the last one.
                for (int i = 0; i < payCardSuccessDataModel.auctionStatement.size(); i++) {
                    bottomBuilder.append(payCardSuccessDataModel.auctionStatement.get(i));
                    if (i != payCardSuccessDataModel.auctionStatement.size() - 1) {
                        bottomBuilder.append("  |  ");
                    }
                }
                resultBottomText.setText(bottomBuilder);

            }
            if (payCardSuccessDataModel.actions != null && payCardSuccessDataModel.actions.size() > 0) {
                // size holds the last index, not the count: with three actions it is 2.
                // addActionButton uses it to drop the right margin on the final button.
                int size = payCardSuccessDataModel.actions.size() - 1;
                for (int i = 0; i <= size; i++) {
                    addActionButton(i, size, payCardSuccessDataModel.actions.get(i));
                }
            } else {
                // With no actions, the button row is hidden and the tip text gets 20dp of bottom
                // padding in its place.
                bottomContainer.setVisibility(View.GONE);
                footerTipText.setPadding(footerTipText.getPaddingLeft(), footerTipText.getPaddingTop(), footerTipText.getPaddingRight(), DensityUtil.dpToPx(20.0f));
            }

            if (payCardSuccessDataModel.stepInfos != null) {
                List<TimelineAdapter2.TimelineItem> timelineItems = new ArrayList<>();
                // Each step becomes at most one timeline row; steps that addStepInfo rejects are
                // skipped, so row count can be lower than stepInfos size.
                for (int i = 0; i < payCardSuccessDataModel.stepInfos.size(); i++) {
                    addStepInfo(timelineItems, payCardSuccessDataModel.stepInfos.get(i));
                }
                TimelineAdapter2 timelineAdapter = new TimelineAdapter2(getActivity(), timelineItems);
                timeLineListView.setAdapter(timelineAdapter);
            }
            StringBuilder builder = new StringBuilder();
            // Tips are joined with newlines, for example ["x", "y"] becomes "x\ny"; an empty list
            // leaves the builder empty.
            if (payCardSuccessDataModel.tips != null && payCardSuccessDataModel.tips.size() > 0) {
                int size = payCardSuccessDataModel.tips.size() - 1;
                for (int i = 0; i <= size; i++) {
                    builder.append(payCardSuccessDataModel.tips.get(i));
                    if (i != size) {
                        builder.append("\n");
                    }
                }
            }

            XjyTipEntity xjyTipEntity = null;
            // Only the first addInfos entry, and within it only the first result, is used for the
            // tip entity.
            if (payCardSuccessDataModel.addInfos != null && payCardSuccessDataModel.addInfos.size() > 0) {
                PayCardSuccessDataModel.AddInfosEntity infosEntity = payCardSuccessDataModel.addInfos.get(0);
                if (infosEntity != null && infosEntity.result != null && infosEntity.result.size() > 0) {
                    xjyTipEntity = infosEntity.result.get(0);
                }
            }
            // The footer tip is made visible and filled only when there is tip text or a tip
            // entity; otherwise its visibility is left as the layout set it.
            if (builder.length() > 0 || xjyTipEntity != null) {
                footerTipText.setVisibility(View.VISIBLE);
                FinanceTextHelper.setTipText(getActivity(), footerTipText, xjyTipEntity, builder, true);
            }

        }
    }

    /**
     * A null step, or a step whose result list is null, adds no row; an empty result list still
     * adds a row with no content.
     */
    private void addStepInfo(List<TimelineAdapter2.TimelineItem> timelineItems, PayCardSuccessDataModel.StepInfosEntity stepInfosEntity) {
        if (stepInfosEntity != null) {

            TimelineAdapter2.TimelineItem item = new TimelineAdapter2.TimelineItem();
            item.contents = new ArrayList<>();
            if (stepInfosEntity.result != null) {
                for (PayCardSuccessDataModel.ResultEntity result : stepInfosEntity.result) {
                    item.contents.add(buildResultText(result));
                }
                timelineItems.add(item);
            }

        }
    }

    // info is split on "$$"; each piece is followed by the matching "|"-separated value of data, highlighted
    private CharSequence buildResultText(final PayCardSuccessDataModel.ResultEntity result) {
        // Starts as an empty string so that a null result yields "" rather than null.
        CharSequence ret = "";
        if (result != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            ret = builder;
            try {
                if (!TextUtils.isEmpty(result.data)) {
                    // Example: info "Pay $$ on $$" and data "100|5th" split into keys "Pay ", " on
                    // ", "" and values "100", "5th". TextUtils.split keeps the trailing empty key,
                    // giving "Pay 100 on 5th" with both values highlighted.
                    if (result.info.contains("$$")) {
                        String[] keys = TextUtils.split(result.info, "\\$\\$");
                        String[] values;
                        if (result.data.contains("|")) {
                            values = TextUtils.split(result.data, "\\|");
                        } else {
                            values = new String[]{result.data};
                        }
                        if (values != null && keys != null) {
                            for (int i = 0; i < keys.length; i++) {
                                // A new span is made for each key because one span object can be
                                // attached to a Spannable only once; reusing it would move the
                                // highlight instead of adding one.
                                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_strong_1));
                                builder.append(keys[i]);
                                int p = builder.length();
                                // Keys beyond the number of values are appended without a
                                // highlighted value, and values beyond the number of keys are
                                // dropped.
                                if (i < values.length) {
                                    builder.append(values[i]);
                                    builder.setSpan(span, p, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    } else {
                        builder.append(result.info);
                    }
                } else {
                    builder.append(result.info);
                }
            } catch (Exception e) {
                e.printStackTrace();
                builder.append(result.info);
            }

            // Adds the question-mark string, padded by two spaces on each side, as a clickable
            // span; tapping it shows notificationMsg through ResponseHandler.
            if (StringUtils.isNotEmpty(result.notificationMsg)) {
                int pos = builder.length();
                builder.append("  ").append(getResources().getString(R.string.question)).append("  ");
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        ResponseHandler.create(getActivity(), 1).showMessage(result.notificationMsg);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the clickable mark grey and without the default link underline.
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.garrira_color_c1c9cf));
                    }
                }, pos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return ret;
    }

    /**
     * Only actions whose needShow is exactly "1" get a button. Width 0 with weight 1 makes all
     * buttons in the row share its width equally.
     */
    private void addActionButton(int i, int size, final PayCardSuccessDataModel.ActionsEntity actionsEntity) {
        if (actionsEntity != null && TextUtils.equals("1", actionsEntity.needShow)) {
            Button button = new Button(getActivity());
            button.setTextSize(15);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, DensityUtil.dpToPx(14.0f), 0, DensityUtil.dpToPx(14.0f));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.weight = 1.0f;
            if (i != size) {
                lp.rightMargin = DensityUtil.dpToPx(10.0f);
            }
            // Styles alternate by index: even positions get the white background with
            // strong-colour text, odd positions the filled background with white text, so three
            // buttons run white, filled, white.
            if (i % 2 == 0) {
                button.setBackgroundResource(R.drawable.btn_defwhite_bg);
                button.setTextColor(getResources().getColor(R.color.color_strong_1));
            } else {
                button.setBackgroundResource(R.drawable.btn_weight_bg);
                button.setTextColor(getResources().getColor(R.color.white));
            }
            if (actionsEntity.buttonTitle != null) {
                button.setText(actionsEntity.buttonTitle);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button without schemeUrl does nothing when tapped. Otherwise the click is
                    // tracked by flag, the account tab opens with the scheme URL, and the activity
                    // finishes.
                    if (StringUtils.isNotEmpty(actionsEntity.schemeUrl)) {
                        if (TextUtils.equals("create", actionsEntity.flag)) {
                            trackClick("set_month_return");
                        } else if (TextUtils.equals("list", actionsEntity.flag)) {
                            if (planType == FinanceTextHelper.RepaymentType.STORAGE_SALARY) {
                                trackClick("check_month_in");
                            } else {
                                trackClick("check_month_out");
                            }
                        }
                        HomeJumpBuilder.create(getActivity()).setTab(NaviTab.NAVI_ACCOUNT).setUrl(actionsEntity.schemeUrl).build();
                        getActivity().finish();
                    }
                }
            });
            bottomContainer.addView(button, lp);

        }
    }

    /**
     * Reports every back press as handled and performs no other action.
     */
    @Override
    public boolean onKeyBack(boolean doubleTap) {

        return true;
    }

    @Override
    public String getScreenName() {
        // Also serves as the analytics category in trackClick.
        return planType == FinanceTextHelper.RepaymentType.STORAGE_SALARY ? "wage_in_success" : "wage_return_success";
    }

    /**
     * Sends a click event whose map carries the current screen name as category and the given
     * action name as title.
     */
    private void trackClick(String title) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("category", getScreenName());
        map.put("title", title);
        EventTracker.trackEvent("category", "title", null, null, map);
    }
}
