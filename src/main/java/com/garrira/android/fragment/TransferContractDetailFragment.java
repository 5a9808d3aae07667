/*
 * Shows a transfer contract as HTML. onCreate reads the "DataUrl" argument, onCreateView
 * configures the web view, and loadContract fetches the page through KeyRequests and renders it.
 * Links tapped inside the contract are not followed in the web view. Instead, each one is
 * downloaded as a PDF to one fixed file on external storage and opened with another app, and
 * onDestroy deletes that file. startProgress and closeProgress bracket every request and download.
 */
package com.garrira.android.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.R;
import com.garrira.android.http.HttpError;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.app.other.request.KeyRequests;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import extra.view.TitleView;

import java.io.File;
import java.net.HttpURLConnection;

public class TransferContractDetailFragment extends BaseWebViewFragment {

    private TitleView contractTitleView;
    /**
     * Empty by default when no arguments are supplied; onCreate replaces it with the "DataUrl"
     * argument.
     */
    private String dataUrl = "";
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if(arg != null){
            dataUrl = arg.getString("DataUrl");
        }
    }

    @Override
    public void SkipInto(String Urlstring) {

    }

    @Override
    public void GetJsFuncCallBack(String CallBack) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transfer_contract_detail, null);
        contractTitleView = (TitleView)rootView.findViewById(R.id.title_view);
        webView = (WebView) rootView.findViewById(R.id.wv_transfer_contract_detail);
        configureWebView();
        // Returning true for every URL keeps the web view on the contract page; each tap starts a
        // PDF download instead.
        applyWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                startProgress();
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    File sdCardDir = Environment.getExternalStorageDirectory();
                    // The fixed name means each download overwrites the previous one, and it is
                    // the same file onDestroy removes.
                    File f = new File(sdCardDir, "transfercontract.pdf");

                    PdfDownloadUtil.downloadPdf(getActivity(), url, f, new PdfDownloadUtil.DownloadCallback() {
                        @Override
                        public void onResult(File pdfFile, HttpError er) {
                            // The result is dropped once the fragment has no activity, since both
                            // the file opener and the dialog need one.
                            if (getActivity() == null) {
                                return;
                            }
                            // Starts at HTTP_OK so that a null error takes the branch that opens
                            // the file.
                            int statusCode = HttpURLConnection.HTTP_OK;
                            String msg = "";
                            if (er != null) {
                                statusCode = er.getResponse().getStatusCode();
                                msg = er.getMessage();
                            }
                            // 401 shows the login-expired dialog, and every other error shows the
                            // network toast. Only a successful download opens pdfFile.
                            if (er == null || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    IntentUtils.openFile(getActivity(), pdfFile, Intent.CATEGORY_DEFAULT, Intent.FLAG_ACTIVITY_NEW_TASK);
                                    closeProgress();
                                } else {
                                    closeProgress();
                                    //登录超时弹出提示
                                    HttpErrorHandler.showLoginExpiredDialog(getActivity(), statusCode, msg);
                                }
                            } else {
                                closeProgress();
                                Toasts.showText("网络连接有问题，请检查手机是否联网");
                            }
                        }
                    });
                } else {
                    closeProgress();
                    Toasts.showText("您没有SD卡，无法下载该文件");
                }
                return true;
            }

        });

        WebSettings settings = webView.getSettings();
        // A scale of 0 leaves the initial zoom to the WebView default; zoom is enabled with
        // on-screen controls hidden on API 11 and later.
        webView.setInitialScale(0);
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setSupportZoom(true);
        applyWebChromeClient(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later the web view is forced to software rendering.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Runs after the client and settings are applied, so the loaded contract gets the zoom and
        // link handling above.
        loadContract();
        contractTitleView.setTitle("相关协议");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The file is deleted only while external storage is mounted; any exception is printed
        // instead of thrown.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File sdCardDir = Environment.getExternalStorageDirectory();
                File f = new File(sdCardDir, "transfercontract.pdf");
                if (f != null && f.exists() && f.isFile()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void loadContract(){
        startProgress();
        KeyRequests.fetchByKey(dataUrl.contains("http://") ? dataUrl : UrlBuilder.buildFormattedUrl(dataUrl),
                new ResponseCallback() {
                    @Override
                    public void callback(String tag, String data, NetResponse nr) {
                        // Status -101 shows the network toast and 401 shows the login-expired
                        // dialog. Every other status is judged by the body alone.
                        if (nr.getStatusCode() == -101) {
                            closeProgress();
                            Toasts.showText("网络连接有问题，请检查手机是否联网");
                        } else if (nr.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            closeProgress();
                            //登录超时弹出提示
                            HttpErrorHandler.showLoginExpiredDialog(getActivity(), nr.getStatusCode(), nr.getMessage());
                        } else {
                            // A body of 20 characters or fewer is treated as a failure, so a
                            // 20-character body shows the toast and a 21-character body is
                            // rendered.
                            if(data == null || data.length() <= 20 ){
                                closeProgress();
                                Toasts.showText("网络连接有问题，请检查手机是否联网");
                            }else{
                                closeProgress();
                                // The body is rendered as UTF-8 HTML with no base URL and no
                                // history URL.
                                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                            }
                        }
                    }
                });
    }

}
