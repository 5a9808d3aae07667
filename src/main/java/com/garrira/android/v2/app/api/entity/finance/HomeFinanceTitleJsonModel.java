/*
 * Holds a list under bu, where each entry has an id, a nick name and a buInfo carrying a listType
 * string. All three classes implement Serializable, so the whole list can go through Java
 * serialization with the model.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class HomeFinanceTitleJsonModel extends JsonModel implements Serializable {
    public List<HomeFinanceTitleJsonModelEntity> bu;

    public static class HomeFinanceTitleJsonModelEntity implements Serializable {
        public HomeFinanceBuInfo buInfo;
        public long id;
        public String nickName;
    }

    public static class HomeFinanceBuInfo implements Serializable {
       public  String listType;
    }
}
