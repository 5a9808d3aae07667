/*
 * Opens the points-club links and inspects what they start. Most land on RootControllerActivity
 * with LumiClubH5PluginV2 as the default task plugin and a JSON page-data string, whose webUrl
 * names the H5 page and whose lastPageData holds filters taken from the query. Product keys go to
 * LumiProductDetailActivity or the scratch page. Its route helper uses no server and does not
 * poll: it idles the main looper once and reads the next started intent.
 */
package com.garrira.android.common.route.h5lumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.lumiworld.LumiProductDetailActivity;
import com.garrira.android.v2.app.h5.taskplugin.v2.LumiClubH5PluginV2;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import garrira.android.fragment.H5PageData;
import service.garrira.common.RootControllerActivity;

/** The points club keys of common/route/h5lumi, each opened by its URL through the app's router. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ClubRoutesTest {

    private FragmentActivity top;

    @Before
    public void setUp() {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Intent route(String url) {
        JumpRouter.getInstance().jump(url, JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        // Idling runs the work posted during the jump, so a start scheduled there has happened
        // before the shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(top).getNextStartedActivity();
    }

    /** Opens the club H5 page of the link; returns its page data. */
    private JSONObject clubPage(String url) throws Exception {
        Intent page = route(url);
        assertEquals(RootControllerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(LumiClubH5PluginV2.class, page.getSerializableExtra("key_default_task_plugin"));
        // Page data is a JSON string here; clubPage parses it so the tests can read webUrl and the
        // lastPageData filters.
        return new JSONObject(page.getStringExtra("LAST_PAGE_DATA"));
    }

    @Test
    public void clubKeysOpenH5PagesWithTheClubPluginAndTheirFilters() throws Exception {
        assertTrue(clubPage("garrira://lumicheckin").getString("webUrl").endsWith("checkin.html"));
        assertTrue(clubPage("garrira://lumipanic").getString("webUrl").endsWith("panic-buying.html"));

        JSONObject search = clubPage("garrira://lumisearch?searchtext=tea&categoryid=5");
        assertTrue(search.getString("webUrl").endsWith("search.html"));
        // searchtext becomes the string searchText, and categoryid=5 becomes the integer
        // categoryId 5.
        assertEquals("tea", search.getJSONObject("lastPageData").getString("searchText"));
        assertEquals(5, search.getJSONObject("lastPageData").getInt("categoryId"));

        JSONObject list = clubPage("garrira://lumilist?tradetype=1&maxpoints=100&categoryid=0");
        JSONObject filters = list.getJSONObject("lastPageData");
        // tradetype stays the string "1", while maxpoints and categoryid become integers.
        // categoryid=0 is kept, so zero is not taken as missing.
        assertEquals("1", filters.getString("tradeType"));
        assertEquals(100, filters.getInt("maxPoints"));
        assertEquals(0, filters.getInt("categoryId"));
        // Filters missing from the link stay out of the page data.
        assertTrue(!filters.has("minPoints") && !filters.has("sortType"));
    }

    @Test
    public void aFilterThatIsNoWholeNumberIsLeftOutAndTheOthersKept() throws Exception {
        // 100.5 is not a whole number, so maxPoints is dropped while tradeType is kept.
        JSONObject list = clubPage("garrira://lumilist?tradetype=1&maxpoints=100.5").getJSONObject("lastPageData");
        assertEquals("1", list.getString("tradeType"));
        assertTrue(!list.has("maxPoints") && !list.has("minPoints") && !list.has("categoryId"));

        // minpoints=abc is dropped the same way, and searchText still comes through.
        JSONObject search = clubPage("garrira://lumisearch?searchtext=tea&minpoints=abc").getJSONObject("lastPageData");
        assertEquals("tea", search.getString("searchText"));
        assertTrue(!search.has("minPoints") && !search.has("categoryId"));
    }

    @Test
    public void productKeysOpenTheDetailAndTheScratchPage() {
        // Both product keys must behave the same: open the detail screen with productCode in the
        // page data's params.
        for (String key : new String[]{"pointsdetail", "scratchpointsdetail"}) {
            Intent detail = route("garrira://" + key + "?productcode=P7&tradetype=buy");
            assertEquals(LumiProductDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertTrue(((H5PageData) detail.getSerializableExtra("LAST_PAGE_DATA")).params.contains("\"productCode\":\"P7\""));
        }

        // code and title become productCode and productName, with the title's %20 decoded to a
        // space.
        Intent scratch = route("garrira://lumiscratch?code=C9&type=T1&title=a%20b");
        assertEquals(RootControllerActivity.class.getName(), scratch.getComponent().getClassName());
        assertEquals("C9", scratch.getStringExtra("productCode"));
        assertEquals("a b", scratch.getStringExtra("productName"));
    }
}
