/*
 * Wraps one bill text pair as a tagged curve point. The constructor parses the text once into a
 * signed raw value and takes a color index from the tag through AccountBillPresenter. The curve
 * plots the magnitude, and all text methods return null.
 */
package com.garrira.android.myaccount.curve;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.curve.TaggedCurveItem;
import com.garrira.android.myaccount.investdetail.AccountBillPresenter;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;

public class AmountCurveItem extends TaggedCurveItem<AccountBillModel.TextPair> {

    float absValue;
    float rawValue;
    int colorIndex;

    public AmountCurveItem(AccountBillModel.TextPair raw, int shortDate) {
        super(raw, shortDate);
        rawValue = NumberUtils.parseFloat(raw.text, 0);
        // Negative amounts are plotted by size: a text of -12.5 gives getValue 12.5, while
        // getRawValue keeps -12.5.
        absValue = rawValue >= 0 ? rawValue : -rawValue;
        colorIndex = AccountBillPresenter.getProductColor(raw.tag);
    }

    @Override
    public int getIndexValue(int shortDate) {
        // The color index chosen from the tag serves as the index for every shortDate.
        return colorIndex;
    }

    @Override
    public float getValue() {
        return absValue;
    }

    public float getRawValue() {
        return rawValue;
    }

    @Override
    public String getDisplayText(int shortDate) {
        return null;
    }

    @Override
    public String getSecondaryText(int shortDate) {
        return null;
    }

    @Override
    public String formatValue(float floatValue, int shortDate) {
        return null;
    }
}
