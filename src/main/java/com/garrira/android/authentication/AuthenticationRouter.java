/*
 * Routes the user into the right bank-card authentication screen. verifyBankCard sends the card
 * details to FaceAuthController. On a failure reply it either hands the detail message to
 * AuthHttpCodeHandler or parses a BankBindInfo and calls navigateAfterAuth, which chooses a screen
 * from the bind status and auth channel. Routes put the request fields into a GarriraJsonObject
 * stored under "authenticationrequestmodel" in a Bundle. They then push the controller on the
 * given LuwaViewController or, when that is null, start RootControllerActivity through JumpRouter.
 * showConfirmBankDialog and queryTransferAuth add a second step: once the user confirms the card,
 * a card-purpose query leads to transfer authentication.
 */
package com.garrira.android.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.activity.InvestPrepareActivityV2;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.myaccount.model.TransferAuthenModel;
import com.garrira.android.v2.app.myaccount.ui.fragment.QuickBindCardFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.LuwaViewController;

/**
 * 鉴权路由
 */
public class AuthenticationRouter {

	/**
	 * Opens the screen for the integer adviceChannel field. Channel 1 goes to bank-card binding
	 * when bankCode is "307" and to direct authentication otherwise; channel 2 always goes to
	 * bank-card binding; channel 3 goes to transfer authentication; any other value opens nothing.
	 * With a null controller, the bundle goes to JumpRouter to start RootControllerActivity with
	 * the single-top flag instead of a push.
	 */
	public static void navigateByAdviceChannel(Context context, LuwaViewController controller, GarriraJsonObject authenticationRequestModel) {

		int adviceChannel = authenticationRequestModel.getInt("adviceChannel");

		switch (adviceChannel) {
			case 1:
				String bankCode = authenticationRequestModel.getString("bankCode");
				if ("307".equals(bankCode)) {
					BindBankCardFragment bindBankCardFragment = new BindBankCardFragment();
					Bundle bundle = bindBankCardFragment.getBundle("");
					bundle.putParcelable("authenticationrequestmodel", authenticationRequestModel);
					if (controller != null) {
						controller.pushSingleController(bindBankCardFragment, bindBankCardFragment.getIocString(""),
								bindBankCardFragment.getClass().getSimpleName(), bundle);
					} else {
						JumpRouter.from(context).setBundle(bundle).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
				} else {
					DirectAuthenticationController mAuthController = new DirectAuthenticationController();
					// Unlike the other branches, this bundle is seeded from extractJsonStr()
					// rather than an empty string.
					Bundle bundle = mAuthController.getBundle(mAuthController.extractJsonStr());
					bundle.putParcelable("authenticationrequestmodel", authenticationRequestModel);
					if (controller != null) {
						controller.pushSingleController(mAuthController, mAuthController.getIocString(""), mAuthController.getClass().getSimpleName(),
								bundle);
					} else {
						JumpRouter.from(context).setBundle(bundle).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
				}
				break;

			case 2:
				BindBankCardFragment bindBankCardFragment = new BindBankCardFragment();
				Bundle bundle = bindBankCardFragment.getBundle("");
				bundle.putParcelable("authenticationrequestmodel", authenticationRequestModel);
				if (controller != null) {
					controller.pushSingleController(bindBankCardFragment, bindBankCardFragment.getIocString(""), bindBankCardFragment.getClass()
							.getSimpleName(), bundle);
				} else {
					JumpRouter.from(context).setBundle(bundle).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				break;

			case 3:
				TransferAuthenticationController mAuthController = new TransferAuthenticationController();
				Bundle b = mAuthController.getBundle("");
				b.putParcelable("authenticationrequestmodel", authenticationRequestModel);
				if (controller != null) {
					controller.pushSingleController(mAuthController, mAuthController.getIocString(""), mAuthController.getClass().getSimpleName(), b);
				} else {
					JumpRouter.from(context).setBundle(b).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * When isPush is true, starts RootControllerActivity hosting ChangeBankCardOTPFragment. The
	 * bundle carries the account ids and card purposes from requestModel (skipped when it is null)
	 * plus the fragment's own IOC string under "LAST_PAGE_DATA". When isPush is false, it starts
	 * RootControllerActivity with an empty bundle and clear-top plus single-top flags, so the
	 * activities above an existing instance are removed. controller must be non-null in both
	 * cases.
	 */
	public static void navigateToChangeBankCard(LuwaViewController controller, boolean isPush, GarriraJsonObject requestModel) {
		// Created in both branches but read only in the push branch, for its class name and IOC
		// string.
		LuwaViewController targetController = new ChangeBankCardOTPFragment();
		if (isPush) {
			Bundle bundle = new Bundle();
			if (requestModel != null) {
				bundle.putString("bankAccountId", requestModel.getString("bankAccountId"));
				bundle.putString("checkBankAccountId", requestModel.getString("checkBankAccountId"));
				bundle.putString("cardPurposeList", requestModel.getString("cardPurposeList"));
			}
			bundle.putString("LAST_PAGE_DATA", targetController.getIocString(""));

			JumpRouter.from(controller.getActivity()).setControllerName(targetController.getClass().getSimpleName()).setControllerClass(ChangeBankCardOTPFragment.class).setBundle(bundle)
					.start(RootControllerActivity.class);
		} else {
			JumpRouter.from(controller.getActivity()).setBundle(new Bundle())
					.startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
	}


	/**
	 * verifyBankCard calls this only when the check reply reports success.
	 */
	public interface AuthCallback {
		void onSuccess();
	}

	/**
	 * Shows a loading dialog with message, sends the card details to FaceAuthController, and
	 * routes on the reply. A null activity makes it return before anything is shown. bundle may be
	 * null, in which case every card field is sent as an empty string.
	 */
	public static void verifyBankCard(LuwaViewController controller, String authChannel, String message, Activity activity,
	                                  final AuthCallback callback, Bundle bundle) {

		if (activity == null) {
			return;
		}

		String bankAccount = null;
		if (bundle != null) {
			bankAccount = bundle.getString("bankAccount");
		}

		String bankAccountId = null;
		if (bundle != null) {
			bankAccountId = bundle.getString("bankAccountId");
		}

		String cardPurposeList = null;
		if (bundle != null) {
			cardPurposeList = bundle.getString("cardPurposeList");
		}

		LoadingHelper.getInstance().show(activity, message);

		// For example, authChannel "2", bankAccountId null, bankAccount "6222" and cardPurposeList
		// "1" give
		// {"authChannel":"2","bankAccountId":"","bankAccount":"6222","cardPurposeList":"1"}.
		final String bodyJson = String.format("{\"authChannel\":\"%s\",\"bankAccountId\":\"%s\",\"bankAccount\":\"%s\",\"cardPurposeList\":\"%s\"}",
				authChannel != null ? authChannel : "", bankAccountId != null ? bankAccountId : "", bankAccount != null ? bankAccount : "",
				cardPurposeList != null ? cardPurposeList : "");

		FaceAuthController.getInstance(activity).request(bodyJson, "resultId", new AuthBase.ResultCallback() {
			@Override
			public void onResult(String resultId, GarriraMappJson mappJson, String responseBody) {
				// The loading dialog opened above is dismissed first, on success and failure
				// alike.
				LoadingHelper.getInstance().dismiss(activity);
				if (mappJson.isSuccess()) {
					if (callback != null) {
						callback.onSuccess();
					}
				} else {
					// A non-empty detail message goes to ResponseHandler with AuthHttpCodeHandler
					// as listener, which may push a screen or show the confirm dialog. Otherwise
					// the raw body is parsed into BankBindInfo to pick the next screen.
					if (StringUtils.isNotEmpty(mappJson.getDetailMessage())) {
						ResponseHandler.create(activity, 1)
								.setListener(new AuthHttpCodeHandler(controller, mappJson))
								.handleFields(mappJson.getDetailMessage());
					} else {
						BankBindInfo bankBindInfo = new BankBindInfo();
						bankBindInfo.resolveResponse(responseBody);
						navigateAfterAuth(bankBindInfo, activity, controller, authChannel, bundle);
					}
				}
			}
		}, true);
	}

	/**
	 * Builds the request model and then routes by authChannel. Fields from BankBindInfo are
	 * written first. When bundle is non-null, its flags and ids are copied in, and its bankCode,
	 * bankAccount and bankName fill only those fields the response left empty.
	 */
	private static void navigateAfterAuth(BankBindInfo bankBindInfo, Activity activity, LuwaViewController controller,
	                                      String authChannel, Bundle bundle) {
		GarriraJsonObject authenticationRequestModel = new GarriraJsonObject();
		authenticationRequestModel.putString("bankCode", bankBindInfo.bankCode);
		authenticationRequestModel.putString("bankAccount", bankBindInfo.bankAccount);
		authenticationRequestModel.putString("bankName", bankBindInfo.bankName);
		authenticationRequestModel.putString("isQuickPay", bankBindInfo.quickPayFlag);
		authenticationRequestModel.putString("isFromAuthed", "1");

		authenticationRequestModel.putString("adviceChannel", authChannel);

		if (bundle != null) {
			authenticationRequestModel.putBoolean("SkipIntoNewInvestor", bundle.getBoolean("SkipIntoNewInvestor"));
			authenticationRequestModel.putString("skipIntoPayCard", bundle.getString("skipIntoPayCard"));
			authenticationRequestModel.putBoolean("skipIntoMyBankCard", bundle.getBoolean("skipIntoMyBankCard"));
			authenticationRequestModel.putString("checkBankAccountId", bundle.getString("checkBankAccountId"));
			authenticationRequestModel.putString("bankAccountId", bundle.getString("bankAccountId"));
			authenticationRequestModel.putString("cardPurposeList", bundle.getString("cardPurposeList"));
			authenticationRequestModel.putString("preChannel", bundle.getString("preChannel"));
			if (StringUtils.isEmpty(bankBindInfo.bankCode)) {
				authenticationRequestModel.putString("bankCode", bundle.getString("bankCode"));
			}
			if (StringUtils.isEmpty(bankBindInfo.bankAccount)) {
				authenticationRequestModel.putString("bankAccount", bundle.getString("bankAccount"));
			}
			if (StringUtils.isEmpty(bankBindInfo.bankName)) {
				authenticationRequestModel.putString("bankName", bundle.getString("bankName"));
			}
		}

		// With no channel, the bind status alone picks the screen: 1 combined, 2 transfer, 0 quick
		// payment, 3 direct, and -1 InvestPrepareActivityV2 with the caller's bundle. Any other
		// status opens nothing.
		if (StringUtils.isEmpty(authChannel)) {
			AuthenticationController authController = null;
			switch (bankBindInfo.bindStatus) {
				case 1:
					authController = new CombinedAuthenticationController();
					break;
				case 2:
					authController = new TransferAuthenticationController();
					break;
				case 0:
					authController = new QuickPaymentAuthenticationController();
					break;
				case 3:
					authController = new DirectAuthenticationController();
					break;
				case -1:
					Intent intent = new Intent(activity, InvestPrepareActivityV2.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// This case starts its own activity and leaves authController null, so the
					// RootControllerActivity start below is skipped.
					JumpRouter.from(activity).setBundle(bundle).setTheme(R.style.Common_Activity_NoAnim_Theme).startIntent(intent, -1);
					break;
				default:
					break;
			}
			if (authController != null) {
				Bundle arguments = authController.getBundle("");
				arguments.putParcelable("authenticationrequestmodel", authenticationRequestModel);
				JumpRouter.from(activity).setBundle(arguments).start(RootControllerActivity.class);
			}
			// The calling activity is finished unless a bundle exists and sets finishPreActivity
			// to false. With no bundle it always finishes, even when the status matched no case
			// and no screen was opened.
			if (bundle == null || bundle.getBoolean("finishPreActivity", true)) {
				activity.finish();
			}
		} else {
			LuwaViewController targetController = null;
			// Channel "2": status -1 binds a card, 1 uses combined and 0 uses quick payment. Any
			// other status leaves the target null, so nothing is pushed.
			if ("2".equals(authChannel)) {
				if (bankBindInfo.bindStatus == -1) {
					targetController = new BindBankCardFragment();
				} else if (bankBindInfo.bindStatus == 1) {
					targetController = new CombinedAuthenticationController();
				} else if (bankBindInfo.bindStatus == 0) {
					targetController = new QuickPaymentAuthenticationController();
				}

			} else if ("3".equals(authChannel)) {
				// Channel "3": an unbound card (status -1) first asks the user to confirm it. Any
				// other status goes to transfer authentication, started as a new activity when
				// there is no controller to push on.
				if (bankBindInfo.bindStatus == -1) {
					showConfirmBankDialog(activity,
							String.format("请核对需要绑定的银行卡信息\n %s (%s)", authenticationRequestModel.getString("bankName"),
									FinanceUtils.formatCardNumber(authenticationRequestModel.getString("bankAccount"))), controller,
							authenticationRequestModel);
					return;
				} else {
					targetController = new TransferAuthenticationController();
					if (controller == null) {
						// bundle is reassigned here, so the caller's bundle is not read again on
						// this path.
						bundle = targetController.getBundle("");
						bundle.putParcelable("authenticationrequestmodel", authenticationRequestModel);
						JumpRouter.from(activity).setBundle(bundle).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
						return;
					}
				}
			} else if ("0".equals(authChannel)) {
				// 快捷支付
				String quickBankLimitAmount = "", preChannel = "";
				// Limit amount and pre-channel default to empty strings when no bundle was given;
				// the card data comes from the response only.
				if (bundle != null) {
					quickBankLimitAmount = bundle.getString("quickBankLimitAmount", "");
					preChannel = bundle.getString("preChannel", "");
				}
				openQuickBindCard(activity, bankBindInfo.bankAccount, bankBindInfo.bankCode,
						bankBindInfo.bankName, quickBankLimitAmount, preChannel);
				return;
			}

			// Reached for channel "2", for channel "3" with a controller, and for unknown
			// channels, which leave the target null. Without a controller nothing is pushed, so
			// channel "2" then opens no screen.
			if (controller != null && targetController != null) {
				bundle = new Bundle();
				bundle.putParcelable("authenticationrequestmodel", authenticationRequestModel);
				targetController.setArguments(bundle);
				// Unlike the other pushes, the IOC string is built from the request model's text
				// and no controller name is given.
				controller.pushSingleController(targetController, targetController.getIocString(authenticationRequestModel.toString()), null, bundle);
			}
		}
	}

	/**
	 * The fourth argument to createArguments is always "1". Unlike the other activity starts in
	 * this class, the router is told the controller class to host.
	 */
	private static void openQuickBindCard(Activity activity, String bankAccount, String bankCode,
	                                      String bankName, String quickBankLimitAmount, String preChannel) {
		JumpRouter.from(activity).setBundle(QuickBindCardFragment.createArguments(bankAccount, bankCode, bankName, "1", quickBankLimitAmount, preChannel)).setControllerClass(QuickBindCardFragment.class)
				.startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	/**
	 * Shows a two-button hint dialog with confirmMessage. The cancel button only dismisses it; the
	 * confirm button dismisses it and then runs queryTransferAuth with the same controller and
	 * model.
	 */
	public static void showConfirmBankDialog(
			final Activity activity, String confirmMessage, final LuwaViewController controller,
			final GarriraJsonObject authenticationRequestModel) {
		PopupManager.getInstance().showHintDialog(activity, R.layout.view_popupwindow2, R.layout.fragment_singlewebview,
				"", confirmMessage, "取消", "确认无误", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each click handler is wrapped in the NBSEventTraceEngine enter and exit
						// pair.
						NBSEventTraceEngine.onClickEventEnter(v, this);
						PopupManager.getInstance().dismissSafely(activity);
						NBSEventTraceEngine.onClickEventExit();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						PopupManager.getInstance().dismissSafely(activity);
						queryTransferAuth(activity, controller, authenticationRequestModel);
						NBSEventTraceEngine.onClickEventExit();
					}
				}, null);
	}

	/**
	 * Sends the request model JSON to CardPurposeController. Success requires both isSuccess and a
	 * result id of "00". On success, transfer authentication is pushed or started; on failure,
	 * only a non-empty result message is shown as a toast.
	 */
	private static void queryTransferAuth(final Activity activity, final LuwaViewController controller,
	                                      final GarriraJsonObject authenticationRequestModel) {
		LoadingHelper.getInstance().show(activity);
		CardPurposeController.getInstance(activity).request(authenticationRequestModel.toJsonString(), "resultId", new AuthBase.ResultCallback() {
			@Override
			public void onResult(String resultId, GarriraMappJson mappJson, String responseBody) {
				LoadingHelper.getInstance().dismiss(activity);
				if (mappJson.isSuccess() && "00".equals(mappJson.getResultId())) {
					TransferAuthenModel model = mappJson.asModel(TransferAuthenModel.class);
					// Each level is null-checked, so a reply without account info keeps the
					// model's existing bankAccountId.
					if (model != null && model.bankAccountInfo != null
							&& StringUtils.isNotEmpty(model.bankAccountInfo.bankAccountId)) {
						// The model is changed in place, so the object the caller passed in also
						// sees the new id.
						authenticationRequestModel.putString("bankAccountId", model.bankAccountInfo.bankAccountId);
					}
					AuthenticationController targetController = new TransferAuthenticationController();
					targetController.setBackModel(new BackModel().setBackTag("BACK").setRefreshModel(0));
					Bundle bundle = targetController.getBundle("");
					bundle.putParcelable("authenticationrequestmodel", authenticationRequestModel);
					targetController.setArguments(bundle);
					if (controller != null) {
						controller.pushSingleController(targetController, targetController.getIocString(""),
								targetController.getClass().getSimpleName(), bundle);
					} else {
						JumpRouter.from(activity).setBundle(bundle).startWithFlags(RootControllerActivity.class,
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
				} else {
					if (StringUtils.isNotEmpty(mappJson.getResultMsg())) {
						Toasts.showText(mappJson.getResultMsg());
					}
				}
			}
		}, true);
	}
}
