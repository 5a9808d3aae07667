/*
 * Shows the final status page of the security-question flow with a bottom bar, and keeps the user
 * from stepping back into the question pages. The title's left control is hidden, the parent
 * fragment's child back stack is emptied after the view is built, and onKeyBack answers true on
 * every call. The page renders the data forwarded by the confirm fragment. A root_fun task with
 * actionId 8 or 2 leaves the flow for the security screen or the invest tab, then finishes the
 * current activity.
 */
package com.garrira.android.activity.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.ui.BottomBar;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.user.R;
import com.garrira.android.util.SecurityTitleUtil;
import com.garrira.android.util.WebPageClient;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.base.component.jump.BottomBarHelper;
import com.garrira.android.v2.base.component.jump.NaviTab;

import extra.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestionResultFragment extends BaseWebViewFragment{

	public static final String TAG = SecurityQuestionResultFragment.class.getSimpleName();
	/**
	 * Passed unquoted into render, so it must be a script literal.
	 */
	private String lastPageData="";
	private int skipIntoIndex = 0;
	protected BottomBar bottomBar;
	private TitleView titleView;
    private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(null != bundle){
			lastPageData = bundle.getString("lastPageData");
			skipIntoIndex = bundle.getInt("SkipIntoIndex");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_title_bottom_singlewebview, null);
        bottomBar = (BottomBar) rootView.findViewById(R.id.bottomBar);
        titleView = (TitleView) rootView.findViewById(R.id.titleView);
        SecurityTitleUtil.setSecurityTitle(getActivity(),skipIntoIndex,titleView);
        // The left title control is hidden as part of blocking the way back.
        titleView.setLeftVisible(false);

		bottomBar.initViews(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bottom bar clicks are routed to BottomBarHelper by view id.
				BottomBarHelper.handleBottomBarClick(v.getId());
			}
		}, getActivity());

        bottomBar = (BottomBar) rootView.findViewById(R.id.bottomBar);
        // Clear the parent's back stack so the result page cannot go back to the question pages
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, and nothing is popped when there is no parent
                // fragment. Each popBackStackImmediate removes one entry. With two entries, for
                // example list and confirm, the loop pops twice and the stack ends empty.
                if (getParentFragment() != null) {
                    FragmentManager fm = getParentFragment().getChildFragmentManager();
                    int backStackCount = fm.getBackStackEntryCount();
                    if (backStackCount > 0) {
                        while (backStackCount > 0) {
                            fm.popBackStackImmediate();
                            backStackCount--;
                        }
                    }
                }
            }
        });

        webView = (WebView) rootView.findViewById(R.id.wv_single);
        setWebViewAttrs();
		setWebClient(new WebPageClient(new WebPageClient.OnPageReadyListener() {
			@Override
			public void onReady() {
				// Runs after the page is ready, with the same argument layout the confirm page
				// uses.
				webView.loadUrl("javascript:render({},"+ lastPageData + ")");
			}
		}));
        setWebViewChromeClient(null);
        setJSCallBack(this);
        loadUrl(HybridUpdateManager.getLocalWebappUrl()+"/z/status.html");
		return rootView;
	}

	@Override
	public void GetJsFuncCallBack(String key) {
		
	}

	@SuppressWarnings("unused")
	@Override
	public void SkipInto(String data) {
		try {
			JSONObject paraObject = new JSONObject(data);
			String task = paraObject.getString("task");
			if ("root_fun".equals(task)) {
				String actionId = paraObject.getString("actionId");
				if("8".equals(actionId)){
					// actionId 8 returns to the security activity, and CLEAR_TOP with SINGLE_TOP
					// reuse an existing instance. actionId 2 goes to the invest tab. Both then
					// finish this activity, and any other actionId does nothing.
					NavigationFacade.goSecurityActivity(getActivity(), Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().finish();
				}else if("2".equals(actionId)){
					NavigationFacade.goToNaviTab(getActivity(), NaviTab.NAVI_INVEST);
					getActivity().finish();		
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyBack(boolean flag) {
		return true;
	}
}
