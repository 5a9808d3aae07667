/*
 * Carries a flowId string and a boolean that reads false when never set.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

public class AssetControlSecCommitModel extends JsonModel {

    public String flowId;

    public boolean secQuestionAnswerWrong;
}
