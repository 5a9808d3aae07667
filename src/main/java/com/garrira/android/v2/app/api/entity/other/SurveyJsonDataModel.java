/*
 * Holds survey settings as strings: title, description, questionnaire URL and type, amount, and an
 * isVisible flag. isVisible is "Y" in the sample, so visibility is tested by comparing text.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

public class SurveyJsonDataModel extends JsonModel {

    /**
     * title : 保密文件
     * description : 对公转账
     * questionnaireUrl : https://to.sojump.com/trialRun.aspx?activityid=ACTIVITY_ID&key=SURVEY_KEY
     * questionnaireType : 0
     * amount : 0
     * isVisible : Y
     */
    public String title;
    public String description;
    public String questionnaireUrl;
    public String questionnaireType;
    public String amount;
    public String isVisible;
}
