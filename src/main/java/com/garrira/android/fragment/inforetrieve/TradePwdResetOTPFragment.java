/*
 * Drives the first step of resetting a trading password: the user answers a security question and
 * enters a one-time code before moving on. A request for the question runs at UI setup and again
 * on return to this screen, and the reply's sub-code picks one of four handler messages that show
 * the question, swap it, open the locked screen or prompt to set a question. Confirm is enabled
 * only while both the answer and the OTP code are non-empty. Submitting sends the stepId from the
 * question reply, the question code, the answer and the OTP. A success reply passes a new stepId
 * to the next fragment.
 */
package com.garrira.android.fragment.inforetrieve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.entity.OtpAnswerResponse;
import com.garrira.android.entity.PwdResetStepResponse;
import com.garrira.android.ui.ClearEditText;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.OTPUserVerifyDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.common.util.otp.PwdRetrieveOTPHelper;
import com.garrira.android.v2.app.other.request.SafeQuestionRequests;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.app.user.ui.activity.ManualServiceActivity;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceSelectFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

public class TradePwdResetOTPFragment extends GarriraBaseUIFragment implements View.OnClickListener {

	/**
	 * Holds the security answer; its watcher and checkAnswer both read it, and refreshQuestion and
	 * message 3 clear it.
	 */
	private ClearEditText answerInput;
	private TextView questionText;
	private PwdRetrieveOTPHelper otpHelper;
	private Button confirmButton;
	/**
	 * Null until a question reply with sub-code 00 arrives; while null, checkAnswer passes and
	 * submitAnswer sends nothing.
	 */
	QuestionInfo questionInfo = null;
	/**
	 * Filled from the question reply and sent back with the answer; stays empty if the reply was
	 * not 00.
	 */
	private String stepId = "";
	/**
	 * Checked only by the OTP input's watcher, not by the answer watcher.
	 */
	private boolean canSubmit = true;
	/**
	 * Set from a 02 or 07 reply together with lockedTime, and passed on to the failure screen.
	 */
	private int maxErrorTimes;
	private String lockedTime;
	private View questionRoot;

	/**
	 * Cleared when fetching OTP verify info fails, so the OTP input does not grab focus or force
	 * the keyboard open.
	 */
	private boolean needFocusOtp = true;

	// 0: show question, 3: question changed, 4: locked, 5: no security question set
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the question, then asks the OTP helper to load its verify info, which can end
			// by focusing the OTP input.
			case 0:
				refreshQuestion();
				otpHelper.sendGetOTPVerifyInfo(true);
				break;
			// A replacement question swaps the text and clears the old answer; questionRoot
			// visibility and stepId are left as they are.
			case 3:
				questionText.setText(questionInfo.questionText);
				answerInput.setText("");
				break;
			case 4:
				goToFailure();
				break;
			case 5:
				showNoQuestionDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
		titleView.setTitle("重置交易密码");
		ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
		// The root's click listener hides the keyboard when the user taps outside an input.
		View root = inflater.inflate(R.layout.fragment_pwd_retrieve_otp, null);
		root.findViewById(R.id.pwd_retrieve_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (getActivity().getCurrentFocus() != null) {
					InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Views must be bound before loadQuestion, because its reply posts messages that use
		// questionText, answerInput and otpHelper.
		initViews(root);
		loadQuestion();
		container.addView(root);
	}

	private void initViews(View root) {
		View tipLayout = root.findViewById(R.id.tip_layout);
		// The tip shows only when a user is logged in and its account's name auth status is
		// exactly "1"; a null user or account hides it.
		boolean showTip = false;
		if (GlobalApp.user != null) {
			AccountInfo account = GlobalApp.user.getAccountInfo();
			if (account != null && "1".equals(account.getNameAuthStatus())) {
				showTip = true;
			}
		}
		tipLayout.setVisibility(showTip ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.tv_username_retrieve_tip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (getActivity().getCurrentFocus() != null) {
					InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
				}
				// Opens manual service for "resetTradePwd" with the two listed alternatives,
				// passing the current user name.
				JumpRouter.fromActivity(getActivity())
						.setArguments(ManualServiceSelectFragment.createArguments("resetTradePwd", "changePhoneNum|findSecQuestion",
								GlobalApp.user.getUserName())).setFragmentClass(ManualServiceSelectFragment.class)
						.startActivity(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		confirmButton = (Button) root.findViewById(R.id.btn_pwd_otp_confim);
		confirmButton.setOnClickListener(this);
		questionRoot = root.findViewById(R.id.question_root);
		questionText = (TextView) root.findViewById(R.id.otp_question_tv);
		root.findViewById(R.id.otp_question_rl).setOnClickListener(this);
		answerInput = (ClearEditText) root.findViewById(R.id.otp_answer_et);
		// Enables confirm only when the answer has non-blank text and the helper already holds an
		// OTP code; otherwise it disables it.
		answerInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.toString().trim().length() > 0 && otpHelper != null
						&& StringUtils.isNotEmpty(otpHelper.getOtpCode())) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		root.findViewById(R.id.pwd_retrieve_line).setVisibility(View.GONE);
		// otp
		OtpVerifier.OtpPage otpPage = OtpVerifier.OtpPage.TRADINGPWDRETRIEVE;
		root.setVisibility(View.GONE);
		// The helper gets its stepId from this fragment's arguments, not from the question reply.
		otpHelper = new PwdRetrieveOTPHelper(getActivity(), root.findViewById(R.id.otp_root_view), otpPage, getArguments().getString("stepId"), null);
		otpHelper.setOtpView(root);
		// The OTP callbacks and watcher are attached only if the helper built its view holder.
		if (otpHelper.getOTPViewHolder() != null) {
			otpHelper.setVerifyInfoCallback(new OtpVerifier.VerifyInfoCallback() {
				@Override
				public void onMobileTokenEnabled() {
					super.onMobileTokenEnabled();
					if (otpHelper.getOTPViewHolder() != null) {
						LinkClickSpanTextView sendOTPView = otpHelper.getOTPViewHolder().sendOTPView;
						if (sendOTPView != null) {
							sendOTPView.setPadding(sendOTPView.getPaddingLeft(), 0, sendOTPView.getPaddingRight(),
									sendOTPView.getPaddingBottom());
						}
					}
				}

				@Override
				public void onVerifyInfoFailure(OTPUserVerifyDataModel verifyData,
						com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo responseInfo) {
					super.onVerifyInfoFailure(verifyData, responseInfo);
					needFocusOtp = false;
				}

				@Override
				public void onResponseFinished() {
					super.onResponseFinished();
					// Runs after every verify-info request; it focuses the OTP field and forces
					// the keyboard only if no earlier failure cleared needFocusOtp.
					if (needFocusOtp && otpHelper.getOTPViewHolder() != null) {
						otpHelper.getOTPViewHolder().otpInput.requestFocus();
						((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
								otpHelper.getOTPViewHolder().otpInput.getEditText(), InputMethodManager.SHOW_FORCED);
					}
				}
			});
			otpHelper.getOTPViewHolder().otpInput.requestFocus();
			otpHelper.getOTPViewHolder().otpInput.getEditText().addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Mirrors the answer watcher: OTP non-blank, answer non-empty and canSubmit
					// all required.
					if (s != null && s.toString().trim().length() > 0 && StringUtils.isNotEmpty(answerInput.getText()) && canSubmit) {
						confirmButton.setEnabled(true);
					} else {
						confirmButton.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	@Override
	public boolean onKeyBack(boolean cancelToast) {
		// Hides the keyboard before normal back handling so it does not stay open over the
		// previous screen.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
		}
		return super.onKeyBack(cancelToast);
	}

	/**
	 * questionCode is sent back on submit; questionText is only displayed.
	 */
	private static class QuestionInfo {
		String questionCode;
		String questionText;
	}

	@Override
	public String getScreenName() {
		return "myaccount_pwd_refix";
	}

	private void loadQuestion() {
		// Sub-code 00 stores the question and stepId and posts 0; 01 means no question is set and
		// posts 5; 02 stores the lock data and posts 4. Any other sub-code, or a failed response,
		// changes nothing.
		SafeQuestionRequests.getSecurityQuestion(UrlBuilder.buildParams(""), new ResponseCallback() {
			@Override
			public void callback(String url, String content, NetResponse response) {
				if (HttpErrorHandler.handleResponseOk(getActivity(), response, true, content)) {
					PwdResetStepResponse root = new PwdResetStepResponse();
					root.resolveResponse(content);
					if ("00".equals(root.subCode)) {
						questionInfo = new QuestionInfo();
						questionInfo.questionCode = root.securityQuestion;
						questionInfo.questionText = root.questionText;
						stepId = root.stepId;
						handler.sendEmptyMessage(0);
					} else if ("01".equals(root.subCode)) {
						handler.sendEmptyMessage(5);
					} else if ("02".equals(root.subCode)) {
						maxErrorTimes = root.maxErrorTimes;
						lockedTime = root.lockedTime;
						handler.sendEmptyMessage(4);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Every return path calls onClickEventExit so it stays paired with this enter call.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (getActivity().getCurrentFocus() != null) {
			InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
		}
		// Checks run in order: the answer first, then the helper's own OTP check, and only then
		// the submit.
		if (view.getId() == R.id.btn_pwd_otp_confim) {
			if (!validateInput()) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (!otpHelper.validateOTPCode()) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			submitAnswer(otpHelper.getOtpCode());
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private boolean validateInput() {
		InputMethodUtil.hideSoftInput(answerInput);
		return checkAnswer();
	}

	/**
	 * Length counts UTF-16 chars, so "a" fails with the two-char toast while a two-char answer
	 * passes.
	 */
	private boolean checkAnswer() {
		if (questionInfo != null) {
			String answer = answerInput.getText().toString();
			if (StringUtils.isEmpty(answer)) {
				AlertHelper.showToast("请填写答案");
				return false;
			}
			if (answer.length() < 2) {
				AlertHelper.showToast("答案不能少于2个字");
				return false;
			}
		}
		return true;
	}

	private void showNoQuestionDialog() {
		AlertHelper.newBuilder(getActivity()).setMessage("您未设置安全保护问题，无法重置交易密码").setButtons("关闭", "立即设置")
				.setOnAlertActionListener(new AlertHelper.AlertActionListener() {
					@Override
					public void onAlertAction(AlertBuilder builder, int which) {
						// Action code 4 opens the security protection screen; action code 1 runs
						// the back action, leaving this page.
						if (which == 4) {
							NavigationFacade.goSecurityProtectionActivity(getActivity(), null, Intent.FLAG_ACTIVITY_SINGLE_TOP);
						} else if (which == 1) {
							GarriraUtils.invokeKeyBack(getActivity(), true);
						}
					}
				}).show();
	}

	/**
	 * Sends the lock data from the latest 02 or 07 reply; both stay at their defaults if neither
	 * arrived.
	 */
	private void goToFailure() {
		InputMethodUtil.hideSoftInput(answerInput);
		Bundle data = new Bundle();
		data.putInt("maxErrorTimes", maxErrorTimes);
		data.putString("lockedTime", lockedTime);
		JumpRouter.fromActivity(getActivity()).setArguments(data).jumpToFragment(PwdResetFailureFragment.class);
	}

	private void refreshQuestion() {
		// Does nothing until a question is loaded, so the question area stays in its layout state.
		if (questionInfo != null) {
			questionRoot.setVisibility(View.VISIBLE);
			questionText.setText(questionInfo.questionText);
			answerInput.setText("");
		}
	}

	private void submitAnswer(String otpCode) {
		if (questionInfo != null) {
			startProgress();
			// The answer goes through JSONObject.quote, which escapes it and adds its own quotes,
			// so its placeholder is unquoted; the other values are placed raw inside literal
			// quotes.
			SafeQuestionRequests.verifySecurityAnswer(UrlBuilder.buildParams(String.format("{\"stepId\":\"%s\" , \"answer\":%s , \"securityQuestion\":\"%s\" , \"otpType\":\"%s\" , \"otp\":\"%s\"}", stepId, JSONObject.quote(answerInput.getText().toString()), questionInfo.questionCode, otpHelper.getOtpType(), otpCode)), new ResponseCallback() {
				@Override
				public void callback(String url, String content, NetResponse response) {
					boolean isSucceed = HttpErrorHandler.handleResponseOk(getActivity(), response, true, content);
					// The progress closes before the result is checked, so it closes on failure
					// too.
					closeProgress();
					if (isSucceed) {
						try {
							OtpAnswerResponse root = new OtpAnswerResponse();
							root.resolveResponse(content);
							// 00 moves on with the reply's new stepId; 04 shows the no-question
							// dialog; 06 stores a new question (stepId kept) and posts 3; 07
							// stores lock data and posts 4. An exception while parsing is caught
							// and ignored, leaving the screen as it was.
							if ("00".equals(root.subCode)) {
								goToNextStep(root.stepId);
							} else if ("04".equals(root.subCode)) {
								handler.sendEmptyMessage(5);
							} else if ("06".equals(root.subCode)) {
								questionInfo = new QuestionInfo();
								questionInfo.questionCode = root.securityQuestion;
								questionInfo.questionText = root.questionText;
								handler.sendEmptyMessage(3);
							} else if ("07".equals(root.subCode)) {
								maxErrorTimes = root.maxErrorTimes;
								lockedTime = root.lockedTime;
								handler.sendEmptyMessage(4);
							}
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}

	/**
	 * The next fragment gets only the stepId from the answer reply.
	 */
	private void goToNextStep(String stepId) {
		Bundle data = new Bundle();
		data.putString("stepId", stepId);
		JumpRouter.fromFragment(this).setArguments(data).jumpToFragment(TradePwdResetFragment.class);
	}

	@Override
	public void onBackToTarget(BackModel back) {
		// Returning here resets the OTP helper and reloads the question; a 00 reply then posts
		// message 0, which shows the question and requests OTP verify info again.
		if (otpHelper != null) {
			otpHelper.reset();
		}
		loadQuestion();
	}
}
