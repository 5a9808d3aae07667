/*
 * Feeds account bill TendencyData items to CurveDrawer, which gets one TendencyCurvePoint per item
 * from bindItem; supportsItems answers true.
 */
package com.garrira.android.myaccount.adapter;

import com.garrira.android.myaccount.curve.TendencyCurvePoint;
import com.garrira.android.myaccount.widget.curve.CurveDrawer;
import com.garrira.android.myaccount.widget.curve.CurveStyle;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;

import java.util.List;

public class TendencyCurveAdapter extends CurveDrawer<TendencyCurvePoint, AccountBillModel.TendencyData> {

    public TendencyCurveAdapter(List<AccountBillModel.TendencyData> items, CurveStyle style) {
        super(items, style);
    }

    @Override
    protected TendencyCurvePoint bindItem(AccountBillModel.TendencyData curveItem, AccountBillModel.TendencyData prev, int index) {
        // Only the current item and its index are used and the previous item is ignored, so each
        // point is independent of its neighbours.
        return new TendencyCurvePoint(curveItem, index);
    }

    @Override
    protected boolean supportsItems() {
        return true;
    }
}
