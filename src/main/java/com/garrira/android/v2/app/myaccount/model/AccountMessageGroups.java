/*
 * Container for message items of one message category; each item pairs its display fields with the
 * subscription channel entries it carries and their names.
 */
package com.garrira.android.v2.app.myaccount.model;

import com.garrira.android.v2.app.api.entity.myaccount.MsgSubscribeJsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于承载属于同种消息类别的消息组
 */
public class AccountMessageGroups {
    public List<AccountMessageItem> messageGroups = new ArrayList<AccountMessageItem>();

    /**
     * Non-static inner class, so an item can only be created through an enclosing
     * AccountMessageGroups instance.
     */
    public class AccountMessageItem {
        public String title;
        public int status;
        public String time;

        public CharSequence summary;
        public String detail;
        public List<MsgSubscribeJsonModel.ChannelEntry> channelEntries = new ArrayList<MsgSubscribeJsonModel.ChannelEntry>();
        public List<String> channelNames = new ArrayList<String>();
    }
}
