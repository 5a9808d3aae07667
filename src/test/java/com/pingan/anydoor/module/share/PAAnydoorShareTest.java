/*
 * Registers share ids for CHANNEL_WX in a process where the SDK was never started, then checks
 * through ShareHelper2 that the channel is not marked as host share.
 */
package com.pingan.anydoor.module.share;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;

import com.pingan.anydoor.common.utils.ShareHelper2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Share ids are kept only once the SDK has started. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PAAnydoorShareTest {

    @Test
    public void shareIdsBeforeTheSdkStartsAreNotKept() {
        Bundle ids = new Bundle();
        ids.putString(PAAnydoorShare.SHARE_IDENTITY_INFO_APPID, "wx-app");
        ids.putBoolean(PAAnydoorShare.SHARE_IDENTITY_INFO_HOST_SHARE, true);
        // No startSdk call comes before this registration, which is the condition under test. The
        // host-share flag set to true must therefore not take effect.
        PAAnydoorShare.getInstance().regShareInfo(PAAnydoorShare.CHANNEL_WX, ids);
        assertFalse(ShareHelper2.isHostShare(PAAnydoorShare.CHANNEL_WX));
    }
}
