package com.pingan.anydoor.module.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.module.app.model.AppInfo;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Apps panel: the panel on the home screen asks for the app list and keeps it for the apps view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppManagerTest {

    private AnydoorTestServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void homeScreenPanelLoadsTheAppList() throws Exception {
        server = new AnydoorTestServer().answer("getAppLoadingList.do", "{\"code\":\"0\",\"body\":{\"cfgIsShow\":\"Y\",\"data\":["
                + "{\"appId\":\"APP_1\",\"appName\":\"Wallet\",\"androidPkg\":\"com.example.wallet\","
                + "\"androidUrl\":\"https://dl.example/wallet.apk\",\"displayIndex\":\"1\",\"frontDisplayIndex\":\"1\"}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        PAAnydoor.getInstance().hostAppEnterHomeView();
        String sent = server.awaitRequest("getAppLoadingList.do");
        assertNotNull(sent);
        assertTrue(sent, sent.contains("appId=TEST_APP"));

        List<AppInfo> apps = AppManager.getInstance().getAppData().getData();
        assertEquals(1, apps.size());
        assertEquals("Wallet", apps.get(0).appName);
        assertEquals("Y", AppManager.getInstance().getAppData().getCfgIsShow());
    }
}
