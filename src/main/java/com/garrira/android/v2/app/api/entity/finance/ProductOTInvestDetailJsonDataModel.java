/*
 * Maps int keys to investment detail models in an Android SparseArray, holding one detail per key.
 */
package com.garrira.android.v2.app.api.entity.finance;

import android.util.SparseArray;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ProductOTInvestDetailJsonDataModel extends JsonModel {

    public SparseArray<ProductInvestDetailJsonDataModel> datas;
}
