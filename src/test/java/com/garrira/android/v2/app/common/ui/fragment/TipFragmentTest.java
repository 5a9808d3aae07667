/*
 * Shows a TipFragment over a plain FragmentActivity and checks that it reads its title and text
 * from the argument bundle and that the close view dismisses it. Arguments must be set before
 * showTip. The main looper is idled after each step so the fragment transaction commits before the
 * view is read.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tip dialog as the account pages show it: title and text from its arguments; the close mark
 * dismisses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TipFragmentTest {

    @Test
    public void showsTitleAndTextAndClosesOnTheCloseMark() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TipFragment tip = new TipFragment();
        Bundle args = new Bundle();
        // The keys "title" and "contentStr" must match what the fragment reads; other names would
        // leave the text views unchanged and fail the asserts.
        args.putString("title", "About the rate");
        args.putString("contentStr", "It changes daily.");
        tip.setArguments(args);
        tip.showTip(activity.getSupportFragmentManager(), "tip");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tip.isShowing());
        assertEquals("About the rate", ((TextView) tip.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("It changes daily.", ((TextView) tip.getView().findViewById(R.id.content)).getText().toString());
        tip.getView().findViewById(R.id.close_tv).performClick();
        // Idling lets the dismissal settle before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tip.isShowing());
    }
}
