/*
 * Holds a list of service entries; isLocalServiceItem separates entries that carry a nonzero int
 * icon from the rest.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class StockAddedServiceModel extends JsonModel {
  public List<AddedServiceItem> data;

  public static class AddedServiceItem {
    public String providerCode;
    public String providerName;
    public String serviceName;
    public String serviceUrl;
    public String isJump;
    public String iconUrl;
    public int iconResource;
    public int iconBackcolor;
    public String isIdentification;

    /**
     * Sets five of the nine fields; providerCode, providerName, isJump and isIdentification stay
     * null.
     */
    public AddedServiceItem(int iconResource, int iconBackcolor, String serviceName,
                            String serviceUrl, String iconUrl) {
      this.iconResource = iconResource;
      this.iconBackcolor = iconBackcolor;
      this.serviceName = serviceName;
      this.serviceUrl = serviceUrl;
      this.iconUrl = iconUrl;
    }

    /**
     * Decides by iconResource alone: an entry made with iconResource 5 returns true, and one made
     * with 0 returns false even if iconUrl is set.
     */
    public boolean isLocalServiceItem() {
      return iconResource != 0;
    }
  }
}
