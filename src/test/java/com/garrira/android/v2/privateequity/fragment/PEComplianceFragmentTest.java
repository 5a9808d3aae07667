/*
 * Drives the compliance page under Robolectric by queuing canned answers on the loopback app
 * server and the media host, routing a deep link, and reading what the page shows. open checks
 * that the router picked PEComplianceFragment before it builds the hosting activity from the
 * routed intent. statusAfterLoad first checks that the page sent its M6071 request, then waits for
 * the status text to fill in. The upload test queues a second M6071 answer just before submitting,
 * so the reload that follows M6064 sees the new audit states.
 */
package com.garrira.android.v2.privateequity.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.privateequity.R;
import com.garrira.android.v2.app.common.util.GalleryPicture;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.LoopbackHttpsProxy;
import com.garrira.android.v2.base.net.NetTestApp;

import okhttp3.mockwebserver.MockResponse;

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
 * The proofs, uploaded to the media host, are submitted with M6064.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class PEComplianceFragmentTest {

    /**
     * Answers the app's requests by their requestCode; as a JUnit rule it is set up and torn down
     * around each test.
     */
    @Rule
    public LocalServer local = new LocalServer();
    /**
     * Takes the media uploads sent to this host name over loopback HTTPS; its queued answers are
     * used in order.
     */
    @Rule
    public LoopbackHttpsProxy mediaHost = new LoopbackHttpsProxy("media.app.example");

    /**
     * Routes from a plain activity and checks the "fragment_instace" extra of the resulting
     * intent, then starts RootControllerActivity with that same intent so the fragment is really
     * built.
     */
    private RootControllerActivity open(String url) {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, url);
        assertEquals(PEComplianceFragment.class.getName(), started.getStringExtra("fragment_instace"));
        return Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
    }

    private String statusAfterLoad(RootControllerActivity page) throws Exception {
        assertNotNull(local.request("requestCode=M6071"));
        final TextView status = (TextView) page.findViewById(R.id.pe_compliance_status);
        // The answer reaches the view after a delay, so reading the text at once could return an
        // empty string.
        LocalServer.await(() -> status.getText().length() > 0);
        return status.getText().toString();
    }

    @Test
    public void peComplianceShowsIdCardCheckingAndAssetProofOwed() throws Exception {
        // "W" on the ID card is shown as under review (审核中).
        local.answer("M6071", "{\"auditStatus\":[{\"mediaType\":\"ID_CARD\",\"auditStatus\":\"W\"}]}");
        RootControllerActivity page = open("garrira://pecompliance");
        // No ASSET_PROOF entry came back, so the asset proof reads as awaiting upload (待上传), and
        // the two parts are joined by a full-width space.
        assertEquals("身份证：审核中　资产证明：待上传", statusAfterLoad(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pe_compliance_asset_proof_section).getVisibility());
    }

    @Test
    public void brokerComplianceIsDoneWithAnApprovedIdCard() throws Exception {
        local.answer("M6071", "{\"auditStatus\":[{\"mediaType\":\"ID_CARD\",\"auditStatus\":\"Y\"}]}");
        // The broker source owes no asset proof, so an approved ID card alone gives the single
        // approved text (审核通过) and no submit button.
        RootControllerActivity page = open("garrira://amcompliance");
        assertEquals("审核通过", statusAfterLoad(page));
        assertEquals(View.GONE, page.findViewById(R.id.pe_compliance_submit).getVisibility());
    }

    @Test
    public void temporaryIdCardAndAssetProofAreSubmittedAndTheStatusReloaded() throws Exception {
        // The first pick gets id 31 and the second gets id 32, which must match the mediaDataId
        // values asserted below.
        mediaHost.answer(new MockResponse().setBody("{\"id\":31,\"resultId\":\"0000\",\"filePath\":\"t.jpg\"}"));
        mediaHost.answer(new MockResponse().setBody("{\"id\":32,\"resultId\":\"0000\",\"filePath\":\"a.jpg\"}"));
        local.answer("M6064", "{\"code\":\"0000\",\"message\":\"\",\"result\":{\"code\":\"00\"}}");
        // An empty audit list leaves both parts awaiting upload.
        local.answer("M6071", "{\"auditStatus\":[]}");
        RootControllerActivity page = open("garrira://pecompliance");
        assertEquals("身份证：待上传　资产证明：待上传", statusAfterLoad(page));
        // The temporary tab switches the ID slot to the TEMP_ID_CARD media type seen in the
        // submitted list.
        page.findViewById(R.id.pe_compliance_tab_temporary).performClick();
        for (String slot : new String[]{"id_card_temporary", "assert_proof_1"}) {
            // Each pick must send one upload to the media host; takeRequest consumes it, so a
            // missing upload fails here.
            GalleryPicture.pick(page, slot);
            assertNotNull(mediaHost.takeRequest());
        }
        final View submit = page.findViewById(R.id.pe_compliance_submit);
        // This waits until the page enables submit after the uploads have come back.
        assertTrue(LocalServer.await(submit::isEnabled));
        // Queued before the click, so that the status reload after M6064 gets both entries at "W".
        local.answer("M6071", "{\"auditStatus\":[{\"mediaType\":\"ID_CARD\",\"auditStatus\":\"W\"},"
                + "{\"mediaType\":\"ASSET_PROOF\",\"auditStatus\":\"W\"}]}");
        submit.performClick();

        // The media list goes as a JSON string inside the request JSON: its quotes come escaped.
        String upload = local.request("requestCode=M6064").replace("\\\"", "'");
        // mediaDataId and uploadResultCode carry the id and resultId from the media host's answer
        // (31 and "0000").
        assertTrue(upload, upload.contains("'source':'m-pe-web','mediaAccessAuth':'0','mediaCategory':'image','mediaType':'TEMP_ID_CARD','uploadResultCode':'0000','mediaDataId':31"));
        assertTrue(upload, upload.contains("'mediaType':'ASSET_PROOF','uploadResultCode':'0000','mediaDataId':32"));
        final TextView status = (TextView) page.findViewById(R.id.pe_compliance_status);
        // After the reload, both parts read as under review.
        assertTrue(LocalServer.await(() -> status.getText().toString().equals("身份证：审核中　资产证明：审核中")));
    }
}
