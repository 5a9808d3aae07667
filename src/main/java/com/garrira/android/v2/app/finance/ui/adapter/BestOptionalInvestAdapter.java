/*
 * Binds recommended investment products into list rows, one holder per row inflated from
 * best_optional_invest_item. The adapter keeps the product rows through ArrayListAdapter, plus a
 * separate list of extra product info that bindCoupons scans by product id on every bind.
 * updateData swaps both lists and then refreshes the list. Each holder finds its views once in
 * initView. bindData then fills the name and credit line, calls the progress, tag, rate,
 * invest-info and coupon binders, and shows the bottom divider only on the last row.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.TagLayout;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.BestOptionInvestDadaModel;
import com.garrira.android.v2.app.finance.model.TagAdapter;
import com.garrira.android.v2.app.finance.model.TagItem;
import com.garrira.android.v2.app.finance.ui.widget.RoundProgressView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最优投资组合Adapter
 */
public class BestOptionalInvestAdapter extends ArrayListAdapter<BestOptionInvestDadaModel.RecDataEntity> {

    /**
     * Extra info matched to rows by id for the coupon text. It is iterated on every bind, so it
     * must hold a list, not null, while rows are shown.
     */
    List<BestOptionInvestDadaModel.ProductExtraInfoListEntity> extraInfos;


    public BestOptionalInvestAdapter(Context context, List<BestOptionInvestDadaModel.RecDataEntity> list,List<BestOptionInvestDadaModel.ProductExtraInfoListEntity> extraInfos) {
        super(context, list);
        this.extraInfos = extraInfos;
    }

    /**
     * Both lists are replaced before notifyDataSetChanged runs, so rows rebound by the refresh
     * already see the new coupon data.
     */
    public void updateData(List<BestOptionInvestDadaModel.RecDataEntity> list,List<BestOptionInvestDadaModel.ProductExtraInfoListEntity> extraInfos) {
        setItems(list, false);
        this.extraInfos = extraInfos;
        notifyDataSetChanged();
    }


    @Override
    protected View createView(int i, ViewGroup viewGroup, LayoutInflater layoutInflater) {
        // Inflated without a parent, so the row root gets no layout params from viewGroup at this
        // point.
        return layoutInflater.inflate(R.layout.best_optional_invest_item, null);
    }

    @Override
    protected ViewHolder<BestOptionInvestDadaModel.RecDataEntity> createViewHolder(int i) {
        return new BestOptionalInvestHolder(i);
    }

    /**
     * Caches the row's views, found once in initView and reused by each bindData on the same row.
     */
    public class BestOptionalInvestHolder extends ViewHolder<BestOptionInvestDadaModel.RecDataEntity> {
        TextView productName;
        TextView rateValue;
        TextView rateLabel;
        TextView minAmount;
        TextView durationOrDescription;
        TextView progressText;
        TextView durationTag;
        TextView creditIcon;
        TextView creditContent;

        TagLayout tagLayout;
        View hideView;
        View bottomDivider;
        RoundProgressView progressView;

        TextView couponsText;

        LinearLayout itemLayout;

        public BestOptionalInvestHolder(int position) {
            super(position);
        }

        @Override
        protected void initView(View view, int index) {

            productName = (TextView) view.findViewById(R.id.product_name);
            creditIcon = (TextView) view.findViewById(R.id.product_credit_icon);
            // The credit icon uses the app's icon font, so the text set on it in bindData is drawn
            // as a glyph.
            creditIcon.setTypeface(GlobalApp.iconFont);
            creditContent = (TextView) view.findViewById(R.id.product_credit_content);
            rateValue = (TextView) view.findViewById(R.id.product_rofit);
            rateLabel = (TextView) view.findViewById(R.id.product_rofit_descripton);
            minAmount = (TextView) view.findViewById(R.id.product_min_amount);
            durationOrDescription = (TextView) view.findViewById(R.id.product_duration_or_description);
            durationTag = (TextView) view.findViewById(R.id.product_duration_tag);
            progressText = (TextView) view.findViewById(R.id.product_progress_value);
            tagLayout = (TagLayout) view.findViewById(R.id.product_tag_container);
            hideView = view.findViewById(R.id.product_hide_view);
            bottomDivider = view.findViewById(R.id.bottom_divider);
            progressView = (RoundProgressView) view.findViewById(R.id.product_progress);
            couponsText = (TextView) view.findViewById(R.id.value_best_optional_invest);
            itemLayout = (LinearLayout) view.findViewById(R.id.best_optional_invest_layout);

        }

        @Override
        protected void bindData(BestOptionInvestDadaModel.RecDataEntity data, boolean update) {

            productName.setText(data.productDisplayName);

            // The icon and institution text are shown or hidden together. Both hide when the name
            // is empty, so a recycled row never keeps an earlier product's institution.
            if (TextUtils.isEmpty(data.creditServiceInstitution)) {
                ViewUtils.setVisibilityIfChanged(creditContent, View.GONE);
                ViewUtils.setVisibilityIfChanged(creditIcon, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(creditContent, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(creditIcon, View.VISIBLE);
                creditContent.setText(data.creditServiceInstitution);
                creditIcon.setText("\ue6c6");
            }


            // Each binder writes its own set of views, with no view shared between them, so the
            // order of these calls does not change the result.
            bindProgress(data);
            bindTags(data);
            bindRate(data);
            bindInvestInfo(data);
            bindCoupons(data);

            // The divider shows only under the final item. For example, with 3 items only the
            // holder at position 2 shows it.
            if (position == BestOptionalInvestAdapter.this.items.size() - 1) {
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                bottomDivider.setVisibility(View.GONE);
            }
        }

        private void bindCoupons(BestOptionInvestDadaModel.RecDataEntity data) {
            // If several entries share the id, the last one wins. With no match, the coupon text
            // is cleared.
            couponsText.setText("");
            for (BestOptionInvestDadaModel.ProductExtraInfoListEntity productExtraInfo : extraInfos) {
                if (data.id == productExtraInfo.id) {
                    couponsText.setText(productExtraInfo.availableCoupons);
                }
            }

        }

        /**
         * Fills the transfer tag, the minimum amount and the term or fee text. Products that
         * FinanceUtils.isJijinType accepts show the unit strings as plain text, with sizes and
         * color taken from resources. Other products build spans that draw the number at size 15
         * and the unit at size 10.
         */
        private void bindInvestInfo(BestOptionInvestDadaModel.RecDataEntity data) {
            if (StringUtils.isEmpty(data.transferableDesc)) {
                durationTag.setVisibility(View.GONE);
            } else {
                durationTag.setVisibility(View.VISIBLE);
                durationTag.setText(data.transferableDesc);
            }

            // Dimensions come from getDimensionPixelSize, so they are applied with COMPLEX_UNIT_PX
            // to keep the exact pixel size.
            if (FinanceUtils.isJijinType(data.productCategory)) {
                minAmount.setText(StringUtils.isEmpty(data.investAmountUnit) ? "" : data.investAmountUnit);
                minAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, minAmount.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_standard_7));
                minAmount.setTextColor(minAmount.getContext().getResources().getColor(R.color.color_common_2));

                durationOrDescription.setText(StringUtils.isEmpty(data.termOrFeeValueUnit) ? "" : data.termOrFeeValueUnit);
                durationOrDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, minAmount.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_standard_1));
            } else {
                // When there is a unit but no value, only the unit is drawn, at size 10.
                if (StringUtils.isEmpty(data.termOrFeeValue) && StringUtils.isNotEmpty(data.termOrFeeValueUnit)) {
                    new SpanBuilder(data.termOrFeeValueUnit).
                            absoluteSize(0, data.termOrFeeValueUnit.length(), 10, true).
                            into(durationOrDescription);
                } else if (StringUtils.isNotEmpty(data.termOrFeeValueUnit) && StringUtils.isNotEmpty(data.termOrFeeValueUnit)) {
                    // Value and unit are joined and sized by range. For example, "30" plus "days"
                    // gives "30days": characters 0–2 are drawn at 15 and characters 2–6 at 10.
                    String durationStr = data.termOrFeeValue + data.termOrFeeValueUnit;
                    new SpanBuilder(durationStr).
                            absoluteSize(0, data.termOrFeeValue.length(), 15, true).
                            absoluteSize(data.termOrFeeValue.length(), durationStr.length(), 10, true).
                            into(durationOrDescription);
                } else {
                    // With no usable term text the view is cleared, so a recycled row shows
                    // nothing left over.
                    durationOrDescription.setText("");
                }

                if (StringUtils.isEmpty(data.investAmount) && StringUtils.isNotEmpty(data.investAmountUnit)) {
                    new SpanBuilder(data.investAmountUnit).
                            absoluteSize(0, data.investAmountUnit.length(), 10, true).
                            into(minAmount);
                } else if (StringUtils.isNotEmpty(data.investAmount) && StringUtils.isNotEmpty(data.investAmountUnit)) {
                    // Same split as the term text. For example, "100" plus "yuan" gives characters
                    // 0–3 at 15 and characters 3–7 at 10.
                    String amountStr = data.investAmount + data.investAmountUnit;
                    new SpanBuilder(amountStr).
                            absoluteSize(0, data.investAmount.length(), 15, true).
                            absoluteSize(data.investAmount.length(), amountStr.length(), 10, true).
                            into(minAmount);
                } else {
                    // An amount without a unit falls here too, so it is cleared rather than shown
                    // bare.
                    minAmount.setText("");
                }
            }


        }

        /**
         * Sizes the rate text by its shape. Text with no percent sign is shown plain at 17.5. A
         * single rate such as "8.5%" is shown at 32, with the % at 16. A range such as "6%~8%" is
         * shown at 24, with the % signs at indexes 1 and 4 set to 12.
         */
        private void bindRate(BestOptionInvestDadaModel.RecDataEntity data) {

            // Reset to the plain size first, because a previous bind of this recycled view may
            // have enlarged it.
            rateValue.setTextSize(17.5f);
            String rateText = data.ratioValue;
            // Null or empty text counts as having no percent sign and goes straight to setText.
            int percentIndex = StringUtils.isEmpty(rateText) ? -1 : rateText.indexOf('%');
            if (percentIndex == -1) {
                rateValue.setText(rateText);
            } else {
                int waveIndex = rateText.indexOf('~');
                SpanBuilder spanBuilder = new SpanBuilder(rateText.trim());
                if (waveIndex == -1) {
                    rateValue.setTextSize(32f);
                    spanBuilder.absoluteSize(percentIndex, percentIndex + 1, 16, true);
                } else {
                    rateValue.setTextSize(24f);
                    spanBuilder.absoluteSize(percentIndex, percentIndex + 1, 12, true);

                    // The search starts at the tilde, so it finds the % of the upper bound rather
                    // than the first one.
                    int secondPercentIndex = rateText.trim().indexOf('%', waveIndex);
                    if (secondPercentIndex != -1) {
                        spanBuilder.absoluteSize(secondPercentIndex, secondPercentIndex + 1, 12, true);
                    }
                }
                spanBuilder.into(rateValue);
            }
            rateLabel.setText(data.ratioLabel);

        }

        /**
         * Turns tag entries that have a name or a description into TagItem objects; entries with
         * both empty are dropped. If none remain, or tags is null, the layout loses its provider
         * and is hidden. Otherwise a new TagAdapter feeds it.
         */
        private void bindTags(BestOptionInvestDadaModel.RecDataEntity data) {
            List<TagItem> result = null;
            int count = data.tags == null ? 0 : data.tags.size();
            if (count > 0) {
                int capacity = count + 1;
                result = new ArrayList<TagItem>(capacity);
                for (BestOptionInvestDadaModel.TagDataEntity tagJson : data.tags) {
                    if (data != null && (StringUtils.isNotEmpty(tagJson.name) || StringUtils.isNotEmpty(tagJson.desc))) {
                        TagItem tagItem = new TagItem(tagJson.name, tagJson.desc);
                        result.add(tagItem);
                    }
                }
            }

            // Old tag views are removed before the provider changes, so a recycled row does not
            // keep the previous product's tags.
            tagLayout.removeAllViews();
            if (result == null || result.size() == 0) {
                tagLayout.setTagProvider(null);
                ViewUtils.setVisibilityIfChanged(tagLayout, View.GONE);
            } else {
                tagLayout.setTagProvider(new TagAdapter(result));
                ViewUtils.setVisibilityIfChanged(tagLayout, View.VISIBLE);
            }
        }

        private void bindProgress(BestOptionInvestDadaModel.RecDataEntity data) {
            // A null progress hides both the ring and its label. Any other value is multiplied by
            // 100 for both of them, so it is read as a fraction; for example, 0.5 becomes 50 and
            // is labelled with the "#.##" pattern plus a %.
            if (data.progress == null) {
                progressView.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);

            } else {
                progressView.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressView.setProgress(data.progress * 100);

                progressText.setText(NumberUtils.newFormatter("#.##", false).format(String.valueOf(data.progress * 100)) + "%");
            }
        }
    }
}
