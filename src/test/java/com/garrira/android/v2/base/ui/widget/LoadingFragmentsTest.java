/*
 * Drives LoadingHelper on a resumed FragmentActivity and checks what it shows: full-screen and
 * inline progress as fragments added under the empty tag, and a LoadingDialog2 for dialog
 * progress. shown() runs the main looper before looking up the fragment, because fragment
 * transactions are committed later, not at once.
 */
package com.garrira.android.v2.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.ui.LoadingDialog2;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingFragmentsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so fragments can be added
        // to it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no loading fragment is attached.
        return activity.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void innerProgressShowsUntilDismissed() {
        LoadingHelper.getInstance().showInnerProgress(activity, 0, 0, "loading", true);

        Fragment fragment = shown();
        assertTrue(fragment instanceof InnerLoadingFragment);
        // The fragment reports itself showing as soon as it is attached.
        assertTrue(((InnerLoadingFragment) fragment).isShowing());
        TextView message = (TextView) fragment.getView().findViewById(R.id.loading_fullscreen_tv);
        assertEquals("loading", message.getText().toString());

        LoadingHelper.getInstance().dismiss(activity);
        // After dismiss, nothing is left under the tag.
        assertNull(shown());
    }

    @Test
    public void aNewTypeReplacesTheShownProgress() {
        LoadingHelper.getInstance().show(activity, "wait");
        assertTrue(shown() instanceof FullScreenLoadingFragment);

        LoadingHelper.getInstance().showInnerProgress(activity, 0, 0);
        assertTrue(shown() instanceof InnerLoadingFragment);
        // Switching to the other type replaces the first fragment instead of stacking a second
        // one.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // Dismisses so the activity ends with nothing shown.
        LoadingHelper.getInstance().dismiss(activity);
    }

    @Test
    public void theBankLinkDialogShowsItsTextUntilDismissed() {
        LoadingHelper.getInstance().showDialog(activity, "连接到银联", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog2);
        assertTrue(dialog.isShowing());
        // Passing false makes the dialog non-cancelable.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("连接到银联", ((TextView) dialog.findViewById(R.id.authentication_loading_tv)).getText().toString());
        // It closes once its shrink-and-fade has run.
        LoadingHelper.getInstance().dismiss(activity);
        // One second of looper time is enough for the dismiss animation to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }
}
