package com.garrira.android.v2.app.common.util;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-column picker of the identity form: it opens on the given option with its title, and
 * confirming reports that option's index and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PickerHelperTest {

    @Test
    public void confirmReportsTheSelectedOption() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout form = new FrameLayout(activity);
        activity.setContentView(form);
        final List<String> events = new ArrayList<String>();

        PickerHelper.create(activity, form).title("Region").selectedIndex(1)
                .options(new ArrayList<String>(Arrays.asList("Mainland", "Hong Kong", "Macau")))
                .listener(new PickerHelper.PickerCallback() {
                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int index) {
                        return null;
                    }

                    @Override
                    public void onConfirm(int firstSelected, int secondSelected, int thirdSelected) {
                        events.add("confirm " + firstSelected);
                    }

                    @Override
                    public void onCancel() {
                        events.add("cancel");
                    }
                });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Region", ((TextView) popup.getContentView().findViewById(R.id.title)).getText().toString());

        popup.getContentView().findViewById(R.id.pick_confirm).performClick();
        assertEquals("[confirm 1]", events.toString());
        assertFalse(popup.isShowing());
    }
}
