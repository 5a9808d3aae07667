/*
 * Holds subscription entries, each with text and string flags plus its own list of channels.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class MsgSubscribeJsonModel extends JsonModel {
    public List<SubscribeEntry> subscribeList;


    /**
     * SubscribeEntry and ChannelEntry are non-static inner classes, so the Java language needs an
     * enclosing MsgSubscribeJsonModel to create each instance.
     */
    public class SubscribeEntry {
        public String title;
        public String subTitle;
        public String closeAll;
        public String closeTipDisplay;
        public String sceneName;
        public String closeable;
        public List<ChannelEntry> channels;
    }

    public class ChannelEntry {
        public String name;
        public String displayName;
        public String status;
    }

}
