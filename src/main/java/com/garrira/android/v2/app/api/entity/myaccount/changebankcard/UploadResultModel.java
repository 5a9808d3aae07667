package com.garrira.android.v2.app.api.entity.myaccount.changebankcard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the reply after documents are submitted: a title, a success tip, the result id and
 * message, an isSuccess flag, and an ordered list of finish steps.
 */
public class UploadResultModel extends JsonModel implements Serializable {

    /**
     * unbindFinishStepsTips : [{"title":"1","result":["试","试","样式"]},{"title":"2","result":["试","试","样式1"]},{"title":"3","result":["试","试","样式12"]},{"title":"4","result":["试","试","样式13"]},{"title":"5","result":["试","试","样式14"]},{"title":"6","result":["试","试","样式15"]},{"title":"7","result":["试","试","样式16"]}]
     * title : 已提交
     * successTips : 资料提交完成，平台工作人员将尽快为您完成换卡资料重新进行审核，审核通过后会有短信通知您。
     * resultId :
     * resultMsg :
     */

    public String title;
    public String successTips;
    public String resultId;
    public String resultMsg;
    public List<UnbindFinishStepsTipsEntity> unbindFinishStepsTips;
    public boolean isSuccess;

    /**
     * Each step has a title and a list of result lines. The sample lists seven steps titled "1" to
     * "7", each with three lines. The step type is Serializable like its parent, so the list
     * survives when the model is serialized.
     */
    public static class UnbindFinishStepsTipsEntity implements Serializable {
        public String title;
        public List<String> result;
    }
}
