/*
 * Starts the SDK and answers getVoiceCommandMapperList.do with one type 1 command that belongs to
 * P_WEATHER and is keyed on weather. The load is triggered through the H5 record bridge with
 * status start. The server is shut down in finally once the request has been seen, so the later
 * matching relies only on what was kept. MatchVoiceCommand then gets a map of what was heard and
 * must return a string naming the plugin and its page.
 */
package com.pingan.anydoor.module.voice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.hybrid.bridge.ADH5IfVoice;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Voice for H5: starting a recording fills the command pool (t_voice); a heard focus word is matched to its plugin. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADVoiceManagerTest {

    @Test
    public void recordingLoadsTheCommandsAndAHeardKeyFindsItsPlugin() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(host);
        AnydoorTestServer server = new AnydoorTestServer().answer("getVoiceCommandMapperList.do",
                "{\"code\":\"0\",\"body\":{\"data\":[{\"type\":\"1\",\"url\":\"https://anydoor.example/weather.html\","
                        + "\"keys\":[\"weather\"],\"ownerPluginId\":\"P_WEATHER\"}]}}");
        try {
            ADH5IfVoice.record(new HFJsCallbackParam("ok", "fail"), "{\"status\":\"start\"}");
            assertNotNull(server.awaitRequest("getVoiceCommandMapperList.do"));
        } finally {
            server.shutdown();
        }
        Map<String, String> heard = new HashMap<String, String>();
        // The matcher receives the focus value rym_weather and the raw text. The result must carry
        // both the owner plugin id and the page of the weather command.
        heard.put("focus", "rym_weather");
        heard.put("rawtext", "weather today");
        String match = MatchVoiceCommand.getInstance().convertResult(heard);
        assertNotNull(match);
        assertTrue(match, match.contains("P_WEATHER") && match.contains("weather.html"));
    }
}
