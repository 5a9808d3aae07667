/*
 * Holds a page of message items, a list of categories and paging counts, with no behavior.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class MessageCenterModel extends JsonModel {

    public String name;
    public String title;
    public String messageLife;
    public long pageSize;
    public long pageNo;
    public long totalCount;
    public long totalPage;
    /**
     * An int, unlike the long paging fields above; it reads 0 when never assigned.
     */
    public int newMessageCount;

    public List<MessageCenterDetailItem> msgList;
    public List<MessageCenterCategoryItem> categoryList;

    /**
     * Also the element type of MessageCenterCategoryModel.msgList, so changes here affect both
     * models.
     */
    public static class MessageCenterDetailItem {
        public long id;
        public String title;
        public String message;
        public String sendDate;
        /**
         * isOpen is a string, not a boolean, so callers compare its text.
         */
        public String isOpen;
        public String type;
        public int position;
    }

    public static class MessageCenterCategoryItem {
        public String name;
        public String title;
        public String messageTitle;
        public String sendDate;
        public String iconUrl;
        public int newMessageCount;
    }
}
