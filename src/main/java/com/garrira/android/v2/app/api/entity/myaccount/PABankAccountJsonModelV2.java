/*
 * Holds an account verification reply: a title, promotion text, personal tags, action buttons and
 * three boolean flags. The model and both nested types are Serializable, so the whole object,
 * lists included, can be passed as one serialized value.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * 新平安信息校验
 */
public class PABankAccountJsonModelV2 extends JsonModel implements Serializable {
    public String title;
    public String promoteDesc;
    //个人标签
    public List<Tags> tags;
    //按钮
    public List<Btns> btns;
    public boolean isForceOpen;
    public boolean promoteFlag;
    public boolean tipSwitchFlag;

    public static class Tags implements Serializable {
        public String name;
        public String desc;
    }

    /**
     * Each button pairs a label with a schema string.
     */
    public static class Btns implements Serializable {
        public String title;
        public String schema;
    }
}
