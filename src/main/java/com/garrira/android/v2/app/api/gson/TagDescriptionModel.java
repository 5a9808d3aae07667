/*
 * Holds two titled sections of a reply: tag descriptions with an id, title and content, and
 * customer service entries with a channel, number, title, content and logo. Either section stays
 * null when it is absent from the reply.
 */
package com.garrira.android.v2.app.api.gson;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class TagDescriptionModel extends JsonModel {

    public TagDescriptionsEntity tagDescriptions;
    public CustomerServiceEntity customerService;

    public static class TagDescriptionsEntity {
        public String titleName;
        public List<TagDescriptionDataEntity> data;
    }

    /**
     * Top-level rather than nested in TagDescriptionsEntity, though it is used only by that
     * section's data list.
     */
    public static class TagDescriptionDataEntity {
        public String id;
        public String title;
        public String content;
    }

    public static class CustomerServiceEntity {
        public String titleName;
        public List<CustomerServiceDataEntity> data;
    }

    /**
     * Every field is text, including number.
     */
    public static class CustomerServiceDataEntity {
        public String channel;
        public String number;
        public String title;
        public String content;
        public String logo;
    }
}
