/*
 * Hosts the repayment plan setup screen, switching between a loan child and a credit-card child
 * settings fragment through two tabs. onCreate reads the initial plan type (loan by default) and
 * hides the soft keyboard. ensureUI builds the header, shows the matching child and wires the
 * tabs. Children are kept in fragmentsByType, either picked up from the fragment manager by
 * class-name tag or created on first need, and only the child for planType is shown. Back-target
 * and shown events go to that child; refreshFragments reaches every child in the map.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.pageindicator.IndicatorLinearLayout;
import com.garrira.android.common.widget.pageindicator.TabItem;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.model.paycard.CategoryTabItem;
import com.garrira.android.v2.app.finance.ui.widget.paycard.TopFlowHolder;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.ArrayList;
import java.util.HashMap;

public class RepaymentSettingContainer extends GarriraBaseUIFragment {

    private GarriraMaskView maskView;
    private LinearLayout settingLayout;
    private TopFlowHolder topFlow;
    /**
     * Selects the visible child, the highlighted tab and the child that receives forwarded events.
     */
    private FinanceTextHelper.RepaymentType planType = FinanceTextHelper.RepaymentType.LOAN_REPAYMENT;
    /**
     * Kept so the same bundle can be handed to both children and checked again on back.
     */
    private Bundle arguments;
    /**
     * Holds at most one child per repayment type; entries come from restoreChild or from creation
     * in switchFragment.
     */
    private HashMap<FinanceTextHelper.RepaymentType,PayCardSettingBaseFragment> fragmentsByType=new HashMap<>();
    private LayoutInflater inflater;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        arguments = getArguments();
        if (arguments != null) {
            String typeString = arguments.getString("KEY_PLAN_TYPE");
            // A missing or empty type keeps the loan default.
            if(StringUtils.isNotEmpty(typeString)){
                planType= FinanceTextHelper.findRepaymentType(typeString);
            }
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // Inflated without a root and added to the container only after setupViews has filled it.
        View top = inflater.inflate(R.layout.fragment_repayment_setting_container, null);
        maskView = (GarriraMaskView) top.findViewById(R.id.repayment_setting_container_lll);
        settingLayout = (LinearLayout) top.findViewById(R.id.repayment_setting_ll);
        setupViews();
        container.addView(top);
    }


    private void setupViews() {
        // Skips all setup when the activity is gone or finishing, leaving the layout empty.
        if (getActivity()==null||getActivity().isFinishing()) {
            return;
        }
        View form=inflater.inflate(R.layout.pay_card_setting_top_flow, null);
        form.setFocusable(true);
        form.setFocusableInTouchMode(true);
        topFlow = new TopFlowHolder();
        topFlow.bindView(form);
        topFlow.setTexts("设置转出计划","每月自动转出","用于还贷/还信用卡");
        settingLayout.addView(form);

        // The child layout must be in place before setupTabs, which looks up the page indicator
        // inside settingLayout.
        settingLayout.addView(inflater.inflate(R.layout.repayment_setting_child_layout, null));
        switchFragment();
        setupTabs();
    }

    private void setupTabs() {
        // Tab order is loan at index 0 and credit card at index 1, matching getSelectedTabIndex.
        final ArrayList<CategoryTabItem> tabItems = buildTabItems();
        titleView.setTitle("设置转出计划");
        final IndicatorLinearLayout tabs = (IndicatorLinearLayout) settingLayout.findViewById(R.id.repayment_setting_page_indicator);
        tabs.setTabs(tabItems, null);
        tabs.setOnTabClickListener(new IndicatorLinearLayout.OnTabClickListener() {
            @Override
            public void onTabClick(IndicatorLinearLayout.TabView tab, int index, TabItem item) {
                // Items that are not CategoryTabItem are ignored. Otherwise the plan type is
                // updated before tracking and switching, so both see the newly chosen type.
                if(item instanceof CategoryTabItem){
                    planType=((CategoryTabItem) item).category;
                    trackTabChange();
                    switchFragment();
                    tabs.selectTabAndUnderline(tabItems.size(),index);
                }
            }
        });
        // Highlights the tab that matches the plan type read in onCreate.
        tabs.selectTabAndUnderline(tabItems.size(),getSelectedTabIndex());
    }

    private void trackTabChange() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("category", "wage_return");
        // Any type other than loan is tracked as "credit".
        if(planType== FinanceTextHelper.RepaymentType.LOAN_REPAYMENT){
            map.put("title", "loan");
        }else{
            map.put("title", "credit");
        }
        EventTracker.trackEvent("category", "title", null, null, map);

    }

    private int getSelectedTabIndex() {
        // Any type other than loan maps to the credit-card tab at index 1.
        return planType==FinanceTextHelper.RepaymentType.LOAN_REPAYMENT?0:1;
    }

    private ArrayList<CategoryTabItem> buildTabItems() {
        // The subtitle size is 11dp converted to pixels, because AbsoluteSizeSpan's one-argument
        // form takes pixels. The span covers the leading newline and the subtitle, leaving the
        // title at default size.
        int titleSize = DensityUtil.dpToPx(11.0f);
        ArrayList<CategoryTabItem> tabItems=new ArrayList<>();
        SpannableStringBuilder builder=new SpannableStringBuilder();
        builder.append("还贷款");
        int pos=builder.length();
        builder.append("\n每月自动转出相同金额");
        builder.setSpan(new AbsoluteSizeSpan(titleSize),pos,builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tabItems.add(new CategoryTabItem(FinanceTextHelper.RepaymentType.LOAN_REPAYMENT,builder,0, FinanceTextHelper.PlanListType.LIST_REPAYMENT));
        builder=new SpannableStringBuilder();
        builder.append("还信用卡");
        pos=builder.length();
        builder.append("\n每月需手动输入转出金额");
        builder.setSpan(new AbsoluteSizeSpan(titleSize),pos,builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tabItems.add(new CategoryTabItem(FinanceTextHelper.RepaymentType.CREDIT_CARD_REPAYMENT,builder,0,FinanceTextHelper.PlanListType.LIST_REPAYMENT));
        return tabItems;
    }


    private void switchFragment() {
        // Children are created lazily and all share the same arguments bundle. Each has this
        // fragment as target with request code 1, so they are added to the manager that holds this
        // fragment: the support library refuses a target held by another manager.
        restoreChild(FinanceTextHelper.RepaymentType.LOAN_REPAYMENT, LoanRepaymentSettingFragment.class.getName());
        restoreChild(FinanceTextHelper.RepaymentType.CREDIT_CARD_REPAYMENT, CreditCardRepaymentSettingFragment.class.getName());
        // Looked up after restoring, so a child held by the manager is reused rather than added a
        // second time.
        PayCardSettingBaseFragment fragment = fragmentsByType.get(planType);
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        if (fragment == null) {
            if(planType== FinanceTextHelper.RepaymentType.LOAN_REPAYMENT){
                fragment =(LoanRepaymentSettingFragment) Fragment.instantiate(getActivity(), LoanRepaymentSettingFragment.class.getName(), arguments);
                fragment.setTargetFragment(this,1);
                fragmentsByType.put(FinanceTextHelper.RepaymentType.LOAN_REPAYMENT, fragment);
            }else if(planType== FinanceTextHelper.RepaymentType.CREDIT_CARD_REPAYMENT){
                fragment = (CreditCardRepaymentSettingFragment) Fragment.instantiate(getActivity(), CreditCardRepaymentSettingFragment.class.getName(), arguments);
                fragment.setTargetFragment(this,1);
                fragmentsByType.put(FinanceTextHelper.RepaymentType.CREDIT_CARD_REPAYMENT, fragment);
            }
            // Added under its class name, which is the tag restoreChild searches for after
            // recreation.
            tx.add(R.id.repayment_setting_fragment_container, fragment, fragment.getClass().getName());
        }

        if(fragment!=null){
            // Shows the current child and hides every other known child, so exactly one is visible
            // when the current type has a child.
            tx.show(fragment);
        }
        for(PayCardSettingBaseFragment item:fragmentsByType.values()){
            if(item!=fragment){
                tx.hide(item);
            }
        }
        // Allows the switch even after state has been saved, accepting that this transaction may
        // be lost on restore.
        tx.commitAllowingStateLoss();
    }

    /**
     * Fills an empty slot with a child the manager already holds under the given tag; anything
     * found that is not a PayCardSettingBaseFragment is ignored.
     */
    private void restoreChild(FinanceTextHelper.RepaymentType type, String tag) {
        if (fragmentsByType.get(type) == null) {
            Fragment restored = getFragmentManager().findFragmentByTag(tag);
            if (restored instanceof PayCardSettingBaseFragment) {
                fragmentsByType.put(type, (PayCardSettingBaseFragment) restored);
            }
        }
    }

    /**
     * Calls attachMaskView on every known child, hidden ones included.
     */
    public void refreshFragments() {
        for (PayCardSettingBaseFragment fragment:fragmentsByType.values()) {
            fragment.attachMaskView();
        }
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        // Forwards only non-null back models, and only to the child for the current type.
        if(backModel!=null&& fragmentsByType.get(planType)!=null){
            fragmentsByType.get(planType).onBackToTarget(backModel);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this container becomes visible again, the current child is told it is shown.
        if(!hidden){
            notifyCurrentShown();
        }
    }

    @Override
    public boolean onKeyBack(boolean doubleTap) {
        // When opened with IS_SETTING_FROM_SUCCESS, back opens the plan list and finishes the
        // activity; the base result is still returned either way.
        if(arguments!=null&&arguments.getBoolean("IS_SETTING_FROM_SUCCESS")){
            JumpRouter.open(getActivity(),"garrira://salaryinvestplanlist?needlogin=1&selectedindex=1");
            getActivity().finish();
        }
        return super.onKeyBack(doubleTap);
    }

    private void notifyCurrentShown(){
        if (fragmentsByType.get(planType)!=null){
            fragmentsByType.get(planType).notifyShown();
        }
    }

    /**
     * Returns the live map itself, so callers see and can change the same entries.
     */
    public HashMap<FinanceTextHelper.RepaymentType, PayCardSettingBaseFragment> getFragmentMap() {
        return fragmentsByType;
    }

    public GarriraMaskView getMaskView() {
        return maskView;
    }
}
