/*
 * Describes the card-change options for one flow. Each option pairs a boolean availability flag
 * with a tip string. The sample reply carries result id 400133 and a prompt to choose a method.
 */
package com.garrira.android.v2.app.api.entity.myaccount.changebankcard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;

public class ChangeCardWayModel extends JsonModel {

    /**
     * data : {"flowId":"890890908","faceCompare":true,"faceCompareTip":"面对面自助办理抵押换卡并且当面人脸识别通过率相对较高，后续换卡成功率也更高","chinaPayCheckSupport":true,"chinaPayCheckTip":"使用对公换卡成功率更高，银行处理时间更短，但要求户名必须为法人","idType":"01","overfulfil":true,"overfulfilTip":"该笔资产项目已满标，无法使用对公换卡"}
     * resultId : 400133
     * resultMsg : 请选择换卡方式
     */

    public DataEntity data;
    public String resultId;
    public String resultMsg;

    /**
     * DataEntity is Serializable while the outer model is not, so only this inner object can be
     * passed on through Java serialization. flowId is a String even though the sample value is
     * numeric.
     */
    public static class DataEntity implements Serializable {
        public String flowId;
        public boolean faceCompare;
        public String faceCompareTip;
        public boolean chinaPayCheckSupport;
        public String chinaPayCheckTip;
        public String idType;
        public boolean overfulfil;
        public String overfulfilTip;
    }
}
