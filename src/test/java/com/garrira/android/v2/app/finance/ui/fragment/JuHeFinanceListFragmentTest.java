/*
 * Drives the grouped-product list screen against LocalServer. A canned M7027 page is served, and
 * the activity is started with the fragment class name, the product id and the group ProductInfo
 * as extras. The code then checks the request body, the screen title and the request for the
 * second page. The expected title joins the group's extProductNameDisplay with the answer's
 * totalCount, so "Bonds" and 3 give "Bonds(3)".
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.finance.ui.activity.JuheFinanceListActivity;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Same-group products, opened with the group's product as the list page opens them: the M7027
 * first page titles the screen with the group's count, and loading more asks page 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class JuHeFinanceListFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void firstPageTitlesTheGroupAndMoreAsksPageTwo() throws Exception {
        // totalPage is 2, so a second page exists for onLoadMore to request. totalCount is 3, not
        // the two rows sent, and that is the number the title must show.
        local.answer("M7027", "{\"currentPage\":1,\"totalPage\":2,\"totalCount\":3,"
                + "\"data\":[{\"displayName\":\"Bond A\",\"productCategory\":\"902\"},{\"displayName\":\"Bond B\",\"productCategory\":\"902\"}]}");
        ProductInfo group = new ProductInfo();
        group.productCategory = "902";
        group.extProductNameDisplay = "Bonds";
        // The intent carries the fragment class name under the key fragment_instace, spelled as
        // the routed intents in the other files carry it, with the group ProductInfo alongside.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JuheFinanceListActivity.class)
                .putExtra("fragment_instace", JuHeFinanceListFragment.class.getName())
                .putExtra("productId", "P1").putExtra("productInfo", group);
        JuheFinanceListActivity host = Robolectric.buildActivity(JuheFinanceListActivity.class, intent).setup().get();

        String first = local.request("M7027");
        // Both values are matched as JSON strings, so the page number must be sent as "1", not as
        // the number 1.
        assertTrue(first, first.contains("\"productId\":\"P1\"") && first.contains("\"currentPage\":\"1\""));
        final TextView title = (TextView) host.findViewById(R.id.title_bar_title_tv);
        assertTrue(LocalServer.await(() -> "Bonds(3)".equals(title.getText().toString())));

        JuHeFinanceListFragment page = null;
        // The fragment is found by scanning the activity's top-level fragments, not by tag. If
        // several match, the last one wins; if none match, page stays null and assertNotNull
        // fails.
        for (android.support.v4.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof JuHeFinanceListFragment) page = (JuHeFinanceListFragment) f;
        }
        assertNotNull(page);
        page.onLoadMore();
        // await polls until some recorded request carries the string page number "2".
        assertTrue(LocalServer.await(() -> local.find("\"currentPage\":\"2\"") != null));
    }
}
