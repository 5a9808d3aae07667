/*
 * Shows a Cordova web page of trading positions for the current securities company, with the
 * company name and a masked account code in the title. onResume calls loadUrl. It builds the page
 * address from the maps in QHTConfig and loads it only when the current company differs from the
 * one last loaded. When QHTConfig.CUSTOMER_CHOICE is false, a pop-up list lets the user switch
 * company, and picking a different one updates the shared current company and reloads. initView
 * must run before initTitleBar and initCompanyView, which use the views it finds.
 */
package com.brirovo.trade.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.R;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.entity.SignInfoEntity;
import com.brirovo.trade.url.UrlBuilder;
import com.brirovo.trade.view.CompanyAdapter;
import com.brirovo.trade.view.CompanyPopWindow;
import com.brirovo.trade.view.RefreshTitleBar;

import org.apache.cordova.engine.SystemWebView;

public class PositionH5Activity extends TradeBaseActivity implements
		View.OnClickListener {
	private ImageView ivClose;
	private RelativeLayout rlCompanyLayout;
	private RelativeLayout popupBackground;
	private CompanyPopWindow companyPopWindow;
	private TextView tvTitle;
	private int companyId;

	private boolean isShowSecuName = false;
	private static final String IS_SECU_NAME = "isSecuName";

	// 持仓
	public static void show(Context context) {
		Intent intent = new Intent(context, PositionH5Activity.class);
		context.startActivity(intent);
	}

	/**
	 * Passes the flag under IS_SECU_NAME. onCreate reads it with a false default, so the
	 * one-argument show behaves like passing false.
	 */
	public static void show(Context context, boolean isSecuName) {
		Intent intent = new Intent(context, PositionH5Activity.class);
		intent.putExtra(IS_SECU_NAME,isSecuName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brirovo_demo_trade_position_h5);
		// Assigned before inits because the title-bar refresh handler reloads this view.
		systemWebView = (SystemWebView) findViewById(R.id.cordovaWebView);

		isShowSecuName = getIntent().getBooleanExtra(IS_SECU_NAME,false);
		inits();
	}

	private void inits() {
		initView();
		initTitleBar();
		// The company picker is built only when customer-choice mode is off, the same case in
		// which initView wires popupBackground and the company layout click.
		if (!QHTConfig.CUSTOMER_CHOICE) {
			initCompanyView();
		}
	}

	private void initView() {
		titleBar = (RefreshTitleBar) findViewById(R.id.brirovo_demo_titlebar);
		tvTitle = (TextView) findViewById(R.id.title_text);
		ivClose = (ImageView) findViewById(R.id.imageView2);
		rlCompanyLayout = (RelativeLayout) findViewById(R.id.rlCompanyLayout);
		ivClose.setImageResource(R.drawable.brirovo_demo_icon_arrow_close);

		if (!QHTConfig.CUSTOMER_CHOICE) {
			popupBackground = (RelativeLayout) findViewById(R.id.popupBackground);
			popupBackground.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					companyPopWindow.dismissWindow();
					popupBackground.setVisibility(View.GONE);
					changeOrientation(true);
				}
			});

			rlCompanyLayout.setOnClickListener(this);
		} else {
			// In customer-choice mode there is no picker, so the arrow is hidden but keeps its
			// space in the layout.
			ivClose.setVisibility(View.INVISIBLE);
		}

	}

	private void initCompanyView() {
		CompanyAdapter companyAdapter = new CompanyAdapter(this,
				QHTConfig.getInstance().signInfoList);
		companyPopWindow = new CompanyPopWindow(this, companyAdapter.getContentView());
		companyPopWindow.setArrowView(ivClose);

		companyAdapter.setOnCompanyClickListener(new CompanyAdapter.OnCompanyClickListener() {

			@Override
			public void onItemClick(int position) {
				companyPopWindow.dismissWindow();
				popupBackground.setVisibility(View.GONE);
				changeOrientation(true);

				SignInfoEntity entity = QHTConfig.getInstance().signInfoList.get(position);
				// Selecting the company that is already current only closes the list. A different
				// one becomes the shared current company, and loadUrl then passes its own company
				// check and reloads.
				if (entity.getCompanyId() != QHTConfig.getInstance().getCurCompanyEntity().getCompanyId()){
					//通过关联证券公司ID
					QHTConfig.getInstance().setCurCompanyEntity(entity);
					loadUrl();
				}

			}
		});
	}

	private void loadUrl() {
		SignInfoEntity signInfoEntity = QHTConfig.getInstance().getCurCompanyEntity();
		// Any missing piece (no current company, no URL map or no entry for its id) yields null,
		// and loadUrl then does nothing.
		SecuUrlEntity secuUrlEntity = signInfoEntity == null || QHTConfig.getInstance().secuUrlMap == null ? null : QHTConfig.getInstance().secuUrlMap
				.get(signInfoEntity.getCompanyId());
		// companyId remembers the last loaded company and starts at 0, so repeated onResume calls
		// do not reload the same page.
		if (secuUrlEntity != null && signInfoEntity != null && QHTConfig.getInstance().tradeH5Map != null && companyId != signInfoEntity.getCompanyId()) {
			companyId = signInfoEntity.getCompanyId();
			String url = QHTConfig.getInstance().tradeH5Map.get("POSITION_URL");
			if (url != null) {
				//匹配证券名称
				tvTitle.setText(secuUrlEntity.COMPANY_NAME + "(" + hideString(signInfoEntity.getCuacctCode()) + ")");
				String newUrl;
				if (isShowSecuName) {
					// With isShowSecuName the company name is also passed to the URL builder.
					// Either way the account code is appended afterwards.
					newUrl = UrlBuilder.buildCompanyUrl(secuUrlEntity.TRADE_URL, url, companyId, secuUrlEntity.COMPANY_NAME);
				} else {
					newUrl = UrlBuilder.buildBaseUrl(secuUrlEntity.TRADE_URL, url, companyId);
				}

				newUrl += "&cuacctCode=" + signInfoEntity.getCuacctCode();
				loadUrl(newUrl);
			}
		}
	}

	/**
	 * Keeps the first two and last two characters and replaces each character between them with a
	 * star. For example, "12345678" gives "12****78" and "12345" gives "12*45". Null, or a string
	 * of four or fewer characters, is returned unchanged.
	 */
	public static String hideString(String resCardNo) {
		// 保留前两位和后两位
		if (resCardNo == null || resCardNo.length() <= 4) {
			return resCardNo;
		}
		StringBuilder sb = new StringBuilder(resCardNo);
		StringBuilder star = new StringBuilder();
		for (int i = 0; i < sb.length() - 4; i++) {
			star.append("*");
		}
		sb.replace(2, sb.length() - 2, star.toString());
		return sb.toString();
	}

	private void changeOrientation(boolean isOpen) {
		if (isOpen) {
			ivClose.setImageResource(R.drawable.brirovo_demo_icon_arrow_close);
		} else {
			ivClose.setImageResource(R.drawable.brirovo_demo_icon_arrow_open);
		}
	}

	private void initTitleBar() {
		// -1 marks a style value left unset in the configuration, and an unset value keeps the
		// title bar's default.
		if (titleBarLeftRes != -1) {
			titleBar.setLeftImg(titleBarLeftRes);
		}

		if (titleBarRightRes != -1) {
			titleBar.setRightImg(titleBarRightRes);
		}

		if (titleBarColor != -1) {
			titleBar.setBackgroundColor(titleBarColor);
		} else {
			titleBar.setBackgroundColor(getResources().getColor(
					R.color.colorPrimary));
		}
		// Applied after the colour, so a configured background resource replaces the colour set
		// above.
		if (titleBarRes != -1) {
			titleBar.setBackgroundResource(titleBarRes);
		}

		if (titleTextColor != -1) {
			titleBar.setTitleTextColor(titleTextColor);
		}

		titleBar.setRefreshLis(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The animation and the loading dialog are stopped by
				// TradeBaseActivity.onProgressed once the reload reaches 100 percent.
				titleBar.startRefreshAnim();
				systemWebView.reload();
				progressDialog(PositionH5Activity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadUrl();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!QHTConfig.CUSTOMER_CHOICE){
			companyPopWindow.dismissWindow();
			popupBackground.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rlCompanyLayout) {
			// The current showing state picks the arrow icon before showWindow is called with the
			// title bar and the dimmed background.
			boolean isShow = companyPopWindow.isWindowShowing();
			changeOrientation(isShow);
			companyPopWindow.showWindow(titleBar,popupBackground);
		}
	}
}
