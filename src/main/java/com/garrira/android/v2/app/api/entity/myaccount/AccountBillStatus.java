/*
 * Holds the text, image and button label shown for one month of the bill, together with that
 * month's value.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

//流金账单中部状态的model
public class AccountBillStatus extends JsonModel {
    public String monthDescription;
    public String imageUrl;
    public String buttonText;
    public String currentMonth;
}
