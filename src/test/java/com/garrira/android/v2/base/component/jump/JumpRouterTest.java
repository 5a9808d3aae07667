/*
 * Tests how JumpRouter hosts fragments in CommonActivity. startHostWith starts CommonActivity from
 * a throwaway caller with a fragment class and bundle, checks the intent, and builds the host from
 * it. Other tests in other packages reuse it, which is why one overload is public. The first test
 * covers arguments, back handling by the fragment before the host, a pushed fragment and unwinding
 * to finish. The second covers `to` deferring a fragment change to the main looper and `into`
 * starting a new activity instead.
 */
package com.garrira.android.v2.base.component.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import garrira.android.fragment.GarriraBaseFragmentV2;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class JumpRouterTest {

    /** A page that takes the back key once. */
    public static class PageFragment extends GarriraBaseFragmentV2 {
        /**
         * Counts back presses delivered to this page.
         */
        int backs;

        @Override
        public boolean onKeyBack(boolean isSystem) {
            // ++backs == 1 is true only on the first press, so the page consumes that one and lets
            // later presses through to the host.
            return ++backs == 1;
        }
    }

    public static class NextFragment extends GarriraBaseFragmentV2 {
    }

    static CommonActivity startHost(Bundle bundle) {
        // Hosts PageFragment, the page whose back handling the tests count.
        return startHostWith(PageFragment.class, bundle);
    }

    public static CommonActivity startHostWith(Class<?> fragmentClass) {
        // Public overload with an empty bundle, used from other packages such as
        // BackStackManagerTest.
        return startHostWith(fragmentClass, new Bundle());
    }

    static CommonActivity startHostWith(Class<?> fragmentClass, Bundle bundle) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JumpRouter.with(caller).withFragment(fragmentClass).withBundle(bundle).start(CommonActivity.class);
        Intent started = shadowOf(caller).getNextStartedActivity();
        // Confirms the router targeted CommonActivity before the host is built from that intent.
        assertEquals(CommonActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CommonActivity.class, started).setup().get();
    }

    @Test
    public void hostShowsTheFragmentWithItsBundleAndBackGoesToItFirst() {
        Bundle bundle = new Bundle();
        bundle.putString("productId", "P100");
        CommonActivity host = startHost(bundle);

        PageFragment page = (PageFragment) host.getCurrentFragment();
        assertEquals("P100", page.getArguments().getString("productId"));

        // onKeyDown returns true because the page consumed the first press; backs becomes 1 and
        // the host keeps running.
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.backs);
        assertFalse(host.isFinishing());

        Bundle next = new Bundle();
        next.putInt("step", 2);
        // Routing from the page pushes NextFragment into the same host with the step argument.
        JumpRouter.from(page).withArguments(next).startFragment(NextFragment.class);
        NextFragment pushed = (NextFragment) host.getCurrentFragment();
        assertEquals(2, pushed.getArguments().getInt("step"));

        // The first host back pops NextFragment, returning to page. On the second, page's counter
        // reaches 2 and it no longer consumes the press, so the host finishes.
        host.onKeyBack(true);
        assertSame(page, host.getCurrentFragment());
        host.onKeyBack(true);
        assertTrue(host.isFinishing());
    }

    @Test
    public void fragmentGivenAloneToToOpensOnceAfterTheCaller() {
        CommonActivity host = startHost(new Bundle());
        JumpRouter.from(host).to(NextFragment.class);
        // Right after `to`, the caller's fragment is still current; only after the main looper
        // runs does NextFragment appear.
        assertTrue(host.getCurrentFragment() instanceof PageFragment);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(host.getCurrentFragment() instanceof NextFragment);

        // With into(CommonActivity) the current fragment stays NextFragment, and a new activity is
        // started carrying PageFragment's class name in the "fragment_instace" extra.
        JumpRouter.from(host).to(PageFragment.class).into(CommonActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(host.getCurrentFragment() instanceof NextFragment);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PageFragment.class.getName(), started.getStringExtra("fragment_instace"));
    }
}
