/*
 * Maps int keys to pre-check results in an Android SparseArray, holding one result per key.
 */
package com.garrira.android.v2.app.api.entity.finance;

import android.util.SparseArray;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ProductOTInvestPreCheckJsonDataModel extends JsonModel {

    public SparseArray<ProductInvestPreCheckJsonDataModel> riskInfos;
}
