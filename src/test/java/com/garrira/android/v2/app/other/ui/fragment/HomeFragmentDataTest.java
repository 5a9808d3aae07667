/*
 * Starts the real HomeActivity against a LocalServer that answers request codes with canned JSON,
 * then checks what the home tab draws from each reply. Each test queues its reply with
 * local.answer before building the activity, so the reply is in place when the activity asks for
 * it. Drawn views are polled with LocalServer.await because they fill only after a reply is
 * parsed. The bus targets and login flag live in process-wide singletons, so setUp and tearDown
 * both set the login flag.
 */
package com.garrira.android.v2.app.other.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.account.AccountInfo;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.other.ui.wideget.MarqueeView;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The home tab built by HomeActivity: its M6003 reply's marketing area, recommend pictures and quick
 * entries are drawn; a logged-in user not yet authenticated is shown the authorization popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class HomeFragmentDataTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own server and
     * canned replies.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        // Both facades are registered on the shared bus before any activity is built, so the calls
        // the home tab posts on the bus have targets.
        EventBus2.getInstance().registerTarget(new AppFacade());
        EventBus2.getInstance().registerTarget(new UserFacade());
        // Every test starts logged out; the popup test sets its own login state.
        GlobalApp.user.setLoginState(false);
    }

    @After
    public void tearDown() {
        // GlobalApp.user is static, so resetting it here keeps the popup test's login from
        // carrying into later tests.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void theReplysMarketingAreaPicturesAndQuickEntriesAreDrawn() throws Exception {
        // templateType "1" with two feature items fills the marketing area. The two IMAGE
        // recommends fill the picture row under "Picks", and the two special items fill the
        // quick-entry list under "Quick".
        local.answer("M6003", "{\"featureList\":{\"templateType\":\"1\",\"data\":["
                + "{\"title\":\"Gold\",\"subTitle\":\"daily\",\"redirectUrl\":\"garrira://a\"},"
                + "{\"title\":\"Funds\",\"subTitle\":\"week\",\"redirectUrl\":\"garrira://b\"}]},"
                + "\"recommendData\":{\"title\":\"Picks\",\"recommend\":["
                + "{\"contentType\":\"IMAGE\",\"content\":{\"imagePath\":\"http://127.0.0.1:1/p.png\"}},"
                + "{\"contentType\":\"IMAGE\",\"content\":{\"imagePath\":\"http://127.0.0.1:1/q.png\"}}]},"
                + "\"specialData\":{\"title\":\"Quick\",\"special\":["
                + "{\"link\":\"a\",\"investPeriod\":\"3 months\"},{\"link\":\"b\",\"investPeriod\":\"6 months\"}]}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewGroup quick = (ViewGroup) home.findViewById(R.id.list_part3);
        // The wait ends once the quick list holds one child per special item, which is two.
        assertTrue(LocalServer.await(() -> quick.getChildCount() == 2));
        // The second child shows the second item's investPeriod, so the list keeps the reply's
        // order.
        assertEquals("6 months", ((TextView) quick.getChildAt(1).findViewById(R.id.desctitle1)).getText().toString());
        assertEquals("Quick", ((TextView) home.findViewById(R.id.title_text3)).getText().toString());
        assertEquals("Picks", ((TextView) home.findViewById(R.id.title_text1)).getText().toString());
        // The feature items sit in the marketing area's second child. item1 and item2 take the
        // first and second data entries, with title going to item_title and subTitle to
        // item_subtitle.
        ViewGroup area = (ViewGroup) ((ViewGroup) home.findViewById(R.id.marketing_area)).getChildAt(1);
        assertEquals("Gold", ((TextView) area.findViewById(R.id.item1).findViewById(R.id.item_title)).getText().toString());
        assertEquals("week", ((TextView) area.findViewById(R.id.item2).findViewById(R.id.item_subtitle)).getText().toString());
    }

    @Test
    public void theMarqueeTellsTheShownItemsPosition() throws Exception {
        // The taskAndAward list has two entries, and the marquee gets one child per entry.
        local.answer("M6170", "{\"taskAndAward\":[{\"id\":\"1\",\"type\":\"0\",\"detail\":\"a\"},"
                + "{\"id\":\"2\",\"type\":\"3\",\"detail\":\"b\"}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final MarqueeView marquee = (MarqueeView) home.findViewById(R.id.marqueeview);
        assertTrue(LocalServer.await(() -> marquee.getChildCount() == 2));
        // One step forward makes the marquee report position 1, the index of the second entry.
        marquee.showNext();
        assertEquals(1, marquee.getPosition());
    }

    @Test
    public void aLoggedInUserNotYetAuthenticatedIsShownTheAuthorizationPopup() {
        // An empty AccountInfo with a user id and the login flag set gives a logged-in user whose
        // account holds no authentication.
        GlobalApp.user.setAccountInfo(new AccountInfo());
        GlobalApp.user.setUserId("u1");
        GlobalApp.user.setLoginState(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The home tab comes back into view, its window shown.
        home.pause().resume();
        // Idling runs the main looper's pending tasks, and the popup is looked for only after they
        // have run.
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        assertTrue(popup.isShowing());
        // The popup's close view dismisses it.
        popup.getContentView().findViewById(R.id.close).performClick();
        assertFalse(popup.isShowing());
    }
}
