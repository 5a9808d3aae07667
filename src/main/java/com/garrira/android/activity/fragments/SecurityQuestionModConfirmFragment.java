/*
 * Drives the hybrid page that checks the user's current security answer before it may be changed.
 * The page is loaded with a progress indicator already running, and once it is ready, send posts
 * for the user's bound questions and renders them. The page's http_request task submits an answer
 * through postSafeQuestions and returns the reply to a named JavaScript function. A push_view task
 * opens SecurityQuestionListFragment in update mode, with the step id taken from the page's data.
 * Other tasks show an alert, dial a number or open a schema URL through JumpRouter.
 */
package com.garrira.android.activity.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.user.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.SecurityTitleUtil;
import com.garrira.android.util.WebPageClient;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.other.request.SafeQuestionRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import extra.view.TitleView;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestionModConfirmFragment extends BaseWebViewFragment{
	
	public static final String TAG = SecurityQuestionModConfirmFragment.class.getSimpleName();
    /**
     * Only affects the title here. The list fragment opened later always gets index 1.
     */
    private int skipIntoIndex;
    /**
     * Set before the request is sent, then read by the response callback to name the page
     * function.
     */
    private String callbackName = "";
    private View rootView;
	private TitleView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(null != bundle){
			skipIntoIndex = bundle.getInt("SkipIntoIndex");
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
				send();
			}
		}));
		setWebViewChromeClient(null);
		setJSCallBack(this);
        // Started before loading so the indicator covers both the page load and the send request.
        // It is closed in send's callback.
        startProgress();
		loadUrl(HybridUpdateManager.getLocalWebappUrl() + "/app/z/security_question_modify.html");
		return rootView;
	}

	@Override
	public void GetJsFuncCallBack(String key) {
	}

	@SuppressWarnings("unused")
	@Override
	public void SkipInto(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String task = jsonObject.getString("task");
			if ("push_view".equals(task)) {
				Bundle bundle = new Bundle();
				// lastPageData is itself a JSON string here and must hold a stepId. Otherwise the
				// JSONException ends the task before any transaction starts.
				JSONObject lastPageObject = new JSONObject(jsonObject.getString("lastPageData"));
				String stepId = lastPageObject.getString("stepId");
				bundle.putString("stepId", stepId);
				// Type 1 with index 1 puts the list, and the confirm fragment after it, into
				// update mode. The confirm fragment then sends the new answer through
				// putSafeQuestions with this stepId.
				bundle.putByte("SecurityUpdateType", (byte) 1);
				bundle.putInt("SkipIntoIndex", 1);
				FragmentTransaction tx = getFragmentManager().beginTransaction();
				SecurityQuestionListFragment fragment = new SecurityQuestionListFragment();
				fragment.setArguments(bundle);
				tx.hide(this);
				tx.add(R.id.layout_security_protection_container, fragment,"SecurityQuestionListFragment");
				// The back stack entry is named after the list class. Popping it shows this hidden
				// fragment again.
				tx.addToBackStack(SecurityQuestionListFragment.class.getName());
				tx.commit();
			} else if ("alert_view".equals(task)) {
				ResponseHandler handler = ResponseHandler.create(getActivity(), 2);
				handler.showAlert(jsonObject.getString("alertContent"));
			} else if ("http_request".equals(task)) {
				startProgress();
				callbackName = jsonObject.getString("callback");
				Logger.debug(TAG, "callback function name = " + callbackName);
				JSONObject postData = new JSONObject(jsonObject.getString("postData"));
				String answerId = postData.getString("questionId");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("answer", postData.getString("answer"));
				// Only answer and questionId are sent, and questionId is read from postData under
				// that name.
				params.put("questionId", answerId);

                ResponseCallback responseCallback = new ResponseCallback() {
                    @Override
                    public void callback(String url, String result, NetResponse response) {
                    	// -101: no network connection
                		if (response.getStatusCode() == -101) {
                			closeProgress();
                    		Toasts.showText("网络连接有问题，请检查手机是否联网");
                		} else if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
							HttpErrorHandler.showLoginExpiredDialog(getActivity(), response.getStatusCode(), response.getMessage());
							closeProgress();
                		} else {
                			closeProgress();
                			Logger.debug(TAG, "get result = " + result);
                			webView.loadUrl("javascript:" + callbackName + "(" + result + ")");
                		}
                    }
                };

                SafeQuestionRequests.postSafeQuestions(params,responseCallback);
			}else if("make_call".equals(task)){
				final String phoneNumber = jsonObject.getString("number");
                // Dialing is posted to the root view so it runs on the main thread.
                rootView.post(new Runnable() {
                    public void run() {
            			IntentUtils.dial(getActivity(), phoneNumber);
                    }
                });
    		} else if ("schema".equals(task)) {
    			// optString gives an empty string for a missing url, and the emptiness check skips
    			// that case.
    			String schemaString = jsonObject.optString("url");
                if (StringUtils.isNotEmpty(schemaString)) {
                	JumpRouter.open(getActivity(), schemaString);
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the user's bound questions and inserts the body raw into render. On -101 or 401 the
	 * page is left unrendered.
	 */
	public void send() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void callback(String url, String result, NetResponse response){
                Logger.debug(TAG, "FindUserBindQuestionsUrl result = " + result);
                // -101: no network connection
				if (response.getStatusCode() == -101){
					closeProgress();
					Toasts.showText("网络连接有问题，请检查手机是否联网");
				} else if(response.getStatusCode()== HttpURLConnection.HTTP_UNAUTHORIZED){
					HttpErrorHandler.showLoginExpiredDialog(getActivity(), response.getStatusCode(), response.getMessage());
					closeProgress();
				} else {
					closeProgress();
					Logger.debug(TAG, "get result = " + result);
					webView.loadUrl("javascript:render(" + result + ")");
				}
            }
        };
        SafeQuestionRequests.postSafeQuestionsDefault(responseCallback);
	}
}
