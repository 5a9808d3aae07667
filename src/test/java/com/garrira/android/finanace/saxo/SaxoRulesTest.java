/*
 * Tests two rules of the open-account form. CharSetFilter, used as an InputFilter, drops every
 * character that is not a letter, a digit or one of its extra characters. CountGateCallback runs
 * its hook once its failure count reaches the number given to the constructor.
 */
package com.garrira.android.finanace.saxo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.text.SpannableStringBuilder;

import com.garrira.android.finanace.saxo.model.filter.CharSetFilter;
import com.garrira.android.finanace.saxo.page.picker.CountGateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules of the open-account form: the English-only input filter and the two-request gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaxoRulesTest {

    @Test
    public void charSetFilterKeepsOnlyLettersDigitsAndItsSet() {
        CharSetFilter filter = new CharSetFilter("@.-_");
        // null is the InputFilter answer for keeping the source unchanged; each character here is
        // a letter, a digit or one of "@.-_".
        assertNull(filter.filter("a.b@c_1", 0, 7, new SpannableStringBuilder(), 0, 0));
        // The Chinese character and the '#' are dropped, leaving only "ab".
        assertEquals("ab", filter.filter("a张b#", 0, 4, new SpannableStringBuilder(), 0, 0).toString());
    }

    @Test
    public void countGateFiresOnceItsCountIsReached() {
        final int[] fired = {0};
        CountGateCallback gate = new CountGateCallback(2) {
            @Override
            protected void onThresholdReached() {
                fired[0]++;
            }
        };
        gate.onLoadFailure(null, false);
        assertEquals(0, fired[0]);
        gate.onLoadFailure(null, true);
        gate.onLoadFailure(null, false);
        // Three failures with mixed flags leave the hook fired exactly once for a count of 2.
        assertEquals(1, fired[0]);
    }
}
