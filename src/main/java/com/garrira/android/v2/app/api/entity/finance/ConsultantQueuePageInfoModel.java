package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

/**
 * Holds one consultant's queue page: an int id, agent code, name, description, head image, queue
 * and group, plus a list of question and answer pairs.
 */
public class ConsultantQueuePageInfoModel extends JsonModel{
    public int id;
    public String agentCode;
    public String agentName;
    public String agentDescription;
    public String headUrl;
    public String targetQueue;
    public String huntGroup;
    public List<FAQListEntity> FAQList;

    public static class FAQListEntity {
        public String question;
        public String answer;
    }

}
