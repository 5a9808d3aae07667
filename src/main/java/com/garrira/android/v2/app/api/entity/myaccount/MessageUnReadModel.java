/*
 * hasNew is a string flag, while count is an int that defaults to 0.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

public class MessageUnReadModel extends JsonModel {
    public String hasNew;
    public int count;
}
