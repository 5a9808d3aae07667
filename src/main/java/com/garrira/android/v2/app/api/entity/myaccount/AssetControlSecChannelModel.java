/*
 * Data holder of string flags, a phone number and two channel lists, with no behavior.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class AssetControlSecChannelModel extends JsonModel implements Serializable {


    public String flowId;

    public String phoneNo;

    public String isSetSecurityAnswer;

    public String isNameauthentication;


    /**
     * Must stay Serializable because the Serializable outer class holds a List of these; Java
     * serialization of a non-empty list of a non-Serializable type fails.
     */
    public static class ChannelListEntity implements Serializable {

        public String channel;

        public String channelDesc;
    }

    public List<String> channels;
    public List<ChannelListEntity> channelList;
}
