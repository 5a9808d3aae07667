/*
 * Holds a list of broker entries in a JsonModel subclass; every entry field, including the
 * flag-like isRecommend and isFold, is kept as a plain String.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class BrokerBindModel extends JsonModel {

  public List<BrokerBindItem> brokerList;

  public static class BrokerBindItem {
    public String brokerName;
    public String brokerCode;
    public String channel;
    public String isRecommend;
    public String isFold;
    public String brokerLogo;
    public String maintaining;
    public String remark;
  }
}
