/*
 * Wraps a list of category and name string pairs; nameList is null until assigned.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class BuyBackNamesModel extends JsonModel {

    public List<BuyBackNameModel> nameList;


    public static class BuyBackNameModel {
        public String category;
        public String name;
    }
}
