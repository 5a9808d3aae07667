/*
 * Holds the text for the next fire date, next trade date and period, plus a notification message
 * and a tip.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PayCardNextDateDataModel extends JsonModel {

    public String nextFireDateDesc;
    public String notificationMsg;
    public String periodDesc;
    public String nextTradeDateDesc;
    public String tip;
}
