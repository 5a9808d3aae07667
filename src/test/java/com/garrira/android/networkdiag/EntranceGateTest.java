/*
 * Checks the tap counter behind a hidden entrance: EntranceGate stays closed after two recordClick
 * calls, opens on the third and closes again after reset. Only the order of calls is exercised
 * here; the time between taps plays no part in this test.
 */
package com.garrira.android.networkdiag;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hidden entrance of the network diagnosis screen (DiscoveryFragment): three taps open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntranceGateTest {

    @Test
    public void opensOnTheThirdTapAndClosesOnReset() {
        EntranceGate gate = new EntranceGate();
        gate.recordClick();
        gate.recordClick();
        assertFalse(gate.isEntranceOpen());
        gate.recordClick();
        assertTrue(gate.isEntranceOpen());
        gate.reset();
        assertFalse(gate.isEntranceOpen());
    }
}
