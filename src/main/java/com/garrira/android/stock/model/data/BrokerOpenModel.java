/*
 * Holds a list of broker entries in a JsonModel subclass. Each entry carries display text, a logo,
 * a commission value and two URLs, all stored as plain Strings with no parsing or checks.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class BrokerOpenModel extends JsonModel {

  public List<BrokerOpenItem> brokerList;

  public static class BrokerOpenItem {
    public String brokerName;
    public String brokerCode;
    public String channel;
    public String recommend;
    public String commission;
    public String brokerLogo;
    public String maintaining;
    public String promotionText;
    public String appEvokeUrl;
    public String androidDownloadUrl;
  }
}
