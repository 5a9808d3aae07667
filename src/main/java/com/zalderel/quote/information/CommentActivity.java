/*
 * Shows a WebView comment page for one security and keeps a live price line in the title bar.
 * setupViews reads the security code, name and market from the launching intent, loads the comment
 * page built from the code, and creates the RepeatTimer and QuoteQuery. While the activity is
 * resumed, each timer tick asks QuoteQuery for a quotation, and onEvent formats the matching
 * QHTEvent answer into the title bar state. onResume and onPause start and stop the timer and
 * register and unregister on EventBus as a pair, and onDestroy detaches and destroys the WebView.
 */
package com.zalderel.quote.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalderel.quote.R;
import com.zalderel.quote.base.BaseActivity;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.Constants2;
import com.zalderel.quote.util.QuoteFormat;
import com.zalderel.quote.util.RepeatTimer;
import com.zalderel.quote.titlebar.RefreshTitleBar;
import com.zenvatix.lib.entity.QuotationEntity;
import com.zenvatix.lib.event.QHTEvent;
import com.zenvatix.lib.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 投资评论
 *
 */
public class CommentActivity extends BaseActivity implements RepeatTimer.TickListener {
	private RefreshTitleBar titleBar;
	private RelativeLayout container;
	private WebView webView;
	private Intent intent;
	/**
	 * Filled from the "secu_code" extra; it feeds the page URL, the title and every quotation
	 * query and format choice.
	 */
	private String secuCode = "";
	private String secuName = "";
	/**
	 * Taken from the "secu_market" extra; onTick sends no query while it is null or empty, so no
	 * price appears without it.
	 */
	private String market;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kwl_more_information_activity);
		intent = getIntent();
		setupViews();
	}

	/**
	 * The timer starts ticking at once, and the EventBus registration is guarded because
	 * greenrobot EventBus throws when the same subscriber registers twice.
	 */
	@Override
	public void onResume() {
		super.onResume();
		quoteWatcher.startImmediately();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Stopping the timer and unregistering here means no quotes are requested or delivered while
	 * the page is in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		quoteWatcher.stop();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Back first walks back through the WebView's own history, and the activity closes only once
	 * there is no earlier page.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The timer and query helper are built here, before onResume calls startImmediately on the
	 * timer.
	 */
	private void setupViews() {
		quoteWatcher = new RepeatTimer(this);
		dataHelper = new QuoteQuery(this, false);
		if (intent != null) {
			secuCode = intent.getStringExtra("secu_code");
			secuName = intent.getStringExtra("secu_name");
			market = intent.getStringExtra("secu_market");
			titleBar = (RefreshTitleBar) findViewById(R.id.kwl_titlebar);
			titleBar.setTitleText(secuName + " " + secuCode);
		}
		// Manual refresh reloads only the WebView; the title bar's price line is updated by the
		// timer instead.
		titleBar.setRefreshLis(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				titleBar.showProgress();
				webView.reload();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		container = (RelativeLayout) findViewById(R.id.rl_more_infomation);
		// 实例化WebView对象
		webView = new WebView(getApplicationContext());
		// The page is the comment listing for secuCode; if the extra was missing the code is null
		// and Java string concatenation writes "null" into the query string.
		webView.loadUrl(Constants2.zxUrl + "/comment/all?seccode=" + secuCode);
		titleBar.showProgress();

		// 设置WebView属性，能够执行Javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);

		// setLayerType exists only from API 11 (HONEYCOMB), so older devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		// 使对应的链接生效
		webView.setWebViewClient(new WebViewClient() {
			// Links containing "download" are handed to another app through ACTION_VIEW and return
			// false, while other links are loaded into this same WebView and return true.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isNormal = true;
				if (url.contains("download")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					CommentActivity.this.startActivity(intent);
					isNormal = false;
				} else {
					view.loadUrl(url);
					isNormal = true;
				}
				return isNormal;
			}

			// Hides the spinner on a load error, so it does not stay up when progress never
			// reaches 100.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				titleBar.hideProgress();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					titleBar.hideProgress();
				}
			}
		});
		// The WebView is created in code with the application context, so it has to be added to
		// the container by hand, filling it in both directions.
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// WebView加入容器
		container.addView(webView, webParams);
	}

	@Override
	protected void setStyle() {

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The timer is stopped and the WebView is removed from its container before destroy() is
		// called, as Android requires a WebView to be detached before it is destroyed.
		super.onDestroy();
		quoteWatcher.stop();
		container.removeView(webView);
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Drives onTick; it is created in setupViews and started and stopped in onResume, onPause and
	 * onDestroy.
	 */
	private RepeatTimer quoteWatcher;
	private QuoteQuery dataHelper;

	@Override
	public void onTimerStop() {

	}

	/**
	 * Runs on the main thread, so it can touch titleBar directly; only queryQuotation answers
	 * under the "event_quote_Ans" command are handled, and an event that fails checkCommData is
	 * dropped.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(QHTEvent event) {
		if (event.getCmd().equals("event_quote_Ans")) {

			if (event.getFuncId().equals("queryQuotation")) {

				if (!checkCommData(event)) {
					return;
				}

				QuotationEntity dataQueryQuotation = (QuotationEntity) event.getData().get("dataQueryQuotation");

				if (dataQueryQuotation != null) {

					// When SUSP_FLAG equals "66" the state shows 停牌 instead of any numbers.
					if ("66".equals(dataQueryQuotation.SUSP_FLAG)) {
						titleBar.setState("停牌");
					} else {
						String price = null;
						String percent = null;
						String change = null;
						// ZJCJ is used first; for example, ZJCJ 10.5 and ZRSP 10.0 give a change
						// of 0.5 and a ratio of 0.05 for signedPercentFormat, and a ZRSP of 0 or
						// below forces both to zero so the division never runs on it.
						if (dataQueryQuotation.ZJCJ > 0) {
							price = QuoteFormat.pickPriceFormat(market, secuCode, dataQueryQuotation.SECU_TYPE).format(dataQueryQuotation.ZJCJ);
							if (dataQueryQuotation.ZRSP > 0) {
								change = QuoteFormat.pickChangeFormat(market, secuCode, dataQueryQuotation.SECU_TYPE).format(dataQueryQuotation.ZJCJ - dataQueryQuotation.ZRSP);
								percent = Constants2.signedPercentFormat.format((dataQueryQuotation.ZJCJ - dataQueryQuotation.ZRSP )/ dataQueryQuotation.ZRSP);
							} else {
								change = QuoteFormat.pickChangeFormat(market, secuCode, dataQueryQuotation.SECU_TYPE).format(0);
								percent = Constants2.signedPercentFormat.format(0);
							}

						} else if (dataQueryQuotation.MRJG1 > 0) {
							// When ZJCJ is not positive, MRJG1 takes its place with the same ZRSP
							// comparison, e.g. MRJG1 9.8 against ZRSP 10.0 gives -0.2 and -0.02.
							price = QuoteFormat.pickPriceFormat(market, secuCode, dataQueryQuotation.SECU_TYPE).format(dataQueryQuotation.MRJG1);
							if (dataQueryQuotation.ZRSP > 0) {
								change = QuoteFormat.pickChangeFormat(market, secuCode, dataQueryQuotation.SECU_TYPE).format(dataQueryQuotation.MRJG1 - dataQueryQuotation.ZRSP);
								percent = Constants2.signedPercentFormat.format((dataQueryQuotation.MRJG1 - dataQueryQuotation.ZRSP )/ dataQueryQuotation.ZRSP);
							} else {
								change = QuoteFormat.pickChangeFormat(market, secuCode, dataQueryQuotation.SECU_TYPE).format(0);
								percent = Constants2.signedPercentFormat.format(0);
							}
						} else {
							// With neither value positive, the price shown is ZRSP itself, with a
							// zero change and percent.
							price = QuoteFormat.pickPriceFormat(market, secuCode, dataQueryQuotation.SECU_TYPE).format(dataQueryQuotation.getZRSP());
							change = QuoteFormat.pickChangeFormat(market, secuCode, dataQueryQuotation.SECU_TYPE).format(0);
							percent = Constants2.signedPercentFormat.format(0);
						}
						// The three parts are joined by two spaces each into one state string.
						titleBar.setState(price + "  " + change + "  " + percent);
					}
				}
			}
		}
	}

	/**
	 * Called by the RepeatTimer on each tick; it only sends the request, and the answer comes back
	 * through onEvent.
	 */
	@Override
	public void onTick() {
		if (!StringUtil.isEmpty(market)) {
			this.dataHelper.queryQuotation(market, secuCode);
		}
	}

}
