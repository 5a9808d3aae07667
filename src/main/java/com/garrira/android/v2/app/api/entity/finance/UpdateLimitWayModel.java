/*
 * Holds an advised channel, an upgrade state and type, a nationality and a list of available
 * channels.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * The outer class and its nested channel type both implement Serializable, so the whole object can
 * go through Java serialization.
 */
public class UpdateLimitWayModel extends JsonModel implements Serializable {

    public String adviceChannel;
    public String isUpgrading;
    public String nationality;
    /**
     * Null rather than empty when unset; check before iterating.
     */
    public List<AviableChannelListEntity> aviableChannelList;
    public String upgradeType;

    public static class AviableChannelListEntity implements Serializable {

        public String subTitle;
        public String title;
        public String upgradeType;
    }
}
