/*
 * Pairs one partyNo with a list of broker entries, each holding a brokerAccount and an isDefault
 * flag kept as a String.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class BrokerSignedModel extends JsonModel {

  public String partyNo;

  public List<BrokerSignedItem> brokerList;

  public static class BrokerSignedItem {
    public String brokerName;
    public String brokerCode;
    public String channel;
    public String brokerAccount;
    public String isDefault;
  }
}
