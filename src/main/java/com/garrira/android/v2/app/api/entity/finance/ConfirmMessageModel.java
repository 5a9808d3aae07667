package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

/**
 * Holds pending applications along with approved and unapproved texts. retCode is a String whose
 * values are listed beside it, and each entry carries a name, product id, status, time and sid.
 */
public class ConfirmMessageModel extends JsonModel{
    public String retCode;// 0  成功   1 输入参数错误   2 无此状态数据   3数据库操作错误
    public String approvedInfo;
    public String unApproveInfo;
    public List<DataEntity> data;

    public static class DataEntity{
        public String productDisplayName;//产品名称
        public String productId;//”C-TRUST-N01-0022”---跟代码对应上
        public String status;//”pending”---状态
        public String createdAt;//申请时间
        public String sid;//”145”---表示这是合格投资者的第几个未审核申请，从下往上按1，2，3。。。排布
    }
}
