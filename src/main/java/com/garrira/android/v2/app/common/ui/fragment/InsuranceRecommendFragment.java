/*
 * A web page fragment built on GarriraRootViewController that sets its title bar from the page's
 * document.title once a load finishes. On KitKat and later the title comes straight from
 * evaluateJavascript and is unquoted and unescaped. On older releases a gettitle JavaScript
 * interface is registered in initWebView, the page is asked to call it, and the title bar shows
 * the title field that setTitle stores. The web chrome client shows the loading indicator at
 * progress 0 and hides it at 100, and the left title button shows a close icon.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garrira.android.R;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * 保险推荐页面
 */
public class InsuranceRecommendFragment extends GarriraRootViewController {

    /**
     * Title shown on releases before KitKat; only setTitle assigns it, so it stays null until
     * then.
     */
    private String title;
    /**
     * The value of the last expression, document.title, is what evaluateJavascript passes back.
     */
    private final String titleScript = "javascript:function get() {return document.title} get();";
    /**
     * Registered under the name gettitle before KitKat; the interface declares no methods.
     */
    private TitleBridge titleBridge = new TitleBridge(){};

    public interface TitleBridge{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void jvWebViewDidFinishLoad(WebView view, String url) {
		super.jvWebViewDidFinishLoad(view, url);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getJvWebView().evaluateJavascript(titleScript,
                    new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            applyTitle((String) value);
                        }

                        public void applyTitle(String title) {
                            if (StringUtils.isNotEmpty(title)) {
                                // Removes every double quote, including any inside the title
                                // itself.
                                String val = title.replace("\"", "");
                                try {
                                    // A malformed escape with fewer than four hex digits throws,
                                    // and the title then becomes empty.
                                    val = unicodeTransform(val);
                                } catch (Exception e) {
                                    val = "";
                                    e.printStackTrace();
                                }
                                titleView.setTitle(val);
                            }
                        }
                    });
        }else{
			// Asks the page to call the gettitle bridge, then shows the title field as setTitle
			// last left it.
			getWebTitleAsy(getJvWebView());
			titleView.setTitle(title);//jsbridge
		}
	}

    /**
     * Decoding runs only when a backslash-u sequence is present; other text is returned as is.
     */
    private String unicodeTransform(String input) {
        String output = input;
        if (output.contains("\\u")) {
            output = unicode2String(output);
        }
        return output;
    }

    private String unicode2String(String str) {
        StringBuffer result = new StringBuffer();

        // Splits on a literal backslash followed by u; the first piece is plain text.
        String[] unicodeStr = str.split("\\\\u");
        result.append(unicodeStr[0]);

        for (int i = 1; i < unicodeStr.length; i++) {
            result.append((char) Integer.parseInt(unicodeStr[i].substring(0, 4), 16));
            result.append(unicodeStr[i].substring(4));
        }

        return result.toString();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View root = super.onCreateView(inflater, container, savedInstanceState);
		 initWebView();
		 showLeftBtn();
		 
		 // Before returning the view, the host activity's click-block threshold is set to 0 when
		 // it is a GarriraBaseActivityV2.
		 if(getActivity() instanceof GarriraBaseActivityV2){
	            ((GarriraBaseActivityV2)getActivity()).setBlockClickThreshold(0);
	      }
		 
		return root;
    }
	
	@Override
	public boolean onKeyBack(boolean isAutoHandled) {
		return super.onKeyBack(isAutoHandled);
	}

	protected void initWebView(){
		getJvWebView().setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			    // Only the exact values 0 and 100 toggle the loading indicator, passing the
			    // model's requestModel; progress in between changes nothing.
			    if(newProgress==0){
			    	Logger.log("game", "game onProgressChanged newProgress:"+newProgress);
					showLoading(model.requestModel);
			    }else if(newProgress==100){
			    	Logger.log("game", "game onProgressChanged newProgress:"+newProgress);
			    	hideLoading(model.requestModel);
			    }
			}
		});

		// Below KitKat the title comes through the bridge instead of evaluateJavascript.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			setmWebTitleFetcherToWebView(getJvWebView());
		}

		setUserAgent();
	}

	public void taskBackBtn(JSONObject jSONObject){
		showLeftBtn(jSONObject);
		Logger.log("survey", "taskBackBtn======"+(jSONObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString( jSONObject) : jSONObject.toString()));
	}
	
	/**
	 * The JSON argument is not read; the close icon is set only while an activity with resources
	 * is attached.
	 */
	public void showLeftBtn(JSONObject jSONObject){
		if(getActivity() != null && getActivity().getResources() != null){
			GarriraUtils.buildIconfontTypeface(titleView.getLeftTextView(), getResources()).setText(getString(R.string.alertclose));
		}
		
	}
	public void showLeftBtn(){
		GarriraUtils.buildIconfontTypeface(titleView.getLeftTextView(), getResources()).setText(getString(R.string.alertclose));
	}
	
	public void setmWebTitleFetcherToWebView(WebView view){
		view.addJavascriptInterface(titleBridge, "gettitle");
	}
	public void getWebTitleAsy(WebView view){
		view.loadUrl("javascript:window.gettitle.getWebTitle(document.title)");
	}
	
	public void setTitle(String title){
		this.title=title;
	}
}
