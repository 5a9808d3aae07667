/*
 * State for one list tab: the menu entry, the products loaded so far, an optional button, a data
 * item and a hasMore flag that starts true.
 */
package com.garrira.android.myaccount.model;

import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;

import java.util.ArrayList;
import java.util.List;

public class InvestListState {
    public MenuItem menuItem;
    public List<AccountInvestListBusinessModel.ProductEntity> products = new ArrayList<>();
    public AccountInvestListBusinessModel.ButtonEntity button;
    public boolean hasMore = true;
    public AccountInvestListBusinessModel.DataEntityItem dataItem = new AccountInvestListBusinessModel.DataEntityItem();
}
