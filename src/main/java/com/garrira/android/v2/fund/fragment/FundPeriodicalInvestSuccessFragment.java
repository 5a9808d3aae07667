/*
 * Confirmation screen shown once a periodical investment plan is created. ensureUI fills the bank,
 * product and debit texts from the arguments, then lists today's date and, when given, the next
 * debit date. It also builds a BackModel tagged "financeDetail" with refresh model 1, and asks
 * RouteFacade to show a global mask for the fund category. The result button and the title's "完成"
 * (Done) action both reuse that BackModel: the first opens the plan list with status "on", the
 * second hands it to BackStackManager.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.fund.about.DingtouHelpLauncher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FundPeriodicalInvestSuccessFragment extends GarriraBaseUIFragment implements View.OnClickListener{
    private View rootView;
    private TextView bankView;
    private TextView investTimeView1;
    private TextView investTimeView2;
    private TextView investDescView;
    private TextView everyInvestView;
    private TextView productNameView;
    private TextView investView1;
    private TextView investView2;
    private TextView investIfView;
    private String productId;
    private Button resultButton;
    /**
     * Built at the end of ensureUI and read by onClick, so clicks rely on ensureUI having run.
     */
    private BackModel backModel;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fund_fragment_periodical_invest_success, null);
        bankView = (TextView) rootView.findViewById(R.id.reserved_result_bank);
        investDescView = (TextView) rootView.findViewById(R.id.reserved_result_every_invest_desc);
        everyInvestView = (TextView) rootView.findViewById(R.id.reserved_result_every_invest);
        productNameView = (TextView) rootView.findViewById(R.id.reserved_result_productname);
        investView1 = (TextView) rootView.findViewById(R.id.tv_reserved_invest_1);
        investView2 = (TextView) rootView.findViewById(R.id.tv_reserved_invest_2);
        investIfView = (TextView) rootView.findViewById(R.id.reserved_invest_if_2);
        investTimeView1 = (TextView) rootView.findViewById(R.id.tv_reserved_invest_time_1);
        investTimeView2 = (TextView) rootView.findViewById(R.id.tv_reserved_invest_time_2);
        resultButton = (Button) rootView.findViewById(R.id.reserved_result_btn);
        resultButton.setOnClickListener(this);

        container.addView(rootView);
        // The back arrow is hidden and a right-side "完成" action is shown; onClick recognises that
        // action by the title_bar_right_tv id.
        titleView.setLeftVisible(false);
        titleView.setRightVisible(true);
        titleView.getRightTv().setText("完成");
        titleView.getRightTv().setOnClickListener(this);

        TitleBarHelper.getInstance().setupTitleWithHelp(titleView , getActivity(), this, "定期投资计划");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        Bundle bundle = getArguments();
        // Without arguments the texts keep their layout defaults, but the back model and mask are
        // still set up.
        if(bundle != null) {
            productId = bundle.getString("productId");
            // Produces the name, a line break and the account in brackets; for name "N" and
            // account "1234" it gives "N\n(1234)", and a missing value is concatenated as "null".
            String bankName = bundle.getString("bankName") +"\n" +"(" + bundle.getString("bankAccount") + ")";
            bankView.setText(bankName);

            String product = bundle.getString("productName") + "\n"+bundle.getString("fundCode");
            productNameView.setText(product);

            investDescView.setText(bundle.getString("debitDate"));
            String debitValue = bundle.getString("debitValue") + "元";
            everyInvestView.setText(debitValue);
            // Today's date is formatted in the default locale with a "（今天）" (today) suffix.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = Calendar.getInstance().getTime();
            investTimeView1.setText(sf.format(date)+ "（今天）");
            investView1.setText("定投计划创建成功");

            // nextDate is an optional serializable Date; when it is absent the second timeline row
            // keeps its layout text.
            Date nextDate = (Date) bundle.getSerializable("nextDate");
            if(nextDate != null) {
                investTimeView2.setText(sf.format(nextDate)+ "（下期扣款日）");
                investView2.setText("投资" + debitValue);
            }
        }

        // Refresh model 1 is the value the record list container's onBackToTarget treats as a
        // reload request.
        backModel = new BackModel();
        backModel.setBackTag("financeDetail");
        backModel.setRefreshModel(1);
        // A JSONException from put is caught and printed, in which case the mask is not shown.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productCategory", ProductCategory.JIJIN);
            RouteFacade.showGlobalMask(getActivity(), "opendigitalbank", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.reserved_result_btn) {
            // Opens the plan list with status "on", passing the same back model.
            RouteFacade.goFundPeriodicalInvestRecordList(this, backModel, "on");
        }else if(v.getId() == R.id.key_id_reserver_question){
            DingtouHelpLauncher.openHelpPage(getActivity());
        }else if(v.getId() == R.id.title_bar_right_tv) {
            BackStackManager.handleBack(getActivity(), backModel);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean onKeyBack(boolean canGoBack) {
        return true;
    }

}
