/*
 * Shows the user's mobile token. When the status model's tokenStatus is "1", it displays a
 * device-generated code with a 30-second countdown and a close button; otherwise it shows an error
 * panel whose background, button text and click behaviour depend on the status. The status model
 * comes from the "KEY_DETAIL_MODEL" JSON argument or, failing that, from fetchMobileTokenStatus,
 * and renderTokenStatus draws the screen from it. Reopening runs through the error button,
 * requestTokenAction, showReopenDialog, the JsBridge callback and requestReopenToken, which stores
 * the new token id and key and reloads the status. Closing runs through requestCloseToken, then
 * either the close-reason page or showCloseDialog, then the JsBridge callback and
 * submitCloseToken, which clears the stored token and replaces this page with the open page.
 * detailModel is read by nearly every step, while confirmWidget and otpHelper carry the password
 * popup and OTP state from a dialog to the request that follows it.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.image.ImageDisplayer;
import com.garrira.android.account.CardInfo2;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.UserCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.CloseMobileTokenResultModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.OpenMobileTokenResultModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenCloseOptionModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenStatusDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenStatusDetailModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.util.otp.OpenMobileTokenOTPHelper;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.myaccount.request.MobileTokenRequests;
import com.garrira.android.v2.app.myaccount.security.TokenTracker;
import com.garrira.android.v2.app.myaccount.ui.widget.MobileTokenView;
import com.garrira.android.v2.app.myaccount.ui.widget.TokenProgress;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import extra.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status values are compared as strings against literals, so any value not matched in a branch
 * falls through to that branch's default or to no action. Both password-based actions pass through
 * actionHelper, whose callback dispatches on the "ACTION_CLOSE" or "ACTION_RE_OPEN" tag.
 */
public class MobileTokenDisplayFragment extends GarriraBaseFragmentV2
{
	/**
	 * Root of the inflated layout, also passed to each PaymentConfirmWidget constructor, so it
	 * must be set before either password popup is shown.
	 */
	protected View rootView;

	private RelativeLayout tokenNormalLayout;
	private MobileTokenView tokenCodeView;
	private TokenProgress tokenProgress;
	private TitleView titleView;
	private TextView progressText;
	private LinearLayout stepsLayout;
	private TextView bottomTipText;
	/**
	 * Current status model, null until it is set from the arguments in onCreate or from a
	 * successful status fetch, and replaced on each reload. Rendering, click handling and tracking
	 * all read it, so those paths assume it has been set.
	 */
	private TokenStatusDetailModel detailModel;

	private RelativeLayout tokenErrorLayout;
	private TextView usageTipText;
	private SimpleDraweeView errorIcon;
	private TextView errorTitleText;
	private TextView errorSubTitleText;
	private RelativeLayout errorButton;
	private TextView closeButton;

	/**
	 * Created only when the reopen popup is built with an OTP requirement; requestReopenToken adds
	 * its code to the request whenever this field is non-null.
	 */
	private OpenMobileTokenOTPHelper otpHelper;

	/**
	 * Takes a password from a confirm popup together with an action tag and calls back onResult
	 * with a string and that same tag; see initActionHelper for the dispatch.
	 */
	private JsBridge actionHelper;
	/**
	 * The most recently created password popup; both success handlers dismiss it when it is
	 * non-null.
	 */
	private PaymentConfirmWidget confirmWidget;
	/**
	 * Read from the "backtoaccountsetting" argument; the value "1" switches onKeyBack to the
	 * account-settings route.
	 */
	private String backToAccountSetting;

	private TextView userTitleText;
	private TextView linkText;
	private TextView errorText;

	/**
	 * Shared handler for the error button and the close button; what the error button does depends
	 * on the tokenStatus of the current detailModel.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view)
		{
			NBSEventTraceEngine.onClickEventEnter(view, this);
			if (view.getId() == R.id.error_btn)
			{
				final String tokenStatus = MobileTokenDisplayFragment.this.detailModel.tokenStatus;
				// Statuses "2", "5" and "6" take the else branch and start a reopen, "3" shows the
				// open-error dialog instead, and any other status does nothing on click.
				if (!"2".equals(tokenStatus) && !"6".equals(tokenStatus) && !"5".equals(tokenStatus))
				{
					if ("3".equals(tokenStatus))
					{
						MobileTokenDisplayFragment.this.showOpenErrorDialog();
						MobileTokenDisplayFragment.this.trackEvent("", "reopen_local_FAQ");
					}
				}
				else
				{
					// The status is checked with the server before the reopen password popup
					// appears. The tracking label separates status "2" ("reopen_local") from "5"
					// and "6" ("reopen").
					MobileTokenDisplayFragment.this.requestTokenAction("ACTION_RE_OPEN");
					if ("2".equals(tokenStatus))
					{
						MobileTokenDisplayFragment.this.trackEvent("", "reopen_local");
						TokenTracker.trackAction("reopen_local", tokenStatus);
					}
					else
					{
						MobileTokenDisplayFragment.this.trackEvent("", "reopen");
						TokenTracker.trackAction("reopen", tokenStatus);
					}
				}
			}
			else if (view.getId() == R.id.txt_close_btn)
			{
				// Closing first asks the server for close options; the password popup only comes
				// later, from requestCloseToken.
				MobileTokenDisplayFragment.this.requestCloseToken();
				MobileTokenDisplayFragment.this.trackEvent("", "close");
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mobile_token_display, null);
		bindViews(rootView);
		// A model passed in the arguments renders at once without a network call; otherwise the
		// status is fetched and rendered when it arrives.
		if (detailModel != null)
		{
			renderTokenStatus();
		}
		else
		{
			loadTokenStatus();
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// This runs before onCreateView, so detailModel is already settled when the view is
			// built. A missing argument or a parse exception leaves detailModel null, which makes
			// onCreateView fall back to loadTokenStatus.
			final Bundle arguments = getArguments();
			if (arguments != null)
			{
				backToAccountSetting = arguments.getString("backtoaccountsetting");
				final String stringExtra = arguments.getString("KEY_DETAIL_MODEL");
				detailModel = NBSGsonInstrumentation.fromJson(new Gson(), stringExtra, TokenStatusDetailModel.class);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Binds every view once per created view. The error button gets its listener here, while the
	 * close button gets it only in the status-"1" branch of renderTokenStatus.
	 */
	private void bindViews(final View view)
	{
		this.errorText = (TextView) view.findViewById(R.id.error_text_tv);
		this.linkText = (TextView) view.findViewById(R.id.link_tv);
		this.userTitleText = (TextView) view.findViewById(R.id.user_title_tv);
		this.closeButton = (TextView) view.findViewById(R.id.txt_close_btn);
		this.errorTitleText = (TextView) view.findViewById(R.id.error_title_tv);
		this.errorSubTitleText = (TextView) view.findViewById(R.id.error_sub_title_tv);
		this.errorButton = (RelativeLayout) view.findViewById(R.id.error_btn);
		this.errorIcon = (SimpleDraweeView) view.findViewById(R.id.token_error_icon_iv);
		this.tokenErrorLayout = (RelativeLayout) view.findViewById(R.id.token_error_rl);
		this.usageTipText = (TextView) view.findViewById(R.id.token_usage_tip_tv);
		this.bottomTipText = (TextView) view.findViewById(R.id.bottom_tip_tv);
		this.stepsLayout = (LinearLayout) view.findViewById(R.id.steps_info_ll);
		this.progressText = (TextView) view.findViewById(R.id.progress_tv);
		this.titleView = (TitleView) view.findViewById(R.id.title_view);
		this.tokenNormalLayout = (RelativeLayout) view.findViewById(R.id.token_normal_rl);
		this.tokenCodeView = (MobileTokenView) view.findViewById(R.id.token_code_v);
		this.tokenProgress = (TokenProgress) view.findViewById(R.id.progress_v);
		this.titleView.setTitle("手机令牌");
		ViewUtils.setTitleBarStyle(this.getContext(), titleView, false);
		this.errorButton.setOnClickListener(this.clickListener);
		// actionHelper is created here, so it exists before any popup can submit a password
		// through it.
		this.initActionHelper();
	}

	/**
	 * Routes the string returned for a submitted popup by its action tag. For close, it is wrapped
	 * as "tradingPassword" in a JSON body for submitCloseToken; for reopen, it is passed straight
	 * to requestReopenToken; any other tag is ignored.
	 */
	protected void initActionHelper()
	{
		this.actionHelper = new JsBridge(this.getActivity(), new JsBridge.JsCallback() {
			@Override
			public void onResult(final String s, final String anObject)
			{
				if ("ACTION_CLOSE".equals(anObject))
				{
					final JSONObject jsonObject = new JSONObject();
					try
					{
						jsonObject.put("tradingPassword", (Object) s);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					MobileTokenDisplayFragment.this.submitCloseToken(jsonObject);
				}
				else if ("ACTION_RE_OPEN".equals(anObject))
				{
					MobileTokenDisplayFragment.this.requestReopenToken(s);
				}
			}
		});
	}

	/**
	 * Shows the loading overlay and fetches the status model; on success the model is stored in
	 * detailModel and the screen is re-rendered, and afterResponse dismisses the overlay.
	 */
	private void loadTokenStatus()
	{
		LoadingHelper.getInstance().show(this.getActivity());
		MobileTokenRequests.fetchMobileTokenStatus(new ResponseCallback(this.getActivity()) {
			@Override
			public void onMappFailure(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleFailure((TokenStatusDetailModel) model, responseInfo);
			}

			@Override
			public void onMappSuccess(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleSuccess((TokenStatusDetailModel) model, responseInfo);
			}

			public void handleSuccess(final TokenStatusDetailModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				// detailModel is replaced before rendering, so later clicks and tracking calls use
				// the fresh status.
				MobileTokenDisplayFragment.this.detailModel = model;
				MobileTokenDisplayFragment.this.renderTokenStatus();
			}

			// A failed fetch leaves detailModel and the screen as they were.
			public void handleFailure(final TokenStatusDetailModel tokenStatusDetailModel, final ResponseCallback.ResponseInfo responseInfo)
			{
			}

			@Override
			public void afterResponse()
			{
				super.afterResponse();
				LoadingHelper.getInstance().dismiss(MobileTokenDisplayFragment.this.getActivity());
			}
		});
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Stops the countdown started in renderTokenStatus. The null check covers a fragment that
		// detaches before its views were bound.
		if (this.tokenProgress != null)
		{
			this.tokenProgress.stop();
		}
	}

	/**
	 * Draws the screen from detailModel: first the shared lower content (usage title, tips and
	 * step rows), then either the live code panel for status "1" or the error panel. The link and
	 * close button are hidden first, so a re-render after a status change does not leave them
	 * showing from an earlier state.
	 */
	private void renderTokenStatus()
	{
		this.linkText.setVisibility(View.GONE);
		this.closeButton.setVisibility(View.GONE);
		final String tokenStatus = this.detailModel.tokenStatus;
		final TokenStatusDetailModel.ContentEntity downContent = this.detailModel.downContent;
		if (downContent != null)
		{
			this.usageTipText.setText(downContent.title);
			if (downContent.tips != null)
			{
				// Joins the tips with newlines and no trailing newline; for example, ["a", "b",
				// "c"] becomes "a\nb\nc".
				final StringBuilder sb = new StringBuilder();
				for (int i = 0; i < downContent.tips.size(); ++i)
				{
					sb.append(downContent.tips.get(i));
					if (i < downContent.tips.size() - 1)
					{
						sb.append("\n");
					}
				}
				this.bottomTipText.setText((CharSequence) sb);
			}
			if (downContent.stepInfos != null)
			{
				// Cleared before rows are added, so a reload after a reopen does not duplicate the
				// steps.
				this.stepsLayout.removeAllViews();
				for (int j = 0; j < downContent.stepInfos.size(); ++j)
				{
					final TokenStatusDetailModel.StepInfosEntity stepInfosEntity = downContent.stepInfos.get(j);
					final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.view_mobile_token_display_steps, (ViewGroup) null);
					final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) linearLayout.findViewById(R.id.icon_iv);
					final TextView textView = (TextView) linearLayout.findViewById(R.id.tip_tv);
					final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Every row except the first gets a 20dp top margin, so three steps produce
					// two 20dp gaps.
					if (j != 0)
					{
						layoutParams.topMargin = DensityUtil.dp2px(20.0f);
					}
					// Shows a placeholder image until the step icon has loaded.
					ImageDisplayer.with(simpleDraweeView).holderImage(R.drawable.lu_empty_pic).display(stepInfosEntity.icon);
					textView.setText((CharSequence) stepInfosEntity.info);
					this.stepsLayout.addView((View) linearLayout, (ViewGroup.LayoutParams) layoutParams);
				}
			}
		}
		// Only "1" shows the live code panel; every other value, including null, takes the error
		// panel.
		if ("1".equals(tokenStatus))
		{
			this.closeButton.setVisibility(View.VISIBLE);
			this.tokenNormalLayout.setVisibility(View.VISIBLE);
			this.tokenErrorLayout.setVisibility(View.GONE);
			// The first code is set immediately, so the panel is not empty before the first
			// countdown tick.
			this.tokenCodeView.setCode(DeviceIdUtil.getDeviceToken());
			// The callback's second value is shown as the number of seconds in the countdown text.
			this.tokenProgress.setProgressCallback(new TokenProgress.ProgressCallback() {
				@Override
				public void onProgress(final int n, final int n2)
				{
					MobileTokenDisplayFragment.this.progressText.setText((CharSequence) ("令牌码将在" + n2 + "秒后刷新"));
					// a new 30-second cycle has started, so the code is regenerated
					if (n2 == 30)
					{
						MobileTokenDisplayFragment.this.tokenCodeView.setCode(DeviceIdUtil.getDeviceToken());
					}
				}
			});
			// A non-empty server-supplied title is used when present; otherwise a masked label is
			// built locally from the cached user.
			if (this.detailModel.upContent != null && !TextUtils.isEmpty((CharSequence) this.detailModel.upContent.title))
			{
				this.userTitleText.setText((CharSequence) this.detailModel.upContent.title);
			}
			else
			{
				this.fillUserTitle();
			}
			// The close listener is attached only here, so the close button responds only in
			// status "1".
			this.closeButton.setOnClickListener(this.clickListener);
			// Posted so the code view has been laid out first; read directly during onCreateView,
			// its width would still be 0. The progress bar is resized to the code view's width,
			// then the 30-second countdown starts.
			this.tokenProgress.post(new Runnable() {
				@Override
				public void run()
				{
					((RelativeLayout.LayoutParams) MobileTokenDisplayFragment.this.tokenProgress.getLayoutParams()).width = MobileTokenDisplayFragment.this.tokenCodeView.getWidth();
					MobileTokenDisplayFragment.this.tokenProgress.requestLayout();
					MobileTokenDisplayFragment.this.tokenProgress.start(30);
				}
			});
		}
		else
		{
			this.closeButton.setVisibility(View.GONE);
			this.tokenNormalLayout.setVisibility(View.GONE);
			this.tokenErrorLayout.setVisibility(View.VISIBLE);
			// The error panel's title, icon and statement lines come from upContent; if upContent
			// is null, those views keep whatever they already showed.
			final TokenStatusDetailModel.ContentEntity upContent = this.detailModel.upContent;
			if (upContent != null)
			{
				this.errorTitleText.setText((CharSequence) upContent.title);
				ImageDisplayer.with(this.errorIcon).display(upContent.icon);
				if (upContent.auctionStatement != null)
				{
					// Joined the same way as the tips: one line per entry, with no trailing
					// newline.
					final StringBuilder sb2 = new StringBuilder();
					for (int k = 0; k < upContent.auctionStatement.size(); ++k)
					{
						sb2.append(upContent.auctionStatement.get(k));
						if (k < upContent.auctionStatement.size() - 1)
						{
							sb2.append("\n");
						}
					}
					this.errorSubTitleText.setText((CharSequence) sb2);
				}
			}
			// Status "2" gets a white button with blue text on a green background.
			if ("2".equals(tokenStatus))
			{
				ViewUtils.setBackgroundCompat(this.tokenErrorLayout, this.getResources().getDrawable(R.drawable.mobile_token_green_bg));
				ViewUtils.setBackgroundCompat(this.errorButton, this.getResources().getDrawable(R.drawable.shape_white_corner_rect_bg));
				this.errorText.setText((CharSequence) "在本机重新开启");
				this.errorText.setTextColor(this.getResources().getColor(R.color.color_55acee));
			}
			else if ("3".equals(tokenStatus))
			{
				// Status "3" gets a transparent button with white text plus a link. Both the link
				// and the error button open showOpenErrorDialog rather than starting a reopen.
				ViewUtils.setBackgroundCompat(this.tokenErrorLayout, this.getResources().getDrawable(R.drawable.mobile_token_green_bg));
				this.errorText.setTextColor(this.getResources().getColor(R.color.white));
				this.linkText.setVisibility(View.VISIBLE);
				this.linkText.setText((CharSequence) this.getResources().getString(R.string.question_kongxin));
				this.errorText.setText((CharSequence) "想在本机重新开启令牌");
				this.errorButton.setBackgroundColor(this.getResources().getColor(R.color.transparent));
				this.linkText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view)
					{
						NBSEventTraceEngine.onClickEventEnter(view, this);
						MobileTokenDisplayFragment.this.showOpenErrorDialog();
						MobileTokenDisplayFragment.this.trackEvent("", "reopen_local_FAQ");
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			else if ("6".equals(tokenStatus) || "5".equals(tokenStatus))
			{
				// Statuses "5" and "6" share a red background and a white button, and their clicks
				// start a reopen as status "2" does. Other statuses get no status-specific
				// styling.
				ViewUtils.setBackgroundCompat(this.tokenErrorLayout, this.getResources().getDrawable(R.drawable.mobile_token_red_bg));
				this.errorText.setText((CharSequence) "重启令牌");
				this.errorText.setTextColor(this.getResources().getColor(R.color.color_fc7946));
				ViewUtils.setBackgroundCompat(this.errorButton, this.getResources().getDrawable(R.drawable.shape_white_corner_rect_bg));
			}
		}
	}

	@Override
	public String getScreenName() {
		return "mobile_token";
	}

	/**
	 * Sends scenario "2", the stored device id, the device unique key and the stored token id to
	 * checkTokenStatus. On success with "ACTION_RE_OPEN", it opens the reopen popup and passes
	 * along whether the server requires an OTP.
	 */
	private void requestTokenAction(final String action)
	{
		final JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("scenarioId", (Object) "2");
			jsonObject.put("deviceId", (Object) DeviceIdUtil.getStoredDeviceId());
			jsonObject.put("uniqueKey", (Object) AppStateCache.getInstance().getDeviceUniqueKey());
			// token_id is the value requestReopenToken saves after a successful reopen and
			// submitCloseToken removes after a close.
			jsonObject.put("tokenId", (Object) UserDatabase.getInstance().getString(GlobalApp.user.getUserId(), "token_id"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Tracking under "M7335" is skipped for the close action, both here and in handleFailure.
		if (!"ACTION_CLOSE".equals(action))
		{
			TokenTracker.trackRequest("M7335", this.detailModel.tokenStatus);
		}
		LoadingHelper.getInstance().show(this.getActivity());
		UserRequests.checkTokenStatus(UrlBuilder.buildJsonParams(jsonObject), new ResponseCallback(this.getActivity()) {
			@Override
			public void onMappFailure(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleFailure((TokenStatusDataModel) model, responseInfo);
			}

			@Override
			public void onMappSuccess(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleSuccess((TokenStatusDataModel) model, responseInfo);
			}

			public void handleSuccess(final TokenStatusDataModel tokenStatusDataModel, final ResponseCallback.ResponseInfo responseInfo)
			{
				if ("ACTION_RE_OPEN".equals(action))
				{
					MobileTokenDisplayFragment.this.showReopenDialog(tokenStatusDataModel.needOtp);
					TokenTracker.trackSuccess("M7335", tokenStatusDataModel.tokenStatus);
				}
				else if ("ACTION_CLOSE".equals(action))
				{
					// For "ACTION_CLOSE", the status check is followed by the close-options
					// request.
					MobileTokenDisplayFragment.this.requestCloseToken();
				}
			}

			public void handleFailure(TokenStatusDataModel tokenStatusDataModel, final ResponseCallback.ResponseInfo responseInfo)
			{
				if (!"ACTION_CLOSE".equals(action))
				{
					TokenTracker.trackFailure("M7335", MobileTokenDisplayFragment.this.detailModel.tokenStatus, responseInfo.getCode(), responseInfo.getMessage());
				}
			}

			@Override
			public void onFailure(final NetResponse netResponse)
			{
				super.onFailure(netResponse);
			}

			@Override
			public void afterResponse()
			{
				super.afterResponse();
				LoadingHelper.getInstance().dismiss(MobileTokenDisplayFragment.this.getActivity());
			}
		});
	}

	/**
	 * Sends an event map with "category" and "title", where an empty or null category falls back
	 * to "mobile_token"; for example, ("", "close") tracks category "mobile_token" with title
	 * "close".
	 */
	private void trackEvent(final String s, final String title)
	{
		final Map<String, Object> map = new HashMap<>();
		String category;
		if (TextUtils.isEmpty((CharSequence) s))
		{
			category = "mobile_token";
		}
		else
		{
			category = s;
		}
		map.put("category", category);
		map.put("title", title);
		EventTracker.trackEvent(map);
	}

	/**
	 * Builds a masked label from the cached user: the first and last characters of the user name
	 * around six asterisks, then the last four digits of the mobile number, then a fixed suffix.
	 * For user name "garden" and number "13800001234", it gives "g******n(手机尾号1234)的令牌码". A
	 * one-character name repeats that character on both sides, a number shorter than four
	 * characters is left out, and if both are missing the label is empty and gets no suffix.
	 */
	private void fillUserTitle()
	{
		String string = "";
		final String userName = GlobalApp.user.getUserName();
		if (!TextUtils.isEmpty((CharSequence) userName))
		{
			string = userName.substring(0, 1) + "******" + userName.substring(userName.length() - 1, userName.length());
		}
		final String mobileNo = GlobalApp.user.getMobileNo();
		if (!TextUtils.isEmpty((CharSequence) mobileNo) && mobileNo.length() >= 4)
		{
			string = string + "(手机尾号" + mobileNo.substring(mobileNo.length() - 4, mobileNo.length()) + ")";
		}
		if (!TextUtils.isEmpty((CharSequence) string))
		{
			string += "的令牌码";
		}
		this.userTitleText.setText((CharSequence) string);
	}

	/**
	 * Builds a custom dialog from the first step's message in upContent: title, body, button text
	 * and, when present, a titled list of opened users with one per line. It returns without
	 * showing anything if upContent, its step list or the first step's message is missing.
	 */
	private void showOpenErrorDialog()
	{
		final TokenStatusDetailModel.ContentEntity upContent = this.detailModel.upContent;
		if (upContent == null || upContent.stepInfos == null || upContent.stepInfos.size() <= 0)
		{
			return;
		}
		final TokenStatusDetailModel.StepInfosEntity.MessageEntity message = upContent.stepInfos.get(0).message;
		if (message == null)
		{
			return;
		}
		final View inflate = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_token_open_error, (ViewGroup) null);
		final TextView textView = (TextView) inflate.findViewById(R.id.title_tv);
		final TextView textView2 = (TextView) inflate.findViewById(R.id.info_tv);
		final TextView textView3 = (TextView) inflate.findViewById(R.id.users_title_tv);
		final TextView textView4 = (TextView) inflate.findViewById(R.id.users_tv);
		final TextView textView5 = (TextView) inflate.findViewById(R.id.error_btn);
		textView.setText((CharSequence) message.alertTitle);
		textView2.setText((CharSequence) message.alertTxt);
		textView5.setText((CharSequence) message.buttonTxt);
		if (message.data != null)
		{
			textView3.setText((CharSequence) message.data.title);
			if (message.data.openedUsers != null)
			{
				final StringBuilder sb = new StringBuilder();
				for (int i = 0; i < message.data.openedUsers.size(); ++i)
				{
					sb.append(message.data.openedUsers.get(i));
					if (i < message.data.openedUsers.size() - 1)
					{
						sb.append("\n");
					}
				}
				textView4.setText((CharSequence) sb);
			}
		}
		textView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view)
			{
				NBSEventTraceEngine.onClickEventEnter(view, this);
				AlertHelper.newBuilder(MobileTokenDisplayFragment.this.getActivity()).dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// The dialog is shown at a fixed width of 260dp.
		AlertHelper.newBuilder(this.getActivity()).setView(inflate, false).setWidth(DensityUtil.dp2px(260.0f)).show();
	}

	/**
	 * Asks the server whether close options exist. A non-empty list opens
	 * MobileTokenCloseAskFragment with the raw JSON under "arg.options". An empty list, a business
	 * failure or a network failure without HTTP 200 goes straight to the password popup.
	 */
	private void requestCloseToken()
	{
		EventTracker.trackPage("mobile_token_close");
		LoadingHelper.getInstance().show(this.getActivity());
		MobileTokenRequests.fetchTokenCloseOptions(new ResponseCallback(this.getActivity()) {
			@Override
			public void onMappFailure(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleFailure((TokenCloseOptionModel) model, responseInfo);
			}

			@Override
			public void onMappSuccess(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleSuccess((TokenCloseOptionModel) model, responseInfo);
			}

			public void handleSuccess(final TokenCloseOptionModel tokenCloseOptionModel, final ResponseCallback.ResponseInfo responseInfo)
			{
				if (tokenCloseOptionModel.data != null && !tokenCloseOptionModel.data.isEmpty())
				{
					final Bundle bundle = new Bundle();
					bundle.putString("arg.options", tokenCloseOptionModel.getRawJsonString());
					JumpRouter.with(MobileTokenDisplayFragment.this.getActivity()).setArguments(bundle).open(MobileTokenCloseAskFragment.class);
					return;
				}
				MobileTokenDisplayFragment.this.showCloseDialog();
			}

			public void handleFailure(final TokenCloseOptionModel tokenCloseOptionModel, final ResponseCallback.ResponseInfo responseInfo)
			{
				MobileTokenDisplayFragment.this.showCloseDialog();
			}

			@Override
			protected boolean beforeOnFailure(final NetResponse netResponse)
			{
				final boolean b = true;
				// For a network failure carrying HTTP 200, it returns false and leaves the
				// handling to the base callback. Any other failure, including a null response,
				// shows the password popup and returns true.
				if (netResponse != null && netResponse.getHttpCode() == 200)
				{
					return false;
				}
				MobileTokenDisplayFragment.this.showCloseDialog();
				return b;
			}

			@Override
			public void afterResponse()
			{
				super.afterResponse();
				LoadingHelper.getInstance().dismiss(MobileTokenDisplayFragment.this.getActivity());
			}
		});
	}

	/**
	 * Password popup for closing. The entered password goes through actionHelper with
	 * "ACTION_CLOSE", which ends in submitCloseToken. Each call creates a new widget and replaces
	 * confirmWidget.
	 */
	protected void showCloseDialog()
	{
		this.confirmWidget = new PaymentConfirmWidget(this.getActivity(), this.rootView);
		this.confirmWidget.setPageTitle("关闭令牌");
		this.confirmWidget.setConfirmText("确定");
		this.confirmWidget.setPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
			@Override
			public void onPasswordSubmit(final String s)
			{
				MobileTokenDisplayFragment.this.actionHelper.submit(s, "ACTION_CLOSE");
				MobileTokenDisplayFragment.this.trackEvent("mobile_token_close", "confirm");
			}
		});
		EventTracker.trackPage("mobile_token_close_pwd");
		this.confirmWidget.show();
	}

	/**
	 * Password popup for reopening. The entered password goes through actionHelper with
	 * "ACTION_RE_OPEN", which ends in requestReopenToken. When b is true, an OTP helper factory is
	 * installed as well.
	 */
	private void showReopenDialog(final boolean b)
	{
		EventTracker.trackPage("mobile_token_reopen");
		(this.confirmWidget = new PaymentConfirmWidget(this.getActivity(), this.rootView)).setPageTitle("重启令牌");
		this.confirmWidget.setConfirmText("确定");
		// Every dismissal is tracked with the current status, including the one requestReopenToken
		// triggers after a successful reopen.
		this.confirmWidget.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss()
			{
				TokenTracker.trackAction("reopen_window_on_dismiss", MobileTokenDisplayFragment.this.detailModel.tokenStatus);
			}
		});
		if (b)
		{
			this.confirmWidget.setOtpHelperFactory(new PaymentConfirmWidget.OtpHelperFactory() {
				@Override
				public OtpVerifier create(final View view)
				{
					// The widget passes in its own view. The helper is kept in otpHelper so
					// requestReopenToken can read the entered code, and it requests OTP info as
					// soon as it is created.
					MobileTokenDisplayFragment.this.otpHelper = new OpenMobileTokenOTPHelper(MobileTokenDisplayFragment.this.getActivity(), view);
					TokenTracker.trackRequest("M8008", MobileTokenDisplayFragment.this.detailModel.tokenStatus);
					MobileTokenDisplayFragment.this.otpHelper.setTokenStatus(MobileTokenDisplayFragment.this.detailModel.tokenStatus);
					MobileTokenDisplayFragment.this.otpHelper.sendGetOTPVerifyInfo(false);
					return MobileTokenDisplayFragment.this.otpHelper;
				}
			});
		}
		this.confirmWidget.setPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
			@Override
			public void onPasswordSubmit(final String s)
			{
				MobileTokenDisplayFragment.this.actionHelper.submit(s, "ACTION_RE_OPEN");
				MobileTokenDisplayFragment.this.trackEvent("mobile_token_reopen", "confirm");
				TokenTracker.trackAction("confirm", MobileTokenDisplayFragment.this.detailModel.tokenStatus);
			}
		});
		this.confirmWidget.show();
	}

	/**
	 * Builds the reopen body from the password, the OTP code when otpHelper exists, the stored
	 * device id and the unique key, then posts it to queryOpenMobileToken. On success it dismisses
	 * the popup, saves the returned tokenKey and tokenId in both the cached card info and the
	 * per-user database, then reloads the status so the screen shows the new state.
	 */
	private void requestReopenToken(final String s)
	{
		final JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("tradingPassword", (Object)s);
			if (this.otpHelper != null)
			{
				jsonObject.put("otpCode", (Object)this.otpHelper.getOtpCode());
			}
			jsonObject.put("deviceId", (Object)DeviceIdUtil.getStoredDeviceId());
			jsonObject.put("uniqueKey", (Object)AppStateCache.getInstance().getDeviceUniqueKey());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		TokenTracker.trackRequest("M7341", this.detailModel.tokenStatus);
		LoadingHelper.getInstance().show(this.getActivity());
		MobileTokenRequests.queryOpenMobileToken(UrlBuilder.buildJsonParams(jsonObject), new ResponseCallback(this.getActivity()) {
			@Override
			public void onMappFailure(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleFailure((OpenMobileTokenResultModel) model, responseInfo);
			}

			@Override
			public void onMappSuccess(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleSuccess((OpenMobileTokenResultModel) model, responseInfo);
			}

			public void handleSuccess(final OpenMobileTokenResultModel openMobileTokenResultModel, final ResponseCallback.ResponseInfo responseInfo)
			{
				if (MobileTokenDisplayFragment.this.confirmWidget != null)
				{
					MobileTokenDisplayFragment.this.confirmWidget.dismiss();
					TokenTracker.trackAction("reopen_success_dismiss_window", MobileTokenDisplayFragment.this.detailModel.tokenStatus);
				}
				TokenTracker.trackSuccess("M7341", MobileTokenDisplayFragment.this.detailModel.tokenStatus);
				// tokenKey goes into the icon URL field and tokenId into the card number field of
				// the cached entry; submitCloseToken blanks the same two fields.
				final CardInfo2 mobileDynCode = UserCache.getInstance().getMobileDynCode();
				mobileDynCode.setIconUrl(openMobileTokenResultModel.tokenKey);
				mobileDynCode.setCardNumber(openMobileTokenResultModel.tokenId);
				UserDatabase.getInstance().putString(GlobalApp.user.getUserId(), "token_id", openMobileTokenResultModel.tokenId);
				UserDatabase.getInstance().putString(GlobalApp.user.getUserId(), "token_key", openMobileTokenResultModel.tokenKey);
				MobileTokenDisplayFragment.this.loadTokenStatus();
			}

			public void handleFailure(final OpenMobileTokenResultModel openMobileTokenResultModel, final ResponseCallback.ResponseInfo responseInfo)
			{
				// A failure is only tracked here; this callback does not dismiss the popup.
				TokenTracker.trackFailure("M7341", MobileTokenDisplayFragment.this.detailModel.tokenStatus, responseInfo.getCode(), responseInfo.getMessage());
			}

			@Override
			public void afterResponse()
			{
				super.afterResponse();
				LoadingHelper.getInstance().dismiss(MobileTokenDisplayFragment.this.getActivity());
			}
		});
	}

	/**
	 * Posts the JSON body built in initActionHelper to closeMobileToken. On success it dismisses
	 * the popup, blanks the cached token fields, removes token_id and token_key for the user,
	 * replaces this page with the open page and requests a device id again. A failure changes
	 * nothing here.
	 */
	protected void submitCloseToken(final JSONObject jsonObject)
	{
		LoadingHelper.getInstance().show(this.getActivity());
		MobileTokenRequests.closeMobileToken(UrlBuilder.buildJsonParams(jsonObject), new ResponseCallback(this.getActivity()) {
			@Override
			public void onMappFailure(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleFailure((CloseMobileTokenResultModel) model, responseInfo);
			}

			@Override
			public void onMappSuccess(final JsonModel model, final ResponseCallback.ResponseInfo responseInfo)
			{
				handleSuccess((CloseMobileTokenResultModel) model, responseInfo);
			}

			public void handleSuccess(final CloseMobileTokenResultModel closeMobileTokenResultModel, final ResponseCallback.ResponseInfo responseInfo)
			{
				if (MobileTokenDisplayFragment.this.confirmWidget != null)
				{
					MobileTokenDisplayFragment.this.confirmWidget.dismiss();
				}
				final CardInfo2 mobileDynCode = UserCache.getInstance().getMobileDynCode();
				mobileDynCode.setIconUrl("");
				mobileDynCode.setCardNumber("");
				UserDatabase.getInstance().remove(GlobalApp.user.getUserId(), "token_id");
				UserDatabase.getInstance().remove(GlobalApp.user.getUserId(), "token_key");
				MobileTokenDisplayFragment.this.navigateToOpenPage();
				DeviceIdUtil.requestDeviceId();
			}

			public void handleFailure(final CloseMobileTokenResultModel closeMobileTokenResultModel, final ResponseCallback.ResponseInfo responseInfo)
			{
			}

			@Override
			public void afterResponse()
			{
				super.afterResponse();
				LoadingHelper.getInstance().dismiss(MobileTokenDisplayFragment.this.getActivity());
			}
		});
	}

	protected void navigateToOpenPage()
	{
		// replaceTo is used instead of open, so this page is swapped out for the open page.
		JumpRouter.with(this.getActivity()).replaceTo(MobileTokenOpenFragment.class);
	}

	/**
	 * With backtoaccountsetting set to "1", back returns to the account settings fragment if it is
	 * on the back stack; otherwise it opens the home screen's account tab with the same flag, and
	 * in both cases the key is reported as handled. Any other value defers to the base class.
	 */
	@Override
	public boolean onKeyBack(final boolean b)
	{
		boolean onKeyBack = false;
		if ("1".equals(backToAccountSetting)) {
			if (!BackStackManager.backTo(this.getActivity(), new BackModel("accountSettingsFragment"))) {
				final Bundle bundle = new Bundle();
				bundle.putString("backtoaccountsetting", backToAccountSetting);
				HomeJumpBuilder.create(getActivity()).setArguments(bundle).setTab(NaviTab.NAVI_ACCOUNT).go();
			}
			onKeyBack = true;
		} else {
			onKeyBack = super.onKeyBack(b);
		}
		return onKeyBack;
	}
}
