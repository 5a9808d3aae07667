/*
 * Sets the presenter's audit-state fields one by one and checks canSubmit for each channel. The id
 * card must reach SUCCESS on both channels, and only PE also needs asset proof.
 */
package com.garrira.android.v2.privateequity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter;
import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter.AuditState;
import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter.ChannelSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The compliance page's submit rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PEComplianceRulesTest {

    @Test
    public void submitNeedsApprovedIdCardAndBrokersSkipAssetProof() {
        PECompliancePresenter presenter = new PECompliancePresenter();
        presenter.idCardState = AuditState.CHECKING;
        // An id card still CHECKING blocks even the broker channel.
        assertFalse(presenter.canSubmit(ChannelSource.BROKER));
        presenter.idCardState = AuditState.SUCCESS;
        assertTrue(presenter.canSubmit(ChannelSource.BROKER));
        // With the id card approved but asset proof not yet set, PE stays blocked; it passes only
        // once asset proof is SUCCESS.
        assertFalse(presenter.canSubmit(ChannelSource.PE));
        presenter.assetProofState = AuditState.SUCCESS;
        assertTrue(presenter.canSubmit(ChannelSource.PE));
    }
}
