/*
 * Result of submitting an address for an insurance order: result code and message, order id,
 * information text and a contract link list.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class InsuranceInvestSubmitAddressJsonDataModel extends JsonModel {
    public String resultMsg;
    public String orderId;
    public String result;
    public List<Cantract> cantract;
    public String information;
    public String resultId;

    public static class Cantract {
        public String link;
    }
}
