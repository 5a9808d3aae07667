/*
 * Builds the panel with AnydoorInfo set to a non-production environment and a server that serves
 * no plugin list, then inspects the centre screen. collect gathers each PluginItem in view order,
 * and each item's tag holds its PluginInfo. Three items are expected, with the help page first and
 * the news page second. Clicking the second item must start CacheableWebViewActivity, and its
 * plugin extra must carry that item's URL.
 */
package com.pingan.anydoor.nativeui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.hybrid.activity.CacheableWebViewActivity;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.nativeui.plugin.PluginItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Floating panel: the centre screen shows the plugins of raw plugin_data, and a click opens the plugin's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnydoorViewTest {

    private AnydoorTestServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void centreScreenShowsTheCodedPluginsAndOpensTheClickedOne() throws Exception {
        server = new AnydoorTestServer(); // no plugin list comes: the coded one stays
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // initAnydoorInfo is called here instead of startSdk so the environment field can be
        // chosen; all five fields are filled.
        AnydoorInfo info = new AnydoorInfo();
        info.appId = "TEST_APP";
        info.appVersion = "1.0";
        info.devicedId = "device-1";
        info.environment = "stg1"; // not "prd": the test plugins of raw plugin_data
        info.logState = "close";
        PAAnydoor.getInstance().initAnydoorInfo(activity, info);
        AnyDoorViewConfig config = new AnyDoorViewConfig();
        config.setVisible(true);
        PAAnydoor.getInstance().createAnydoorView(activity, config);
        PAAnydoor.getInstance().hostAppEnterHomeView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // first layout fills the screens

        ADCenterScreenView centre = AnydoorTestServer.find(PAAnydoor.getInstance().getAnydoorView(), ADCenterScreenView.class);
        List<PluginItem> items = new ArrayList<PluginItem>();
        collect(centre, items);
        // Exactly three items are expected. The first is checked for its help page and the second
        // for its news page before it is clicked.
        assertEquals(3, items.size());
        assertEquals("https://anydoor-stg.example/anydoor/help.html", ((PluginInfo) items.get(0).getTag()).url);
        PluginInfo plugin = (PluginInfo) items.get(1).getTag();
        assertEquals("https://anydoor-stg.example/anydoor/news.html", plugin.url);
        items.get(1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CacheableWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(plugin.url, ((PluginInfo) started.getSerializableExtra("plugin")).url);
    }

    /**
     * Depth-first: a PluginItem is added and not searched further, and any other group is searched
     * child by child. The list order therefore follows the order of the view tree.
     */
    private static void collect(View root, List<PluginItem> out) {
        if (root instanceof PluginItem) {
            out.add((PluginItem) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }
}
