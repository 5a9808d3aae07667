/*
 * Channel reply nested under data: one advised channel and a list of other available channels.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class BankCardChannelModel extends JsonModel {

    public Data data;

    public static class Data {
        public String adviceChannel;
        public List<String> otherAvailableChannels;
    }
}
