package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

public class VipAgentJsonDataModel extends JsonModel {

    /**
     * isShow : Y
     * title : VIP客户经理
     * subTitle : 专属客户经理
     * hotLine :
     */

    public String isShow;  //0隐藏 1展示（默认隐藏）
    public String title; // VIP客户经理
    public String subTitle; // 您的专属VIP客户经理是xx
    /**
     * hotLine is empty in the sample and stays null unless the response sends it.
     */
    public String hotLine;
}
