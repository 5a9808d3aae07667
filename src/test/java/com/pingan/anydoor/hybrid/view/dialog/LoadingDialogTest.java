/*
 * Checks that a LoadingDialog in dot mode starts its DotLoadingView when shown and stops it when
 * dismissed. The test starts the SDK on a Robolectric activity, which it also uses as the dialog's
 * context.
 */
package com.pingan.anydoor.hybrid.view.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The panel's loading dialog in dot mode: its dots hop while it shows and stop when it is dismissed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingDialogTest {

    @Test
    public void dotDialogRunsItsDotsUntilDismissed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(host);
        // The boolean argument selects the dot layout; only that layout contains R.id.dot_loading,
        // which is looked up below.
        LoadingDialog dialog = new LoadingDialog(host, true, "加载中...");
        dialog.show();
        DotLoadingView dots = (DotLoadingView) dialog.findViewById(R.id.dot_loading);
        assertTrue(dots.isStart());
        // An animation attached to the first dot shows that the views are really animating, not
        // just that the flag is set.
        assertTrue(dots.findViewById(R.id.dot_1).getAnimation() != null);

        dialog.dismiss();
        assertFalse(dots.isStart());
    }
}
