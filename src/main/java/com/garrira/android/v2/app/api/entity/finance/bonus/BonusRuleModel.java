/*
 * Carries the three strings shown for a bonus rule: a title, its description and a button label.
 */
package com.garrira.android.v2.app.api.entity.finance.bonus;

import com.garrira.android.v2.base.net.model.JsonModel;

public class BonusRuleModel extends JsonModel {

    public String title;
    public String ruleDescription;
    public String btnLabel;
}
