/*
 * Tests how JVWebView picks the source of a page when asked to use local modules. A delegate stub
 * reports one module rooted in a temporary folder, with a download URL that each test may set, and
 * records every download it is asked to start. When the page's file exists under that root, the
 * view loads it as a file URL and keeps the query. When it does not, nothing loads and one
 * download starts; giveUpDownload then sends the original URL to the network.
 */
package jv.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JVWebViewTest {
    /**
     * Its path after /mres/ gives both the local file path, myaccount/risk/risk_assess.html, and
     * the module name, myaccount. The query x=1 must survive the switch to a file URL.
     */
    private static final String PAGE = "http://ms.app.example/mres/myaccount/risk/risk_assess.html?x=1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> downloads = new ArrayList<>();
    /**
     * Stays null unless a test sets it; the first test leaves it null because the file exists
     * there.
     */
    private String moduleUrl;

    private final JVWebViewInterface delegate = new JVWebViewInterface() {
        public void jvWebViewDidStartLoad(WebView view, String url) { }
        public void jvWebViewDidFinishLoad(WebView view, String url) { }
        public void jvWebViewDidAllFinishLoad(WebView view, String url) { }
        public void jvWebViewDidScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) { }
        public void jvWebViewDidFailLoadWithError(WebView view, String url, int errorCode, String description) { }
        public boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url) { return false; }
        public WebResourceResponse jvWebViewshouldInterceptRequest(WebView view, String url) { return null; }
        public void jvWebViewDidCallFromJS(String json) { }
        public void cleanModuleInfo() { }

        // Records each request as one string, "url saveRootPath moduleName", so a test can compare
        // a single value.
        public void moduleWillDownload(String url, String saveRootPath, String moduleName, JVWebView.Module moduleDic) {
            downloads.add(url + " " + saveRootPath + " " + moduleName);
        }

        public JVWebView.PageModule getModuleDicByContext(String path, String moduleName) {
            JVWebView.PageModule module = new JVWebView.PageModule();
            // The root carries a trailing slash, and the download line expected in the second test
            // includes that slash before the module name.
            module.saveRootPath = folder.getRoot().getPath() + "/";
            module.url = moduleUrl;
            return module;
        }
    };

    @Test
    public void pageOfADownloadedModuleLoadsFromItsLocalFile() throws Exception {
        // An empty file is enough: the view only needs to find it under the module root.
        File page = new File(folder.getRoot(), "myaccount/risk/risk_assess.html");
        page.getParentFile().mkdirs();
        page.createNewFile();
        JVWebView webView = new JVWebView(RuntimeEnvironment.getApplication());
        webView.setJVWebViewDelegate(delegate);

        // With true the local copy is used; the later call with false loads the same URL
        // unchanged.
        webView.loadUrlString(PAGE, true);

        assertEquals("file://" + page.getPath() + "?x=1", shadowOf(webView).getLastLoadedUrl());
        webView.loadUrlString(PAGE, false);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void missingModuleIsDownloadedFirstAndTheNetworkServesItWhenGivenUp() {
        // This test's folder holds no page file, so the module has to be fetched from this URL.
        moduleUrl = "http://cdn.example/mres/myaccount_1.json";
        JVWebView webView = new JVWebView(RuntimeEnvironment.getApplication());
        webView.setJVWebViewDelegate(delegate);

        webView.loadUrlString(PAGE, true);
        // Nothing loads while the module is missing.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, downloads.size());
        // The module name passed is the first path segment after /mres/, myaccount, and the root
        // is the delegate's path with its slash.
        assertEquals(moduleUrl + " " + folder.getRoot().getPath() + "/ myaccount", downloads.get(0));

        // A reload while the download runs does not start a second one.
        webView.reload();
        assertEquals(1, downloads.size());
        webView.giveUpDownload();
        // Giving up falls back to the original network URL, query included.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }
}
