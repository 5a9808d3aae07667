/*
 * Tab descriptor that adds a repayment category, a second position value and a plan-list filter
 * type to the inherited title.
 */
package com.garrira.android.v2.app.finance.model.paycard;

import com.garrira.android.common.widget.pageindicator.TabItem;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;

public class CategoryTabItem extends TabItem {
    public FinanceTextHelper.RepaymentType category;
    public int position2;
    public FinanceTextHelper.PlanListType filterType;

    /**
     * Leaves category null; the other constructor also sets the category and takes the title as a
     * CharSequence.
     */
    public CategoryTabItem(String title, int pos2, FinanceTextHelper.PlanListType type) {
        super();
        this.title = title;
        this.position2 = pos2;
        this.filterType = type;
    }
    
    public CategoryTabItem(FinanceTextHelper.RepaymentType category, CharSequence title, int pos2, FinanceTextHelper.PlanListType type) {
        super();
        this.category = category;
        this.title = title;
        this.position2 = pos2;
        this.filterType = type;
    }
}
