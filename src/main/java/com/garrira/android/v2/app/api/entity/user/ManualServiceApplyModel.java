/*
 * Apply reply with a title and a success tip text.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ManualServiceApplyModel extends JsonModel {

    public String title;
    public String successTips;
}
