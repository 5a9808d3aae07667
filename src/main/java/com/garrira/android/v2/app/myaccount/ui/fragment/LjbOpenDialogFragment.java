/*
 * Shows a promotion dialog that offers to open the account. It is built from a
 * CheckLjbPromotionJsonDataModel and the originating page, both taken from the fragment arguments.
 * onCreate reads the arguments and onCreateView sizes the image before calling bindData. bindData
 * fills the title, subtitle, agreement links and up to two buttons, and loads the image on a
 * background task. A button click follows its schema, or closes and hands off to the
 * ContinueListener, or submits the open request through LjbAccountService. Closing reports false
 * to the OpenStateListener and a successful open reports true, and both dismiss the dialog.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.CheckLjbPromotionJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbOpenJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.app.finance.util.SpanClickableText;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.myaccount.security.CashInController;
import com.garrira.android.v2.app.myaccount.security.CashInType;
import com.garrira.android.v2.app.myaccount.service.LjbAccountService;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import service.garrira.common.EventBus2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LjbOpenDialogFragment extends ImitatedDialogFragment implements View.OnClickListener {

	private CheckBox enableCheckBox;
	/**
	 * Created in onCreate with the host activity; it submits the open request and records the page
	 * view on close.
	 */
	private LjbAccountService manager;
	private TextView agreementText;
	private View agreementLayout;
	/**
	 * Page that opened the dialog, from the "from_page_key" argument; every click tracking call
	 * gets it, and closeAndNotify checks it to decide whether a page view is recorded.
	 */
	private String fromPage;
	/**
	 * Secondary button, filled only when the promotion lists exactly two buttons.
	 */
	private Button btnLight;
	/**
	 * Main button: it holds the only button when one is listed and the second when two are; the
	 * agreement checkbox enables and disables it.
	 */
	private Button btnWeight;
	private TextView titleView;
	private TextView subTitleView;

	ImageView image;

	/**
	 * Promotion content from the "promotion_key" argument; when it is null, bindData returns at
	 * once and the inflated layout keeps its defaults.
	 */
	CheckLjbPromotionJsonDataModel promotion;

	/**
	 * Receives false when the dialog closes without opening and true after a successful open; it
	 * can also be set through setOpenStateListener.
	 */
	public OpenStateListener openStateListener;

	private ContinueListener continueListener;

	public void setContinueListener(ContinueListener continueListener) {
		this.continueListener = continueListener;
	}

	private OpenSuccessListener successListener;

	public void setSuccessListener(OpenSuccessListener successListener) {
		this.successListener = successListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = new LjbAccountService(getActivity());
		Bundle bundle = getArguments();
		// Without arguments, both promotion and fromPage stay null.
		if (null != bundle) {
			promotion = (CheckLjbPromotionJsonDataModel) bundle.getSerializable("promotion_key");
			fromPage = bundle.getString("from_page_key");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(2, R.style.ExampleViewDialog);
		return super.onCreateDialog(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_open_ljb_dialog, null);
		layout.findViewById(R.id.btn_close).setOnClickListener(this);
		titleView = (TextView) layout.findViewById(R.id.title_view);
		subTitleView = (TextView) layout.findViewById(R.id.sub_title_view);
		enableCheckBox = (CheckBox) layout.findViewById(R.id.chkEnable);
		agreementText = (TextView) layout.findViewById(R.id.agreement);
		agreementLayout = layout.findViewById(R.id.agreement_layout);
		enableCheckBox = (CheckBox) layout.findViewById(R.id.chkEnable);
		// The agreement starts accepted, so the main button begins enabled; unchecking the box
		// disables it until the box is checked again.
		enableCheckBox.setChecked(true);
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				CashInController.trackClick(fromPage, "checkbox", "Master_account_floating_layer_notice");
				if(isChecked){
					btnWeight.setEnabled(true);
				} else {
					btnWeight.setEnabled(false);
				}
				GarriraUtils.postDoubleClick(getActivity(),450);
			}
		});
		btnLight = (Button)layout.findViewById(R.id.btn_light);
		btnWeight = (Button)layout.findViewById(R.id.btn_weight);
		image = (ImageView) layout.findViewById(R.id.image);

		// keep the image's 780x471 aspect ratio
		int width = AppStateCache.getInstance().getScreenWidth() - DensityUtil.dp2px(100.0F);
		// Example: on a 1080 px screen where 100dp is 300 px, width is 780 and height is 780 * 471
		// / 780 = 471.
		int height = width * (471) / (780);
		image.getLayoutParams().width = width;
		image.getLayoutParams().height = height;
		// bindData writes into the views found above, so it must run after them.
		bindData();

		EventTracker.trackPageView("Master_account_floating_layer_notice");
		return layout;
	}

	/**
	 * Copies the promotion into the views. Every step after the null check assumes a non-null
	 * promotion.
	 */
	private void bindData() {
		if(null == promotion){
			return;
		}

		titleView.setText(promotion.lboPromotionTitle);
		// The subtitle becomes visible only when it is non-empty; otherwise it keeps its layout
		// visibility.
		if(StringUtils.isNotEmpty(promotion.lboPromotionSubTitle)){
			subTitleView.setText(promotion.lboPromotionSubTitle);
			subTitleView.setVisibility(View.VISIBLE);
		}
		if(StringUtils.isNotEmpty(promotion.lboPromotionImgUrl)){
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				// Both bitmaps are written on the background thread and read in onPostExecute on
				// the main thread.
				Bitmap bitmap = null;
				Bitmap newBitmap = null;
				@Override
				protected Void doInBackground(Void... voids) {
					try {
						URL url = new URL(promotion.lboPromotionImgUrl);
						InputStream is = url.openStream();
						bitmap = BitmapFactory.decodeStream(is);
						if (bitmap == null) {
							return null;
						}
						Integer height = bitmap.getHeight();
						Integer width = bitmap.getWidth();

						// Scales to a fixed box of 250dp by 300 px, regardless of the source
						// aspect ratio. A 500x600 bitmap where 250dp is 500 px gets scales 1.0 and
						// 0.5, giving 500x300.
						int imageWidth = DensityUtil.dip2px(getActivity(),250);
						int imageHeight = 300;
						float scaleWidth = ((float) imageWidth) / width;
						float scaleHeight = ((float) imageHeight) / height;
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeight);
						newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
								true);
					} catch (IOException e) {

					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					// newBitmap stays null when decoding returns null or the stream throws, so the
					// image is then set to null.
					image.setImageBitmap(newBitmap);
					super.onPostExecute(aVoid);

				}
			};
			Void[] params = new Void[0];
			if (!(task instanceof AsyncTask)) {
				task.execute(params);
			} else {
				NBSAsyncTaskInstrumentation.execute(task, params);
			}
		}
		// The agreement area is shown only for a non-empty contracts list, with one link item per
		// contract carrying its name and url.
		if(null != promotion.contracts && promotion.contracts.size() > 0){
			agreementLayout.setVisibility(View.VISIBLE);
			List<LinkSpanUtils.LinkItem> linkItems = new ArrayList<LinkSpanUtils.LinkItem>();
			for (CheckLjbPromotionJsonDataModel.Contracts contract : promotion.contracts) {
				LinkSpanUtils.LinkItem item = new LinkSpanUtils.LinkItem();
				item.url = contract.link;
				item.name = contract.name;
				linkItems.add(item);
			}
			String linkName = promotion.lboIntroLinkTitle;
			if(StringUtils.isNotEmpty(linkName)){
				// The intro title, wrapped in parentheses, is passed as the suffix; its wrapped
				// length later locates the clickable span.
				linkName = "(" + linkName + ")";
			}
			SpannableStringBuilder ssb = LinkSpanUtils.setLinkTextWithSuffix(getActivity(),agreementText, promotion.agreement, linkItems, new LinkSpanUtils.LinkUrlFormatter() {
				@Override
				public String formatUrl(int index, String url) {
					// Contract URLs are used unchanged.
					return url;
				}
			}, linkName);

			// The span covers the last linkName.length() characters. For example, the title
			// "About" becomes "(About)", 7 characters, so the span runs from length - 7 to length
			// and opens the intro page. The text is set here only when intro title and url are
			// both non-empty.
			if(null != ssb && StringUtils.isNotEmpty(promotion.lboIntroLinkTitle) && StringUtils.isNotEmpty(promotion.lboIntroLinkUrl)){
				ssb.setSpan(new SpanClickableText(getActivity(), new SpanClickableText.SpanClickListener() {
					@Override
					public void onSpanClick() {
						CashInController.trackClick(fromPage, "about_LJB", "Master_account_floating_layer_notice");
						H5PageBuilder.of(getActivity()).setUseRootActivity(true).setWebPage(promotion.lboIntroLinkTitle, promotion.lboIntroLinkUrl).launch();
					}
				}), ssb.length()-linkName.length(),ssb.length(),34);
				agreementText.setText(ssb);
			}
		} else {
			agreementLayout.setVisibility(View.GONE);
		}


		// One entry goes to btnWeight; two entries fill btnLight and then btnWeight in list order;
		// any other count binds no button.
		if(null != promotion.btns){
			if(promotion.btns.size() == 1){
				btnWeight.setText(promotion.btns.get(0).title);
				btnWeight.setVisibility(View.VISIBLE);
				bindAction(btnWeight, promotion.btns.get(0).schema, StringUtils.isNotEmpty(promotion.btns.get(0).action));
			} else if(promotion.btns.size() == 2){
				btnLight.setText(promotion.btns.get(0).title);
				btnWeight.setText(promotion.btns.get(1).title);
				btnLight.setVisibility(View.VISIBLE);
				btnWeight.setVisibility(View.VISIBLE);
				bindAction(btnLight, promotion.btns.get(0).schema, StringUtils.isNotEmpty(promotion.btns.get(0).action));
				bindAction(btnWeight, promotion.btns.get(1).schema, StringUtils.isNotEmpty(promotion.btns.get(1).action));
			}
		}
	}

	/**
	 * On click, a non-empty schema wins and jumps without closing. Otherwise a non-empty action
	 * (isContinue) closes and continues, and without either the click submits the open request.
	 */
	private void bindAction(View view,final String schema,final boolean isContinue) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				if(StringUtils.isNotEmpty(schema)){
					JumpRouter.jump(getActivity(), schema);
				}else if(isContinue){
					// Closing reports false to the state listener before the hand-off; the
					// continue click is tracked only when a ContinueListener is set.
					closeAndNotify();
					if(continueListener != null){
						continueListener.onContinue();
						CashInController.trackClick(fromPage, "continue_take", "Master_account_floating_layer_notice");
					}
				} else {
					CashInController.trackClick(fromPage, "open", "Master_account_floating_layer_notice");
					submitOpen();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

	}

	public interface ContinueListener{
		public void onContinue();
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Only the close button is registered with this listener.
		if(view.getId() == R.id.btn_close){
			CashInController.trackClick(fromPage, "close", "Master_account_floating_layer_notice");
			closeAndNotify();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Pages HOME and AVAILABLE_AMOUNT skip recording the page view; every close reports false and
	 * dismisses.
	 */
	private void closeAndNotify() {
		if (!CashInType.HOME.getValue().equals(fromPage) && !CashInType.AVAILABLE_AMOUNT.getValue().equals(fromPage)) {
			manager.recordPageView(fromPage);
		}
		if (openStateListener != null) {
			openStateListener.onOpenStateChanged(false);
		}
		dismiss();
	}

	/**
	 * A null model leaves the dialog open with no notification. Otherwise the call reports true,
	 * dismisses, publishes an "ljb_open" refresh on EventBus2, then passes the model, cast to
	 * LjbOpenJsonDataModel, to the success listener.
	 */
	public void submitOpen() {
		manager.loadLjbOpenData(fromPage,new ModelCallback() {
			@Override
			public void onResult(JsonModel model) {
				if(null != model){
					if(openStateListener != null){
						openStateListener.onOpenStateChanged(true);
					}
					dismiss();

					EventBus2.getInstance().publish("ljb_open", EventBus2.EventType.FRESH);

					if (successListener != null) {
						successListener.onSuccess((LjbOpenJsonDataModel) model);
					}
				}
			}
		});
	}

	public interface OpenSuccessListener {
		public void onSuccess(LjbOpenJsonDataModel model);
	}

	public interface OpenStateListener {
		public void onOpenStateChanged(boolean isOpen);
	}

	public void setOpenStateListener(OpenStateListener openStateListener) {
		this.openStateListener = openStateListener;
	}
}
