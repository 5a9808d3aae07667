/*
 * Holds an open flag, a comment, a success title and a button list; Btns implements Serializable
 * so that the Serializable outer class can hold it in a list.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class LjbOpenJsonDataModel extends JsonModel implements Serializable {

    public String ljbOpenFlag;
    public String comment;
    public String successTitle;
    public List<Btns> btns;

    public static class Btns implements Serializable {

        public String title;
        public String action;
        public String schema;
    }
}
