/*
 * Holds one page of messages, with its paging counts stored as longs.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class MessageCenterCategoryModel extends JsonModel {

    public String name;
    public String title;
    public String messageLife;
    public long pageSize;
    public long pageNo;
    public long totalCount;
    public long totalPage;

    /**
     * Elements are MessageCenterModel.MessageCenterDetailItem, the same item type
     * MessageCenterModel uses.
     */
    public List<MessageCenterModel.MessageCenterDetailItem> msgList;

}
