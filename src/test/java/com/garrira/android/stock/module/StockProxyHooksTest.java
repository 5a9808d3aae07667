package com.garrira.android.stock.module;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.StockServer;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.stock.page.plugin.StockHotH5UiPlugin;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;
import com.zalderel.quote.callback.CodeMessageCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quote SDK's hooks into the app: adding a my-stock (S1009) and a "web" bundle opened as a stock web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockProxyHooksTest {

    @Rule
    public StockServer local = new StockServer();
    private FragmentActivity top;
    private final int[] code = {-1};

    @Before
    public void setUp() {
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void add() {
        new StockProxyService().queryWithCode(top, "600000", "SH", "1", new CodeMessageCallback() {
            @Override
            public void onCodeMessage(int result, String message) {
                code[0] = result;
            }
        });
    }

    @Test
    public void addingAStockSendsS1009AndReportsSuccess() throws Exception {
        add();
        assertTrue(local.request("requestCode=S1009").contains("600000"));
        assertTrue(LocalServer.await(() -> code[0] == 0));
    }

    @Test
    public void aRefusedAddReportsFailure() throws Exception {
        local.answer("S1009", "{\"code\":\"9001\",\"message\":\"full\",\"result\":{}}");
        add();
        assertTrue(LocalServer.await(() -> code[0] == 1));
    }

    @Test
    public void webBundleOpensTheStockWebPage() {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        Bundle bundle = new Bundle();
        bundle.putString("type", "web");
        bundle.putString("scene", "hot");
        bundle.putString("url", "http://127.0.0.1/hot/a.html?x=1");
        new StockProxyService().handleBundle(top, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(ThirdH5Fragment.class.getName(), started.getStringExtra("fragment_instace"));
        assertEquals("http://127.0.0.1/hot/a.html?x=1", started.getStringExtra(ThirdH5Fragment.URL_KEY));
        assertEquals(StockHotH5UiPlugin.class, started.getSerializableExtra("key_ui_plugin"));
    }
}
