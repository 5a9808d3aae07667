/*
 * A named category with a logo URL and its products; Serializable, as are the product and tag
 * models it holds.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class InsuranceCategoryModel extends JsonModel implements Serializable{
    public String logoUrl;
    public List<InsuranceProductModel> productInfoGsonList;
    public String name;
}
