/*
 * Shows the result dialog after an open request. It is built from an LjbOpenJsonDataModel and a
 * page name that createArguments places in the arguments. onCreateView reads those arguments,
 * sizes the header image, fills the title and tip, and binds up to two buttons. The model's
 * ljbOpenFlag, "1" or "2", selects the tracking name used for page views and clicks. Every bound
 * button and the close button end in dismiss; schema buttons jump after a delay and action buttons
 * call the ActionListener.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.LjbOpenJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.garrira.android.v2.app.myaccount.security.CashInController;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class LjbOpenSuccessFragment extends ImitatedDialogFragment implements View.OnClickListener{

	/**
	 * Forwards to the base class's setOnDismissListener.
	 */
	public void setDismissListener(android.content.DialogInterface.OnDismissListener listener) {
		setOnDismissListener(listener);
	}


    private Button btnLight;
    private Button btnWeight;
    /**
     * Read from the arguments in onCreateView, not onCreate; the click handlers read its
     * ljbOpenFlag.
     */
    private LjbOpenJsonDataModel model;
    private String pageName;

	private ActionListener actionListener;

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * These keys must match the ones read in onCreateView.
	 */
	public static Bundle createArguments(LjbOpenJsonDataModel ljbOpenModel , String pageName){
        Bundle args = new Bundle();
        args.putSerializable("LjbOpenModel", ljbOpenModel);
        args.putString("pageName", pageName);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(2, R.style.ExampleViewDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null){
            model = (LjbOpenJsonDataModel) bundle.getSerializable("LjbOpenModel");
            pageName = bundle.getString("pageName");
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_open_ljb_success_dialog, null);
        TextView title = (TextView) layout.findViewById(R.id.title_view);
        layout.findViewById(R.id.btn_close).setOnClickListener(this);
        btnLight = (Button)layout.findViewById(R.id.btn_light);
        btnWeight = (Button)layout.findViewById(R.id.btn_weight);
        ImageView image = (ImageView) layout.findViewById(R.id.head_img);
        int padding = DensityUtil.dip2px(getActivity(), 15.0F);
        // keep the header image's 580x343 aspect ratio
        int width = AppStateCache.getInstance().getScreenWidth() - padding - padding;
        // Example: on a 1080 px screen where 15dp is 45 px, width is 990 and height is 990 * 343 /
        // 580 = 585 after integer division; only the height is applied.
        int height = width * (343) / (580);
        ((RelativeLayout.LayoutParams) image.getLayoutParams()).height = height;
        TextView tip = (TextView) layout.findViewById(R.id.tip);
        if(null != model){
            title.setText(model.successTitle);
            tip.setText(model.comment);
            if(null != model.btns){
                // One entry goes to btnWeight; two entries fill btnLight and then btnWeight in
                // list order; any other count binds no button.
                if(model.btns.size() == 1){
                    btnWeight.setText(model.btns.get(0).title);
                    btnWeight.setVisibility(View.VISIBLE);
                    bindAction(btnWeight, model.btns.get(0).schema, StringUtils.isNotEmpty(model.btns.get(0).action));
                } else if(model.btns.size() == 2){
                    btnLight.setText(model.btns.get(0).title);
                    btnWeight.setText(model.btns.get(1).title);
                    btnLight.setVisibility(View.VISIBLE);
                    btnWeight.setVisibility(View.VISIBLE);
                    bindAction(btnLight, model.btns.get(0).schema, StringUtils.isNotEmpty(model.btns.get(0).action));
                    bindAction(btnWeight, model.btns.get(1).schema, StringUtils.isNotEmpty(model.btns.get(1).action));
                }
            }
            // Flag "1" uses the application tracking name and "2" the success name; any other
            // value records no page view.
            if("1".equals(model.ljbOpenFlag)){
                EventTracker.trackPageView("Master_account_floating_layer_application");
            } else if("2".equals(model.ljbOpenFlag)){
                EventTracker.trackPageView("Master_account_floating_layer_success");
            }
        }
        return layout;
    }

    /**
     * On click, a non-empty schema schedules a jump. Otherwise a non-empty action (isContinue)
     * calls the ActionListener, and without either only a "got_it" click is tracked.
     */
    private void bindAction(View view, final String schema, final boolean isContinue) {
        final View actionView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if(StringUtils.isNotEmpty(schema)){
                    // The jump is posted 2 seconds later on the button's view and uses
                    // GlobalApp.topActivity instead of this fragment's activity, because dismiss
                    // below runs right away.
                    actionView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CashInController.trackClick(pageName, "LJB", "Master_account_floating_layer_success");
                            JumpRouter.jump(GlobalApp.topActivity, schema);
                        }
                    }, 2000L);
                } else if(isContinue){
	                // onAction and its tracking run only when a listener is set.
	                if(actionListener != null){
		                actionListener.onAction();
		                if("1".equals(model.ljbOpenFlag)){
			                CashInController.trackClick(pageName, "continue_take", "Master_account_floating_layer_application");
		                } else if("2".equals(model.ljbOpenFlag)){
			                CashInController.trackClick(pageName, "continue_take", "Master_account_floating_layer_success");
		                }
	                }
                } else {
	                if("1".equals(model.ljbOpenFlag)){
		                CashInController.trackClick(pageName, "got_it", "Master_account_floating_layer_application");
	                } else if("2".equals(model.ljbOpenFlag)){
		                CashInController.trackClick(pageName, "got_it", "Master_account_floating_layer_success");
	                }
                }
                // Runs after all three branches, so any tap on a bound button closes the dialog.
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

	@Override
    public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if(view.getId() == R.id.btn_close){
			// The close click is reported under the same flag-selected name as the page view.
			if("1".equals(model.ljbOpenFlag)){
                CashInController.trackClick(pageName, "close", "Master_account_floating_layer_application");
            } else if("2".equals(model.ljbOpenFlag)){
                CashInController.trackClick(pageName, "close", "Master_account_floating_layer_success");
			}
            dismiss();
        }
		NBSEventTraceEngine.onClickEventExit();
    }

	/**
	 * 处理用户选择操作
	 */
	public interface ActionListener {
		/**
		 * Called when the tapped button has a non-empty action and no schema, before the dialog is
		 * dismissed.
		 */
		public void onAction();
	}
}
