/*
 * Shows a result screen after a quick bank-card bind, fills three text views from the
 * QuickBindValidateModel that newArguments packs, and offers two exits. The left button tries to
 * pop back to the back-stack entry tagged "my_bank_card_framgent" and otherwise opens the bank
 * card list on the account tab. The right button asks BankAccountRequester for account data, then
 * either shows PABankEAccountOpenFragment as a dialog or falls back to the same back-stack pop,
 * finishing the activity if that pop fails. The back key is swallowed, so the two buttons are the
 * only way out.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.facade.MyAccountRouter;
import com.garrira.android.v2.app.api.entity.finance.QuickBindValidateModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.myaccount.service.ActivityCallback;
import com.garrira.android.v2.app.myaccount.service.BankAccountRequester;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

public class QuickBindSuccessFragment extends GarriraBaseUIFragment implements
        View.OnClickListener {

    private Button leftButton;
    private Button rightButton;
    private TextView contentText;
    private TextView descText;
    private TextView tipText;
    /**
     * Null when no arguments were set, in which case bindData leaves the layout's default texts in
     * place.
     */
    private QuickBindValidateModel quickBindModel;
    /**
     * Created in onCreate and reused for every right-button click.
     */
    private BankAccountRequester accountRequest;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        accountRequest = new BankAccountRequester();
    }

    /**
     * The key must match the one read in ensureUI, and the model must be Serializable to travel in
     * the Bundle.
     */
    public static Bundle newArguments(QuickBindValidateModel createModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuickBindValidateModel", createModel);
        return bundle;
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {

        // Arguments are read before inflation so that bindData, called at the end, already has the
        // model.
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            quickBindModel = (QuickBindValidateModel) arguments
                    .getSerializable("QuickBindValidateModel");
        }


        final View resultView = inflater.inflate(
                R.layout.fragment_quick_bind_success, container);
        leftButton = (Button) resultView.findViewById(R.id.left_button);
        rightButton = (Button) resultView.findViewById(R.id.right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        contentText = (TextView) resultView.findViewById(R.id.content);
        descText = (TextView) resultView.findViewById(R.id.desc);
        tipText = (TextView) resultView.findViewById(R.id.tip);

        // The title bar's left text is hidden, which matches onKeyBack: this screen shows no back
        // control.
        ViewUtils.setDefaultTitleBarStyle(getActivity(),titleView);
        titleView.setTitle("提示");
        titleView.getLeftTextView().setVisibility(View.GONE);

        bindData();
    }

    private void bindData() {
        if(null != quickBindModel){
            contentText.setText(quickBindModel.title);
            descText.setText(quickBindModel.subTitle);            
            tipText.setText(quickBindModel.upgradeTips);            
        }
    }

    // Back key is consumed; the user has to pick one of the buttons.
    @Override
    public boolean onKeyBack(boolean fromSoft) {
    	return true;
    }

    private void exitToAccount() {

        boolean backSuccess = false;

        // The tagged entry is looked up first. Only when it exists is a BackModel with refresh
        // model 1 built and handed to handleBack, and the boolean it returns decides whether the
        // fallback below runs.
        if (BackStackManager.findByTag("my_bank_card_framgent") != null) {
            setBackModel(new BackModel().setCustomTag(true)
                    .setBackTag("my_bank_card_framgent").setRefreshModel(1));
            backSuccess = BackStackManager.handleBack(this.getActivity(),
                    getBackModel());
        }

        // Reached when no tagged entry exists or handleBack reports failure. The invest-prepare
        // flow is closed through the router, then the hosting activity is finished.
        if (!backSuccess) {
            MyAccountRouter.finishInvestPrepare(this.getActivity());
            this.getActivity().finish();
        }

    }

    private void openBankCardList() {

        boolean backSuccess = false;

        if (BackStackManager.findByTag("my_bank_card_framgent") != null) {
            setBackModel(new BackModel().setCustomTag(true)
                    .setBackTag("my_bank_card_framgent").setRefreshModel(1));
            backSuccess = BackStackManager.handleBack(this.getActivity(),
                    getBackModel());
        }

        // Same fallback rule as exitToAccount, but instead of finishing the activity it starts a
        // home jump to the account tab with a bank card list URL that requires login.
        if (!backSuccess) {
            HomeJumpBuilder.create(this.getActivity())
                    .setTab(NaviTab.NAVI_ACCOUNT)
                    .setUrl("garrira://mybankcardlist?needlogin=1").start();
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        int viewId = v.getId();
        if (viewId == R.id.left_button) {
            {
                Map<String, Object> eventMap = new HashMap<String, Object>();
                eventMap.put("category", "fast_bind_success");
                eventMap.put("title", "cancel_quota");
                EventTracker.trackEvent("category", "title", null, null, eventMap);
            }

            openBankCardList();
        } else if (viewId == R.id.right_button) {
            {
                Map<String, Object> eventMap = new HashMap<String, Object>();
                eventMap.put("category", "fast_bind_success");
                eventMap.put("title", "finish");
                EventTracker.trackEvent("category", "title", null, null, eventMap);
            }

            checkPingAnAccount();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    private void checkPingAnAccount() {

		// The anonymous ActivityCallback supplies this fragment's hosting activity through
		// getActivity, and onResult receives the parsed model together with a success flag.
		accountRequest.requestBankAccount(new ActivityCallback<PABankAccountJsonModel,Activity>() {
			
			@Override
			public void onResult(final PABankAccountJsonModel result, boolean success) {
				// All three checks must pass before pingAnAccDTO is read. A failed request, a null
				// result or a missing DTO each falls through to exitToAccount.
				if(success && result != null && result.pingAnAccDTO != null) {
					
					PABankEAccountOpenFragment openFG = new PABankEAccountOpenFragment();
					Bundle bundle = new Bundle();					
					// The dialog is given an AccountBusinessModel.PingAnAccDTO under the "model"
					// key, so the response's DTO is copied into that type field by field. A field
					// added to one type but not copied here never reaches the dialog.
					AccountBusinessModel.PingAnAccDTO accDTO = new AccountBusinessModel.PingAnAccDTO();
					accDTO.isForce = result.pingAnAccDTO.isForce;
					accDTO.buttonLabel = result.pingAnAccDTO.buttonLabel;
					accDTO.content = result.pingAnAccDTO.content;
					accDTO.delayTime = result.pingAnAccDTO.delayTime;
					accDTO.detailTitle = result.pingAnAccDTO.detailTitle;
					accDTO.detailUrl = result.pingAnAccDTO.detailUrl;
					accDTO.linkName = result.pingAnAccDTO.linkName;
					accDTO.mark = result.pingAnAccDTO.mark;
					accDTO.pinganAccSchema = result.pingAnAccDTO.pinganAccSchema;
					accDTO.title = result.pingAnAccDTO.title;
					bundle.putSerializable("model", accDTO);
			    	openFG.setArguments(bundle);
					// The dialog's class name serves as its fragment tag.
					openFG.showDialog(QuickBindSuccessFragment.this.getActivity().getSupportFragmentManager(), openFG.getClass().getName());
				} else {
					exitToAccount();
				}			

			}
			
			@Override
			public Activity getActivity() {
				return QuickBindSuccessFragment.this.getActivity();
			}
		});

	}

	@Override
    public String getScreenName() {
        return "fast_bind_success";
    }
}
