/*
 * Runs the banner path end to end across two app starts. A first HomeActivity fetches and draws
 * three banners, and its reply leaves a file at HomeCacheManager's disk path. With the in-memory
 * home data cleared and the server shut down, that file is the only source left. A second
 * HomeActivity must then draw the same three banners after the splash has reloaded the file.
 */
package com.garrira.android.v2.app.other.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.garrira.android.R;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.activity.WelcomeActivity;
import com.garrira.android.common.component.BroadcastManager;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.util.FileCacheManager;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.other.home.HomeCacheManager;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The home tab built by HomeActivity: its M6003 reply's banners show and turn by themselves; after a
 * restart (the splash loads the disk cache) they show again with the server down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class HomeFragmentTest {

    /**
     * A new server per test instance, serving the canned M6003 reply.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void theHomeReplysBannersShowAndAreCachedForTheNextStart() throws Exception {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        EventBus2.getInstance().registerTarget(new AppFacade());
        EventBus2.getInstance().registerTarget(new UserFacade());
        // The test runs logged out.
        GlobalApp.user.setLoginState(false);
        local.answer("M6003", "{\"advertisementList\":[{\"adNo\":\"a1\",\"showUrl\":\"http://127.0.0.1:1/a.png\"},"
                + "{\"adNo\":\"a2\",\"showUrl\":\"http://127.0.0.1:1/b.png\"},"
                + "{\"adNo\":\"a3\",\"showUrl\":\"http://127.0.0.1:1/c.png\"}]}");
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = first.get();
        // The home request has already gone out during setup, and it carries isAdvList.
        assertTrue(local.request("M6003").contains("isAdvList"));
        final AutoScrollBanner banner = (AutoScrollBanner) home.findViewById(R.id.layout_advertise);
        // getRealCount is compared rather than the pager's page count, and the wait ends once all
        // three ads are in the adapter.
        assertTrue(LocalServer.await(() -> banner.getAdapter() != null
                && ((AutoScrollBanner.BannerPagerAdapter) banner.getAdapter()).getRealCount() == 3));
        // The banner turns to the next picture by itself after its interval.
        ViewPager pager = (ViewPager) banner.findViewById(R.id.auto_scroll_pager);
        int shown = pager.getCurrentItem();
        // The current item is a multiple of 3, not necessarily 0, so the pager's positions wrap
        // over the three ads.
        assertEquals(0, shown % 3);
        // Advancing the main looper 4100 ms moves the pager exactly one page forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(shown + 1, pager.getCurrentItem());

        // Restart with the server down: the splash loads the cache that the reply left on disk.
        assertTrue(LocalServer.await(() -> FileCacheManager.getInstance().fileExists(HomeCacheManager.DISK_CACHE_PATH)));
        // The first activity goes through its full teardown before the restart.
        first.pause().stop().destroy();
        // Clearing the in-memory home data leaves only the disk file to restore it from.
        HomeCacheManager.getInstance().setHomeData(null);
        // With the server down, any banners drawn later come from the cache.
        local.server.shutdown();
        // A launcher intent starts the splash the way the system launches the app.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Local broadcasts are switched on before code 1 is sent; the wait that follows expects
        // the home data to be loaded again after it.
        BroadcastManager.getInstance(welcome).toggleLocalBroadcast(true);
        BroadcastManager.getInstance(welcome).sendLocalBroadcast(1, Bundle.EMPTY);
        assertTrue(LocalServer.await(() -> HomeCacheManager.getInstance().getHomeData() != null));
        // A fresh HomeActivity reads the restored data, so it draws the three banners without the
        // server.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final AutoScrollBanner cached = (AutoScrollBanner) again.findViewById(R.id.layout_advertise);
        assertTrue(LocalServer.await(() -> cached.getAdapter() != null
                && ((AutoScrollBanner.BannerPagerAdapter) cached.getAdapter()).getRealCount() == 3));
    }
}
