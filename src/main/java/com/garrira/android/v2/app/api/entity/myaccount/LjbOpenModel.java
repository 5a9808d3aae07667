/*
 * Flat Serializable holder of six strings, including snake_case res_code and res_msg beside
 * camelCase fields; it has no nested types.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;

public class LjbOpenModel extends JsonModel implements Serializable {

    public String res_code;
    public String res_msg;
    public String comment;
    public String successTitle;
    public String successBtnTitle;
    public String ljbOpenFlag;

}
