/*
 * Holds only the result id of its reply.
 */
package com.garrira.android.v2.app.api.entity.user.facecheck;

import com.garrira.android.v2.base.net.model.JsonModel;

public class FaceCheckOpenModel extends JsonModel {

    public String resultId;
}
