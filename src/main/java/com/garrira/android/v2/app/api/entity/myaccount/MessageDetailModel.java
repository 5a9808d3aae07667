/*
 * Holds a message id, its isOpen string and the detail text.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

public class MessageDetailModel extends JsonModel {

    public long id;
    public String isOpen;
    public String messageDetail;

}
