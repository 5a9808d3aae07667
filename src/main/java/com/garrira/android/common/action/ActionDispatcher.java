/*
 * Runs the actions a server response asks for: popups, numbered navigation jump codes, and
 * JavaScript alert callbacks. register installs a ResponseContext.Dispatcher whose three methods
 * forward to the static methods here. runPopupAction turns a string array into a dialog, toast or
 * jump. Dialog buttons call back into ctx.start with an argument and a label. runNavigationAction
 * first reports the code to analytics, then maps it to a screen, a back-stack move, a tracking
 * event or a popup change, and returns false only for codes it has no case for. callAlertCallback
 * passes an alert result to the JavaScript of the page on top.
 */
package com.garrira.android.common.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.webkit.WebView;

import cn.sharesdk.customize.ShareUtil;

import com.garrira.android.R;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.activity.InvestPrepareActivityV2;
import com.garrira.android.activity.LoginPwdRetrieveActivity;
import com.garrira.android.activity.TradingPwdRetrieveActivity;
import com.garrira.android.authentication.AuthenticationRouter;
import com.garrira.android.authentication.TransferAuthenticationController;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.lumiworld.LumiProductDetailActivity;
import com.garrira.android.myaccount.SecurityActivity;
import com.garrira.android.myaccount.ui.AccountInvestListActivity;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.widget.OtpPopupManager;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.myaccount.security.AccountHelper;
import com.garrira.android.v2.app.myaccount.security.AccountRechargeHelper;
import com.garrira.android.v2.app.myaccount.security.SecurityQuestionNavigator;
import com.garrira.android.v2.app.myaccount.security.TradePwdNavigator;
import com.garrira.android.v2.app.myaccount.service.MobileTokenLauncher;
import com.garrira.android.v2.app.myaccount.ui.fragment.AccountSettingsFragment;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceAppealFragment;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.h5.H5CallbackModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jv.util.FragmentUtility;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;
import service.garrira.controller.LuwaViewController;
import service.garrira.controller.PageJsonBuilder;

public class ActionDispatcher {

	/**
	 * Hands this class to ResponseContext as the runner of server popups and action codes; the
	 * app calls it once at start.
	 */
	public static void register() {
		// Each override only forwards its arguments to the matching static method, so behaviour
		// changes belong in those static methods rather than here.
		ResponseContext.setDispatcher(new ResponseContext.Dispatcher() {
			@Override
			public boolean runPopupAction(ResponseContext ctx, String[] action) {
				return ActionDispatcher.runPopupAction(ctx, action);
			}

			@Override
			public boolean runNavigationAction(int code, ResponseContext ctx) {
				return ActionDispatcher.runNavigationAction(code, ctx);
			}

			@Override
			public boolean callAlertCallback(int code, Activity activity) {
				return ActionDispatcher.callAlertCallback(code, activity);
			}
		});
	}

	// action: type, button labels, button actions, title, message[, extra text]
	public static boolean runPopupAction(final ResponseContext ctx, String[] action) {
		boolean handled;
		// Indexes 0 to 4 are read unconditionally, so callers must pass at least five entries or
		// an ArrayIndexOutOfBoundsException is thrown before any popup shows.
		String type = action[0];
		final String confirmAction = action[1];
		final String arg = action[2];
		String title = action[3];
		String message = action[4];
		// The optional sixth entry is kept on the context; runNavigationAction later parses
		// ctx.getText() as JSON for codes 6 and 49 to 51, so it must be set before those codes
		// run.
		if (action.length > 5) {
			ctx.setText(action[5]);
		}
		SpannableStringBuilder spanned = null;
		// The message becomes a spannable only when it carries the span marker; each dialog type
		// below picks the spanned or the plain message from this null check.
		if (ResponseContext.hasSpanMarker(message)) {
			spanned = ResponseContext.buildSpannable(message);
		}
		switch (type) {
			case "0":
				// Any button result other than 8 starts the single argument with the raw action[1]
				// string as the label; a result of 8 does nothing.
				AlertHelper.AlertActionListener listener = new AlertHelper.AlertActionListener() {
					@Override
					public void onAlertAction(AlertBuilder builder, int which) {
						if (which != 8) {
							ctx.start(arg, confirmAction);
						}
					}
				};
				if (spanned != null) {
					AlertHelper.newBuilder(ctx.getActivity())
							.setTitle(title)
							.setMessage(spanned)
							.setButtons(confirmAction)
							.setListener(listener).show();
				} else {
					AlertHelper.newBuilder(ctx.getActivity())
							.setTitle(title)
							.setMessage(message)
							.setButtons(confirmAction)
							.setListener(listener).show();
				}
				handled = true;
				break;
			case "1":
				// Type 1 splits both strings on commas, using entry 0 for the first button and
				// entry 1 for the second. For example, arg "6,15" with labels "A,B" makes the
				// second button start "15" with label "B". Labels are indexed when the dialog is
				// built, but arguments only on click, so a short arg list fails only when the
				// button is pressed.
				final String[] argParts = arg.split(",");
				final String[] labelParts = action[1].split(",");
				View.OnClickListener okAndcancelListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup is dismissed before the next action starts, so that action
						// runs with the dialog already gone.
						PopupManager.getInstance().dismissSafely(ctx.getActivity());
						ctx.start(argParts[0], labelParts[0]);
					}
				}, confirmAndCancelListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupManager.getInstance().dismissSafely(ctx.getActivity());
						ctx.start(argParts[1], labelParts[1]);
					}
				};
				if (spanned != null) {
					PopupManager.getInstance().showHintDialog(ctx.getActivity(), R.layout.view_popupwindow2,
							R.layout.fragment_singlewebview, title, spanned, labelParts[0], labelParts[1], okAndcancelListener,
							confirmAndCancelListener, null);
				} else {
					PopupManager.getInstance().showHintDialog((Context) ctx.getActivity(), R.layout.view_popupwindow2,
							R.layout.fragment_singlewebview, title, (CharSequence) message, labelParts[0], labelParts[1], okAndcancelListener,
							confirmAndCancelListener, (Handler) null);
				}
				handled = true;
				break;
			case "2":
				Toasts.showText(message);
				handled = true;
				break;
			// Type 3 pairs buttons the same way as type 1 and adds a third listener for the risk
			// dialog.
			case "3":
				final String[] argParts2 = arg.split(",");
				final String[] labelParts2 = action[1].split(",");
				View.OnClickListener okAndcancelListener2 = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PopupManager.getInstance().dismissSafely(ctx.getActivity());
						ctx.start(argParts2[0], labelParts2[0]);
					}
				}, confirmAndCancelListener2 = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupManager.getInstance().dismissSafely(ctx.getActivity());
						ctx.start(argParts2[1], labelParts2[1]);
					}
				};

				View.OnClickListener cancelListener2 = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupManager.getInstance().dismissSafely(ctx.getActivity());
						// The cancel listener ignores arg and labels and always starts the fixed
						// argument "15" with a null label.
						ctx.start("15", null);
					}
				};

				if (spanned != null) {
					PopupManager.getInstance().showRiskDialog(ctx.getActivity(),
							title, spanned, labelParts2[0], labelParts2[1], okAndcancelListener2, confirmAndCancelListener2, cancelListener2);
				} else {
					PopupManager.getInstance().showRiskDialog(ctx.getActivity(),
							title, message, labelParts2[0], labelParts2[1], okAndcancelListener2, confirmAndCancelListener2, cancelListener2);
				}
				handled = true;
				break;
			case "4":
				// Type 4 reads arg as an integer jump code. A non-numeric arg throws
				// NumberFormatException, which is caught here along with any failure inside
				// handleHttpJumpCode, and the method returns false.
				try {
					RouteFacade.handleHttpJumpCode(Integer.valueOf(arg), ctx);
					handled = true;
				} catch (Exception e) {
					e.printStackTrace();
					handled = false;
				}
				break;

			default:
				// An unknown type returns false so the caller can handle the action another way.
				handled = false;
				break;
		}
		return handled;
	}

	public static boolean runNavigationAction(int jumpCode, ResponseContext ctx) {
		// Every code, including unknown ones, is reported before dispatch.
		reportJumpCode(jumpCode);

		// Only the default branch clears this flag, so the no-op codes below still report the
		// action as handled.
		boolean handled = true;
		FragmentManager fragmentManager;
		// One fresh bundle is built per call and filled only by the codes that pass extras: 10, 34
		// and 57.
		Bundle bundle = new Bundle();
		switch (jumpCode) {
			// Code -10 only records a tracking event and opens nothing.
			case -10:
				TrackingHelper.trackCategoryTitle("recharge", "change_amount");
				break;
			case 0:
				HomeActivity.goHome(NaviTab.NAVI_MAIN);
				break;
			case 1:
				LoginNavigator.openLoginPage((Context) ctx.getActivity());
				break;
			case 2:
				HomeActivity.goHome(NaviTab.NAVI_INVEST);
				break;
			case 3:
				HomeActivity.goHome(NaviTab.NAVI_ACCOUNT);
				break;
			case 4:
				HomeActivity.goHome(NaviTab.NAVI_MORE);
				break;
			case 5:
				JumpRouter.from(ctx.getActivity())
						.startWithFlags(InvestPrepareActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 6:

				// The amount stays 0 when ctx text is not valid JSON. If the JSON lacks
				// chargeMoney, optDouble returns NaN, and that NaN is passed on to startRecharge.
				double accessMoney = 0;
				try {
					JSONObject json = new JSONObject(ctx.getText());
					accessMoney = json.optDouble("chargeMoney");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AccountRechargeHelper.startRecharge(ctx.getActivity(), accessMoney, "");

				break;
			case 7:
				HomeActivity.goHome(NaviTab.NAVI_ACCOUNT);
				break;
			case 8:
				JumpRouter.from(ctx.getActivity())
						.withFragment(AccountSettingsFragment.class)
						.startWithFlags(SecurityActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 9:
				// Code 9 either closes a visible OTP popup or goes back with refresh model 0, but
				// never both. Codes 11 and 13 below close the popup if it is showing and then
				// always go back with refresh model 1.
				if (OtpPopupManager.getInstance().isShowing()){
					OtpPopupManager.getInstance().dismiss();
				}else{
					// This cast needs the current activity to be a FragmentActivity; any other
					// activity throws ClassCastException here. The same holds for the other
					// FragmentActivity casts in this method.
					BackStackManager.handleBack((FragmentActivity)ctx.getActivity(), BackModel.ofTag("BACK").setRefreshModel(0));
				}
				break;
            case 11:
            case 13:
                if (OtpPopupManager.getInstance().isShowing()){
                    OtpPopupManager.getInstance().dismiss();
                }
                BackStackManager.handleBack((FragmentActivity)ctx.getActivity(), BackModel.ofTag("BACK").setRefreshModel(1));
                break;
			case 10:
				// The bundle names the root controller class and the page JSON for the access
				// question page; RootControllerActivity is reused when already on top.
				bundle.putString("fragment_instace",
						GarriraRootViewController.class.getName());
				bundle.putString("LAST_PAGE_DATA",
						PageJsonBuilder.buildPageJson(PageJsonBuilder.PageType.ACCESS_QUESTION));
				JumpRouter.from(ctx.getActivity()).withBundle(bundle)
						.startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 14:
				ShareUtil.getInstance().showInvite(ctx.getActivity());
				break;
			case 12:
				JumpRouter.open(ctx.getActivity(), "garrira://lumihome");
				break;
			case 15:
				// Code 15 uses a pop count of 0 with refresh model 1, and this call goes through
				// backToFragmentTarget rather than handleBack.
				BackStackManager.backToFragmentTarget((FragmentActivity) ctx.getActivity(), BackModel.ofTag("BACK").setPopCount(0).setRefreshModel(1));
				break;
			// These codes deliberately do nothing here but still return true.
			case 16:
			case 17:
			case 26:
			case 27:
			case 28:
			case 30:
			case 31:
			case 60:
			case 61:
				break;
			case 18:
				JumpRouter.from(ctx.getActivity()).start(AccountInvestListActivity.class);
				break;
			case 19:
				IntentUtils.dial((Context) ctx.getActivity(), "4001234567");
				break;
			case 20:
				SecurityQuestionNavigator.openSecQuestion(ctx.getActivity());
				// The current activity is finished right after the security question screen is
				// opened, so back does not return to it.
				ctx.getActivity().finish();
				break;
			case 21:
				// On a RootControllerActivity, code 21 pops two entries only when the back stack
				// holds at least two; with fewer entries nothing happens. If the pop succeeds and
				// no fragments remain, the activity itself is finished. Any other activity instead
				// opens the product detail screen with empty arguments, clearing activities above
				// it.
				if (ctx.getActivity() instanceof  RootControllerActivity){
					RootControllerActivity rootControllerActivity = (RootControllerActivity)ctx.getActivity();
					if (rootControllerActivity.getSupportFragmentManager().getBackStackEntryCount() >= 2){
						BackModel backModel = new BackModel();
						backModel.setPopCount(2);
						backModel.setRefreshModel(1);
						backModel.setBackTag("BACK");
						if (BackStackManager.handleBack((FragmentActivity)ctx.getActivity(), backModel)){
							List<Fragment> fragments = FragmentExchanger.getFragments(rootControllerActivity.getSupportFragmentManager(), true);
							if (fragments == null || fragments.size() == 0){
								rootControllerActivity.finish();
							}
						}
					}
				}else{
					JumpRouter.from(ctx.getActivity()).withBundle(LumiProductDetailActivity.buildBundle("", ""))
							.startWithFlags(LumiProductDetailActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				break;
			case 22:
				// Code 22 goes back to the custom tag "financeDetail" instead of the shared "BACK"
				// tag.
				BackStackManager.handleBack((FragmentActivity) ctx.getActivity(), BackModel.ofTag("financeDetail").setCustomTag(true).setRefreshModel(1));
				break;
			case 23:
				JumpRouter.from(ctx.getActivity()).start(AccountInvestListActivity.class);
				ctx.getActivity().finish();
				break;
			case 24:
				FinanceAppFacade.gotoSlideFinanceList(ctx.getActivity(), "zjrs", null, null, null, null);
				break;
			case 25:
				JumpRouter.from(ctx.getActivity()).startWithFlags(TradingPwdRetrieveActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 29:
				ctx.getActivity().finish();
				break;
			case 32:
				// From a RootControllerActivity, code 32 broadcasts a request for
				// InvestPrepareActivityV2 to finish and then closes itself. From
				// InvestPrepareActivityV2 it only finishes. From any other activity it does
				// nothing.
				if (ctx.getActivity() instanceof RootControllerActivity) {
					ctx.getActivity().sendBroadcast(new Intent("InvestPrepareActivityV2.finishself"));
					ctx.getActivity().finish();
				} else if (ctx.getActivity() instanceof InvestPrepareActivityV2) {
					ctx.getActivity().finish();
				}
				break;
			case 33:
				try {
					fragmentManager = ((FragmentActivity) ctx.getActivity()).getSupportFragmentManager();
					// The top fragment must be a LuwaViewController. A failed cast or any later
					// failure is caught and printed, and then finish() is skipped.
					LuwaViewController target = (LuwaViewController) FragmentUtility.getTopFragment(fragmentManager);
					GarriraJsonObject callbackJSON = null;
					if (target instanceof TransferAuthenticationController) {
						TransferAuthenticationController controller = (TransferAuthenticationController) target;
						// Bank info is read only from a TransferAuthenticationController; any
						// other controller passes null to the change-card route.
						callbackJSON = controller.getBankInfo();
					}
					AuthenticationRouter.navigateToChangeBankCard(target, true, callbackJSON);
					ctx.getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 34:
				TrackingHelper.trackCategoryTitle("recharge", "recharge_transfer");
				bundle.putString("fragment_instace",
						GarriraRootViewController.class.getName());
				bundle.putString("LAST_PAGE_DATA",
						PageJsonBuilder.buildPageJson(PageJsonBuilder.PageType.ACCOUNT_RECHARGE_TRANSFER));
				// The account navigation back tag is written into the bundle so the transfer page
				// returns to the account tab.
				BackModel.ofTag(BackModel.naviAccountTag).toBundle(bundle);
				JumpRouter.from(ctx.getActivity()).withBundle(bundle).start(RootControllerActivity.class);
				break;
			case 37:
				BusFacade.goToPEQualifiedConfirmFromDetail(ctx.getActivity(),
						true, false);
				break;
			case 38: {
				BusFacade.gotoPrivateEquityList(ctx.getActivity(), null, null,
						"pe_category", "0", true);
				break;
			}
			case 39: {
				IntentUtils.start2(ctx.getActivity(), new Intent(ctx
						.getActivity(), LoginPwdRetrieveActivity.class));
				break;
			}
			case 40:
				JumpRouter.open(ctx.getActivity(), "garrira://salaryinvestsetting?needlogin=1&plantype=9");
				break;
			case 41:
				JumpRouter.open(ctx.getActivity(), "garrira://salaryinvestplanlist?needlogin=1&selectedindex=0");
				break;
			case 42:
				OtpPopupManager.getInstance().clearPassword();
				break;
			case 43:
				OtpPopupManager.getInstance().dismiss();
				JumpRouter.from(ctx.getActivity()).startWithFlags(TradingPwdRetrieveActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 45:
				HomeJumpBuilder.create(ctx.getActivity())
						.tab(NaviTab.NAVI_INVEST)
						.url("garrira://financelist?listtype=" + FinanceAppFacade.FinanceType.P2PEXT.getCode()).jump();
				break;
			case 46:
				JumpRouter.open(ctx.getActivity(), "garrira://salaryinvestplanlist?needlogin=1&selectedindex=1");
				break;
			case 47:
				BusFacade.goToPEQualifiedConfirmFromDetail(ctx.getActivity(),
						false, false);
				break;
			case 48:
				BusFacade.goToPEQualifiedConfirmFromDetail(ctx.getActivity(),
						false, true);
				break;
			case 49:
			case 50:
			case 51:
				String productId = "";
				String type = "";
				String inputAmount = "";
				String cat = "";
				String targetUrl = "garrira://investrecommend";
				try {
					JSONObject json = new JSONObject(ctx.getText());

					productId = json.optString("productid");
					type = json.optString("category");
					inputAmount = json.optString("amount");

					targetUrl = String.format(
							"garrira://investrecommend?productid=%s&category=%s&amount=%s",
							productId, type, inputAmount);


				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The tracking title is riskmatch_rec1 for 49, riskmatch_rec2 for 50 and
				// riskmatch_rec_times for 51.
				cat = "riskmatch_rec1";
				switch (jumpCode) {
					case 50:
						cat = "riskmatch_rec2";
						break;
					case 51:
						cat = "riskmatch_rec_times";
						break;
				}

				//点击事件统计参数：category, product_id, type, title, invest_amount
				EventTracker.newEvent()
						.put("category", "financial_detail")
						.put("product_id", productId)
						.put("type", type)
						.put("title", cat)
						.put("invest_amount", inputAmount)
						.send();
				JumpRouter.open(ctx.getActivity(), targetUrl);
				break;
			case 52:
				JumpRouter.open(ctx.getActivity(), "garrira://register");
				break;
			case 53:
				final String cTitle = "appeal_back_alert";
				String cCategory;
				// The tracked category depends on whether the user is logged in when code 53 runs.
				if (GlobalApp.user.isLogin()){
					cCategory = "change_tel_step1_login";
				}else{
					cCategory = "change_tel_step1_unlogin";
				}
				Map<String, Object> map = new HashMap<>();

				map.put("category", cCategory);
				map.put("title", cTitle);

				// The real category and title values travel in the map.
				EventTracker.trackEvent("category", "title", null, null, map);

				JumpRouter.from(ctx.getActivity()).withFragment(ManualServiceAppealFragment.class)
						.start(RootControllerActivity.class);
				break;
			case 55:
				JumpRouter.open(ctx.getActivity(), "garrira://modifyloginpassword?hidebackbutton=1");
				break;
			case 56:
				AccountHelper.launch(ctx.getActivity());
				break;
			case 57:
				// Code 57 opens the same screen as code 5 but adds excludeChannels "0" to the
				// bundle.
				bundle.putString("excludeChannels", "0");
				JumpRouter.from(ctx.getActivity()).withBundle(bundle).startWithFlags(InvestPrepareActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 58:
				TradePwdNavigator.openTradePwd(ctx.getActivity());
				break;
			case 59:
				MobileTokenLauncher.openMobileTokenWithFlag(ctx.getActivity(), "1");
				break;
			case 62:
				HybridUpdateManager.getInstance().checkAndPromptUpdate();
				break;
			default:
				// An unlisted code returns false, although it was already reported above.
				handled = false;
				break;
		}
		return handled;
	}

	/**
	 * Notifies the page's JavaScript of an alert result. A GarriraRootViewController on top gets
	 * both the alertViewCB_ call and a version 2 alertView callback. Otherwise the first WebView
	 * found under the top fragment or the content view gets the alertViewCB_ call.
	 */
	public static boolean callAlertCallback(int jumpCode, Activity activity) {
		boolean handled;
		FragmentActivity fragmentActivity = null;
		// For an activity that is not a FragmentActivity, root stays null and the search falls
		// back to the activity's content view.
		if(activity instanceof FragmentActivity){
			fragmentActivity = (FragmentActivity) activity;
		}
		Fragment root = null;
		if(fragmentActivity!=null){
			root = FragmentExchanger.getTopFragment(fragmentActivity.getSupportFragmentManager());
		}

		if(root instanceof GarriraRootViewController){

			((GarriraRootViewController) root).callJs("alertViewCB_" + jumpCode);
			try {
				JSONObject peJson = new JSONObject();
				peJson.put("task","alertView");
				peJson.put("version","2");

				JSONObject resultJson = new JSONObject();
				resultJson.put("code", String.valueOf(jumpCode));
				((GarriraRootViewController) root).callbackToJS(new H5CallbackModel(null,resultJson,peJson));
			} catch (JSONException e) {
			}
			
			handled = true;
		} else {
			View view = root==null? activity.findViewById(android.R.id.content): root.getView();
			WebView webview = GarriraUtils.findWebViewDeeply(view);
			if (webview != null) {
				// For example, jumpCode 3 loads "javascript:alertViewCB_3()". When no WebView is
				// found, the method returns false.
				webview.loadUrl("javascript:alertViewCB_" + jumpCode + "()");
				handled = true;
			} else {
				handled = false;
			}
		}
		
		return handled;
	}

	/**
	 * Sends one analytics map holding only the jump code, with null for the other two arguments.
	 */
	private static void reportJumpCode(int jumpCode) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("jumpCode", jumpCode);
		EventTracker.trackMapEvent(null,null,map);
	}
}
