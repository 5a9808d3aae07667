/*
 * Walks the document-upload card change from the way selection to the result page, with
 * LocalServer giving canned answers for M7304 and M7305. Every wait uses the find helper, which
 * scans the host's fragments for a given type whose view exists. Instead of uploading real photos,
 * the test reaches the upload page's photo helper by reflection. It calls the helper's success
 * callback directly, one document at a time, and checks that submit stays disabled until the third
 * report. The submitted media ids, plus the flow and card ids from the starting arguments, are
 * then matched in the M7305 body.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.ChangeCardWayModel;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.common.util.ImageUploadHelper;
import com.garrira.android.v2.app.user.ui.fragment.UploadDocBaseFragment;
import com.garrira.android.v2.app.user.util.IdDocumentType;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card change by uploaded documents (mainland id): the way selection opens the upload page, which shows
 * the M7304 tips; once the three photos are uploaded, the submit posts their ids by M7305 and the result
 * page shows the answered title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UploadDocForCMFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Returns the first fragment of that type whose view is created, or null, so callers can poll
     * until a page is both added and laid out.
     */
    private static <T> T find(RootControllerActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    @Test
    public void uploadedDocumentsAreSubmittedAndTheResultShown() throws Exception {
        // Two tips, so the upload page is expected to show them joined by a single newline as
        // "t1\nt2".
        local.answer("M7304", "{\"uploadTips\":[\"t1\",\"t2\"]}");
        // The title in this answer is what the result page's first timeline row must show.
        local.answer("M7305", "{\"resultId\":\"00\",\"title\":\"审核中\"}");
        // Built by hand in place of an M7302 answer; flowId f1 must come back in the M7305 body.
        ChangeCardWayModel.DataEntity way = new ChangeCardWayModel.DataEntity();
        way.flowId = "f1";
        way.overfulfil = true;
        way.idType = "1";
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.from(top).withArguments(ChangeCardSelectFragment.newArguments(way, "b9", "1"))
                .toFragment(ChangeCardSelectFragment.class).toActivity(RootControllerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("way selection not opened", started);
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        assertTrue("way selection not shown", LocalServer.await(() -> find(host, ChangeCardSelectFragment.class) != null));

        // Tapping the upload row is what sends the M7304 request asserted next and opens the
        // upload page in the same host.
        find(host, ChangeCardSelectFragment.class).getView().findViewById(R.id.upload_layout).performClick();
        assertNotNull(String.valueOf(local.requests), local.request("M7304"));
        final UploadDocForCMFragment[] page = new UploadDocForCMFragment[1];
        // The assignment inside the lambda keeps the found page for later steps; the wait only
        // succeeds once the tip text matches the M7304 answer.
        assertTrue("upload page not shown", LocalServer.await(() -> (page[0] = find(host, UploadDocForCMFragment.class)) != null
                && "t1\nt2".equals(((TextView) page[0].getView().findViewById(R.id.upload_tip)).getText().toString())));
        View commit = page[0].getView().findViewById(R.id.btn_commit);

        // The photo helper reports each uploaded picture under its document code.
        Field helperField = UploadDocBaseFragment.class.getDeclaredField("photoHelper");
        helperField.setAccessible(true);
        Field listenerField = ImageUploadHelper.class.getDeclaredField("listener");
        listenerField.setAccessible(true);
        // The listener is read from this page's own helper instance, so the test calls the same
        // callback object the helper itself would call after an upload.
        ImageUploadHelper.UploadCallback uploads = (ImageUploadHelper.UploadCallback) listenerField.get(helperField.get(page[0]));
        String[] codes = {IdDocumentType.ID_FRONT.getCode(), IdDocumentType.ID_BACK.getCode(), IdDocumentType.HOLD_ID.getCode()};
        for (int i = 0; i < codes.length; i++) {
            // Checked before each report, so the button is shown disabled with zero, one and two
            // photos; it is only checked enabled after the third.
            assertFalse("submit allowed before all photos", commit.isEnabled());
            ImageUploadDataModel uploaded = new ImageUploadDataModel();
            // Ids 11, 12 and 13 go to the front, back and hand-held codes in that order, matching
            // the three media-id fields asserted below.
            uploaded.id = 11 + i;
            uploads.onUploadSuccess(codes[i], uploaded);
        }
        assertTrue(commit.isEnabled());
        commit.performClick();
        String submit = local.request("M7305");
        // Each id is assigned as a number but must appear as a quoted string; bankAccountId b9 and
        // flowId f1 come from the starting arguments.
        assertTrue(String.valueOf(local.requests), submit != null && submit.contains("\"identityFrontPicMediaId\":\"11\"")
                && submit.contains("\"identityBackPicMediaId\":\"12\"") && submit.contains("\"cardInHandPicMediaId\":\"13\"")
                && submit.contains("\"bankAccountId\":\"b9\"") && submit.contains("\"flowId\":\"f1\""));
        final ChangeCardSuccessFragment[] result = new ChangeCardSuccessFragment[1];
        assertTrue("result page not shown", LocalServer.await(() -> (result[0] = find(host, ChangeCardSuccessFragment.class)) != null));
        ListView list = (ListView) result[0].getView().findViewById(R.id.time_line_listview);
        // The adapter builds row 0 directly, so its text can be read without relying on the list
        // having laid out any children.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("审核中", ((TextView) header.findViewById(R.id.content)).getText().toString());
    }
}
