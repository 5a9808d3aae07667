package com.garrira.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.activity.UserHelpActivity;
import com.garrira.android.activity.WelcomeActivity;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The way in by touch on a phone of 360 by 740 dp, from the app's start: splash, guide, the four tabs of the home and
 * the sign-in page that the account tab opens. On each screen every control and text of the app's own has room, lies
 * on the screen (or in a part that scrolls) and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GarriraApplication.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWalkTest {

    /** The start-up requests go to this machine. */
    @Rule
    public final LocalServer server = new LocalServer();

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void everyControlOnTheWayInHasRoomAndTakesATouch() throws InterruptedException {
        StartTest.awaitInit();
        long end = System.currentTimeMillis() + 20000;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = Shadows.shadowOf(welcome).getNextStartedActivity();
        }
        UserHelpActivity guide = (UserHelpActivity) open(next, UserHelpActivity.class);
        HomeActivity home = (HomeActivity) open(touch(guide, R.id.user_help_enter), HomeActivity.class);

        ViewGroup bar = home.findViewById(R.id.bottombar);
        for (int tab = 0; tab < bar.getChildCount(); tab++) {
            Intent started = touch(home, bar.getChildAt(tab).getId());
            assertUsable("tab " + tab, home);
            if (started != null) {
                // A logged-out user's account tab opens the sign-in page; its link leads on to the login page.
                Activity signIn = open(started, FastRegisterActivity.class);
                open(touch(signIn, R.id.fast_register_gologin), LoginActivity.class);
            }
        }
    }

    /** Opens the screen the intent names, checks that it is the expected one and that it is usable. */
    private static Activity open(Intent intent, Class<? extends Activity> expected) throws InterruptedException {
        assertNotNull("no screen opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        assertUsable(expected.getSimpleName(), screen);
        return screen;
    }

    /** Touches the centre of the view with that id as a finger would; returns the screen that the touch opens. */
    private static Intent touch(Activity screen, int id) throws InterruptedException {
        Rect box = new Rect();
        assertTrue(screen.getResources().getResourceEntryName(id) + " is not on the screen",
                screen.findViewById(id).getGlobalVisibleRect(box));
        View root = screen.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, box.exactCenterX(), box.exactCenterY(), 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /** Fails on a shown control or text of the app's own that is 0 px, off the screen or under another control. */
    private static void assertUsable(String screen, Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<String> faults = new ArrayList<>();
        check(screen, root, root, faults);
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    private static void check(String screen, View root, View view, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if ((text || view.isClickable()) && view.getId() != View.NO_ID
                && "com.garrira.android".equals(view.getResources().getResourcePackageName(view.getId()))) {
            String name = screen + ": " + view.getResources().getResourceEntryName(view.getId());
            Rect box = new Rect();
            boolean onScreen = view.getGlobalVisibleRect(box);
            View top = onScreen ? hit(root, box.centerX(), box.centerY()) : view;
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (!onScreen && !scrolls(view)) {
                faults.add(name + " is off the screen");
            } else if (view.isClickable() && top != view && !isInside(top, view)) {
                faults.add(name + " is under " + top);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(screen, root, ((ViewGroup) view).getChildAt(i), faults);
            }
        }
    }

    /** Whether the view lies in a part that the user scrolls or pages to. */
    private static boolean scrolls(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AdapterView
                    || p instanceof RecyclerView || p instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    /** The topmost shown clickable view at (x, y) in window coordinates: the one a touch there reaches. */
    private static View hit(View view, int x, int y) {
        Rect box = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(box) || !box.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View inner = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    private static boolean isInside(View view, View ancestor) {
        for (Object p = view == null ? null : view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }
}
