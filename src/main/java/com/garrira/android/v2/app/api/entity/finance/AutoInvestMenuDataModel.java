package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

/**
 * Holds the auto-purchase menu as a list of entries, each with a status, image name, title and two
 * description texts.
 */
public class AutoInvestMenuDataModel extends JsonModel {
    public List<MenuInfoEntity> menuInfo;

    public static class MenuInfoEntity {

        public String status;
        public String imgName;
        public String menuDesc;
        public String menuTitle;
        public String statusDesc;
    }
}
