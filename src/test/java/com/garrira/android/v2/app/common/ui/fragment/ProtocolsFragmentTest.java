/*
 * Opens ProtocolsFragment through its static forward methods and reads the intent each one starts.
 * With a URL, the started intent names the fragment under "fragment_instace" and carries a
 * LAST_PAGE_DATA JSON string with webUrl and naviBarTitle. With contract text, the text sits under
 * lastPageData.contract_content inside that JSON. For a PDF URL whose file is already in the
 * external cache, the forward starts an ACTION_VIEW intent on that file. The LocalServer rule's
 * request log stays empty in that case.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.net.LocalServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The protocol page as pages open it: an http URL opens the page with that URL as its web URL;
 * contract text with quotes and line breaks reaches the page unchanged; a PDF that is already in
 * the cache opens in a viewer with no request sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ProtocolsFragmentTest {

    /**
     * Gives the PDF test a real host and port for its URL and records any request made to it.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void anHttpUrlOpensTheProtocolPageWithThatUrl() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProtocolsFragment.forwardToProtocolsFragmentWithUrl(activity, "Terms", "https://h/x");
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolsFragment.class.getName(), page.getStringExtra("fragment_instace"));
        JSONObject data = new JSONObject(page.getStringExtra("LAST_PAGE_DATA"));
        assertEquals("https://h/x", data.getString("webUrl"));
        assertEquals("Terms", data.getString("naviBarTitle"));
    }

    @Test
    public void contractTextWithQuotesAndLineBreaksReachesThePageUnchanged() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment caller = new Fragment();
        // The calling fragment is committed to the activity, so the page it starts shows up among
        // that activity's started intents.
        activity.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();
        // Quotes, a backslash and a newline all have to survive the trip into the JSON extra and
        // back.
        String content = "1. The \"Lender\" is named in C:\\terms.\n2. Repayment is monthly.";
        ProtocolsFragment.forwardToProtocolsFragmentWithContent(caller, "Loan \"A\" terms", content);
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(activity).getNextStartedActivity();
        JSONObject data = new JSONObject(page.getStringExtra("LAST_PAGE_DATA"));
        assertEquals("Loan \"A\" terms", data.getString("naviBarTitle"));
        assertEquals(content, data.getJSONObject("lastPageData").getString("contract_content"));
    }

    @Test
    public void aCachedPdfOpensInAViewerWithoutARequest() throws Exception {
        // External storage is marked mounted so the cache directory under it can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "http://" + local.server.getHostName() + ":" + local.server.getPort() + "/doc/a.pdf";
        File dir = new File(Environment.getExternalStorageDirectory(), "garrira/cache2");
        dir.mkdirs();
        // The cached file is named hashKeyForDisk of the URL plus ".pdf" in garrira/cache2, which
        // is where the forward finds it without downloading.
        File cached = new File(dir, com.google.image.BitmapDownloadUtil.hashKeyForDisk(url) + ".pdf");
        FileOutputStream out = new FileOutputStream(cached);
        out.write("%PDF-1.4".getBytes("UTF-8"));
        out.close();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.View";
        // A viewer is registered for ACTION_VIEW on this file with the PDF type, so the intent the
        // forward builds resolves to an activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(cached), "application/pdf"), viewer);

        // The started intent is read with no looper idle, so on a cache hit the viewer is started
        // within this call.
        ProtocolsFragment.forwardToProtocolsFragmentWithUrl(activity, "Terms", url);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString(), view.getData().getPath().endsWith(cached.getName()));
        // The empty request log shows the cached file was used and nothing was fetched.
        assertTrue(local.requests.toString(), local.requests.isEmpty());
    }
}
