/*
 * Holds status strings plus a list of contract name/link pairs, and both classes implement
 * Serializable. isForceUpdate is text, so compare it as a string rather than testing it as a
 * boolean.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class LJBShowUpgradeJsonDataModel extends JsonModel implements Serializable{
    public String retCode;
    public String migrateSwitch;
    public String upgradeInfo;
    public String isForceUpdate;
    public String contractDesc;
    public String redeemCheckStatus;

    public List<ContractList> contractList;

    public static class ContractList implements Serializable{
        public String name;
        public String link;
    }
}
