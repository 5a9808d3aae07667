/*
 * Shows the local hybrid confirm page for a chosen security question and acts on the tasks that
 * page sends back through SkipInto. The arguments read in onCreate (page data, step id, update
 * type, title index, flow id) decide the first render call and which SafeQuestionRequests call an
 * http_request task makes. Replies go back to the page by calling the JavaScript function it
 * named. A push_view task replaces this fragment with the result fragment in the security
 * container. The progress indicator opened for a request is closed in each of the three callback
 * branches.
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
import com.garrira.android.common.component.GlobalApp;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestionConfirmFragment extends BaseWebViewFragment{
	
	public static final String TAG = SecurityQuestionConfirmFragment.class.getSimpleName();
    private TitleView titleView;
    /**
     * lastPageData is pasted unquoted into JavaScript, so it must already be a script literal such
     * as a JSON object. callbackName holds the page function that receives request replies.
     */
    private String lastPageData="",stepId = "",flowId;
    /**
     * 0 and 1 are the only update types this class acts on. Type 1 sends answers through
     * putSafeQuestions with stepId, and type 0 picks a request by skipIntoIndex.
     */
    private byte securityUpdateType = 0;
    private int skipIntoIndex = 0;
    private String callbackName = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments every field keeps its initializer, so flowId stays null and is left
		// out of requests.
		Bundle bundle = getArguments();
		if(null != bundle){
			lastPageData = bundle.getString("lastPageData");
			stepId = bundle.getString("stepId");
			securityUpdateType = bundle.getByte("SecurityUpdateType");
			skipIntoIndex = bundle.getInt("SkipIntoIndex");
			flowId = bundle.getString("flowId");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_title_singlewebview, null);
        titleView = (TitleView) rootView.findViewById(R.id.titleView);
        SecurityTitleUtil.setSecurityTitle(getActivity(),skipIntoIndex,titleView);
        webView = (WebView) rootView.findViewById(R.id.wv_single);
        setWebViewAttrs();
		setWebClient(new WebPageClient(new WebPageClient.OnPageReadyListener() {
			@Override
			public void onReady() {
				// Runs only after the page reports ready, so render exists by then. The empty
				// object is the first argument and the previous page's data is the second.
				webView.loadUrl("javascript:render({}," + lastPageData +")");
			}
		}));
        setWebViewChromeClient(null);
        setJSCallBack(this);
        loadUrl(HybridUpdateManager.getLocalWebappUrl()+"/app/z/security_question_confirm.html");
		return rootView;
	}

	@Override
	public void GetJsFuncCallBack(String key) {
	}

	@SuppressWarnings("unused")
	@Override
	public void SkipInto(String data) {
		// Dispatches on the task field of a JSON message from the page. A missing key throws
		// JSONException, which is logged and ends handling of that message. Unknown tasks are
		// ignored.
		try {
			JSONObject jsonObject = new JSONObject(data);
			String task = jsonObject.getString("task");
			if ("push_view".equals(task)) {
    			Bundle bundle = new Bundle();
    			String lastPageData = jsonObject.getString("lastPageData");
    			// When updating (type 1), success wording is switched from the set form to the
    			// modify form. For example, a text containing 设置成功 comes out with 修改成功, and a text
    			// holding only 修改成功 passes through unchanged.
    			if((lastPageData.contains("设置成功") || lastPageData.contains("修改成功")) && this.securityUpdateType == 1){
    				lastPageData = lastPageData.replace("设置成功","修改成功");
    			}
    			bundle.putString("lastPageData", lastPageData);
    			bundle.putInt("SkipIntoIndex", skipIntoIndex);
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                SecurityQuestionResultFragment fragment = new SecurityQuestionResultFragment();
                fragment.setArguments(bundle);
                // This is a replace without addToBackStack, so a back stack pop does not undo this
                // transaction.
                tx.replace(R.id.layout_security_protection_container, fragment,"SecurityQuestionResultFragment");
                tx.commit();
			}else if("alert_view".equals(task)){
    			ResponseHandler handler = ResponseHandler.create(getActivity(), 2);
    			handler.showAlert(jsonObject.getString("alertContent"));
			}else if("set_global_var".equals(task)) {
				String key = jsonObject.getString("key");
				String value = jsonObject.getString("val");
				if("securityQuestionStatus".equals(key)){
					// Only securityQuestionStatus is stored. Other keys are read and dropped.
					GlobalApp.user.getUserInfo().setSecurityQuestionStatus(value);
				}
			}else if("http_request".equals(task)){
    			startProgress();
    			HashMap<String,String> params = new HashMap<String, String>();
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
                    	}else {
                    		Logger.debug(TAG, "get result = " + result);
                    		// The result is inserted raw as the argument, so the page receives the
                    		// server body as a script value. callbackName is read when the reply
                    		// arrives.
                    		webView.loadUrl("javascript:" + callbackName + "(" + result + ")");
                    		closeProgress();
                    	}
                    }
                };
                // For type 1, the answer is sent together with the stepId from the arguments.
                if(this.securityUpdateType == 1){
    				JSONObject postData = new JSONObject(jsonObject.getString("postData"));
					String answerId = postData.getString("questionId");
					params.put("answer", postData.getString("answer"));
					params.put("questionId", answerId);
					params.put("stepId", stepId);
    				SafeQuestionRequests.putSafeQuestions(params,responseCallback);
    			}else if(this.securityUpdateType == 0){
    				JSONObject postData = new JSONObject(jsonObject.getString("postData"));
					String answerId = postData.getString("questionId");
					params.put("answer", postData.getString("answer"));
					params.put("questionId", answerId);
	    			// flowId and edition 2 are added together, and only when a non-empty flow id
	    			// was passed in.
	    			if(StringUtils.isNotEmpty(flowId)){
	    				params.put("flowId", flowId);
						params.put("edition", "2");
	    			}
                    // Index 0 queries with getSafeQuestions, and index 2 resets through
                    // putSafeQuestions with isReset. Any other index sends no request.
                    if (skipIntoIndex == 0) {
						SafeQuestionRequests.getSafeQuestions(params,responseCallback);
                    }else if (skipIntoIndex == 2) {
						params.put("isReset", "true");
                        SafeQuestionRequests.putSafeQuestions(params,responseCallback);
                    }
    			}
    			callbackName = jsonObject.getString("callback");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
