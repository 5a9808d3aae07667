/*
 * Checks the disk meta cache as InvestRuleUtils uses it: a model cached under a key reads back
 * through MetaCache with its fields, is still fresh now and is expired eleven hours on. Removing
 * it reports true only while the entry exists. The steps run in order: cache, read, check expiry,
 * remove twice, read again.
 */
package com.garrira.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.api.entity.user.LoginPwdBankCardInfoModel;
import com.garrira.android.v2.app.finance.util.InvestRuleUtils;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The disk meta cache as the invest rules store a reply model in it for ten hours and drop it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class MetaCacheTest {

    @Test
    public void aCachedModelReadsBackUntilItsTenHoursPassAndIsRemovedOnce() {
        LoginPwdBankCardInfoModel model = new LoginPwdBankCardInfoModel();
        model.bankAuthId = "B1";
        // cacheModel returns true once the model is stored.
        assertTrue(InvestRuleUtils.cacheModel("rule-key", model));

        MetaCache cache = MetaCache.getInstance(GlobalApp.getApp());
        assertEquals("B1", cache.get("rule-key", LoginPwdBankCardInfoModel.class).bankAuthId);
        long now = System.currentTimeMillis();
        assertFalse(cache.getInfo("rule-key").isExpired(now));
        // 11 hours is 39,600,000 ms, past the ten-hour life, so isExpired is true at now plus that
        // span.
        assertTrue(cache.getInfo("rule-key").isExpired(now + 11 * 60 * 60 * 1000L));

        assertTrue(InvestRuleUtils.removeCacheIfPresent("rule-key"));
        // The second remove finds nothing and returns false, and the read after it returns null.
        assertFalse(InvestRuleUtils.removeCacheIfPresent("rule-key"));
        assertNull(cache.get("rule-key", LoginPwdBankCardInfoModel.class));
    }
}
