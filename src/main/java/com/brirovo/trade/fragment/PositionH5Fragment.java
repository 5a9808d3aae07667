/*
 * Shows the current company's position page in a web view under a title bar. Unless customer
 * choice is on in the config, it also adds a popup for switching company. onCreateView inflates
 * the layout once and keeps it, then initView wires the views, the title bar and the company
 * popup. onResume calls loadUrl, which reads the current company from the QHTConfig singleton and
 * loads a URL built from that company's secuUrlMap entry and the "POSITION_URL" path. The
 * companyId field remembers the last loaded company so that a repeat onResume does not reload it.
 * Picking another company in the popup replaces the shared current entity and calls loadUrl again.
 */
package com.brirovo.trade.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.R;
import com.brirovo.trade.activity.PositionH5Activity;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.entity.SignInfoEntity;
import com.brirovo.trade.url.UrlBuilder;
import com.brirovo.trade.view.CompanyAdapter;
import com.brirovo.trade.view.CompanyPopWindow;
import com.brirovo.trade.view.RefreshTitleBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.apache.cordova.engine.SystemWebView;

/**
 * 持仓页面
 */
public class PositionH5Fragment extends TradeBaseFragment implements
		View.OnClickListener {

	private final static String IS_SECU_NAME = "isSecuName";

	private CompanyPopWindow companyPopWindow;
	private View fragmentRootView;
	private RelativeLayout rlCompanyLayout;
	private ImageView ivClose;
	private TextView tvTitle;
	private RelativeLayout popUpBackground;
	/**
	 * Chooses in loadUrl between buildCompanyUrl, which adds the company name, and buildBaseUrl;
	 * starts false.
	 */
	private boolean isShowSecuName = false;

	/**
	 * Id of the company whose page was last loaded; it starts at 0, so the first loadUrl for any
	 * nonzero id goes through.
	 */
	private int companyId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is reused when the view is recreated, but initView still runs each time
		// and looks up the children and listeners again.
		if (fragmentRootView == null) {
			// Inflate the layout for this fragment
			fragmentRootView = inflater.inflate(
					R.layout.brirovo_demo_trade_position_h5, container, false);
		}
		initView();
		return fragmentRootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		loadUrl();
	}

	private void initView() {
		systemWebView = ((SystemWebView) fragmentRootView
				.findViewById(R.id.cordovaWebView));
		titleBar = (RefreshTitleBar) fragmentRootView
				.findViewById(R.id.brirovo_demo_titlebar);
		tvTitle = (TextView) fragmentRootView.findViewById(R.id.title_text);
		ivClose = (ImageView) fragmentRootView.findViewById(R.id.imageView2);
		rlCompanyLayout = (RelativeLayout) fragmentRootView
				.findViewById(R.id.rlCompanyLayout);
		ivClose.setImageResource(R.drawable.brirovo_demo_icon_arrow_close);
		// With customer choice off, tapping the dimmed background closes the popup and resets the
		// arrow; with it on, the arrow is hidden and rlCompanyLayout gets no click listener.
		if (!QHTConfig.CUSTOMER_CHOICE) {
			popUpBackground = (RelativeLayout) fragmentRootView
					.findViewById(R.id.popupBackground);
			popUpBackground.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					companyPopWindow.dismiss();
					popUpBackground.setVisibility(View.GONE);
					changeOrientation(true);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			rlCompanyLayout.setOnClickListener(this);
		}else{
			ivClose.setVisibility(View.INVISIBLE);
		}
		initTitleBar();
		
		// Runs after the lookups above because the popup uses ivClose as its arrow and its item
		// handler hides popUpBackground.
		if (!QHTConfig.CUSTOMER_CHOICE) {
			initCompanyView();
		}
		
	}

	
	private void initTitleBar(){
		// When shown, each base-class style field is applied only if it is not -1; the color is
		// set after the background resource, so a set color wins.
		if (QHTConfig.getInstance().isTradeShowTitleBar() == false) {
			titleBar.setVisibility(View.GONE);
		} else {
			if (titleBarLeftRes != -1) {
				titleBar.setLeftImg(titleBarLeftRes);
			}
			if (titleBarRightRes != -1) {
				titleBar.setRightImg(titleBarRightRes);
			}
			if (titleBarRes != -1) {
				titleBar.setBackgroundResource(titleBarRes);
			}
			if (titleBarColor != -1) {
				titleBar.setBackgroundColor(titleBarColor);
			}
			if (titleTextColor != -1) {
				titleBar.setTitleTextColor(titleTextColor);
			}
			// Refresh reloads the page already shown and opens a progress dialog without going
			// through loadUrl, so companyId and the current company stay as they are.
			titleBar.setRefreshLis(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					titleBar.startRefresh();
					systemWebView.reload();
					progressDialog(getActivity());
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}

	private void initCompanyView() {
		// The adapter and the item handler both index the same shared signInfoList, so a clicked
		// position maps to the entry that was displayed.
		CompanyAdapter companyAdapter = new CompanyAdapter(getActivity(), QHTConfig.getInstance().signInfoList);
		companyPopWindow = new CompanyPopWindow(getActivity(), companyAdapter.getContentView());
		companyPopWindow.setArrowView(ivClose);
		companyAdapter.setOnCompanyClickListener(new CompanyAdapter.OnCompanyClickListener() {

			@Override
			public void onItemClick(int position) {
				companyPopWindow.dismiss();
				popUpBackground.setVisibility(View.GONE);
				changeOrientation(true);
				SignInfoEntity companyEntity = QHTConfig.getInstance().signInfoList.get(position);
				// Only a different company replaces the shared current entity and reloads; picking
				// the current one just closes the popup.
				if (companyEntity.getCompanyId() != QHTConfig.getInstance().getCurCompanyEntity().getCompanyId()) {
					QHTConfig.getInstance().setCurCompanyEntity(companyEntity);
					loadUrl();
				}
			}
		});
	}

	/**
	 * true sets the closed-arrow image, false the open-arrow image.
	 */
	private void changeOrientation(boolean is) {
		if (is) {
			ivClose.setImageResource(R.drawable.brirovo_demo_icon_arrow_close);
		} else {
			ivClose.setImageResource(R.drawable.brirovo_demo_icon_arrow_open);
		}
	}

	private void loadUrl() {
		SignInfoEntity curCompanyEntity = QHTConfig.getInstance().getCurCompanyEntity();
		// Nothing loads until some caller has set a current company in the config.
		if (curCompanyEntity == null) {
			return;
		}
		SecuUrlEntity securityEntity = QHTConfig.getInstance().secuUrlMap.get(curCompanyEntity.getCompanyId());
		// Example: with companyId 3 and current company 3, this is false and nothing reloads;
		// after switching to 5, companyId becomes 5 and a new URL is built.
		if (securityEntity != null && curCompanyEntity != null
				&& companyId != curCompanyEntity.getCompanyId()) {
			// Set before the path lookup, so if the path is missing this company still counts as
			// loaded and later calls skip it.
			companyId = curCompanyEntity.getCompanyId();
			String urlPath = QHTConfig.getInstance().tradeH5Map.get("POSITION_URL");
			if (urlPath == null) { // 持仓
				return;
			}

			String url = null;
			// The title pairs the company name with the account code as returned by
			// PositionH5Activity.hideString.
			tvTitle.setText(securityEntity.COMPANY_NAME + "("
					+ PositionH5Activity.hideString(curCompanyEntity.getCuacctCode()) + ")");

			if (isShowSecuName) {
				url = UrlBuilder.buildCompanyUrl(securityEntity.TRADE_URL,
						urlPath, companyId, securityEntity.COMPANY_NAME);
			} else {
				url = UrlBuilder.buildBaseUrl(securityEntity.TRADE_URL,
						urlPath, companyId);
			}
			// Both builders end with a query parameter, so the account code is joined with '&'.
			url += "&cuacctCode=" + curCompanyEntity.getCuacctCode();
			loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (v.getId() == R.id.rlCompanyLayout) {
			// The popup state is read before showOrHide toggles it: a showing popup is about to
			// close, so the closed arrow is set, and the reverse.
			changeOrientation(companyPopWindow.isShowing());
			companyPopWindow.showOrHide(titleBar, popUpBackground);
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
