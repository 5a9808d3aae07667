/*
 * Data holder for promotion text, image and link strings, plus lists of buttons and contracts,
 * with no behavior.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class CheckLjbPromotionJsonDataModel extends JsonModel implements Serializable {
    public List<Btns> btns;
    public List<Contracts> contracts;
    public String version;
    public String lboPromotionSubTitle;
    public String lboIntroLinkUrl;
    public String tipSwitchFlag;
    public String lboIntroLinkTitle;
    public String lboPromotionImgUrl;
    public String agreement;
    public String lboPromotionTitle;


    /**
     * Btns and Contracts implement Serializable because the Serializable outer class holds lists
     * of them; serializing a non-empty list of a non-Serializable type fails.
     */
    public static class Btns implements Serializable {
        public String title;
        public String action;
        public String schema;
    }

    public static class Contracts implements Serializable {
        public String link;
        public String name;
    }
}
