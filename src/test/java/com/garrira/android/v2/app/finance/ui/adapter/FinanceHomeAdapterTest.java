/*
 * Checks which page FinanceHomeAdapter creates for each title id. Titles with ids 1, 5 and 9 sit
 * at positions 0, 1 and 2. The p2p page class is resolved through EventBus2, so a PageTarget
 * answering getTargetClass is registered for the test and unregistered in finally, keeping it from
 * leaking into later tests.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.v2.app.api.entity.finance.HomeFinanceTitleJsonModel;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceFragment;
import com.garrira.android.v2.app.finance.ui.fragment.SlideFinanceListFragment;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Finance tab: each title id of M7020 gets its page, the p2p one from the class the bus names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinanceHomeAdapterTest {

    /**
     * Bus target that resolves only the name SlideFinanceListFragment; any other name gives null.
     */
    public static class PageTarget extends BusTarget {
        @BusInterface("AppFacade/getTargetClass")
        public Object getTargetClass(String name) {
            return "SlideFinanceListFragment".equals(name) ? SlideFinanceListFragment.class : null;
        }
    }

    /**
     * Builds a title entity carrying only the id; every other field keeps its default.
     */
    private static HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity title(long id) {
        HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity entity = new HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity();
        entity.id = id;
        return entity;
    }

    @Test
    public void eachTitleGetsItsPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity> titles = new ArrayList<>();
        titles.add(title(1));
        titles.add(title(5));
        titles.add(title(9));
        FinanceHomeAdapter adapter = new FinanceHomeAdapter(activity, activity.getSupportFragmentManager(), titles);
        PageTarget target = new PageTarget();
        EventBus2.getInstance().registerTarget(target);
        try {
            // Position 0, id 1, gives a FinanceFragment.
            assertTrue(adapter.createFragment(0) instanceof FinanceFragment);
            // Position 1, id 5, is built from the class the target returned and given listType
            // p2p_channel.
            SlideFinanceListFragment p2p = (SlideFinanceListFragment) adapter.createFragment(1);
            assertEquals("p2p_channel", p2p.getArguments().getString("listType"));
            // Id 9 has no page, so createFragment returns null.
            assertNull(adapter.createFragment(2));
            // Maps an id back to its index: id 5 sits at position 1.
            assertEquals(1, adapter.getPositionById(5));
        } finally {
            EventBus2.getInstance().unregister(target);
        }
    }
}
