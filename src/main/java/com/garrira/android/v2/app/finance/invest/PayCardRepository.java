/*
 * Loads pay-card plan data from the server for several fragments and keeps some results in public
 * fields for them to read. Each public method shows the shared loading indicator and builds a JSON
 * parameter string, wrapped by UrlBuilder.buildParams. It then sends that string through a
 * PayCardRequests call whose callback casts the response to that endpoint's model, updates state
 * and hands it to the fragment, and afterResponse dismisses the indicator. Methods that take a
 * mask view make a mask click rerun the same request with the same arguments. The plan-list groups
 * are rebuilt on each load, planDetail is replaced, and the record lists and currentPage grow as
 * record pages arrive.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.view.View;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.CreditCardRepaymentAmountDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardPlanDetailDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardPlanListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSuccessDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailInvestRecordDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailOperationRecordDataModel;
import com.garrira.android.v2.app.finance.model.paycard.CategoryTabItem;
import com.garrira.android.v2.app.finance.model.paycard.PayPlanDisplay;
import com.garrira.android.v2.app.finance.remote.PayCardRequests;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.MyPayCardPlanListFragment;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.PayCardPlanDetailFragment;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.PayCardSettingSuccessFragment;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCardRepository {

  /**
   * Page number from the last non-empty record response, kept as a string; invest and operation
   * record loads both write it, so it reflects whichever type loaded last.
   */
  public String currentPage;
  /**
   * Tab categories in display order; bindPlanList fills it and groupItems together.
   */
  public ArrayList<CategoryTabItem> groups = new ArrayList<CategoryTabItem>();
  /**
   * Keyed by the same CategoryTabItem instances stored in groups; the LinkedHashMap keeps
   * insertion order, so iterating it matches the order of groups.
   */
  public LinkedHashMap<CategoryTabItem, ArrayList<PayPlanDisplay>> groupItems = new LinkedHashMap<CategoryTabItem, ArrayList<PayPlanDisplay>>();
  public PayCardPlanDetailDataModel planDetail;
  /**
   * Grows by one page per successful non-empty invest-record response; loadPlanRecords only
   * appends to it.
   */
  public ArrayList<PlanDetailInvestRecordDataModel.DataEntity.RecordsEntity> investRecords = new ArrayList<PlanDetailInvestRecordDataModel.DataEntity.RecordsEntity>();
  public ArrayList<PlanDetailOperationRecordDataModel.DataEntity.RecordsEntity> operationRecords = new ArrayList<PlanDetailOperationRecordDataModel.DataEntity.RecordsEntity>();


  /**
   * Requests the user's plan list, rebuilds groups and groupItems from the reply, then lets the
   * fragment render it. The loading indicator is shown and dismissed against the fragment's
   * activity, so the fragment must be attached when this runs.
   */
  public void loadPlanList(final GarriraMaskView maskView, final MyPayCardPlanListFragment fragment) {
    // 加载数据时先显示loading提示
    LoadingHelper.getInstance().show(fragment.getActivity());
    LoadingOptions optionlFailure = new LoadingOptions();
    optionlFailure.setActivity(fragment.getActivity());
    // Without a mask view there is no tap-to-retry and the failure options carry only the
    // activity.
    if (maskView != null) {
      maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
        @Override
        public void onMaskClick(View v, GarriraMaskView.MaskViewType maskViewType) {
          // 重试加载
          loadPlanList(maskView, fragment);
        }
      });
      optionlFailure.setMaskView(maskView);
    }
    PayCardRequests.loadPayCardPlanList(new ResponseCallback(optionlFailure) {
      @Override
      public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleFailure((PayCardPlanListDataModel) response, responseInfo);
      }

      @Override
      public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleSuccess((PayCardPlanListDataModel) response, responseInfo);
      }

      public void handleSuccess(PayCardPlanListDataModel response, ResponseCallback.ResponseInfo responseInfo) {
        // Binding comes first so the fragment sees the rebuilt groups when showPlanList runs.
        bindPlanList(response);
        fragment.showPlanList(response);
      }

      public void handleFailure(PayCardPlanListDataModel response, ResponseCallback.ResponseInfo responseInfo) {
      }

      @Override
      public void afterResponse() {
        // Runs after success or failure, so the indicator opened at the start is always closed.
        LoadingHelper.getInstance().dismiss(fragment.getActivity());
      }
    });
  }

  /**
   * Clears both collections, then, for a non-null response, always adds exactly two categories,
   * invest first and repay second, even when a list is empty. For example, with three invest
   * entries and a null repayList, the first tab gets count 3 and three items and the second gets
   * count 0 and an empty list. A null response leaves both collections empty.
   */
  private void bindPlanList(PayCardPlanListDataModel response) {
    groups.clear();
    groupItems.clear();

    if (response != null) {
      int count = 0;

      final ArrayList<PayPlanDisplay> investList = new ArrayList<PayPlanDisplay>();
      if (response.investList != null) {
        count = response.investList.size();
        for (PayCardPlanListDataModel.InvestListEntity entity : response.investList) {
          investList.add(PayPlanDisplay.fromInvestList(entity));
        }
      }
      CategoryTabItem investCategory = new CategoryTabItem("每月转入", count, FinanceTextHelper.PlanListType.LIST_STORAGE_SALARY);
      groups.add(investCategory);
      groupItems.put(investCategory, investList);

      // Reset so a missing repayList gives the second tab a count of 0 rather than the invest
      // count.
      count = 0;
      final ArrayList<PayPlanDisplay> repayList = new ArrayList<PayPlanDisplay>();
      if (response.repayList != null) {
        count = response.repayList.size();
        for (PayCardPlanListDataModel.RepayListEntity entity : response.repayList) {
          repayList.add(PayPlanDisplay.fromRepayList(entity));
        }
      }
      CategoryTabItem repayCategory = new CategoryTabItem("每月转出", count, FinanceTextHelper.PlanListType.LIST_REPAYMENT);
      groups.add(repayCategory);
      groupItems.put(repayCategory, repayList);
    }
  }

  /**
   * Fetches the detail of one plan, stores it in planDetail and passes it to the fragment.
   */
  public void loadPlanDetail(final GarriraMaskView maskView, final String planId, final PayCardPlanDetailFragment fragment) {
    // 加载数据时先显示loading提示
    LoadingHelper.getInstance().show(fragment.getActivity());
    // Stays empty if building the JSON throws, so the request is sent with an empty parameter
    // string.
    String params = "";
    JSONObject json = new JSONObject();
    try {
      // An empty or null planId is left out, giving "{}" as the parameters.
      if (StringUtils.isNotEmpty(planId))
        json.put("planId", planId);

      params = json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    LoadingOptions optionlFailure = new LoadingOptions(fragment.getActivity());
    if (maskView != null) {
      maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
        @Override
        public void onMaskClick(View v, GarriraMaskView.MaskViewType maskViewType) {
          // 重试加载
          loadPlanDetail(maskView, planId, fragment);
        }
      });
      optionlFailure.setMaskView(maskView);
    }
    PayCardRequests.loadPayCardPlanDetail(UrlBuilder.buildParams(params), new ResponseCallback(optionlFailure) {
      @Override
      public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleFailure((PayCardPlanDetailDataModel) response, responseInfo);
      }

      @Override
      public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleSuccess((PayCardPlanDetailDataModel) response, responseInfo);
      }

      public void handleSuccess(PayCardPlanDetailDataModel response, ResponseCallback.ResponseInfo responseInfo) {
        // Replaces any earlier detail, including with a null response.
        planDetail = response;
        fragment.onPlanDetailLoaded(response);
      }

      public void handleFailure(PayCardPlanDetailDataModel response, ResponseCallback.ResponseInfo responseInfo) {
      }

      @Override
      public void afterResponse() {
        LoadingHelper.getInstance().dismiss(fragment.getActivity());
      }
    });
  }

  /**
   * Loads the next page of records for a plan, and the type decides which endpoint and which
   * record list are used. The pageNum argument is the page already loaded, not the one to fetch.
   */
  public void loadPlanRecords(final GarriraMaskView maskView, final String planId, final String pageNum, final PayCardPlanDetailFragment fragment, final FinanceTextHelper.RepaymentType type) {
    // 加载数据时先显示loading提示
    LoadingHelper.getInstance().show(fragment.getActivity());
    LoadingOptions optionlFailure = new LoadingOptions(fragment.getActivity());
    if (maskView != null) {
      maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
        @Override
        public void onMaskClick(View v, GarriraMaskView.MaskViewType maskViewType) {
          // 重试加载
          loadPlanRecords(maskView, planId, pageNum, fragment, type);
        }
      });
      optionlFailure.setMaskView(maskView);
    }
    JSONObject json = new JSONObject();
    try {
      json.put("planId", planId);
      // Requests the page after pageNum; for example "2" sends "3". The request value depends on
      // how StringUtils.toInt converts pageNum.
      json.put("pageNum", String.valueOf(StringUtils.toInt(pageNum) + 1));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Only STORAGE_SALARY adds the channel field and reads invest records; every other type,
    // including null, reads operation records without a channel.
    if (type == FinanceTextHelper.RepaymentType.STORAGE_SALARY) {
      try {
        json.put("channel", "RSRV.PLAN.809.SALARY");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      PayCardRequests.loadPlanInvestRecords(UrlBuilder.buildParams(json.toString()), new ResponseCallback(optionlFailure) {
        @Override
        public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
          handleFailure((PlanDetailInvestRecordDataModel) response, responseInfo);
        }

        @Override
        public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
          handleSuccess((PlanDetailInvestRecordDataModel) response, responseInfo);
        }

        public void handleSuccess(PlanDetailInvestRecordDataModel response, ResponseCallback.ResponseInfo responseInfo) {
          // Only a page with at least one record advances currentPage and is appended, so an empty
          // last page leaves both unchanged. The fragment is still told the load succeeded.
          if (response != null && response.data != null && response.data.records != null && response.data.records.size() > 0) {
            currentPage = String.valueOf(response.data.currentPage);
            investRecords.addAll(response.data.records);
          }
          fragment.onInvestRecordLoaded(response, true);
        }

        public void handleFailure(PlanDetailInvestRecordDataModel response, ResponseCallback.ResponseInfo responseInfo) {
          // Failures are reported to the fragment with false, so it can react, unlike the other
          // methods here whose failure handlers do nothing.
          fragment.onInvestRecordLoaded(response, false);
        }

        @Override
        public void afterResponse() {
          LoadingHelper.getInstance().dismiss(fragment.getActivity());
        }
      });
    } else {
      PayCardRequests.loadPlanOperationRecords(UrlBuilder.buildParams(json.toString()), new ResponseCallback(optionlFailure) {
        @Override
        public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
          handleFailure((PlanDetailOperationRecordDataModel) response, responseInfo);
        }

        @Override
        public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
          handleSuccess((PlanDetailOperationRecordDataModel) response, responseInfo);
        }

        public void handleSuccess(PlanDetailOperationRecordDataModel response, ResponseCallback.ResponseInfo responseInfo) {
          // Same rule as the invest branch: an empty page changes neither currentPage nor
          // operationRecords.
          if (response != null && response.data != null && response.data.records != null && response.data.records.size() > 0) {
            currentPage = String.valueOf(response.data.currentPage);
            operationRecords.addAll(response.data.records);
          }
          fragment.onOperationRecordLoaded(response, true);
        }

        public void handleFailure(PlanDetailOperationRecordDataModel response, ResponseCallback.ResponseInfo responseInfo) {
          fragment.onOperationRecordLoaded(response, false);
        }

        @Override
        public void afterResponse() {
          LoadingHelper.getInstance().dismiss(fragment.getActivity());
        }
      });
    }
  }

  /**
   * Sends planId, a fixed investSource and the password, and reports the result through the
   * fragment's onDeleteResult. The callback is built from the activity alone, so no mask view and
   * no retry listener are involved.
   */
  public void investPlan(final Activity activity, final String planId, final String password, final PayCardPlanDetailFragment fragment) {
    LoadingHelper.getInstance().show(activity);
    String params = "";
    JSONObject json = new JSONObject();
    try {
      json.put("planId", planId);
      // Fixed value, also sent by loadRepaymentAmount.
      json.put("investSource", "2");
      json.put("password", password);

      params = json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    PayCardRequests.loadReservedCrudResult(UrlBuilder.buildParams(params), new ResponseCallback(activity) {
      @Override
      public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleFailure((ReservedCrudResultJsonModel) response, responseInfo);
      }

      @Override
      public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleSuccess((ReservedCrudResultJsonModel) response, responseInfo);
      }

      public void handleSuccess(ReservedCrudResultJsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        fragment.onDeleteResult(response);
      }

      public void handleFailure(ReservedCrudResultJsonModel response, ResponseCallback.ResponseInfo responseInfo) {
      }

      @Override
      public void afterResponse() {
        LoadingHelper.getInstance().dismiss(activity);
      }
    });
  }


  /**
   * Sends planId, password and amount, then passes the response to the fragment together with the
   * same amount string, so the fragment can pair the reply with the amount it asked about.
   */
  public void loadRepaymentAmount(final Activity activity, final String planId, final String password, final String amount, final PayCardPlanDetailFragment fragment) {
    LoadingHelper.getInstance().show(activity);
    String params = "";
    JSONObject json = new JSONObject();
    try {
      json.put("planId", planId);
      json.put("password", password);
      json.put("amount", amount);
      json.put("investSource", "2");

      params = json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    PayCardRequests.loadCreditCardRepaymentAmount(UrlBuilder.buildParams(params), new ResponseCallback(activity) {
      @Override
      public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleFailure((CreditCardRepaymentAmountDataModel) response, responseInfo);
      }

      @Override
      public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleSuccess((CreditCardRepaymentAmountDataModel) response, responseInfo);
      }

      public void handleSuccess(CreditCardRepaymentAmountDataModel response, ResponseCallback.ResponseInfo responseInfo) {
        // The fragment is used only in this callback, while the indicator is shown and dismissed
        // with the activity, so a null fragment just means the result is dropped.
        if (fragment != null) {
          fragment.onRepaymentAmountLoaded(response, amount);
        }
      }

      public void handleFailure(CreditCardRepaymentAmountDataModel response, ResponseCallback.ResponseInfo responseInfo) {
      }

      @Override
      public void afterResponse() {
        LoadingHelper.getInstance().dismiss(activity);
      }
    });
  }

  /**
   * Posts the settings step with a fixed type, id and productId, then shows the returned result on
   * the success fragment. A mask tap resubmits with the same values.
   */
  public void submitPlanSetting(final GarriraMaskView maskView, final String step, final String id, final String productId, final PayCardSettingSuccessFragment fragment) {
    // 加载数据时先显示loading提示
    LoadingHelper.getInstance().show(fragment.getActivity());
    String params = "";
    JSONObject json = new JSONObject();
    try {
      json.put("step", step);
      json.put("type", "GZB_PLAN_RESULT");
      json.put("id", id);
      json.put("productId", productId);

      params = json.toString();
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    LoadingOptions optionlFailure = new LoadingOptions(fragment.getActivity());
    if (maskView != null) {
      maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
        @Override
        public void onMaskClick(View v, GarriraMaskView.MaskViewType maskViewType) {
          // 重试加载
          submitPlanSetting(maskView, step, id, productId, fragment);
        }
      });
      optionlFailure.setMaskView(maskView);
    }
    PayCardRequests.loadPayCardSuccess(UrlBuilder.buildParams(params), new ResponseCallback(optionlFailure) {
      @Override
      public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleFailure((PayCardSuccessDataModel) response, responseInfo);
      }

      @Override
      public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
        handleSuccess((PayCardSuccessDataModel) response, responseInfo);
      }

      public void handleSuccess(PayCardSuccessDataModel response, ResponseCallback.ResponseInfo responseInfo) {
        // Only a success reaches the fragment, because the failure handler is empty.
        fragment.showResult(response);
      }

      public void handleFailure(PayCardSuccessDataModel response, ResponseCallback.ResponseInfo responseInfo) {
      }

      @Override
      public void afterResponse() {
        LoadingHelper.getInstance().dismiss(fragment.getActivity());
      }
    });
  }

}
