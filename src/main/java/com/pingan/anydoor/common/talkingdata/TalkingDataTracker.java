package com.pingan.anydoor.common.talkingdata;

import com.garnonia.hyperion.core.hfstatistics.HFStatistics;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The panel's statistics: each event goes to HFStatistics with its label and attributes.
 */
public final class TalkingDataTracker {

    private TalkingDataTracker() {
    }

    public static void setTalkingData(String eventId, String label, Map<String, String> attributes) {
        if (PAAnydoor.getInstance().getContext() == null || eventId == null) {
            return;
        }
        HFStatistics.onEvent(PAAnydoor.getInstance().getContext(), eventId, label,
                attributes == null ? new HashMap<String, String>() : attributes);
    }

    /** A click on a plugin of the panel. */
    public static void trackPluginClick(PluginInfo pluginInfo) {
        track("插件点击", pluginInfo);
    }

    /** A click on the personal centre. */
    public static void trackInfo(PluginInfo pluginInfo) {
        track("个人中心点击", pluginInfo);
    }

    private static void track(String label, PluginInfo pluginInfo) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (pluginInfo != null) {
            map.put("Pluginid", pluginInfo.getPluginUid());
        }
        setTalkingData("插件", label, map);
    }
}
