/*
 * Dialog-style prompt asking the user to open a bank e-account, built from an
 * AccountBusinessModel.PingAnAccDTO passed in the "model" argument. The view shows colored
 * description text and a tip line that ends in a link to a detail page. The open button jumps to
 * the account schema and sets openedAccount. On the second and later resumes, a set callback takes
 * over; otherwise, if the user went to open an account, the account status is queried and the
 * close path runs. A non-empty title selects a "bind success" variant that hides the close icon,
 * swallows the back key and uses another analytics category. isForce makes closing also go back to
 * the main tag.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.SpanClickableText;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.IconFontTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;
import service.garrira.controller.PageJsonBuilder;

public class PABankEAccountOpenFragment extends ImitatedDialogFragment implements View.OnClickListener {

    /**
     * Shows the fragment through ImitatedDialogFragment's showDialog.
     */
    public void showFragment(android.support.v4.app.FragmentManager manager, String tag) {
        showDialog(manager, tag);
    }


	/**
	 * Reset to false in onCreateView; the first onResume only sets it, so later resumes mean the
	 * user came back from another page.
	 */
	private boolean resumed;
	/**
	 * Set by the caller; when non-null it replaces the account check in onResume.
	 */
	public Callback2 callback;
	private TextView descView;
	private RelativeLayout topBorder;
	private TextView topText;
	private ImageView topImage;
	private TextView tipView;
	private IconFontTextView closeView;
	private Button openButton;
	private AccountBusinessModel.PingAnAccDTO account;

	/**
	 * True after the open button and false after the detail link, so returning from the detail
	 * page does not trigger the account query.
	 */
	private boolean openedAccount;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Style 2 is DialogFragment.STYLE_NO_FRAME, applied before the dialog is built.
		setStyle(2, R.style.SupportBankDialog);
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.pa_bank_open_layout, null);

		Bundle bundle = getArguments();

		if (bundle != null) {
			// A missing bundle or a null "model" falls back to an empty DTO, so later field reads
			// never hit a null account.
			account = (AccountBusinessModel.PingAnAccDTO) bundle.getSerializable("model");
		}
		if (account == null) {
			account = new AccountBusinessModel.PingAnAccDTO();
		}

		topBorder = (RelativeLayout) rootView.findViewById(R.id.top_border);
		topText = (TextView) rootView.findViewById(R.id.top_text);
		descView = ((TextView) rootView.findViewById(R.id.desc_info));
		tipView = ((TextView) rootView.findViewById(R.id.tip_info));
		// Must run after descView and tipView are found, since it writes into both.
		setupDescription();

		topImage = ((ImageView)rootView.findViewById(R.id.top_image));
		// The image is 290dp wide and 9/29 as tall, with integer division; at density 3 that is
		// 870 px wide and 870*9/29 = 270 px tall.
		int topImageWidth = DensityUtil.dp2px(290.0F);
		int topImageHeight = topImageWidth * 9 / 29;
		topImage.getLayoutParams().height = topImageHeight;
		topImage.getLayoutParams().width = topImageWidth;

		closeView = ((IconFontTextView) rootView.findViewById(R.id.close_tv));

		openButton = ((Button) rootView.findViewById(R.id.btn_open));

		closeView.setOnClickListener(this);
		openButton.setOnClickListener(this);

		// The title variant hides the close icon and border and shows the title text instead.
		if (StringUtils.isNotEmpty(account.title)) {
			closeView.setVisibility(View.GONE);
			topBorder.setVisibility(View.GONE);
			topText.setVisibility(View.VISIBLE);
			topText.setText(account.title);
		}

		EventTracker.trackPageShow(getCategory());

		resumed = false;
		return rootView;
	}

	private void setupDescription() {
		// A null or empty linkName is set to "" so the width measurements and append below work on
		// text.
		if (StringUtils.isEmpty(account.linkName)) {
			account.linkName = "";
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		FinanceUtils.appendColoredText(getActivity(), builder, account.content, R.color.color_strong_2, 14);
		if (StringUtils.isNotEmpty(account.promoteDesc)) {
			builder.append("\n");
			FinanceUtils.appendColoredText(getActivity(), builder, account.promoteDesc, R.color.color_strong_1, 14);
		}

		descView.setText(builder);

		TextPaint paint = tipView.getPaint();
		float totalLength = paint.measureText(account.mark + account.linkName);
		float articleLength = paint.measureText(account.linkName);
		// The usable line width is the screen width minus 60dp, assumed to be the tip's horizontal
		// padding.
		int oneLineLength = AppStateCache.getInstance().getScreenWidth() - DensityUtil.dp2px(60.0F);

		SpannableStringBuilder builder2 = new SpannableStringBuilder();
		FinanceUtils.appendColoredText(getActivity(), builder2, account.mark, R.color.color_common_2, 12);

		// Move the link to a new line when it would be split at the line end
		if (totalLength % oneLineLength < articleLength) {
			builder2.append("\n");
		}

		SpanClickableText.SpanClickListener listener = new SpanClickableText.SpanClickListener() {
			@Override
			public void onSpanClick() {
				trackClick("detail");
				openedAccount = false;
				openDetail();
			}
		};
		// Offset taken before appending, so the clickable span covers exactly the link text.
		int start = builder2.length();
		builder2.append(account.linkName);
		builder2.setSpan(new SpanClickableText(getActivity(), listener), start,
                builder2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipView.setText(builder2);
		// LinkMovementMethod is needed for the clickable span to receive taps.
		tipView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onResume() {
		super.onResume();

		// The view takes focus so its key listener receives the back key.
		this.getView().setFocusableInTouchMode(true);
		this.getView().requestFocus();
		this.getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					// In the title variant, returning true consumes back, so the dialog cannot be
					// left with the back key.
					if (StringUtils.isNotEmpty(account.title)) {
						return true;
					} else {
						// Returning false still lets the normal back handling run after the jump
						// to the main tag.
						if (account.isForce) {
							BackStackManager.handleBack(getActivity(), BackModel.ofTag(BackModel.naviMainTag));
						}
						return false;
					}
				}
				return false;
			}
		});

		if (!resumed) {
			resumed = true;
		} else {
			// A callback takes priority; the account query runs only when none is set and the open
			// button was used.
			if (callback != null) {
				callback.onBackResult();
			} else if (openedAccount){
				// Returning from the account opening page: check whether the account now exists
				JSONObject json = new JSONObject();

				try {
					json.put("type", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The request body is {"type":"1"}; a response with no pingAnAccDTO dismisses the
				// dialog.
				AccountRequests.fetchPABankAccount(NBSJSONObjectInstrumentation.toString(json), new ResponseCallback(getActivity()) {
					@Override
					public void onMappFailure(JsonModel resp, ResponseCallback.ResponseInfo responseInfo) {
						handleFailure((PABankAccountJsonModel) resp, responseInfo);
					}

					@Override
					public void onMappSuccess(JsonModel resp, ResponseCallback.ResponseInfo responseInfo) {
						handleSuccess((PABankAccountJsonModel) resp, responseInfo);
					}

					public void handleSuccess(PABankAccountJsonModel resp, ResponseCallback.ResponseInfo responseInfo) {
						if (resp == null || resp.pingAnAccDTO == null) {
							PABankEAccountOpenFragment.this.dismiss();
						}
					}

					public void handleFailure(PABankAccountJsonModel resp, ResponseCallback.ResponseInfo responseInfo) {

					}

					@Override
					public void afterResponse() {

					}
				});
				// Runs the close path at once, without waiting for the response, so dismissal and
				// the isForce jump happen right away.
				this.closeView.performClick();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static interface Callback2 {
		void onBackResult();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		int id = v.getId();

		// Close dismisses, then with isForce also goes back to the main tag.
		if (R.id.close_tv == id) {
			dismiss();
			if (account.isForce) {
				BackStackManager.handleBack(getActivity(), BackModel.ofTag(BackModel.naviMainTag));
			}
		} else if (R.id.btn_open == id) {
			trackClick("open_webaccount");
			openedAccount = true;
			if (StringUtils.isNotEmpty(account.pinganAccSchema)) {
				JumpRouter.open(getActivity(), account.pinganAccSchema);
				// In the title variant the host activity finishes once the jump has started.
				if (StringUtils.isNotEmpty(account.title) && getActivity() != null) {
					getActivity().finish();
				}
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void openDetail() {
		// Without a detailUrl the link does nothing; otherwise RootControllerActivity opens
		// hosting GarriraRootViewController with the introduce-page JSON.
		if (StringUtils.isNotEmpty(account.detailUrl)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("title_style_white", true);
			bundle.putString("LAST_PAGE_DATA",
					PageJsonBuilder.buildPageJsonWithTitle(PageJsonBuilder.PageType.PA_BANK_E_ACCOUNT_INTRODUCE,
							account.detailTitle, account.detailUrl));

			bundle.putString("fragment_instace",
					GarriraRootViewController.class.getName());
			JumpRouter.with(getActivity()).putExtras(bundle)
					.startActivity(RootControllerActivity.class);

		}
	}

	private void trackClick(String title) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("category", getCategory());
		map.put("title", title);
		EventTracker.trackEvent("category", "title", "", "", map);
	}

	private String getCategory() {
		// The title variant reports as bind success, the normal one as my account.
		return StringUtils.isNotEmpty(account.title) ? "bind_success_web_account" : "my_account_web_account";
	}
}
