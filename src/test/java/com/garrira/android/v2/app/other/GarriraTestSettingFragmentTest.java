/*
 * Exercises the debug settings page and the screens its tags open; each test first launches
 * GarriraTestSettingFragment into a CommonActivity from a plain activity. The open helper builds
 * each started CommonActivity and idles the main looper so posted work has run before views are
 * looked up. The first test checks that the https box and host field are saved to DebugConfig and
 * SharedPrefsHelper, and that the alert tag's form shows a dialog. The second drives the plugin
 * playground to a web page whose JS call sets the title. The third toggles the debug overlay and
 * checks the extras of the face-check and React test intents.
 */
package com.garrira.android.v2.app.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garrira.android.DebugConfig;
import com.garrira.android.R;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.action.ActionDispatcher;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.other.debug.DebugOverlay;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** The debug settings the discovery tab's test button opens: flags and hosts saved, tags opening the other debug screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GarriraTestSettingFragmentTest {

    /**
     * Setup takes the activity from create through resume, and the idle then drains whatever the
     * fragment posted during those steps.
     */
    private static CommonActivity open(Intent intent) {
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void settingsSaveTheHostAndHttpsAndTheAlertTagShowsATypedServerAlert() {
        Activity discovery = Robolectric.buildActivity(Activity.class).setup().get();
        JumpRouter.with(discovery).to(GarriraTestSettingFragment.class).launch(CommonActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        CommonActivity settings = open(shadowOf(discovery).getNextStartedActivity());

        // Forced true first so that unchecking the box has a visible effect on the static flag;
        // otherwise the next assert could pass with nothing changed.
        DebugConfig.httpsEnabled = true;
        ((CheckBox) settings.findViewById(R.id.use_https_cb)).setChecked(false);
        assertFalse(DebugConfig.httpsEnabled);
        // Read with a default of true, so false can only come from a stored value.
        assertFalse(SharedPrefsHelper.getInstance().getBooleanOrDefault("useHttps", true));
        ((EditText) settings.findViewById(R.id.host_et)).setText("127.0.0.1:8080");
        settings.findViewById(R.id.host_btn).performClick();
        // The typed host is saved on the button tap under the key garrira_host.
        assertEquals("127.0.0.1:8080", SharedPrefsHelper.getInstance().getString("garrira_host"));

        settings.findViewById(R.id.btn_http_code_alert).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull("the alert tag opened nothing", next);
        CommonActivity alertPage = open(next);
        ActionDispatcher.register();
        ((EditText) alertPage.findViewById(R.id.et_button_type)).setText("1");
        ((EditText) alertPage.findViewById(R.id.et_buttons)).setText("cancel,ok");
        ((EditText) alertPage.findViewById(R.id.et_jump_code)).setText("-1,-1");
        ((EditText) alertPage.findViewById(R.id.et_title)).setText("T");
        ((EditText) alertPage.findViewById(R.id.et_messages)).setText("typed message");
        // The form holds button type 1, two comma-separated buttons and one jump code per button;
        // submitting it must leave a dialog showing.
        alertPage.findViewById(R.id.btn_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pluginTagOpensAPlaygroundPageWithTheTypedPlugins() {
        Activity discovery = Robolectric.buildActivity(Activity.class).setup().get();
        JumpRouter.with(discovery).to(GarriraTestSettingFragment.class).launch(CommonActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        CommonActivity settings = open(shadowOf(discovery).getNextStartedActivity());
        settings.findViewById(R.id.ftb_h5_plugin_jump).performClick();
        CommonActivity playground = open(shadowOf(settings).getNextStartedActivity());

        ((EditText) playground.findViewById(R.id.actv_ui_plugin_class)).setText("no.such.Plugin");
        playground.findViewById(R.id.btn_jump).performClick();
        // An unknown UI plugin class must start no activity.
        assertEquals(null, shadowOf(playground).getNextStartedActivity());

        // Default settings are applied and a task row added before the task plugin class is typed;
        // this second jump must start a RootControllerActivity.
        playground.findViewById(R.id.btn_set_default).performClick();
        playground.findViewById(R.id.btn_add_task).performClick();
        ((EditText) playground.findViewById(R.id.actv_task_plugin_class)).setText(
                "com.garrira.android.v2.app.h5.taskplugin.InsuranceActiveTaskPlugin");
        playground.findViewById(R.id.btn_jump).performClick();
        Intent page = shadowOf(playground).getNextStartedActivity();
        assertNotNull(page);
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The host's top fragment is the web controller, whose web view must have loaded a URL
        // ending in test_plugin.html.
        GarriraRootViewController controller = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        assertTrue(shadowOf(controller.getJvWebView()).getLastLoadedUrl().endsWith("test_plugin.html"));
        // A JS message naming module InsuranceActive and task title; after idling, the title view
        // must show its title value "typed".
        controller.jvWebViewDidCallFromJS("{\"module\":\"InsuranceActive\",\"task\":\"title\",\"title\":\"typed\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("typed", controller.getTitleView().getTitleTv().getText().toString());
    }

    @Test
    public void tagsToggleTheDebugOverlayAndOpenTheFaceCheckAndReactTestPages() throws Exception {
        Activity discovery = Robolectric.buildActivity(Activity.class).setup().get();
        JumpRouter.with(discovery).to(GarriraTestSettingFragment.class).launch(CommonActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        CommonActivity settings = open(shadowOf(discovery).getNextStartedActivity());

        settings.findViewById(R.id.watch_log).performClick();
        // The first tap adds an overlay view under this key and attaches it to a parent; the
        // second tap removes the key, toggling the static map back.
        assertNotNull(DebugOverlay.taggedViews.get("埋点信息").getParent());
        settings.findViewById(R.id.watch_log).performClick();
        assertFalse(DebugOverlay.taggedViews.containsKey("埋点信息"));

        ((CheckBox) settings.findViewById(R.id.is_need_upload)).setChecked(true);
        // The box is checked first so the face-check intent carries needUpload true;
        // fragment_instace is the extra key spelled exactly as shown.
        settings.findViewById(R.id.face_check_button).performClick();
        Intent face = shadowOf(settings).getNextStartedActivity();
        assertEquals(RootControllerActivity.class.getName(), face.getComponent().getClassName());
        assertEquals(GarriraTestFaceCheckFragment.class.getName(), face.getStringExtra("fragment_instace"));
        assertTrue(face.getBooleanExtra("needUpload", false));

        ((EditText) settings.findViewById(R.id.react_ip_address)).setText("http://127.0.0.1:8081/index.html");
        settings.findViewById(R.id.react_submit).performClick();
        Intent react = shadowOf(settings).getNextStartedActivity();
        assertEquals(RootControllerActivity.class.getName(), react.getComponent().getClassName());
        assertEquals(GarriraReactTestFragment.class.getName(), react.getStringExtra("fragment_instace"));
        // LAST_PAGE_DATA holds a JSON string whose webUrl must equal the typed address unchanged.
        assertEquals("http://127.0.0.1:8081/index.html",
                new JSONObject(react.getStringExtra("LAST_PAGE_DATA")).getString("webUrl"));
    }
}
