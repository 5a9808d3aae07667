/*
 * Holds a step's result id, message and date, plus a list of example images; it and ExampleImages
 * are Serializable.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class GATRealNameAuthJsonDataModel extends JsonModel implements Serializable {
    public String stepId;
    public String successInfo;
    public String resultId;
    public String currentDate;
    public String resultMsg;
    public List<ExampleImages> exampleImages;

    public static class ExampleImages implements Serializable {
        public String key;
        public String title;
        /**
         * C-style array syntax gives the same type as String[] content; it is null until assigned.
         */
        public String content[];
        public String url;
        public String type;
    }
}
