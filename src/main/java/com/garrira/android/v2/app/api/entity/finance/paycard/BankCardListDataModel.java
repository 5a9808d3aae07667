/*
 * Groups the bound and binding card lists with three int maximums for card counts by kind, which
 * read 0 when not set.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class BankCardListDataModel extends JsonModel {
    public int maxFinancingCard;
    public int maxRepaymentCard;
    public int maxSalaryCard;
    public List<BindedCardDataEntity> bindedCardData;
    public List<BindingCardDataEntity> bindingCardData;
}
