/*
 * Holds three strings describing a request type, a filter name and a type name.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

public class MyAccountInvestListFilterModel extends JsonModel {
    public String requestType;
    public String filterName;
    public String typeName;

}
