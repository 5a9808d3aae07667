/*
 * Uses a PayCardTestRig to open the mybankcardlist route in PayCardActivity, answers M7317 with
 * two cards, and checks the list row count. It then publishes the card-bind bus event with a
 * three-card answer ready, and checks that the page sends M7317 again and shows three rows.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.EventBus2;

/** Bank cards: route mybankcardlist lists the M7317 cards and reloads on the bind bus event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class MyBankCardFragmentTest {

    private final PayCardTestRig rig = new PayCardTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    /**
     * Builds an M7317 result with n cards; the account numbers differ only in the last digit i
     * (…2220, …2221), and a comma goes before every card but the first.
     */
    private static String cards(int n) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < n; i++) {
            list.append(i == 0 ? "" : ",").append("{\"bankCode\":\"ICBC\",\"bankName\":\"ICBC\",\"bankAccount\":\"622200001111222")
                    .append(i).append("\",\"cardPurposeList\":\"1\",\"bankTag\":{\"status\":\"0\",\"statusName\":\"ok\"}}");
        }
        // The card array is wrapped with a bankUpgradeStatus object next to cardList.
        return "{\"bankUpgradeStatus\":{\"upgradeStatus\":\"1\"},\"cardList\":[" + list + "]}";
    }

    @Test
    public void routeListsTheCardsAndTheBindEventReloadsThem() throws Exception {
        // The answer is prepared before the route opens the page, so the first M7317 gets two
        // cards.
        rig.answer(cards(2));
        PayCardActivity page = rig.open("garrira://mybankcardlist?needlogin=1");
        assertTrue(rig.nextRequest().contains("requestCode=M7317"));
        // 1 is the first M7317 request; waiting lets its reply fill the list.
        rig.awaitRequests(1);
        ListView list = (ListView) page.findViewById(R.id.bank_list_view);
        // Header rows are subtracted from the adapter count, so only card rows count: 2.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // The three-card answer must be in place before the event, because the event triggers the
        // reload.
        rig.answer(cards(3));
        // Publishing FRESH on "_user_card_bind_status_" is what the test expects to make the page
        // request M7317 again.
        EventBus2.getInstance().publish("_user_card_bind_status_", EventBus2.EventType.FRESH);
        assertTrue(rig.nextRequest().contains("requestCode=M7317"));
        rig.awaitRequests(2);
        // After the second reply the list shows one more card: 3 rows.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }
}
