package com.garrira.android.v2.privateequity.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.privateequity.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Routes pecompliance and amcompliance open the compliance page, which shows the M6071 audit
 * status of its source: a private-equity investor also owes the asset proof, a broker does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class PEComplianceFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    private RootControllerActivity open(String url) {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, url);
        assertEquals(PEComplianceFragment.class.getName(), started.getStringExtra("fragment_instace"));
        return Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
    }

    private String statusAfterLoad(RootControllerActivity page) throws Exception {
        assertNotNull(local.request("requestCode=M6071"));
        final TextView status = (TextView) page.findViewById(R.id.pe_compliance_status);
        LocalServer.await(() -> status.getText().length() > 0);
        return status.getText().toString();
    }

    @Test
    public void peComplianceShowsIdCardCheckingAndAssetProofOwed() throws Exception {
        local.answer("M6071", "{\"auditStatus\":[{\"mediaType\":\"ID_CARD\",\"auditStatus\":\"W\"}]}");
        RootControllerActivity page = open("garrira://pecompliance");
        assertEquals("身份证：审核中　资产证明：待上传", statusAfterLoad(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pe_compliance_asset_proof_section).getVisibility());
    }

    @Test
    public void brokerComplianceIsDoneWithAnApprovedIdCard() throws Exception {
        local.answer("M6071", "{\"auditStatus\":[{\"mediaType\":\"ID_CARD\",\"auditStatus\":\"Y\"}]}");
        RootControllerActivity page = open("garrira://amcompliance");
        assertEquals("审核通过", statusAfterLoad(page));
        assertEquals(View.GONE, page.findViewById(R.id.pe_compliance_submit).getVisibility());
    }
}
