/*
 * Pull-to-refresh container around a JVWebView that tells the base class when the page is at its
 * top or bottom, so that a pull can start. Two flags gate scroll-triggered loading.
 * isMoreHistoryContent is cleared by noMoreHistoryContent and set again by hasMoreHistoryContent
 * or by reaching the top. isPullUpRefreshing is set by pullUpRefreshing and cleared 800 ms after
 * resetPullUpRefreshing. isReadyTriggerPullEnd checks both flags before it reports that a scroll
 * offset is near the bottom.
 */
package jv.framework.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.internal.LoadingLayout;

import jv.util.SizeUtility;

public class JVPullToRefreshWebView extends PullToRefreshBase<JVWebView>
	{

	public boolean isMoreHistoryContent;
	public boolean isPullUpRefreshing;

	public JVPullToRefreshWebView(Context context)
		{
		super(context);
		initView(context);
		// Starts true, so loading more is allowed until noMoreHistoryContent is called.
		isMoreHistoryContent = true;
		}

	public void setJVWebViewDelegate(JVWebViewInterface jvWebViewInterface)
		{
		mRefreshableView.setJVWebViewDelegate(jvWebViewInterface);
		}

	public void initView(Context context)
		{
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Replaces the base class's header and footer layouts with vertical loading layouts.
		mHeaderLayout = new LoadingLayout(context, PullFrom.PULL_FROM_START, ScrollDirection.VERTICAL, null);
		mFooterLayout = new LoadingLayout(context, PullFrom.PULL_FROM_END, ScrollDirection.VERTICAL, null);
		// The footer stays hidden; loading near the end is driven through isReadyTriggerPullEnd
		// instead.
		mFooterLayout.setVisibility(View.GONE);
		}

	@Override
	public final ScrollDirection getPullToRefreshScrollDirection()
		{
		return ScrollDirection.VERTICAL;
		}

	@Override
	protected JVWebView createRefreshableView(final Context context, final AttributeSet attrs)
		{
		return new JVWebView(context);
		}

	@Override
	protected boolean isReadyForPullStart()
		{
		if (mRefreshableView.getScrollY() == 0)
			{
			// Reaching the top re-enables loading more content as a side effect of this check.
			isMoreHistoryContent = true;
			return true;
			}
		else
			{
			return false;
			}
		}

	@Override
	protected boolean isReadyForPullEnd()
		{
		// Content height times scale gives screen pixels, e.g. 1000 at scale 2 is 2000; with a
		// view height of 800 the bottom counts as reached once scrollY + 5 >= 1200, i.e. scrollY
		// >= 1195.
		float height = mRefreshableView.getContentHeight() * mRefreshableView.getScale();

		int pullY = mRefreshableView.getScrollY();
		return pullY + 5 >= Math.floor(height) - mRefreshableView.getHeight();
		}

	public boolean isReadyTriggerPullEnd(int y)
		{
		// Offset 0 (the top) never triggers, nor does any offset while loading is disabled or
		// already in progress.
		if (y == 0 || !isMoreHistoryContent || isPullUpRefreshing)
			{
			return false;
			}

		float height = mRefreshableView.getContentHeight() * mRefreshableView.getScale();
		// 距底部不足200dp时即触发加载
		return y + SizeUtility.dip2px(getContext(), 200.0F) >= Math.floor(height) - mRefreshableView.getHeight();
		}

	public void pullUpRefreshing()
		{
		isPullUpRefreshing = true;
		}

	public void resetPullUpRefreshing()
		{
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one. The 800 ms delay keeps the flag set briefly, so a scroll right after a
		// load does not trigger another.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
				{
				isPullUpRefreshing = false;
				}
		}, 800);
		}

	public void noMoreHistoryContent()
		{
		isMoreHistoryContent = false;
		}

	public void hasMoreHistoryContent()
		{
		isMoreHistoryContent = true;
		}

	}
