/*
 * Shows ExampleViewFragment as a dialog over a FragmentActivity, with a Serializable list of
 * examples under the "examples" argument. The test walks the children of the example_view
 * container, writing each TextView's text and the simple class name of every other view. The
 * expected order for each item is its label, its picture, then each note, with a plain View after
 * each group, including the last one. Clicking btn_close must then take the dialog out of its
 * activity.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The sample-photo dialog an upload page shows: each example's label, picture and notes, a line between groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ExampleViewFragmentTest {

    /**
     * Every example uses the same drawable, because only the order of the views is checked.
     */
    private static ExampleViewFragment.ExampleItem item(String group, String label, String... notes) {
        ExampleViewFragment.ExampleItem item = new ExampleViewFragment.ExampleItem();
        item.group = group;
        item.label = label;
        item.notes = notes;
        item.imageRes = R.drawable.lu_loading_image_default;
        return item;
    }

    @Test
    public void examplesShowInOrderAndCloseDismisses() {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<ExampleViewFragment.ExampleItem> examples = new ArrayList<ExampleViewFragment.ExampleItem>();
        examples.add(item("front", "正面", "清晰", "完整"));
        examples.add(item("back", "反面", "无遮挡"));
        ExampleViewFragment dialog = new ExampleViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("examples", examples);
        dialog.setArguments(bundle);
        dialog.showDialog(page.getSupportFragmentManager(), dialog.getClass().getName());
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = (ViewGroup) dialog.getView().findViewById(R.id.example_view);
        StringBuilder shown = new StringBuilder();
        // Builds one "text|" or "ClassName|" entry per child; the first item, with two notes,
        // gives its label, ImageView, both notes, then View.
        for (int i = 0; i < content.getChildCount(); i++) {
            shown.append(content.getChildAt(i) instanceof TextView
                    ? ((TextView) content.getChildAt(i)).getText() : content.getChildAt(i).getClass().getSimpleName()).append('|');
        }
        assertEquals("正面|ImageView|清晰|完整|View|反面|ImageView|无遮挡|View|", shown.toString());

        assertTrue(dialog.getDialog().isShowing());
        // The dialog is checked as showing before the close click, so the isAdded check afterwards
        // shows the click removed it.
        dialog.getView().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
