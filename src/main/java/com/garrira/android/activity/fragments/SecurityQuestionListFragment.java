/*
 * Lists the available security questions in a local hybrid page and hands the user's choice to the
 * confirm fragment. Once the page is ready, send fetches the default question set and renders it.
 * A push_view task then hides this fragment and adds SecurityQuestionConfirmFragment on the back
 * stack. It forwards the step id, update type and title index read in onCreate, plus the flow id
 * when one is present. An alert_view task is shown only as a toast, and only when its cancel piece
 * is empty.
 */
package com.garrira.android.activity.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.user.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.SecurityTitleUtil;
import com.garrira.android.util.WebPageClient;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.other.request.SafeQuestionRequests;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import extra.view.TitleView;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestionListFragment extends BaseWebViewFragment{

	public static final String TAG = SecurityQuestionListFragment.class.getSimpleName();
	/**
	 * These values are not used here except to be passed on to the confirm fragment.
	 */
	private String stepId,flowId;
	private byte securityUpdateType = 0;
	private int skipIntoIndex = 0;
    private View rootView;
	private TitleView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(null != bundle){
			stepId = bundle.getString("stepId");
			securityUpdateType = bundle.getByte("SecurityUpdateType");
			skipIntoIndex = bundle.getInt("SkipIntoIndex");
			flowId = bundle.getString("flowId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_title_singlewebview, null);
        titleView = (TitleView) rootView.findViewById(R.id.titleView);
        SecurityTitleUtil.setSecurityTitle(getActivity(),skipIntoIndex,titleView);
        webView = (WebView) rootView.findViewById(R.id.wv_single);
        setWebViewAttrs();
		setWebClient(new WebPageClient(new WebPageClient.OnPageReadyListener() {
			@Override
			public void onReady() {
				// Progress starts once the page is ready and is closed by the send callback.
				startProgress();
				send();
			}
		}));
        setWebViewChromeClient(null);
        setJSCallBack(this);
        loadUrl(HybridUpdateManager.getLocalWebappUrl()+"/app/z/security_question.html");
        // setLayerType exists only from API 11, which is why the version check is needed. From
        // then on the web view is drawn in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		return rootView;
	}

	@Override
	public void GetJsFuncCallBack(String key) {
	}

	@Override
	public void SkipInto(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String task = jsonObject.getString("task");
			if ("push_view".equals(task)) {
    			Bundle bundle = new Bundle();
    			bundle.putString("lastPageData", jsonObject.getString("lastPageData"));
    			bundle.putString("stepId", stepId);
    			bundle.putInt("SkipIntoIndex", skipIntoIndex);
    			bundle.putByte("SecurityUpdateType", securityUpdateType);
    			if(StringUtils.isNotEmpty(flowId)){
    				bundle.putString("flowId", flowId);
    			}
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                SecurityQuestionConfirmFragment fragment = new SecurityQuestionConfirmFragment();
                fragment.setArguments(bundle);
				// Unlike replace, hide plus add keeps this fragment and its loaded page alive.
				// addToBackStack lets back undo the transaction and show the list again.
				tx.hide(this);
                tx.add(R.id.layout_security_protection_container, fragment,"SecurityQuestionConfirmFragment");
    			tx.addToBackStack(null);
                tx.commit();
			}else if("alert_view".equals(task)){
    			String alertContent = jsonObject.getString("alertContent");
    			// alertContent is split on '|', and pieces 1 to 4 are cancel, confirm, title and
    			// message. For example, "a||OK|Tip|Saved" gives an empty cancel, so the toast
    			// shows Saved.
    			String[] contents = alertContent.split("\\|");
                final String title = contents[3];
                final String message = contents[4];
                String confirm = contents[2];
                String cancel = contents[1];
                if ("".equals(cancel)) {
                	Logger.debug(TAG, "alertContentDetail is empty");
                    // Posted to rootView so the toast is shown on the main thread.
                    rootView.post(new Runnable() {
                        public void run() {
                                Toasts.showText(message);
                        }
                    });
    			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the default question list. On success the body goes straight into render with an
	 * empty string as the second argument. On -101 or 401 the page is left unrendered.
	 */
	public void send(){
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void callback(String url, String result, NetResponse response) {
            	Logger.debug(TAG, "GetAllSecurityQuestionUrl result = " + result);
            	// -101: no network connection
        		if (response.getStatusCode() == -101){
        			closeProgress();
            		Toasts.showText("网络连接有问题，请检查手机是否联网");
        		} else if(response.getStatusCode()== HttpURLConnection.HTTP_UNAUTHORIZED){
					HttpErrorHandler.showLoginExpiredDialog(getActivity(), response.getStatusCode(), response.getMessage());
					closeProgress();
        		}else {
        			closeProgress();
        			webView.loadUrl("javascript:render(" + result + ",\"\")");	
        		}
            }
        };

        SafeQuestionRequests.getSafeQuestionsDefault(responseCallback);
	}
}
