package com.android.pa.pavideosign.data;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Answer model of VideoAPI.getRepeatText.
 */
public class RepeatDataModel extends JsonModel {
}
