package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

/**
 * A single consultant. It is also the element type of ConsultantListModelV2's data list.
 */
public class ConsultantDetailModel extends JsonModel {
    public String id;
    public String agentCode;
    public String agentName;
    public String agentUm; //代表分机号。如 8038
    public String headUrl; //	头像图片
    public String bigHeadUrl;
    public String targetQueue; //队列名称
    public String huntGroup; //队列组名
    public String reservationStatus; //预约状态，"AVABILITY": "可预约",  "FULL_NUMBER" : "可预约人数满",  "COMPLETELY_RESERVED": "预约打满", "INSIDE_AVAIMETE": "预期内"
    public String reservationStatusDesc; //预约描述 ，比如可预约，可研究，可预约，预约满等等
    public List<Content> contents;
    /**
     * reserved is false when the key is missing.
     */
    public boolean reserved; // 是否被预约
    /**
     * desc : l罹患慢性病、出行不便的中老年，更需要金融理财服务，无法自主购买，难以获利。
     * title : 金融
     */


    public class Content {
        public String desc;
        public String title;
    }
}
