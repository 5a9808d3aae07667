/*
 * Holds id, channel, status and type strings plus an issuccess boolean that reads false when never
 * set.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ProductBatchInvestJsonDataModel extends JsonModel{

    public String bizId;
    public boolean issuccess;
    public String channel;
    public String status;
    public String bizType;//交易流水类型
    public String idempotentId;
    public String type;
}
