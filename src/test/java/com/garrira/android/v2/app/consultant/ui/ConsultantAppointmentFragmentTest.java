/*
 * Runs the appointment booking flow in ConsultantActivity against LocalServer answers keyed by
 * request code: M6137 fills the form, M6138 supplies the times shown in a popup, and M6139
 * confirms the booking. Popup views are found through the window manager's root views, since they
 * are not in the activity's hierarchy. Every click idles the main looper first so pending
 * transactions and requests land. The second test checks that the page dims to 0.2 alpha while the
 * time popup shows and returns to 1 once it is dismissed.
 */
package com.garrira.android.v2.app.consultant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.base.component.jump.JumpRouter;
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
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Booking from an agent's detail: form M6137, times M6138 in the popup, type picker, submit M6139 -> success page;
 * leaving the time popup with the back key undims the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ConsultantAppointmentFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    /**
     * Image loading is initialised and a logged-in user set before the pages are built; tearDown
     * clears only the login flag, so the user id stays set for later tests.
     */
    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        GlobalApp.user.setUserId("u1");
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void bookingATimeOpensTheSuccessPage() throws Exception {
        // One consult type with key 1, which the submit must send as advisoryType.
        local.answer("M6137", "{\"agentName\":\"王顾问\",\"consultTypes\":[{\"key\":\"1\",\"value\":\"基金\"}],"
                + "\"reservationScheduleTitle\":\"选择时间\",\"reservationType\":{\"key\":\"VIDEO\",\"value\":\"视频\"}}");
        // One consultable date with one consultable slot, id S1, so item 0 of the time list is
        // that slot.
        local.answer("M6138", "{\"consultableDayNum\":1,\"consultDates\":[{\"date\":\"2026-12-16\",\"dateDisplay\":\"12-16\","
                + "\"dateDesc\":\"周三\",\"consultable\":true,\"consultTimes\":[{\"id\":\"S1\",\"time\":\"10:00\",\"consultable\":true}]}]}");
        local.answer("M6139", "{\"title\":\"预约成功\",\"agentName\":\"王顾问\",\"timeDisaply\":\"12-16 10:00\",\"tips\":\"准时\"}");
        final ConsultantActivity host = Robolectric.buildActivity(ConsultantActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("agentId", "7");
        bundle.putString("from", ConsultantDetailFragment.class.getSimpleName());
        bundle.putString("type", "CREATE");
        JumpRouter.from(host).withArgs(bundle).to(ConsultantAppointmentFragment.class);
        // The agentId argument must reach the M6137 body.
        assertTrue(local.request("M6137").contains("\"agentId\":\"7\""));

        click(host, R.id.relative_select_time_container);
        assertNotNull(local.request("M6138"));
        assertTrue("no time popup", LocalServer.await(() -> inWindows(R.id.list_time) != null));
        ListView times = (ListView) inWindows(R.id.list_time);
        // Clicking item 0 chooses slot S1, sent later as scheduleId.
        times.performItemClick(null, 0, 0);
        // The type picker opens with the only type selected, so confirming picks key 1.
        click(host, R.id.relative_select_consultant_type);
        inWindows(R.id.pick_confirm).performClick();
        click(host, R.id.btn_submit_appointment);

        String booked = local.request("M6139");
        assertTrue(booked, booked.contains("\"scheduleId\":\"S1\"") && booked.contains("\"advisoryType\":\"1\""));
        // The success fragment can be added after the answer is handled, so the check polls for a
        // visible instance.
        assertTrue("success page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConsultantAppointmentSuccessFragment && f.isVisible()) return true;
            }
            return false;
        }));
    }

    @Test
    public void backKeyOnTheTimePopupUndimsThePage() throws Exception {
        // A reduced form answer without consult types is enough to reach the time popup.
        local.answer("M6137", "{\"agentName\":\"王顾问\",\"reservationScheduleTitle\":\"选择时间\"}");
        local.answer("M6138", "{\"consultableDayNum\":1,\"consultDates\":[{\"date\":\"2026-12-16\",\"dateDisplay\":\"12-16\","
                + "\"dateDesc\":\"周三\",\"consultable\":true,\"consultTimes\":[{\"id\":\"S1\",\"time\":\"10:00\",\"consultable\":true}]}]}");
        final ConsultantActivity host = Robolectric.buildActivity(ConsultantActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("agentId", "7");
        bundle.putString("type", "CREATE");
        JumpRouter.from(host).withArgs(bundle).to(ConsultantAppointmentFragment.class);
        assertNotNull(local.request("M6137"));
        click(host, R.id.relative_select_time_container);
        assertTrue("no time popup", LocalServer.await(() -> inWindows(R.id.list_time) != null));
        assertEquals(0.2f, host.getWindow().getAttributes().alpha, 0.01f);

        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // as the back key does
        assertEquals(1f, host.getWindow().getAttributes().alpha, 0.01f);
    }

    /** A view of the popups shown, looked up in the windows the window manager holds, newest first. */
    @SuppressWarnings("unchecked")
    private static View inWindows(int id) throws Exception {
        // Reflection reads the global list of window root views; a popup window is one of these
        // roots.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        // Iterating from the end checks the newest window first, so a view id repeated in an older
        // window does not shadow the popup's.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = roots.get(i).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(ConsultantActivity host, int id) {
        // Half a second of looper time before the click lets delayed posts and network results
        // run; the idle after runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
