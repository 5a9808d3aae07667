/*
 * Checks the "favorite_count" task of the hot combination page from end to end. The route opens a
 * `CommonActivity` whose web view loads a page on the loopback address, and the test gets the
 * "AndroidBridge" script interface. It calls the interface the way page script would, with a task
 * array. The plugin must then send S1021 with the item id and call the page's named callback with
 * the count taken from the stubbed reply.
 */
package com.garrira.android.stock.page.plugin;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.StockServer;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hot combination page's "favorite_count" action: the S1021 count of an item is handed back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockHotH5TaskPluginTest {

    @Rule
    public StockServer local = new StockServer();

    @Test
    public void favoriteCountAnswersThePageWithTheS1021Number() throws Exception {
        // The stubbed reply makes S1021 return "12", which is the last argument the callback must
        // receive.
        local.answer("S1021", "{\"number\":\"12\"}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class,
                LocalServer.route(top, "garrira://stockweb?scene=hot&title=hot&url=http%3A%2F%2F127.0.0.1%2Fhot.html")).setup().get();
        // Runs the work posted during setup so that the web view and its script interface exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final WebView webView = (WebView) host.findViewById(R.id.webView);
        final DefaultThirdH5UiPlugin.JsBridge bridge = (DefaultThirdH5UiPlugin.JsBridge) shadowOf(webView).getJavascriptInterface("AndroidBridge");
        // The bridge is called on a separate thread, as page script calls arrive off the main
        // thread. The callback name "cnt" and item id "p1" come back in the loaded callback URL.
        Thread page = new Thread(() -> bridge.jvWebViewDidCallFromJS("[{\"task\":\"favorite_count\",\"callback\":\"cnt\",\"itemId\":\"p1\"}]"));
        page.start();
        // The wait is capped at 5 seconds so that a bridge call which never returns cannot hang
        // the test.
        page.join(5000);

        assertTrue(local.request("requestCode=S1021").contains("p1"));
        // The page is answered by loading a script URL. For this input the URL ends in
        // `cnt('1','p1','12')`: the callback name, then '1', the item id and the count from S1021.
        assertTrue(LocalServer.await(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).endsWith("cnt('1','p1','12')")));
    }
}
