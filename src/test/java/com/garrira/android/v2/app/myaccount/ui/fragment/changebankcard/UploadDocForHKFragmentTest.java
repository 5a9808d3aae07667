/*
 * Checks the HK/Macau permit upload path that ends in an M8121 limit change, with LocalServer
 * recording requests and an AppFacade registered on EventBus2 for each test. The page is routed
 * into a RootControllerActivity with "from" set to AccountHelper.fromQuickBind. The test checks
 * that opening it sent M7304, then waits for its view. Four uploads are reported through the photo
 * helper's callback, reached by reflection, then submit is tapped and the M8121 body is checked
 * field by field. The card list counts as opened when the next started intent's component, inner
 * jump or extras mention it.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.common.util.ImageUploadHelper;
import com.garrira.android.v2.app.myaccount.security.AccountHelper;
import com.garrira.android.v2.app.user.ui.fragment.UploadDocBaseFragment;
import com.garrira.android.v2.app.user.util.IdDocumentType;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asset-limit cancel by documents (HK/Macau permit): the uploaded ids go out by M8121 with upgrade type 3, then the card list opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UploadDocForHKFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    /**
     * One facade per test instance, registered in setUp and unregistered in tearDown so the
     * EventBus2 singleton does not keep it after the test.
     */
    private final AppFacade app = new AppFacade();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
        // The app registers its facade at start-up.
        EventBus2.getInstance().registerTarget(app);
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(app);
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void cancelQuotaUploadAppliesTheLimitChange() throws Exception {
        // As AccountHelper opens it for nationality "01".
        Bundle from = new Bundle();
        // Passed as the page's only argument, under the key "from".
        from.putString("from", AccountHelper.fromQuickBind);
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.from(top).withArguments(from).toFragment(UploadDocForHKFragment.class).toActivity(RootControllerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("upload page not opened", started);
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // No answer is registered for M7304 in this test; only the fact that the page sent it is
        // checked.
        assertNotNull(String.valueOf(local.requests), local.request("M7304"));
        final UploadDocForHKFragment[] page = new UploadDocForHKFragment[1];
        assertTrue("upload page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof UploadDocForHKFragment && f.getView() != null) page[0] = (UploadDocForHKFragment) f;
            }
            return page[0] != null;
        }));

        // The photo helper reports each uploaded picture under its document code.
        Field helperField = UploadDocBaseFragment.class.getDeclaredField("photoHelper");
        helperField.setAccessible(true);
        Field listenerField = ImageUploadHelper.class.getDeclaredField("listener");
        listenerField.setAccessible(true);
        // The photoHelper field is declared on the base class, so it is looked up through
        // UploadDocBaseFragment, and its listener through ImageUploadHelper.
        ImageUploadHelper.UploadCallback uploads = (ImageUploadHelper.UploadCallback) listenerField.get(helperField.get(page[0]));
        String[] codes = {IdDocumentType.HK_MC_PERMIT_FRONT.getCode(), IdDocumentType.HK_MC_PERMIT_BACK.getCode(),
                IdDocumentType.PASSPORT_ID_FRONT.getCode(), IdDocumentType.HOLD_HK_MC_PERMIT.getCode()};
        for (int i = 0; i < codes.length; i++) {
            ImageUploadDataModel uploaded = new ImageUploadDataModel();
            // Ids 21 to 24 follow the order of codes: permit front 21, permit back 22, passport
            // front 23, hand-held permit 24.
            uploaded.id = 21 + i;
            uploads.onUploadSuccess(codes[i], uploaded);
        }
        // Unlike the mainland upload test, the button's enabled state is not checked before the
        // click.
        page[0].getView().findViewById(R.id.btn_commit).performClick();
        String apply = local.request("M8121");
        // 21, 22 and 24 are matched as plain fields, while 23 is matched with escaped quotes, so
        // the passport id travels inside a JSON string nested in the body; upgradeType must be
        // "3".
        assertTrue(String.valueOf(local.requests), apply != null && apply.contains("\"idFrontPic\":\"21\"") && apply.contains("\"idBackPic\":\"22\"")
                && apply.contains("\"idInHandPic\":\"24\"") && apply.contains("\\\"23\\\"") && apply.contains("\"upgradeType\":\"3\""));
        final String[] next = new String[1];
        assertTrue("card list not opened", LocalServer.await(() -> {
            Intent list = shadowOf(host).getNextStartedActivity();
            if (list != null) {
                // When the extras are missing or hold no KEY_JUMP, the raw extras are recorded
                // instead, so the failure message still shows where the jump went.
                HomeJumpModel jump = list.getExtras() == null ? null : (HomeJumpModel) list.getExtras().getParcelable("KEY_JUMP");
                next[0] = list.getComponent() + " " + (jump == null ? list.getExtras() : jump.innerJump);
            }
            return next[0] != null;
        }));
        // The component and the jump text are joined by a space, so the match can come from either
        // part.
        assertTrue(next[0], next[0].contains("mybankcardlist"));
    }
}
