package com.android.pa.pavideosign.data;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Answer model of VideoAPI.checkVideoArgs.
 */
public class VideoArgsModel extends JsonModel {
}
