/*
 * Renders one asset-classification card: an optional title and tip, a pie arc view, and a row list
 * below it. Each entry in assetList always gets a list row through addItem. Only entries with a
 * positive raw value become pie slices. When every value is zero or below and at least one is
 * negative, a single placeholder slice keeps the pie visible. The whole item is hidden when the
 * data is empty or no slice results.
 */
package com.garrira.android.myaccount.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.StateShapeDrawable;
import com.garrira.android.common.widget.curve.SimpleArcView;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.curve.AmountCurveItem;
import com.garrira.android.myaccount.investdetail.AccountBillPresenter;
import com.garrira.android.myaccount.widget.SolidArcDrawable;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AssetClassificationHolder extends BaseAssetHolder<AccountBillModel.AssetClassification> {
    TextView titleView;
    TextView tipsView;
    SimpleArcView pieView;
    LinearLayout listView;

    LayoutInflater inflater;
    /**
     * Grey tint used for rows tagged FROZEN, and on the income tab for values that are zero or
     * cannot be parsed.
     */
    ColorStateList frozenColor = ColorStateList.valueOf(0xFFC1C9CF);

    public AssetClassificationHolder(int layoutRes, String smallTab) {
        super(layoutRes, smallTab);
    }

    @Override
    protected void bindViews(View itemView, int position) {
        super.bindViews(itemView, position);
        titleView = ViewUtils.findView(itemView, R.id.pieTvTitle);
        tipsView = ViewUtils.findView(itemView, R.id.pieTvTips);
        pieView = ViewUtils.findView(itemView, R.id.pieView);
        listView = ViewUtils.findView(itemView, R.id.pieList);

        pieView.setAnimDuration(500);
        pieView.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void bindData(AccountBillModel.AssetClassification data, boolean animation) {
        // isEmpty is overridden below so that a null or empty assetList also counts as empty,
        // which keeps the loop further down from reading a null list.
        if (isEmpty(data)) {
            ViewUtils.setVisibilityIfChanged(itemView, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(itemView, View.VISIBLE);
            if (StringUtils.isBlank(data.assetClassificationsTitle)) {
                ViewUtils.setVisibilityIfChanged(titleView, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(titleView, View.VISIBLE);
                titleView.setText(data.assetClassificationsTitle);
            }
            if (StringUtils.isBlank(data.assetTips)) {
                ViewUtils.setVisibilityIfChanged(tipsView, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(tipsView, View.VISIBLE);
                tipsView.setText(data.assetTips);
            }
            int size = data.assetList.size();
            // Rows are rebuilt from scratch on each bind, so rows from a previous bind never pile
            // up.
            listView.removeAllViews();
            // The inflater is created once from the list's context and reused on later binds.
            if (inflater == null) {
                inflater = LayoutInflater.from(listView.getContext());
            }
            List<AmountCurveItem> items = new ArrayList<AmountCurveItem>(size);
            StateShapeDrawable divider = StateShapeDrawable.builder()
                    .bottomBorder(DensityUtil.dpToPx(0.5f))
                    .borderColor(0x7FD8E2E9)
                    .build();
            // Becomes true only when a negative value appears before any positive one has been
            // kept. Combined with the empty-items check below, it marks the case where all values
            // are zero or negative.
            boolean positiveInvest = false;
            for (int i = 0; i < size; i++) {
                AccountBillModel.TextPair pair = data.assetList.get(i);
                // The second argument is the number of slices collected so far, so a kept item's
                // index matches its position in items.
                AmountCurveItem item = new AmountCurveItem(pair, items.size());
                if (item.getRawValue() > 0) {
                    items.add(item);
                } else if (items.size() == 0 && item.getRawValue() < 0) {
                    positiveInvest = true;
                }
                // Every entry gets a row whatever its sign. The last row gets a null divider, so
                // no bottom border follows it.
                addItem(pair, i == size - 1 ? null : divider);
            }
            // Placeholder slice when only negative values exist
            if (positiveInvest && items.size() == 0) {
                // Example: values [-5, 0] keep no slice and set positiveInvest, so this fixed pair
                // with tag "default" becomes the only slice. Values [0, 0] leave positiveInvest
                // false and fall through to hiding the item.
                AccountBillModel.TextPair defPair = new AccountBillModel.TextPair();
                defPair.text = "360";
                defPair.tag = "default";
                items.add(new AmountCurveItem(defPair, 0));
            }
            // The item can still be hidden here even though rows were inflated above, for example
            // when all values are zero.
            if (items.size() > 0) {
                pieView.setAdapter(new TextPairCurveAdapter(items));
                ViewUtils.setVisibilityIfChanged(itemView, View.VISIBLE);
            } else {
                ViewUtils.setVisibilityIfChanged(itemView, View.GONE);
            }
        }
    }

    private void addItem(AccountBillModel.TextPair pair, StateShapeDrawable divider) {
        // Inflated against listView for its layout params but not attached here; it is added at
        // the end of this method, after its background is set.
        View view = inflater.inflate(R.layout.account_bill_part2_list_item, listView, false);
        ViewUtils.setBackgroundCompat(view.<View>findViewById(R.id.pieListIndicator),
                new SolidArcDrawable(AccountBillPresenter.getProductColor(pair.tag)));
        ((TextView) view.findViewById(R.id.pieListTitle)).setText(
                StringUtils.isBlank(pair.remark) ? primaryTab : pair.remark);
        TextView valueView = ViewUtils.findView(view, R.id.pieListValue);
        // On the income tab the value's sign decides both a leading '+' and the colour. On other
        // tabs only the FROZEN tag changes the colour.
        if ("type_income".equals(smallTab)) {
            BigDecimal decimal = NumberUtils.parseDecimal(pair.text, null);

            ColorStateList color = frozenColor;
            StringBuilder builder = new StringBuilder();
            boolean signed = false;
            if (decimal != null) {
                double doubleValue = decimal.doubleValue();
                // A positive value gets '+' and negativeTint. A negative value gets positiveTint
                // with no added character. Zero or unparsable text keeps frozenColor and stays
                // unsigned.
                if (doubleValue > 0) {
                    builder.append('+');
                    color = AccountBillPresenter.negativeTint;
                    signed = true;
                } else if (doubleValue < 0) {
                    color = AccountBillPresenter.positiveTint;
                    signed = true;
                }
            }
            valueView.setTextColor(color);
            builder.append(AccountBillPresenter.resolveText(pair, primaryTab));
            // The unit is coloured only for signed values and only when it is found past index 0.
            // Example: if the builder held "+12.5pts" with unit "pts", lastIndexOf returns 5 and
            // characters 5 to 8 are coloured.
            int unitStart = signed && !StringUtils.isBlank(pair.unit) ? builder.lastIndexOf(pair.unit) : -1;
            if (unitStart > 0) {
                new SpanBuilder(builder)
                        .foregroundColor(unitStart, builder.length(), 0xFF13334D)
                        .into(valueView);
            } else {
                valueView.setText(builder);
            }
        } else {
            // Other tabs show the resolved text as is. The colour is grey for FROZEN entries and
            // neutralTint for everything else.
            valueView.setText(AccountBillPresenter.resolveText(pair, primaryTab));
            if ("FROZEN".equals(pair.tag)) {
                valueView.setTextColor(frozenColor);
            } else {
                valueView.setTextColor(AccountBillPresenter.neutralTint);
            }
        }
        ViewUtils.setBackgroundCompat(view, divider);
        listView.addView(view);
    }

    @Override
    public boolean isEmpty(AccountBillModel.AssetClassification data) {
        // Adds a null or empty assetList to the base class's emptiness test.
        return super.isEmpty(data) || data.assetList == null || data.assetList.size() <= 0;
    }
}
