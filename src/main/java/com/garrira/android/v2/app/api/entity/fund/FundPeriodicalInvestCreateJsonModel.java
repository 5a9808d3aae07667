/*
 * Result of creating a periodic investment: a return code and message, plus a Content holding the
 * first invest date as a string.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.base.net.model.JsonModel;

public class FundPeriodicalInvestCreateJsonModel extends JsonModel {

    public String retCode;
    public String retMessage;
    public Content createFixedInvestmentResultContent;

    public static class Content {
        public String firstInvestDate;
    }

}
