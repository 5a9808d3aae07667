/*
 * Checks what happens when a plugin that needs login is clicked without an SSO login. The host's
 * login listener supplies a login key, and the click starts CacheableWebViewActivity with a
 * PluginInfo whose url is the signed H5 login page. That URL carries the test app id and returns
 * to the plugin's own URL.
 */
package com.pingan.anydoor.module.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.common.AnydoorConfigConstants;
import com.pingan.anydoor.hybrid.activity.CacheableWebViewActivity;
import com.pingan.anydoor.module.login.IPAADLoginListener;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Login-needing plugin: clicked without an SSO login, the host answers with its login key and the signed H5 login page opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginManager2Test {

    @Test
    public void loginNeedingPluginWithoutLoginOpensTheH5LoginPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        // As the host's home screen registers it: the host answers each login call with its key.
        PAAnydoorLogin.getInstance().setIPAADLoginListener(new IPAADLoginListener() {
            @Override
            public void onCallbackLogin() {
                PAAnydoorLogin.getInstance().setLoginKey("host-key");
            }
        });
        // Only the uid, url and needLogin are set; needLogin "Y" is what sends the click down the
        // login path.
        PluginInfo plugin = new PluginInfo();
        plugin.pluginUid = "P_SECURE";
        plugin.url = "https://anydoor.example/secure.html";
        plugin.needLogin = "Y";
        View item = new View(activity);
        item.setTag(plugin);
        // The click handler reads the plugin from the clicked view's tag, so any view carrying the
        // tag will do.
        PluginManager2.getInstance().itemClickListener.onClick(item);

        // Reads the activity start that the click recorded on the shadowed application.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CacheableWebViewActivity.class.getName(), started.getComponent().getClassName());
        String url = ((PluginInfo) started.getSerializableExtra("plugin")).url;
        // The URL must begin with the production H5 login address and a SHA1 signature parameter.
        assertTrue(url, url.startsWith(AnydoorConfigConstants.OnlineURL_PRD.URL_H5_LOGIN + "?signType=SHA1&signature="));
        assertTrue(url, url.contains("&appId=TEST_APP&"));
        assertTrue(url, url.contains("&returnURL=" + URLEncoder.encode(plugin.url, "UTF-8") + "&"));
    }
}
