/*
 * Feeds a tag layout three texts from a provider, one of them empty, and checks that only
 * non-empty texts become child views. A click still reports the value for the provider's own
 * index. The empty middle entry shifts the positions: child 1 shows "Bonds", yet its click yields
 * "value2", the value for provider index 2.
 */
package com.garrira.android.common.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Tags as the search and filter pages show them: one view a provider entry, an empty text is left
 * out, and a click hands the tag's value to the clicker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TagLayoutTest {

    @Test
    public void aTagClickHandsItsValueToTheClicker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagLayout tags = new TagLayout(activity);
        activity.setContentView(tags);
        final String[] texts = {"Funds", "", "Bonds"};
        tags.setTagProvider(new TagLayout.TagProvider() {
            @Override
            public int getCount() {
                // The count includes the empty entry, so the layout itself must skip it.
                return texts.length;
            }

            @Override
            public CharSequence getText(int index) {
                return texts[index];
            }

            @Override
            public Object getTagValue(int index) {
                // Values are tied to provider indices, not to child positions; that is how the
                // mapping after a skipped tag can be seen.
                return "value" + index;
            }
        });
        final List<Object> clicked = new ArrayList<Object>();
        tags.setOnTagClicker(new TagLayout.TagClicker() {
            @Override
            public void onTagClick(ViewGroup viewGroup, View view, Object tagValue) {
                clicked.add(tagValue);
            }
        });

        assertEquals("the empty text gets no tag", 2, tags.getChildCount());
        assertEquals("Bonds", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        assertEquals("[value2]", clicked.toString());
    }
}
