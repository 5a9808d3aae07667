package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Holds whether an auto-purchase exists, plus an information text.
 */
public class AutoInvestExistDataModel extends JsonModel{
    public boolean isExists;
    public String information;
}
