/*
 * Launches an H5 page through H5PageBuilder with the root-activity option, replays the started
 * intent into RootControllerActivity, and takes the GarriraRootViewController at the top of its
 * fragment stack. It then feeds the controller a JSON message through jvWebViewDidCallFromJS, the
 * way the web page would send it. The message is a Common module archer_ui request for one
 * ArcherButton. The test checks that the button is appended to the page's native content view and
 * shows its title.
 */
package saber.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import archer.view.ArcherButton;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** Native views that an H5 page asks for with its JSON (Common task archer_ui), built into the Saber page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SaberRootViewControllerTest {

    @Test
    public void pageJsonBuildsANativeButtonInThePage() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is hosted by RootControllerActivity, whose fragment manager is searched for the
        // controller below.
        H5PageBuilder.of(caller).setWebPage("t", "https://m.zeta.example/saber").setUseRootActivity(true).launch();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Draining the looper lets the controller fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        ViewGroup content = (ViewGroup) page.getView().findViewById(R.id.saber_content_view);
        // The content view may already hold children, so the count is taken first and the new view
        // is expected at that index.
        int before = content.getChildCount();

        // Each entry in the archerUI array names the view to build by its full class name; this
        // single entry should add exactly one child.
        page.jvWebViewDidCallFromJS("{\"module\":\"Common\",\"task\":\"archer_ui\",\"archerAction\":\"0\",\"archerUI\":"
                + "[{\"class\":\"archer.view.ArcherButton\",\"frameString\":\"10,10,100,44\",\"title\":\"OK\"}]}");
        // Idled before counting, so any work the call posts to the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before + 1, content.getChildCount());
        // The new button sits at the old child count, so it was appended after the existing
        // children.
        ArcherButton button = (ArcherButton) content.getChildAt(before);
        assertEquals("OK", button.getText().toString());
    }
}
