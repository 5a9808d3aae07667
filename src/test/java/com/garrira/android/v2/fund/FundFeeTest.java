package com.garrira.android.v2.fund;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garrira.android.v2.fund.about.FeeCalculator;
import com.garrira.android.v2.fund.model.FundInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Gold/fund fee tiers: a total is priced in the tier its amount falls in once the fee is taken out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FundFeeTest {

    @Test
    public void totalUsesTheTierOfTheAmountWithoutFee() throws Exception {
        List<FundInfo> tiers = FeeCalculator.parseFeeTiers(new JSONObject("{\"productFeeGsons\":["
                + "{\"fundName\":\"5000\",\"fundCode\":\"99999999\",\"riskLevel\":\"0.015\"},"
                + "{\"fundName\":\"0\",\"fundCode\":\"5000\",\"netValue\":\"10\"}]}"));
        assertEquals(2, tiers.size());
        // 3300 x 1.5 = 4950 lies above 5000 / 1.015, so the rate tier applies: 4950 x 1.015.
        assertEquals("5024.25", FeeCalculator.calcTotalAmount(3300, 1.5, tiers));
        // 1000 x 1.5 = 1500 stays in the fixed-fee tier: 1500 + 10.
        assertEquals("1510.00", FeeCalculator.calcTotalAmount(1000, 1.5, tiers));
    }
}
