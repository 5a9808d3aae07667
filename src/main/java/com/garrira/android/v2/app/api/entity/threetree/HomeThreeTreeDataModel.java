/*
 * Home screen reply: one task model with texts, a background path and a link, plus a list of task
 * and award entries, each with its own link.
 */
package com.garrira.android.v2.app.api.entity.threetree;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class HomeThreeTreeDataModel extends JsonModel {

    public SpecialActivitiesEntity homeTaskModel;
    /**
     * Null when the reply has no such list.
     */
    public List<MarQuessEntity> taskAndAward;

    public static class MarQuessEntity {
        public String id;
        public String type;
        public String typeDesc;
        public String detail;
        public String scheamUrl;
    }

    public static class SpecialActivitiesEntity {
        public String type;
        public String adNo;
        public String scheamUrl;
        public String bgPath;
        public String subTitle;
        public String title;
        public String taskIndexRewardDesc;
        public String btnText;
    }
}
