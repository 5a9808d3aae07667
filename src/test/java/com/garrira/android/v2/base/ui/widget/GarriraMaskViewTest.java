/*
 * Checks how MaskViewHelper turns request and service errors into states on a GarriraMaskView that
 * the helpers reach through a WeakReference. setUp puts the mask into loading, registers one
 * service and records each tap on an error view. The tests check which error view is shown, that a
 * tap retries by returning to loading, and that the mask ignores errors once its last service is
 * removed.
 */
package com.garrira.android.v2.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.garrira.android.v2.base.net.NetResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarriraMaskViewTest {

    private GarriraMaskView mask;
    private WeakReference<GarriraMaskView> ref;
    /**
     * The view type of each tap, in order.
     */
    private final List<GarriraMaskView.MaskViewType> retries = new ArrayList<>();

    @Before
    public void setUp() {
        mask = new GarriraMaskView(RuntimeEnvironment.getApplication());
        ref = new WeakReference<>(mask);
        mask.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
            @Override
            public void onMaskClick(View v, GarriraMaskView.MaskViewType viewType) {
                retries.add(viewType);
            }
        });
        mask.showLoading();
        // The service the first test's failing URL ends with.
        mask.addService("user/info");
    }

    @Test
    public void networkFailureShowsErrorAndATapRetries() {
        // Status -101 on a URL for a registered service is handled, so the helper returns true.
        assertTrue(MaskViewHelper.handleRequestError(ref, new NetResponse("http://localhost/user/info", -101, "timeout")));
        assertEquals(GarriraMaskView.MaskViewType.ERROR_HTTP_FAIL_NETWORK, mask.getCurrentShowViewType());
        // Only the error view is attached; the loading view has been removed.
        assertEquals(1, mask.getChildCount());

        mask.getCurrentShowView().performClick();

        assertEquals(1, retries.size());
        assertEquals(GarriraMaskView.MaskViewType.ERROR_HTTP_FAIL_NETWORK, retries.get(0));
        // A tap returns to loading and clears the service list.
        assertEquals(GarriraMaskView.MaskViewType.LOADING, mask.getCurrentShowViewType());
        assertTrue(mask.getServiceList().isEmpty());
    }

    @Test
    public void onlyKnownCodesShowErrorsAndAFinishedMaskIgnoresThem() {
        // Status 500 is not one of the handled codes: the helper returns false and the mask stays
        // in loading.
        assertFalse(MaskViewHelper.handleRequestError(ref, new NetResponse("u", 500, "")));
        assertEquals(GarriraMaskView.MaskViewType.LOADING, mask.getCurrentShowViewType());
        assertTrue(MaskViewHelper.handleServiceError(ref, "9999"));
        assertEquals(GarriraMaskView.MaskViewType.ERROR_MAPP_FAIL_9999, mask.getCurrentShowViewType());

        // Removing the last service hides the mask, so any later error is ignored.
        MaskViewHelper.removeService(ref, "user/info");
        assertNull(mask.getCurrentShowView());
        assertFalse(MaskViewHelper.handleRequestError(ref, new NetResponse("u", 423, "")));
        assertNull(mask.getCurrentShowView());
    }

    @Test
    public void noDataLayoutHandsOutItsViews() {
        // showNoData returns a holder, so callers can fill in the text and image themselves.
        GarriraMaskView.NoDataViews views = mask.showNoData();
        assertEquals(GarriraMaskView.MaskViewType.ERROR_NO_DATA, mask.getCurrentShowViewType());
        views.getTextView().setText("none");
        assertEquals(View.VISIBLE, views.getImageView().getVisibility());
    }
}
