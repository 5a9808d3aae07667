/*
 * Holds a list of tasks, each with a numeric id, a task type and extra info text. The items are
 * Serializable, so they can go into a Bundle as extras.
 */
package com.garrira.android.v2.app.api.entity.user.facecheck;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class FaceCheckTaskModel extends JsonModel {

    public List<DataEntity> data;

    public static class DataEntity implements Serializable {
        public int id;
        public String taskType;
        public String taskExtInfo;
    }
}
