/*
 * Holds four identity strings, idType, idNo, mobileNo and partyNo, with no checks.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

public class UserIdentity extends JsonModel {
  public String idType;
  public String idNo;
  public String mobileNo;
  public String partyNo;
}
