/*
 * Shows the result of a reserve search from a ReserveCheckJsonDataModel passed in the arguments
 * under "model". onCreateView binds the header and builds the product cards before returning the
 * view. bindHeader also sets recomType, which onViewCreated and every click then send to
 * ReserveInvestTracker. A "MATCHED" result uses the green header and bottom button, and shows only
 * three cards until its "more" row is tapped. Any other result uses the blue header with the top
 * button and list title. The close button and both action buttons leave the screen through a
 * simulated back key.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ReserveCheckJsonDataModel;
import com.garrira.android.v2.app.finance.ui.widget.SecurityLevelView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class ReserveSearchResultFragment extends GarriraBaseFragmentV2 implements android.view.View.OnClickListener {
    /**
     * Simple class name, sent as the argument tag of the back model when an action button is
     * tapped.
     */
    public final static String TAG = ReserveSearchResultFragment.class.getSimpleName();
    private LinearLayout topLayout;
    private TextView titleView;
    private TextView topTipsView;
    private TextView bottomTipsView;
    private TextView listTitleView;
    private ImageView searchImage;
    private View topLine;
    private Button topButton;
    private Button bottomButton;
    private LinearLayout productListLayout;
    private IconFontTextView closeView;

    /**
     * Read once from the arguments in onCreateView. Every later step checks it for null and does
     * nothing without it.
     */
    private ReserveCheckJsonDataModel model;

    /**
     * "1" for a matched result, "2" for any other, set by bindHeader. It stays null if no model
     * was passed, and that null is what the trackers then receive.
     */
    private String recomType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reserve_search_result_layout, null);
        topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
        titleView = (TextView) view.findViewById(R.id.title);
        topTipsView = (TextView) view.findViewById(R.id.top_tips);
        bottomTipsView = (TextView) view.findViewById(R.id.bottom_tips);
        listTitleView = (TextView) view.findViewById(R.id.list_title);
        searchImage = (ImageView) view.findViewById(R.id.image_search);
        topLine = view.findViewById(R.id.top_line);
        topButton = (Button) view.findViewById(R.id.top_button);
        bottomButton = (Button) view.findViewById(R.id.bottom_button);
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        productListLayout = (LinearLayout) view.findViewById(R.id.product_list_layout);
        closeView = (IconFontTextView) view.findViewById(R.id.close);
        closeView.setOnClickListener(this);

        // The model must be read before bindHeader and loadProducts, which both depend on it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            model = (ReserveCheckJsonDataModel) bundle.getSerializable("model");
        }

        bindHeader();
        // Starting at 0 clears the list and applies the three-card limit for matched results.
        loadProducts(0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // recomType is already set here because onCreateView, which calls bindHeader, runs before
        // onViewCreated.
        ReserveInvestTracker.trackRecomClick(getScreenName(), "recom_type", recomType);
    }

    /**
     * The title is always built as three white lines, the prefix at size 12, the title at 18 and
     * the suffix at 12, whether or not each part is empty.
     */
    private void bindHeader() {
        if (model != null) {
            SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
            FinanceUtils.appendColoredText(getActivity(), titleBuilder, model.prefixTitle, R.color.white, 12);
            titleBuilder.append("\n");
            FinanceUtils.appendColoredText(getActivity(), titleBuilder, model.title, R.color.white, 18);
            titleBuilder.append("\n");
            FinanceUtils.appendColoredText(getActivity(), titleBuilder, model.suffixTitle, R.color.white, 12);
            titleView.setText(titleBuilder);
            // "MATCHED".equals is null-safe, so a missing searchMatchType takes the recommend
            // branch.
            if ("MATCHED".equals(model.searchMatchType)) {
                recomType = "1";
                topLayout.setBackgroundResource(R.drawable.bg_green_style);
                searchImage.setImageResource(R.drawable.reserve_search_match);
                if (StringUtils.isNotEmpty(model.bottomTips)) {
                    SpannableStringBuilder bottomTipsBuilder = new SpannableStringBuilder();
                    // The bottom tips and sub tips are joined with nothing between them and styled
                    // with two color and size pairs at size 14. The view appears only when
                    // bottomTips is non-empty.
                    FinanceUtils.appendSplitStyledText(getActivity(), bottomTipsBuilder, model.bottomTips + "" +
                        model.bottomSubTips, "", R.color.color_common_1, 14, R.color.color_strong_1, 14);
                    bottomTipsView.setVisibility(View.VISIBLE);
                    bottomTipsView.setText(bottomTipsBuilder);
                }
                // Matched results use the bottom button. The recommend branch uses the top button.
                // Both are hidden unless btnName is non-empty.
                if (StringUtils.isNotEmpty(model.btnName)) {
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setText(model.btnName);
                }
            } else {
                recomType = "2";
                topLayout.setBackgroundResource(R.drawable.bg_blue_style_v2);
                searchImage.setImageResource(R.drawable.reserve_search_recommend);
                // In the recommend branch the top divider and tips appear together, only when
                // topTips is non-empty.
                if (StringUtils.isNotEmpty(model.topTips)) {
                    topLine.setVisibility(View.VISIBLE);
                    topTipsView.setVisibility(View.VISIBLE);
                    topTipsView.setText(model.topTips);
                }
                if (StringUtils.isNotEmpty(model.btnName)) {
                    topButton.setVisibility(View.VISIBLE);
                    topButton.setText(model.btnName);
                }
                if (StringUtils.isNotEmpty(model.listTitle)) {
                    listTitleView.setVisibility(View.VISIBLE);
                    listTitleView.setText(model.listTitle);
                }
            }
        }
    }

    /**
     * Adds a card for each product from startPos onward into productListLayout. Called with 0 from
     * onCreateView and with 3 from the "more" row. Nothing happens if the list has no entry at
     * startPos.
     */
    private void loadProducts(int startPos) {
        if (model != null && model.productList != null && model.productList.size() > startPos) {
            // The same padding is used on both sides of the property tags and as the right margin
            // between tags.
            int leftPadding = DensityUtil.dip2px(3.0F);
            int rightPadding = leftPadding;
            // Each card's right column gets half of the screen width left after 30 dp. For
            // example, with a 1080 px screen and 30 dp equal to 90 px, the width is (1080 - 90) /
            // 2 = 495 px.
            int toprightTextWidth = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(30.0F)) / 2;

            // Height of the "more" row.
            int h = DensityUtil.dip2px(35.0F);
            if (startPos == 0) {
                // Only a fresh load clears the layout. Loading from 3 appends after the cards
                // already shown.
                productListLayout.removeAllViews();
            }
            for (int i = startPos; i < model.productList.size(); i++) {
                final ReserveCheckJsonDataModel.ProductList product = model.productList.get(i);
                // Null entries are skipped but still use up an index, so they count toward the
                // three-card limit and the tracked position.
                if (product != null) {
                    // A matched result shows only the first three products until "more" is tapped.
                    if (startPos == 0 && i > 2 && "MATCHED".equals(model.searchMatchType)) {
                        final TextView moreTextView = new TextView(getActivity());
                        moreTextView.setHeight(h);
                        // The icon font is needed because the text ends with the arrow_filter
                        // string resource.
                        moreTextView.setTypeface(GlobalApp.iconFont);
                        moreTextView.setGravity(Gravity.CENTER);
                        moreTextView.setTextColor(getResources().getColor(R.color.color_common_1));
                        moreTextView.setTextSize(13);
                        // Without readMore text the row shows only the arrow.
                        if (StringUtils.isNotEmpty(model.readMore)) {
                            moreTextView.setText(model.readMore + " " + getString(R.string.arrow_filter));
                        } else {
                            moreTextView.setText("" + getString(R.string.arrow_filter));
                        }
                        moreTextView.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                // The row is removed before the remaining cards are appended, so
                                // they follow card 2 directly.
                                productListLayout.removeView(moreTextView);
                                loadProducts(3);
                                ReserveInvestTracker.trackRecomClick(getScreenName(), "recom_more_yn", recomType);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                        productListLayout.addView(moreTextView);
                        break;
                    }
                    View productView = LayoutInflater.from(getActivity()).inflate(R.layout.reserve_search_result_item_layout, null);
                    RelativeLayout rightLayout = (RelativeLayout) productView.findViewById(R.id.right_layout);
                    // The right column width is set on its existing layout params before the view
                    // is laid out, and the rate text below uses the same width.
                    rightLayout.getLayoutParams().width = toprightTextWidth;

                    TextView productNameTextView = (TextView) productView.findViewById(R.id.text1);
                    productNameTextView.setText(product.extProductNameDisplay);

                    LinearLayout iconLayout = (LinearLayout) productView.findViewById(R.id.icon_layout);
                    // One params object is shared by every tag added to this card's icon layout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = rightPadding;
                    if (product.productPropDtoList != null && product.productPropDtoList.size() > 0) {
                        for (int j = 0; j < product.productPropDtoList.size(); j++) {
                            ReserveCheckJsonDataModel.ProductList.ProductPropDtoList prop = product.productPropDtoList.get(j);
                            if (prop != null) {
                                // A property of type "2" is drawn as a SecurityLevelView from its
                                // desc. Any other type becomes a small white label of its name on
                                // a blue background. Either is skipped when the text it needs is
                                // empty.
                                if ("2".equals(prop.type)) {
                                    if (StringUtils.isNotEmpty(prop.desc)) {
                                        SecurityLevelView levelView = new SecurityLevelView(getActivity());
                                        levelView.setLevel(prop.desc);
                                        iconLayout.addView(levelView, params);
                                    }
                                } else {
                                    if (StringUtils.isNotEmpty(prop.name)) {
                                        TextView propTextView = new TextView(getActivity());
                                        propTextView.setText(prop.name);
                                        propTextView.setTextColor(getResources().getColor(R.color.white));
                                        propTextView.setTextSize(10);
                                        propTextView.setPadding(leftPadding, 0, rightPadding, 0);
                                        propTextView.setBackgroundResource(R.drawable.bg_blue_style_v3);
                                        iconLayout.addView(propTextView, params);
                                    }
                                }
                            }
                        }
                    }
                    TextView rateTextView = (TextView) productView.findViewById(R.id.text4);
                    rateTextView.setWidth(toprightTextWidth);
                    SpannableStringBuilder rateBuilder = new SpannableStringBuilder();
                    // A rate such as "4.5%" is split into "4.5" at size 32 and "%" at size 16. A
                    // rate with no "%" is not shown at all, only the optional description line
                    // below it.
                    if (StringUtils.isNotEmpty(product.extInterestRateDisplay) && product.extInterestRateDisplay.contains("%")) {
                        FinanceUtils.appendColoredText(getActivity(), rateBuilder, product.extInterestRateDisplay.replace("%", ""), R.color.color_strong_1, 32);
                        FinanceUtils.appendColoredText(getActivity(), rateBuilder, "%", R.color.color_strong_1, 16);
                    }
                    // The newline is added only when there is a description, so it may lead the
                    // text when the rate was skipped.
                    if (StringUtils.isNotEmpty(product.interestRateDesc)) {
                        rateBuilder.append("\n");
                        FinanceUtils.appendColoredText(getActivity(), rateBuilder, product.interestRateDesc, R.color.color_common_2, 10);
                    }
                    rateTextView.setText(rateBuilder);
                    TextView cycleTextView = (TextView) productView.findViewById(R.id.text5);
                    TextView leastHoldingDayTextView = (TextView) productView.findViewById(R.id.text6);
                    TextView limitTextView = (TextView) productView.findViewById(R.id.text7);
                    cycleTextView.setText(product.extInvestPeriodDisplay);
                    // The minimum holding days view is shown only when that text exists. Otherwise
                    // its layout visibility is kept.
                    if (StringUtils.isNotEmpty(product.extMinHoldingDaysDisplay)) {
                        leastHoldingDayTextView.setText(product.extMinHoldingDaysDisplay);
                        leastHoldingDayTextView.setVisibility(View.VISIBLE);
                    }
                    if (StringUtils.isNotEmpty(product.extMinInvestAmountDisplay)) {
                        // The amount and its unit are joined with no space. The limit text is left
                        // unset when the amount is empty.
                        limitTextView.setText(product.extMinInvestAmountDisplay + product.extInvestAmoutUnitDisplay);
                    }
                    // One-based card position for tracking: the card at index 2 reports 3.
                    final int pos = i + 1;
                    productView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            ReserveInvestTracker.trackRecomIndex(getScreenName(), "click_recom_card", recomType, pos);
                            // The link gets a fixed from parameter appended with "&", so it
                            // assumes schemaLink already has a query string. Cards without a link
                            // only record the click.
                            if (StringUtils.isNotEmpty(product.schemaLink)) {
                                JumpRouter.jump(getActivity(), product.schemaLink + "&from=didi");
                            }
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    productListLayout.addView(productView);
                }
            }
        }
    }

    /**
     * Handles the close view and the two action buttons. Clicks from any other view are only
     * wrapped in the trace calls.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (R.id.close == v.getId()) {
            ReserveInvestTracker.trackRecomClick(getScreenName(), "close_recom_yn", recomType);
            GarriraUtils.invokeKeyBack(getActivity(), false);
        } else if (R.id.top_button == v.getId() || R.id.bottom_button == v.getId()) {
            ReserveInvestTracker.trackRecomClick(getScreenName(), "keep_booking", recomType);
            // Both buttons set the same back model, tagged "reserve_invest" with this fragment's
            // TAG, before invoking back, so it is in place when the back navigation runs. The
            // close view goes back without one.
            setBackModel(BackModel.ofTag("reserve_invest").setArgumentTag(ReserveSearchResultFragment.TAG).setCustomTag(true).setRefreshModel(0));
            GarriraUtils.invokeKeyBack(getActivity(), false);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Fixed screen name that every tracker call in this fragment reports.
     */
    @Override
    public String getScreenName() {
        return "didi_recom_match";
    }
}
