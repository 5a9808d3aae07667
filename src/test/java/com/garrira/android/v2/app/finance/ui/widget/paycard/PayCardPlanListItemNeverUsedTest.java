/*
 * Checks that setting list items twice on the plan card rebuilds its children rather than adding
 * to them.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The plan card lays its items out in rows with an arrow beside them; new items replace the old.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PayCardPlanListItemNeverUsedTest {

    @Test
    public void newItemsReplaceTheRowsAndArrowOfTheOld() {
        // Built from the application context with no attribute set, as code that creates it
        // directly would do.
        PayCardPlanListItemNeverUsed card = new PayCardPlanListItemNeverUsed(RuntimeEnvironment.getApplication(), null);
        ArrayList<PayCardPlanListItemNeverUsed.ListItemData> items = new ArrayList<PayCardPlanListItemNeverUsed.ListItemData>();
        for (int i = 0; i < 3; i++) {
            items.add(new PayCardPlanListItemNeverUsed.ListItemData());
        }
        card.setListItemData(items);
        // The same three items are set a second time; if old rows and the arrow were kept, the
        // child count would grow.
        card.setListItemData(items);
        // The expected count is two even with three items, so the items are not direct children of
        // the card.
        assertEquals(2, card.getChildCount());
    }
}
