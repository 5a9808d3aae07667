/*
 * Holds one page of insurance listing data, with paging counters, totals and the category list, as
 * a serializable JSON model.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.v2.app.api.entity.insurance.InsuranceCategoryModel;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class InsuranceProductListModel extends JsonModel implements Serializable {
    public int currentPage;
    public int nextPage;
    public int prePage;
    public int totalPage;
    public int totalCount;
    public int totalPrice;
    public List<InsuranceCategoryModel> data;
}
