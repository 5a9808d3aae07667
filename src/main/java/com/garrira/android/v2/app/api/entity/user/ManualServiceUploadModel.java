/*
 * Upload step reply: check status flags with a flow id, upload items with tips, security
 * questions, and union pay order fields.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable: passed whole between the manual-service pages in their arguments.
 */
public class ManualServiceUploadModel extends JsonModel implements Serializable {

    /**
     * Every nested type implements Serializable because serializing this object writes its fields
     * too. A non-null field of a non-Serializable type would make that throw
     * NotSerializableException.
     */
    public CheckStatus checkStatus;
    public List<UploadInfosEntity> uploadInfos;
    public List<SeqQuestionsEntity> seqQuestions;
    public UnionPayInfo unionPayInfo;

    /**
     * Booleans default to false when absent, so a missing flag reads as not needed.
     */
    public static class CheckStatus implements Serializable {
        public String flowId;
        public boolean needChinaPayCheck;
        public boolean needNewLoginPwd;
        public boolean needSeqQuestion;
    }

    public static class UploadInfosEntity implements Serializable {
        public String type;
        public String title;
        public DetailTips detailTips;
        public List<String> uploadTips;
    }

    public static class SeqQuestionsEntity implements Serializable {
        public String id;
        public String questionDesc;
    }

    public static class DetailTips implements Serializable {
        public String title;
        public String type;
    }

    /**
     * All order fields, the sign included, are strings.
     */
    public static class UnionPayInfo implements Serializable {
        public String merchantId;
        public String merchantOrderId;
        public String merchantOrderTime;
        public String orderKey;
        public String sign;
    }
}
