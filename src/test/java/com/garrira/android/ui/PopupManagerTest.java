/*
 * Checks the hint dialog of the `PopupManager` singleton. It shows the given title, hint and
 * button texts, and the left button calls the left listener. A second `showHintDialog` closes the
 * shown dialog, and `dismissSafely` closes the newest one. `ShadowDialog.getLatestDialog` is used
 * to get at each dialog that was shown.
 */
package com.garrira.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The hint dialog as the about and account pages show it: title, text and two buttons whose
 * listeners get the clicks; a later dialog replaces it, and dismissSafely closes the newest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PopupManagerTest {

    @Test
    public void theHintDialogShowsItsTextsAndHandsTheLeftClickOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The clicks are recorded by name, so the check also proves that the right listener did
        // not run.
        final List<String> clicks = new ArrayList<String>();
        View.OnClickListener left = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("left");
            }
        };
        View.OnClickListener right = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("right");
            }
        };
        // The arguments are the layout, -1, the title, the hint, the left and right button texts,
        // the left and right listeners, and null.
        PopupManager.getInstance().showHintDialog(activity, R.layout.view_popupwindow2, -1, "Call us",
                "4000-0000-00", "Cancel", "Call", left, right, null);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals("Call us", ((TextView) first.findViewById(R.id.tv_popup_title)).getText().toString());
        assertEquals("4000-0000-00", ((TextView) first.findViewById(R.id.tv_popup_hint)).getText().toString());
        assertEquals("Call", ((TextView) first.findViewById(R.id.btn_right)).getText().toString());
        first.findViewById(R.id.btn_left).performClick();
        assertEquals("[left]", clicks.toString());

        PopupManager.getInstance().showHintDialog(activity, R.layout.view_popupwindow2, -1, "", "Second",
                "No", "Yes", left, right, null);
        Dialog second = ShadowDialog.getLatestDialog();
        // The dialog is shared through the singleton, so showing the second one must close the
        // first.
        assertFalse("a new dialog replaces the shown one", first.isShowing());
        // After the replacement, `dismissSafely` must close the second dialog, which is the one
        // now shown.
        PopupManager.getInstance().dismissSafely(activity);
        assertFalse(second.isShowing());
    }
}
