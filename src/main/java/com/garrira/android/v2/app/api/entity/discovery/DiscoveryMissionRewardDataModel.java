package com.garrira.android.v2.app.api.entity.discovery;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Holds a mission reward response: a long count, two visibility flags, and the text, icon and
 * schema link shown with it.
 */
public class DiscoveryMissionRewardDataModel extends JsonModel {
    public long num;
    public boolean visible;
    public boolean popVisible;
    public String schemaUrl;
    public String content;
    public String title;
    public String iconLink;
    public String enterDesc;
}
