/*
 * Holds a registration check reply: a status string (201 in the sample), a message, and whether an
 * image code is needed.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

public class CheckIsRegisterDataModel extends JsonModel {

    /**
     * needImageCode : false
     * message :
     * status : 201
     */

    public boolean needImageCode;
    public String message;
    public String status;
}
