/*
 * Title bar variant with a refresh button that can be swapped for a progress spinner, plus a
 * search button and a status text. The constructors inflate its layout and then run the base
 * initView. showProgress and hideProgress switch the refresh button and the spinner together, and
 * isRefreshHidden reports which of the two is showing.
 */
package com.zalderel.quote.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalderel.quote.R;

/**
 * 一般标题-左箭头 标题 右按钮
 * */
public class RefreshTitleBar extends BaseTitleBar{

	/**
	 * 刷新
	 * */
	private ImageView refreshButton;

	/**
	 * 搜索
	 * */
	private ImageView searchButton;
	
	private FrameLayout searchLayout;
	
	private TextView stateText;
	
	ProgressBar progressBar;
	public RefreshTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView3(context, attrs);
	}

	public RefreshTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView3(context, attrs);
	}

	public RefreshTitleBar(Context context) {
		super(context);
		initView3(context, null);
	}
	
	private void initView3(Context context, AttributeSet attrs){
		LayoutInflater.from(context).inflate(
				R.layout.kwl_title_bar_refresh, this, true);
		
		initView(context, attrs);
		
		stateText = (TextView)findViewById(R.id.tv_state);
		refreshButton = (ImageView) findViewById(R.id.title_refresh);
		searchButton = (ImageView) findViewById(R.id.ib_title_search);
		progressBar = (ProgressBar) findViewById(R.id.pb_title_refresh);
		searchLayout = (FrameLayout) findViewById(R.id.fl_title_search);
	}
	
	public void setState(String text) {
		// The status text is made visible on every call, so passing an empty string leaves an
		// empty but visible view.
		stateText.setVisibility(View.VISIBLE);
		stateText.setText(text);
	}
	
	public void setRefreshVisibility(int visibility){
		// Values other than VISIBLE become INVISIBLE and never GONE, so this call cannot make
		// isRefreshHidden return true.
		if(visibility != View.VISIBLE)
			visibility = View.INVISIBLE;
		refreshButton.setVisibility(visibility);
	}
	public void setSearchLis(OnClickListener rightLis){
		searchButton.setOnClickListener(rightLis);
		// The search container is shown only when a listener is set here.
		searchLayout.setVisibility(View.VISIBLE);
	}
	
	public void setRefreshLis(OnClickListener rightLis){
		refreshButton.setOnClickListener(rightLis);
	}
	
	public void showProgress(){
		// Using GONE rather than INVISIBLE lets the spinner take the button's place, and GONE is
		// the state that isRefreshHidden checks for.
		refreshButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	 
	public void hideProgress(){
		refreshButton.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	public boolean isRefreshHidden(){
		return View.GONE == refreshButton.getVisibility();
	}

}
