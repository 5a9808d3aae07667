/*
 * Shows a month's asset change with a coloured amount and an optional separate sign. It also shows
 * a motto line whose text colour and up, down or equal background follow the sign, plus the total
 * asset figure and an optional schema link. The value's sign picks a tint, and later steps compare
 * against that tint by reference to decide the sign text and the motto colour. On the
 * "type_assets" tab the separate sign and the motto are always hidden. The click listener is
 * attached to the schema layout in bindViews, and the statistics field holds the data most
 * recently passed to bindData.
 */
package com.garrira.android.myaccount.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.investdetail.AccountBillPresenter;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class AssetStatisticsHolder extends BaseAssetHolder<AccountBillModel.AssetStatistics> {
    TextView amountSignView;
    TextView amountView;
    TextView descView;
    TextView totalView;
    TextView totalDesView;
    TextView schemaTextView;
    TextView schemaArrowView;

    /**
     * Held weakly, so this holder does not keep the listener alive. If the listener is already
     * collected when bindViews runs, no click handler is set.
     */
    WeakReference<View.OnClickListener> clickListener;
    /** The data bound last; its schema URL is opened on a click. */
    public AccountBillModel.AssetStatistics statistics;

    public AssetStatisticsHolder(int layoutRes, String smallTab, View.OnClickListener clickListener) {
        super(layoutRes, smallTab);
        if (clickListener != null) {
            this.clickListener = new WeakReference<View.OnClickListener>(clickListener);
        }
    }

    @Override
    protected void bindViews(View itemView, int position) {
        super.bindViews(itemView, position);
        amountSignView = ViewUtils.findView(itemView, R.id.assetTvAmountSign);
        amountView = ViewUtils.findView(itemView, R.id.assettvAmount);
        descView = ViewUtils.findView(itemView, R.id.assetTvDes);
        totalView = ViewUtils.findView(itemView, R.id.assetTvTotal);
        totalDesView = ViewUtils.findView(itemView, R.id.assetTvTotalDes);
        schemaTextView = ViewUtils.findView(itemView, R.id.assetTvSchemaText);
        schemaArrowView = ViewUtils.findView(itemView, R.id.assetTvSchemaArrow);
        // The listener is attached once, when the views are bound, not on every bindData call.
        if (clickListener != null && clickListener.get() != null) {
            ViewUtils.findView(itemView, R.id.layoutSchema).setOnClickListener(clickListener.get());
        }
    }

    @Override
    protected void bindData(final AccountBillModel.AssetStatistics data, boolean animation) {
        // Stored before the empty check, so the field reflects the latest bind even when the item
        // ends up hidden.
        statistics = data;
        BigDecimal value;
        ColorStateList amountColor;
        int drawableRes;
        boolean assets;
        if (isEmpty(data)) {
            ViewUtils.setVisibilityIfChanged(itemView, View.GONE);
        } else {
            assets = "type_assets".equals(smallTab);
            ViewUtils.setVisibilityIfChanged(itemView, View.VISIBLE);
            // A missing monthAsset or unparsable text leaves value null, which keeps the neutral
            // tint and the equal drawable.
            value = data.monthAsset == null ? null : NumberUtils.parseDecimal(data.monthAsset.text, null);
            amountColor = AccountBillPresenter.neutralTint;
            drawableRes = R.drawable.img_bill_equal;
            // Positive maps to negativeTint with the up image, negative to positiveTint with the
            // down image, and zero stays neutral with the equal image.
            if (value != null) {
                double dValue = value.doubleValue();
                if (dValue > 0) {
                    amountColor = AccountBillPresenter.negativeTint;
                    drawableRes = R.drawable.img_bill_up;
                } else if (dValue < 0) {
                    amountColor = AccountBillPresenter.positiveTint;
                    drawableRes = R.drawable.img_bill_down;
                }
            }
            descView.setText(data.monthAsset == null || StringUtils.isBlank(data.monthAsset.remark) ? primaryTab : data.monthAsset.remark);
            amountView.setText(AccountBillPresenter.resolveText(data.monthAsset, primaryTab));
            amountView.setTextColor(amountColor);
            // The tint is compared by reference, which works because amountColor is always one of
            // the three shared tint fields.
            if (value == null || amountColor == AccountBillPresenter.neutralTint || assets) {
                ViewUtils.setVisibilityIfChanged(amountSignView, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(amountSignView, View.VISIBLE);
                amountSignView.setTextColor(amountColor);
                if (amountColor == AccountBillPresenter.negativeTint) {
                    amountSignView.setText("+");
                } else {
                    amountSignView.setText("-");
                    // The sign is shown in its own view, so drop it from the amount
                    String text = amountView.getText().toString();
                    // Example: for "-12.30" the sign view shows "-" and the amount becomes
                    // "12.30". Text without a leading '-' is left as it is.
                    if (text.startsWith("-")) {
                        amountView.setText(text.substring(1));
                    }
                }
            }
            if (StringUtils.isBlank(data.totalAsset)) {
                ViewUtils.setVisibilityIfChanged(totalView, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(totalView, View.VISIBLE);
                totalView.setText(data.totalAsset);
            }
            // The motto needs a parsed value and is skipped on the assets tab. Its text comes from
            // getIncomeMotto with the numeric value.
            if (data.monthAsset != null && value != null && !assets) {
                ViewUtils.setVisibilityIfChanged(totalDesView, View.VISIBLE);
                totalDesView.setText(AccountBillPresenter.getIncomeMotto(value.doubleValue()));
                if (drawableRes != 0) {
                    totalDesView.setBackgroundResource(drawableRes);
                }
                ColorStateList tint;
                // Orange for a rise, green for a fall, grey for zero, again chosen by reference
                // comparison with the tint picked above.
                if (AccountBillPresenter.negativeTint == amountColor) {
                    tint = ColorStateList.valueOf(0xFFF09600);
                } else if (AccountBillPresenter.positiveTint == amountColor) {
                    tint = ColorStateList.valueOf(0xFF71B287);
                } else {
                    tint = ColorStateList.valueOf(0xFF9DACB6);
                }
                totalDesView.setTextColor(tint);
            } else {
                ViewUtils.setVisibilityIfChanged(totalDesView, View.GONE);
            }
            // The schema text and its arrow are shown or hidden together.
            if (StringUtils.isBlank(data.schemaText)) {
                ViewUtils.setVisibilityIfChanged(schemaTextView, View.GONE);
                ViewUtils.setVisibilityIfChanged(schemaArrowView, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(schemaTextView, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(schemaArrowView, View.VISIBLE);
                schemaTextView.setText(data.schemaText);
            }
        }
    }
}
