/*
 * Checks several finance helpers under Robolectric; the network tests use a fresh MockWebServer
 * that setUp points NetworkSync at and tearDown detaches. serve() wraps a result in the success
 * envelope. await() polls a condition while running main-looper tasks, so asynchronous callbacks
 * land before the assertions. The settings test resets ProductRegistry's static lists and version
 * because that state outlives a single test. The remaining tests register a bus target for one
 * call, drive the ChinaPay check through the result that Utils stores, and feed scroll positions
 * straight into the finance list view.
 */
package com.garrira.android.v2.app.finance;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.config.FinanceListHostConfigLoader;
import com.garrira.android.v2.app.finance.config.ProductSettingLoader;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.ChinaPayHelper;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.NetworkSync;
import com.hxcr.chinapay.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Finance core jobs: product settings (K1009) and list host config from a local server, the bus
 * lookup of a page class, the ChinaPay result check and the list's load-more trigger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FinanceCoreTest.App.class)
public class FinanceCoreTest {

    /** The app's base Application, which the request headers read the app version from. */
    public static class App extends GlobalApp {
    }

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        // This undoes every global that setUp changed, so later tests in the same JVM do not send
        // requests to a server that is gone; sync() runs again after the reset.
        server.shutdown();
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    /**
     * The result is spliced in raw, so it must itself be valid JSON, for example the object with
     * id 41 that the host config test serves.
     */
    private void serve(String result) {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}"));
    }

    /**
     * The condition is checked up to 300 times, with a main-looper idle and a 10 ms sleep between
     * checks, about three seconds in all. The last result is returned rather than thrown, so
     * callers assert on it. A condition that is never true simply spends the whole wait.
     */
    private static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return done.call();
    }

    /**
     * Counts entries over both registry lists, so the test can see whether a repeated load added
     * anything.
     */
    private static int registered() {
        return ProductRegistry.products.size() + ProductRegistry.priorityProducts.size();
    }

    @Test
    public void settingsRegisterEachNewVersionOnce() throws Exception {
        // The registry is static, so it is emptied and its version zeroed first; the count taken
        // below then depends only on this test's loads.
        ProductRegistry.products.clear();
        ProductRegistry.priorityProducts.clear();
        ProductRegistry.version = 0;
        // The body carries version 3 with one added filter for category 806, and the same body is
        // served twice.
        String settings = "{\"productCategorySettings\":{\"version\":\"3\",\"add\":[{\"filter\":{\"productCategory\":\"806\"},"
                + "\"productDetailUrl\":\"http://h5/806\"}]}}";
        serve(settings);
        ProductSettingLoader.loadSettings();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The K1009 request code travels in the request body, not in the path.
        assertTrue(request.getBody().readUtf8().contains("requestCode=K1009"));
        assertTrue(await(() -> ProductRegistry.findProduct("806", null) != null));
        assertEquals(3, ProductRegistry.version);
        int count = registered();

        // The second load sees the same version 3. await(() -> false) spends its full three
        // seconds so that any late callback has run, and an unchanged count shows the repeated
        // version registered nothing.
        serve(settings);
        ProductSettingLoader.loadSettings();
        server.takeRequest(5, TimeUnit.SECONDS);
        await(() -> false);
        assertEquals(count, registered());
    }

    @Test
    public void hostConfigIsCachedById() throws Exception {
        // An id of 41 with an empty host list is enough to check the cache.
        serve("{\"id\":41,\"hosts\":[]}");
        FinanceListHostConfigLoader.load();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // Only the path prefix is checked, so any query string on the productProperty call does
        // not matter.
        assertTrue(request.getPath(), request.getPath().startsWith("/api/m-list/service/productProperty"));
        assertTrue(await(() -> FinanceListHostConfigLoader.getCachedConfig() != null));
        assertEquals(41, FinanceListHostConfigLoader.getCachedConfig().id);
    }

    /**
     * This target answers AppFacade/getTargetClass with Activity.class for "invest" and with a
     * String for any other URL, which gives BusFacade both a class answer and a non-class answer.
     */
    public static class PageTarget extends BusTarget {
        @BusInterface("AppFacade/getTargetClass")
        public Object getTargetClass(String url) {
            return "invest".equals(url) ? Activity.class : "not a class";
        }
    }

    @Test
    public void targetClassComesFromTheBusOnlyWhenItIsAClass() {
        PageTarget target = new PageTarget();
        EventBus2.getInstance().registerTarget(target);
        // The finally block takes the target off the shared EventBus2 singleton even when an
        // assertion fails.
        try {
            assertEquals(Activity.class, BusFacade.getTargetClass("invest"));
            // The String answer for "other" comes back from BusFacade as null.
            assertNull(BusFacade.getTargetClass("other"));
        } finally {
            EventBus2.getInstance().unregister(target);
        }
    }

    @Test
    public void payResultIsSuccessOnlyForRespCode0000() {
        // checkPayResult is passed null and still decides from the result stored in Utils: 0000
        // gives true, while 1001 and an empty string give false.
        Utils.setPayResult("<respCode>0000</respCode>");
        assertTrue(ChinaPayHelper.checkPayResult(null));
        Utils.setPayResult("<respCode>1001</respCode>");
        assertFalse(ChinaPayHelper.checkPayResult(null));
        Utils.setPayResult("");
        assertFalse(ChinaPayHelper.checkPayResult(null));
    }

    @Test
    public void listAsksForMoreOnceNearTheEndUntilReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FinanceActionSlideExpandBottomFloatListView list = new FinanceActionSlideExpandBottomFloatListView(activity);
        // The one-item adapter just gives the list an adapter; the onScroll calls below pass their
        // own counts.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a"}));
        final AtomicInteger asked = new AtomicInteger();
        list.setLoadMoreListener(new FinanceActionSlideExpandBottomFloatListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked.incrementAndGet();
            }
        });
        // onScroll takes the first visible row, the visible count and the total. Starting at row 0
        // with 20 of 21 rows in view asks for nothing.
        list.onScroll(list, 0, 20, 21);
        assertEquals(0, asked.get());
        // Scrolling on to first row 15 asks once, and the further scroll to 16 asks no more, so
        // the request stays latched.
        list.onScroll(list, 15, 5, 21);
        list.onScroll(list, 16, 5, 21);
        assertEquals(1, asked.get());
        // resetLoadMore clears the latch, so the same position 16 asks again and brings the count
        // to 2.
        list.resetLoadMore();
        list.onScroll(list, 16, 5, 21);
        assertEquals(2, asked.get());
    }
}
