/*
 * Shows bottom popup windows with stacked content views for pay-card screens and sends plan
 * operations through a hidden JavaScript web view. Subclasses build each view in createPopupView;
 * showPopup opens the popup from the bottom, switchPopup pushes another view that slides in from
 * the right, and the back action slides the current view out and makes the container's first child
 * current again. The popup window and its four animations are created on the first show, so
 * dismissPopup and the back action only work after that. performPlanOperation needs ensureUI to
 * have run first, since that builds the bridge it calls, and its answer returns through
 * onPlanOperation to onPasswordSubmitted.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.BindedCardDataEntity;
import com.garrira.android.v2.app.api.entity.finance.paycard.BindingCardDataEntity;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.invest.InvestView;
import com.garrira.android.v2.app.finance.invest.PayCardPlanService;
import com.garrira.android.v2.app.finance.model.paycard.BankCardInfo;
import com.garrira.android.v2.app.finance.ui.widget.paycard.ChooseCardListLayout;
import com.garrira.android.v2.app.finance.ui.widget.paycard.PayCardDatePickerView;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base fragment holding a hidden web view and the basic layout of a bottom popup window.
 * Popup content views are stacked in a container; to go back from a view that slid in
 * from the right, start slideOutRightAnimation on currentView.
 */
public abstract class PayCardPopupWindowFragment extends GarriraBaseUIFragment {

	
	/**
	 * Passed unchanged to createPopupView, which alone decides what each value shows.
	 */
	public enum PopupType {
		CARD_CHOOSE, PLAN_COMMIT_BOTTOM, PLAN_COMMIT_LEFT, AMOUNT_COMMIT, DATE_CHOOSE
	}
	
	/**
	 * Computed once when the class loads, by converting 480 dp to pixels; it is the height of
	 * every content view built here and the default popup height.
	 */
	protected static final int DEFAULT_POPUP_HEIGHT = DensityUtil.dpToPx(480.0F);
	protected PopupWindow popupWindow = null;
	
	/**
	 * animation when slide in from bottom
	 */
	protected Animation slideInBottomAnimation;
	
	/**
	 * animation when slide out to bottom
	 */
	protected Animation slideOutBottomAnimation;
	
	/**
	 * animation when slide in from right side
	 */
	protected Animation slideInRightAnimation;
	
	/**
	 * animation when slide out to right side
	 */
	protected Animation slideOutRightAnimation;
	
	/**
	 * current view
	 */
	protected View currentView;
	
	/**
	 * Height of the popup content
	 */
	protected int popupHeight = DEFAULT_POPUP_HEIGHT;
	
	/**
	 * True when opened to update settings
	 */
	protected boolean isModify;
	
	/**
	 * Current card selection
	 */
	protected BankCardInfo bankCard; 

	/**
	 * Content of the popup window; later children draw over earlier ones, so the last added view
	 * is the one on screen.
	 */
	private FrameLayout popupContainer;
	/**
	 * Shared by every view added to the container; its height is fixed when the container is
	 * built, and its gravity pins content to the bottom of the full-screen popup.
	 */
	private FrameLayout.LayoutParams containerParams;
	private View slideFrame;
	private WebView webView;
	private JsBridge jsBridge;
	/**
	 * Holds the type of the pending bridge call until the JavaScript answer arrives, then the
	 * bridge callback clears it.
	 */
	protected FinanceTextHelper.PlanOperationType operationType;
	
	@Override
	protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
		// title bar
		ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
		
		if (getArguments() != null) {
			// Without arguments isModify stays false.
			isModify = getArguments().getBoolean("UPDATE_SETTING");
		}
		
		// Must run before any performPlanOperation call, because jsBridge is null until
		// initWebView creates it.
		initWebView();
	}
	

	public void initWebView(){

		// The web view is never shown; it only hosts the JavaScript that the bridge calls.
		webView = new WebView(getActivity());
		webView.setBackgroundColor(0x00000000);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is needed for jsBridge.callJs to run anything; the plain WebViewClient keeps
		// page loads inside this view.
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		// The bridge's result (onResult's first argument, named type here) is what reaches
		// onPlanOperation, paired with the operation type saved by performPlanOperation. The slot
		// is then cleared, so each call gets one answer, and a second call made before the answer
		// arrives overwrites the first type.
		jsBridge=new JsBridge(webView, new JsBridge.JsCallback() {
			@Override
			public void onResult(String type, String result) {
				onPlanOperation(type, operationType);
				operationType = null;
			}
		});

		webView.setVisibility(View.GONE);

		// The web view joins the layout only when the fragment's root view is a FrameLayout;
		// otherwise it stays detached.
		if (getView() instanceof FrameLayout) {
			FrameLayout rootView = (FrameLayout) getView();
			rootView.addView(webView);
		}
	}
	
	/**
	 * Same path as performPlanOperation; the answer returns later through onPasswordSubmitted, not
	 * from this call.
	 */
	public void submitPassword(String content, FinanceTextHelper.PlanOperationType type) {
		performPlanOperation(content, type);
	}

	public void performPlanOperation(String content, FinanceTextHelper.PlanOperationType type) {
		// The type must be stored before calling JavaScript so the callback can pair the answer
		// with it.
		operationType = type;
		jsBridge.callJs(content);
	}
	
	public void onPlanOperation(String result, FinanceTextHelper.PlanOperationType type) {
		onPasswordSubmitted(result, type);
	}

	/**
	 * Empty by default; subclasses override it to handle the bridge answer and the operation type
	 * it belongs to.
	 */
	public void onPasswordSubmitted(String result, FinanceTextHelper.PlanOperationType type) {
	}
	
	/**
	 * Sets popupHeight first, so showLoading places its progress view for the new height even when
	 * nothing ends up shown.
	 */
	private void showPopupInternal(PopupType type, int height, boolean keepContainer) {
		popupHeight = height;
		
		// A plain showPopup builds a fresh container every time, so a view pushed over a popup
		// that is already showing lands in the container on screen only through
		// switchPopup.
		if (popupContainer == null || !keepContainer) {
			initContainer(height);
		}
		
		// On the first show this also loads the animations and builds the container again, so the
		// container in use is always the one built last.
		if (popupWindow == null) {
			initPopupWindow(height);
		}
		
		// Popup closed: the container is emptied and refilled with a single view that slides up
		// from the bottom; it is anchored to the activity's content view unless slideFrame is set.
		if (popupWindow != null && !popupWindow.isShowing()) {
			// build into container and add to view
			popupContainer.removeAllViewsInLayout();
			currentView = createPopupView(type);
			if (currentView != null) {
				popupContainer.addView(currentView, containerParams);
				popupWindow.setContentView(popupContainer);
				popupContainer.startAnimation(slideInBottomAnimation);
				
				if (slideFrame != null) {
					popupWindow.showAtLocation(slideFrame, Gravity.BOTTOM, 0, 0);
				} else {
					popupWindow.showAtLocation((View) getActivity().getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
				}
			}
		} else if (popupWindow != null) {
			// Popup open: the new view is stacked over the old one and slides in from the right. A
			// null view from createPopupView leaves currentView null and adds nothing.
			currentView = createPopupView(type);
			if (currentView != null) {
				currentView.startAnimation(slideInRightAnimation);
				popupContainer.addView(currentView, containerParams);
			}
		}
	}
	
	public void showPopup(PopupType type) {
		showPopup(type, DEFAULT_POPUP_HEIGHT);
	}
	
	public void switchPopup(PopupType type) {
		showPopupInternal(type, DEFAULT_POPUP_HEIGHT, true);
	}
	
	public void showPopup(PopupType type, int height) {
		showPopupInternal(type, height, false);
	}
	
	/**
	 * Builds the content view for the given popup type
	 */
	abstract protected View createPopupView(PopupType type);
	
	
	/**
	 * Receives the whole content view and the text typed in its field; deciding what to do with
	 * them, including closing the popup, is up to the listener.
	 */
	public interface ConfirmListener {
		public void onConfirm(View popupView, String password);
	}
	
	protected View createPasswordInputView(final String title, 
			final boolean rightIn, final ConfirmListener confirmListener,
			BasicEditPasswordItem.SeeStatusListener seeStatusListener) {
		return createPasswordView(title, rightIn, confirmListener, seeStatusListener);
	}

	protected View createPasswordView(final String title, 
			final boolean rightIn, final ConfirmListener confirmListener,
			BasicEditPasswordItem.SeeStatusListener seeStatusListener) {
		final View contentView = getActivity().getLayoutInflater().inflate(R.layout.pay_card_commit_plan_layout, null);
		
		TextView closeIcon = (TextView) contentView.findViewById(R.id.pay_card_commit_plan_close);
		closeIcon.setTypeface(GlobalApp.iconFont);
		
		final TextView commitTitle = (TextView) contentView.findViewById(R.id.commit_plan_title);
		commitTitle.setText(title);
		
		// rightIn marks a view pushed over another one: its close icon becomes a back button that
		// slides just this view out, while otherwise the icon closes the whole popup with the
		// slide-down animation.
		if (rightIn) {
			closeIcon.setTextSize(17);
			closeIcon.setText(getResources().getString(R.string.back));
			closeIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (currentView != null) {
						currentView.startAnimation(slideOutRightAnimation);
					}
				}
			});
		} else {
			closeIcon.setTextSize(15);
			closeIcon.setText(getResources().getString(R.string.alertclose));
			closeIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissPopup(false);
				}
			});
		}
		
		final BasicEditPasswordItem passwordEditText = ((BasicEditPasswordItem) contentView.findViewById(R.id.pay_card_plan_epi));
		if (seeStatusListener != null) {
			passwordEditText.setSeeStatusListener(seeStatusListener);
		}
		
		// Focus is requested only for a pushed view; the soft keyboard is asked for in both cases.
		if (rightIn) {
			passwordEditText.getEditText().requestFocus();
		}
		InputMethodUtil.showSoftInput(passwordEditText.getEditText());
		
		contentView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener the confirm button does nothing and the popup stays open.
					if (confirmListener != null) {
						confirmListener.onConfirm(contentView, passwordEditText.getEditString());
					}
				}
		});
		
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DEFAULT_POPUP_HEIGHT));
		
		return contentView;
	}
	
	/**
	 * Also sets currentView itself, so the view counts as current as soon as it is built, before
	 * showPopupInternal assigns it.
	 */
	protected View createAmountInputView(final ConfirmListener confirmListener, double defaultValue, String upBound) {

		final View contentView = getActivity().getLayoutInflater().inflate(R.layout.pay_card_commit_amout_layout, null);
		// Any touch on the view hides the keyboard; returning false lets the touch go on to the
		// views beneath.
		contentView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboardIn(contentView);
				return false;
			}
		});
		
		TextView closeIcon = (TextView) contentView.findViewById(R.id.pay_card_commit_amount_close);
		closeIcon.setTypeface(GlobalApp.iconFont);
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup(false);
			}
		});
		
		final CustomEditItem amountEditText = (CustomEditItem) contentView.findViewById(R.id.pay_card_plan_epi);
		// The hint is the word for maximum followed by upBound as formatted by NumberUtils.
		if (StringUtils.shouldShowMaxHint()) {
			amountEditText.setTitle("最高" + NumberUtils.formatTrimmedString(upBound));
		}
			
		if (defaultValue > 0) {
			// plain decimal notation, no exponent
			DecimalFormat df = new DecimalFormat("###################.###########");
			// The pattern prints no grouping and up to eleven fraction digits, for example 0.1 +
			// 0.2, stored as 0.30000000000000004, becomes 0.3, and 1.0E7 becomes 10000000; zero or
			// negative defaults leave the field as the layout has it.
			String amout = df.format(defaultValue);
			amountEditText.setEditText(String.valueOf(amout));
		}
		
		InputMethodUtil.showSoftInput(amountEditText.getEditText());
		
		contentView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (confirmListener != null) {
							confirmListener.onConfirm(contentView, amountEditText.getEditString());
						}
					}
				});
		
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DEFAULT_POPUP_HEIGHT));
		currentView = contentView;
		return contentView;
	}
	
	/**
	 * Gets the picked item's text, empty when the picker has no selected item, and the picker's
	 * current position.
	 */
	public interface DateSelectListener {
		public void onDateSelected(String text, int pos);
	}
	
	protected View createDateView(final DateSelectListener listener, final FinanceTextHelper.RepaymentType repayType, final boolean isCreatePlan, final int initPosition) {
		LinearLayout dateInfoLayout = (LinearLayout)getActivity()
				.getLayoutInflater().inflate(R.layout.pay_card_date_info_layout, null);
		
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.pay_card_choose_date_layout, null);
		
		TextView chooseDateTv = (TextView) contentView.findViewById(R.id.choose_date_tv);
		// The salary-storage type wins over isCreatePlan; only when neither applies does the label
		// depend on whether the type is loan repayment.
		if (repayType == FinanceTextHelper.RepaymentType.STORAGE_SALARY) {
		    chooseDateTv.setText("几号转入");
		} else if (isCreatePlan) {
			chooseDateTv.setText("信用卡账单日");
		} else {
			if (repayType == FinanceTextHelper.RepaymentType.LOAN_REPAYMENT) {
				chooseDateTv.setText("几号转出");
		    } else {
			    chooseDateTv.setText("转出到账日");
		    }
		}
		
		final PayCardDatePickerView picker = (PayCardDatePickerView) contentView.findViewById(R.id.pay_card_date_picker_view);
		picker.setPickerContent(dateInfoLayout, initPosition);
		
		contentView.findViewById(R.id.date_choose_left_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup(false);
			}
		});
		contentView.findViewById(R.id.date_choose_left_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					TextView textView = picker.getSelectItem();
					String selected = "";
					if (textView != null) {
						selected = textView.getText().toString();
					}
					// Only reports the choice; closing the popup is left to the listener, while
					// the cancel button closes it itself.
					listener.onDateSelected(selected, picker.getCurrentPosition());
				}
			}
		});
		
		return contentView;
	}
	
	/**
	 * The card list fills in later, when the request started here finishes; until then, or if it
	 * fails, the list stays as inflated and the mask view covers the loading.
	 */
	protected View createChooseCardView(final FinanceTextHelper.RepaymentType repayType, final PayCardPlanService dao, final BankCardInfo selected, final ChooseCardListLayout.ChooseCardListener operationListener) {
		
		final View contentView = getActivity().getLayoutInflater().inflate(R.layout.pay_card_choose_card_layout, null);
		
		TextView closeIcon = (TextView) contentView.findViewById(R.id.pay_card_choose_card_close);
		closeIcon.setTypeface(GlobalApp.iconFont);
		closeIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissPopup(false);
			}
		});
		
		TextView title = (TextView) contentView.findViewById(R.id.pay_card_choose_card_title_tv);
		title.setText("选择工资卡");
		
		final ChooseCardListLayout cardList = (ChooseCardListLayout) contentView.findViewById(R.id.pay_card_choose_card_list);
		GarriraMaskView maskView = (GarriraMaskView) contentView.findViewById(R.id.pay_card_choose_card_lll);
		
		if (dao != null) {
			dao.loadBankCardList(maskView, this, new InvestView<BankCardListDataModel, Activity>() {

				@Override
				public void onSuccess(BankCardListDataModel targetModel) {
					// The server's card limits are stored on the service object, so later checks
					// read the values from this response.
					if (targetModel != null) {
						dao.maxSalaryCard = targetModel.maxSalaryCard;
						dao.maxRepaymentCard = targetModel.maxRepaymentCard;
					}
					List<BankCardInfo> cards = convertToBankCards(targetModel);
					List<BankCardInfo> repayCard = new ArrayList<BankCardInfo>();
					List<BankCardInfo> storageCard = new ArrayList<BankCardInfo>();
					if (targetModel != null && cards != null) {
						// bankCard ends up as the last card carrying the work label. Cards
						// with both labels go into both lists.
						for (BankCardInfo card : cards) {
							if (card.hasRepayLabel()) {
								repayCard.add(card);
							}
							if (card.hasWorkLabel()) {
								storageCard.add(card);
								bankCard = card;
							}
						}
					}
					
					// A type's list replaces the full list once its count reaches that type's
					// server limit, passed with the flag false; for example, with a repayment
					// limit of 3 and two repayment cards out of five, all five are passed with the
					// flag true.
					if (repayType != FinanceTextHelper.RepaymentType.STORAGE_SALARY && 
						(repayCard.size() >= dao.maxRepaymentCard)) {
						cardList.setCards(repayCard, false, "添加银行卡", selected, false);
					} else if (repayType == FinanceTextHelper.RepaymentType.STORAGE_SALARY && 
						(storageCard.size() >= dao.maxSalaryCard)){
						cardList.setCards(storageCard, false, "添加银行卡", selected, true);
					} else {
						cardList.setCards(cards, true, "添加银行卡", selected, (repayType == FinanceTextHelper.RepaymentType.STORAGE_SALARY));
					}
					trackChooseCardEvent(repayType);
				}
				
				@Override
				public void onFailure(BankCardListDataModel targetModel,
						ResponseCallback.ResponseInfo responseInfo) {
					
				}
				
				@Override
				public Activity getActivity() {
					return PayCardPopupWindowFragment.this.getActivity();
				}
			});
		}
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DEFAULT_POPUP_HEIGHT));
		cardList.setChooseCardItemListener(operationListener);
		return contentView;
	}
	
	/**
	 * Bound cards come first, then cards still being bound; for example two bound and one binding
	 * entry give three cards in that order. The result is null when the model or both of its lists
	 * are null.
	 */
	public List<BankCardInfo> convertToBankCards(BankCardListDataModel targetModel) {
		List<BankCardInfo> cards = null;
		if (targetModel != null) {
			List<BindedCardDataEntity> bindedCardDataModelList = targetModel.bindedCardData;
			List<BindingCardDataEntity> bindingCardDataModelList = targetModel.bindingCardData;
			
			
			if (bindedCardDataModelList != null) {
				cards = new ArrayList<BankCardInfo>();
				for (int i = 0; i < bindedCardDataModelList.size(); i++) {
					BankCardInfo card = BankCardInfo.fromBinded(bindedCardDataModelList.get(i));
					cards.add(card);
				}
			}
			
			if (bindingCardDataModelList != null) {
				if (cards == null) {
					cards = new ArrayList<BankCardInfo>();
				}
				for (int i = 0; i < bindingCardDataModelList.size(); i++) {
					BankCardInfo card = BankCardInfo.fromBinding(bindingCardDataModelList.get(i));
					cards.add(card);
				}
			}
		}
		return cards;
	}
	
	/**
	 * Only the salary-storage flow reports this event.
	 */
	private void trackChooseCardEvent(FinanceTextHelper.RepaymentType repayType) {
		if (repayType == FinanceTextHelper.RepaymentType.STORAGE_SALARY) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("category", "card_choose");
			params.put("title", "add");
			EventTracker.trackEvent("category", "title", null, null, params);
		}
	}
	
	/**
	 * For overriding
	 */
	public void onPlanSubmitted(ReservedCrudResultJsonModel successModel) {
		
	}
	
	/**
	 * For overriding
	 */
	public void onPlanSubmitFailed(ReservedCrudResultJsonModel failedModel) {
		
	}
	
	/**
	 * The window fills the screen; the dark translucent background acts as the dimmed backdrop and
	 * the content sits at the bottom through containerParams.
	 */
	private void initPopupWindow(int height) {

		popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
									  ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);		
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimation);
		// Touches outside the content do not close it; the window is focusable so its text fields
		// can take the keyboard.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		// The keyboard neither resizes nor pans the window, so the content keeps its fixed height
		// at the bottom.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		slideInBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
		slideOutBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
		slideOutBottomAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Passing true here is what ends the close sequence; false would start the same
				// slide-down animation again instead of dismissing.
				dismissPopup(true);
			}
		});
		slideInRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
		slideOutRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
		slideOutRightAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the view that slid out and clears focus in its text fields; the first
				// child then becomes current, which for more than two stacked views is the bottom
				// one rather than the one just beneath.
				popupContainer.removeView(currentView);
				clearFocusIn(currentView);
				if (popupContainer != null && popupContainer.getChildCount() > 0) {
					currentView = popupContainer.getChildAt(0);
				}
			}
		});
		
		initContainer(height);
	}
	
	/**
	 * Replaces the container reference; a container already set as the popup's content stays on
	 * screen until the next first-time show.
	 */
	private void initContainer(int height) {
		popupContainer = new FrameLayout(getActivity());
		containerParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		containerParams.gravity = Gravity.BOTTOM;
	}
	
	/**
	 * Walks the tree depth-first and clears focus only on EditText leaves; null input does
	 * nothing.
	 */
	private void clearFocusIn(View parent) {
		if (parent == null) {
			return;
		}
		if (parent instanceof ViewGroup) {
			int childCount = ((ViewGroup) parent).getChildCount();
			for (int i = 0; i < childCount; i++) {
				clearFocusIn(((ViewGroup) parent).getChildAt(i));
			}
		} else if (parent instanceof EditText) {
			((EditText) parent).clearFocus();
		}
	}
	
	/**
	 * @param force true to dismiss without the slide-out animation
	 */
	public void setLoadingVisible(boolean force) {
		dismissPopup(force);
	}

	public void dismissPopupWindow(boolean force) {
		dismissPopup(force);
	}

	/**
	 * The screen event is tracked on every call, even when no popup is showing. Without force the
	 * popup slides down and the animation's end dismisses it; with force, or with no container, it
	 * closes at once.
	 */
	public void dismissPopup(boolean force) {
		EventTracker.trackScreen(this.getScreenName());
		hideKeyboardIn(currentView);
		if (this.popupWindow != null
				&& this.popupWindow.isShowing()) {
			if (popupContainer != null && !force) {
				popupContainer.startAnimation(slideOutBottomAnimation);
			} else {
				popupWindow.dismiss();
			}
		}
	}
	
	protected void hideSoftInput(View parent) {
		hideKeyboardIn(parent);
	}

	/**
	 * Same depth-first walk as clearFocusIn, hiding the soft keyboard for each EditText it finds.
	 */
	protected void hideKeyboardIn(View parent) {
		if (parent == null) {
			return;
		}
		if (parent instanceof ViewGroup) {
			int childCount = ((ViewGroup) parent).getChildCount();
			for (int i = 0; i < childCount; i++) {
				hideKeyboardIn(((ViewGroup) parent).getChildAt(i));
			}
		} else if (parent instanceof EditText) {
			InputMethodUtil.hideSoftInput((EditText) parent);
		}
	}
	
	@Override
	public boolean onKeyBack(boolean isStateLoss) {
		// While the popup shows, back is reported as handled without closing anything here.
		boolean isKeyBack = false;
		if (this.popupWindow != null
				&& this.popupWindow.isShowing()) {
			isKeyBack = true;
		} else {
			// The keyboard is hidden only when state loss is reported and the focused view has a
			// window token.
			if (isStateLoss && this.getActivity().getCurrentFocus() != null
					&& this.getActivity().getCurrentFocus().getWindowToken() != null) {
				InputMethodUtil.hideSoftInputToken(this.getActivity().getCurrentFocus().getWindowToken());
			}
			isKeyBack = super.onKeyBack(isStateLoss);
		}
		return isKeyBack;
	}
	
	@Override
	public void onDestroy() {
		// Only drops the reference; the next show after this builds a new popup window.
		popupWindow = null;
		super.onDestroy();
	}
	
	public void showLoading() {
		// Places the progress view at the popup's top edge, for example a 1920 px screen and a
		// 1440 px popup give a top margin of 480 px.
		int marginTop = AppStateCache.getInstance().getScreenHeight() - popupHeight;
		LoadingHelper.getInstance().showInnerProgress(getActivity(), marginTop, 0);
	}
	
	protected void showLoadingMessage(String message) {
		int marginTop = AppStateCache.getInstance().getScreenHeight() - popupHeight;
		LoadingHelper.getInstance().showInnerProgress(getActivity(), marginTop, 0, message, false);
	}
}
