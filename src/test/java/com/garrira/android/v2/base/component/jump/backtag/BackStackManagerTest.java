/*
 * Verifies that BackStackManager.handleBack unwinds a host's back stack to the page matching a tag
 * and hands that page the BackModel's argument bundle through onBackToTarget. The host comes from
 * JumpRouterTest.startHostWith, and two NextFragments are pushed with their own tags. The model
 * then asks for "TargetFragment". The root page was given no tag, so the test relies on it
 * answering to its simple class name.
 */
package com.garrira.android.v2.base.component.jump.backtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.JumpRouterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import garrira.android.fragment.GarriraBaseFragmentV2;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BackStackManagerTest {

    public static class TargetFragment extends GarriraBaseFragmentV2 {
        /**
         * Holds the model passed to onBackToTarget so the test can read its argument.
         */
        BackModel reached;

        @Override
        public void onBackToTarget(BackModel model) {
            reached = model;
        }
    }

    @Test
    public void handleBackPopsToTheTaggedPage() {
        CommonActivity host = JumpRouterTest.startHostWith(TargetFragment.class);
        TargetFragment target = (TargetFragment) host.getCurrentFragment();
        JumpRouter.with(host).withTag("step2").startFragment(JumpRouterTest.NextFragment.class);
        JumpRouter.with(host).withTag("step3").startFragment(JumpRouterTest.NextFragment.class);
        // The root page is not on the back stack, so the two pushed pages give a count of 2.
        assertEquals(2, host.getSupportFragmentManager().getBackStackEntryCount());

        Bundle result = new Bundle();
        result.putString("card", "6222");
        // handleBack returns true when it reaches a matching page.
        assertTrue(BackStackManager.handleBack(host, BackModel.ofTag("TargetFragment").setArgument(result)));

        assertSame(target, host.getCurrentFragment());
        // Both pushed entries are popped and the original instance is current again, with the
        // "card" value delivered.
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("6222", target.reached.getArgument().getString("card"));
    }
}
