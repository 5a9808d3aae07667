/*
 * Adapts a raw item list to CurveDataSet for text-pair curves. bindItem casts its arguments to
 * AmountCurveItem and TextPair and passes them to adjustPoint, which returns the curve item
 * unchanged. getItemValue delegates to createItem, which returns null, and supportsItems answers
 * false.
 */
package com.garrira.android.myaccount.adapter;

import com.garrira.android.common.widget.curve.CurveDataSet;
import com.garrira.android.common.widget.curve.CurveItem;
import com.garrira.android.myaccount.curve.AmountCurveItem;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;

import java.util.List;

public class TextPairCurveAdapter extends CurveDataSet  {

    public TextPairCurveAdapter(List items) {
        super(items);
    }

    protected AccountBillModel.TextPair createItem(int index) {
        return null;
    }

    /**
     * Protected, so a subclass can override it to reposition a point using its text pair; here the
     * point passes through as is.
     */
    protected AmountCurveItem adjustPoint(AmountCurveItem amountCurveItem, AccountBillModel.TextPair textPair, int index) {
        return amountCurveItem;
    }

    @Override
    protected boolean supportsItems() {
        return false;
    }


    @Override
    protected CurveItem bindItem(Object curveItem, Object prev, int index) {
        // The first argument must be an AmountCurveItem and the second a TextPair or null, or the
        // casts throw ClassCastException.
        return adjustPoint((AmountCurveItem)curveItem, (AccountBillModel.TextPair)prev, index);
    }

    @Override
    protected Object getItemValue(int item) {
        return createItem(item);
    }


}
