/*
 * Holds only a result id and message, which is the whole reply for cancelling an unbinding.
 */
package com.garrira.android.v2.app.api.entity.myaccount.changebankcard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class CancelUnbindingModel extends JsonModel {

    /**
     * resultId :
     * resultMsg :
     */

    public String resultId;
    public String resultMsg;
}
