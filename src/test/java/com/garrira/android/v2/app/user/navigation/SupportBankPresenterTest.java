/*
 * Checks that SupportBankPresenter.showSupportBanks sends M3028 and shows the answered banks in a
 * SupportBankFragment. The queued reply holds two banks under caBankdata and one under
 * transferBankdata. The test polls the activity's fragments until the sheet has a view. Then it
 * reads the adapters of the recommend grid and the normal grid. setUp points NetworkSync at the
 * mock server over plain HTTP.
 */
package com.garrira.android.v2.app.user.navigation;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.user.R;
import com.garrira.android.v2.app.user.ui.fragment.SupportBankFragment;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Supported banks as the invest preparation asks for them: the M3028 banks fill the bank sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SupportBankPresenterTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void answeredBanksFillTheSheet() throws Exception {
        // caBankdata lists two banks, ICBC and CCB, which are expected in the recommend grid.
        // transferBankdata lists one bank, BOC, which is expected in the normal grid.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{"
                + "\"caBankdata\":[{\"bankName\":\"ICBC\"},{\"bankName\":\"CCB\"}],\"transferBankdata\":[{\"bankName\":\"BOC\"}]}}"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The request is sent first, so takeRequest can confirm M3028 before the sheet exists.
        new SupportBankPresenter().showSupportBanks(activity);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no bank list request", request);
        assertTrue(request.getPath(), request.getPath().contains("M3028"));
        SupportBankFragment sheet = null;
        // The sheet counts as shown only once it is attached and has a view, since the grids are
        // looked up inside that view.
        for (int i = 0; i < 300 && sheet == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SupportBankFragment && f.getView() != null) sheet = (SupportBankFragment) f;
            }
            Thread.sleep(10);
        }
        assertNotNull("bank sheet not shown", sheet);
        android.widget.ListAdapter recommend = ((GridView) sheet.getView().findViewById(R.id.support_bank_gv_recommend)).getAdapter();
        android.widget.ListAdapter normal = ((GridView) sheet.getView().findViewById(R.id.support_bank_gv_normal)).getAdapter();
        // each grid is padded to whole rows of three
        assertEquals(3, recommend.getCount());
        assertEquals("ICBC", recommend.getItem(0));
        assertEquals("CCB", recommend.getItem(1));
        assertEquals(3, normal.getCount());
        assertEquals("BOC", normal.getItem(0));
    }
}
