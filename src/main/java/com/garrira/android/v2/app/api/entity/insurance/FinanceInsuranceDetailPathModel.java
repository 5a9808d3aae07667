/*
 * Detail path response fields: desktop and mobile URLs, a path, signing values, and a result code
 * and message, all held as strings.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * 保险详情path
 *
 */
public class FinanceInsuranceDetailPathModel extends JsonModel{
    public String body;
    public String partnerId;
    public String partyNo;
    public String path;
    public String pcUrl;
    public String mobileUrl;
    public String sign;
    public String tbsn;
    public String res_code;
    public String res_msg;
}
