/*
 * Saves a module record with status 1, writes its files under the module's local path, and sets
 * the LiXianBao flag to 1. verify.json lists hashes for two files, and its own hash goes into
 * extra. The test touches LiXianBaoManager, then polls InterceptDelegate.getResponse until the
 * script's URL is answered. The style file is rewritten after it is hashed, so its request must
 * get null, and the file must be gone by the end.
 */
package com.garrira.android.lixianbao.OfflineRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.lixianbao.LiXianBaoManager;
import com.garrira.android.lixianbao.LiXianBaoPrefs;
import com.garrira.android.lixianbao.database.ModuleRepository;
import com.garrira.android.lixianbao.hash.Digests;
import com.garrira.android.lixianbao.local.Module;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Offline resources in web views: a ready module answers its files, verified against its hashes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class InterceptTest {

    /**
     * Creates the parent folders first, so nested paths such as js/a.js can be written.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void readyModuleAnswersItsVerifiedFilesOnly() throws Exception {
        Module module = new Module();
        module.domain_name = "static.assets-cdn.example";
        module.module_name = "fund";
        module.version = 3;
        module.url = "http://127.0.0.1:1/fund.zip";
        module.sha1 = "0";
        module.status = 1;
        // Files are placed in the module's getLocalPath folder.
        File dir = new File(module.getLocalPath());
        File script = write(new File(dir, "js/a.js"), "var a = 1;");
        File style = write(new File(dir, "css/b.css"), "b {}");
        // verify.json maps each relative path to the hash of that file as first written.
        File verify = write(new File(dir, "verify.json"), "{\"js/a.js\":\"" + Digests.sha1File(script.getPath())
                + "\",\"css/b.css\":\"" + Digests.sha1File(style.getPath()) + "\"}");
        module.extra = "{\"verify_sha1\":\"" + Digests.sha1File(verify.getPath()) + "\"}";
        ModuleRepository.getInstance().saveModule(module);
        LiXianBaoPrefs.getInstance().setFlag(1);
        // Changed after its hash was listed: a file that no longer matches.
        write(style, "b { color: red }");

        // The component starts loading the ready modules and installs the web view intercept.
        assertNotNull(LiXianBaoManager.getInstance());
        // After the host, the URL's path is the module name fund followed by a file path inside
        // the module.
        String url = "https://static.main-site.example/fund/js/a.js";
        WebResourceResponse response = null;
        // Polls up to 50 rounds, sleeping 100 ms and idling the looper each time, while the ready
        // modules load.
        for (int i = 0; i < 50 && response == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            response = InterceptDelegate.getResponse(url);
        }
        // A .js file is served with the application/x-javascript MIME type.
        assertEquals("application/x-javascript", response.getMimeType());
        assertEquals("var a = 1;", new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next());

        // These get null: a file that does not exist, a file neither written nor listed in
        // verify.json, and the file whose content no longer matches its hash.
        assertNull(InterceptDelegate.getResponse("https://static.main-site.example/fund/js/none.js"));
        assertNull(InterceptDelegate.getResponse("https://static.main-site.example/fund/index.html"));
        assertNull(InterceptDelegate.getResponse("https://static.main-site.example/fund/css/b.css"));
        assertFalse(style.exists());
    }
}
