package com.garrira.android.v2.privateequity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.privateequity.bridge.PrivateEquityFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The private-equity facade names the controller of a private-fund tab (FundPageAdp asks it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateEquityFacadeTest {

    @Test
    public void facadeNamesThePrivateFundTabController() {
        PrivateEquityFacade facade = new PrivateEquityFacade();
        EventBus2.getInstance().registerTarget(facade);
        try {
            assertEquals(PrivateEquityProductController.class.getName(),
                    EventBus2.getInstance().request("PrivateEquityFacade/getPEProductControllerName"));
        } finally {
            EventBus2.getInstance().unregister(facade);
        }
    }
}
