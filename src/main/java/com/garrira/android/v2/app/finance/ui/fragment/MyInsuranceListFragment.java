/*
 * Shows the user's insurance holdings in a paged list filtered by status, and sends a tapped item
 * to a native page, an H5 detail page or a toast. onCreateView wires the list, requests the first
 * page through loadData and registers for login results. loadData asks InsuranceApi for one page,
 * appends its items to the shared items list and updates page and totalPages from the response.
 * refresh restarts from page 1 with a cleared list, while onLoadMore asks for page + 1 until page
 * equals totalPages. status is read on every request, so setStatus must run before the view is
 * created for the first page to use it.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.insurance.R;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.insurance.InsuranceComponent;
import com.garrira.android.v2.app.api.entity.insurance.FinanceInsuranceDetailPathModel;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.remote.InsuranceApi;
import com.garrira.android.v2.app.finance.model.InsuranceItem;
import com.garrira.android.v2.app.finance.model.ProductSection;
import com.garrira.android.v2.app.finance.ui.adapter.InsuranceListAdapter;
import com.garrira.android.v2.app.finance.ui.fragment.accountinsurance.AccountInsuranceEntrance;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.InsuranceListFragment;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

public class MyInsuranceListFragment extends GarriraBaseFragmentV2 implements FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {
    private FinanceActionSlideExpandBottomFloatListView listView;
    private InsuranceListAdapter adapter;
    private LinearLayout emptyLayout;

    /**
     * Accumulates the items of every loaded page and is passed to the adapter after each
     * successful response.
     */
    private List<InsuranceItem> items = new ArrayList<InsuranceItem>();
    /**
     * Request filter, also used to pick the empty message: 0, 1 and 2 select the three texts
     * below. With 1, Zhanghuxian items that have no detail URL open the account insurance
     * entrance.
     */
    private int status;
    /**
     * Current page, starting at 1 for the first request and overwritten by data.pageIndex on each
     * success.
     */
    private int page = 1;
    /**
     * Page count from the last response; load-more stops once page reaches it.
     */
    private int totalPages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.my_insurance_list_fragment, null);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.layout_empty);
        listView = (FinanceActionSlideExpandBottomFloatListView) contentView.findViewById(R.id.list_view);
        listView.setLoadMoreListener(this);
        listView.initFooter(getActivity());
        // The first request runs before any adapter exists; the adapter is created in the first
        // successful callback.
        loadData(false, true, null, page);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                InsuranceItem item = (InsuranceItem) adapter.getItem(position);

                // Zhanghuxian items stay tappable even when clickable is false; any other
                // non-clickable item is ignored, and the trace exit is still recorded before
                // returning.
                boolean isZhanghuxian = FinanceUtils.isZhanghuxian(item.productCategory);
                if (!item.clickable && !isZhanghuxian) {
                    NBSEventTraceEngine.onItemClickExit();
                    return;
                }
                // Only the first element of the returned pair decides support; unsupported
                // categories just show a toast asking the user to log in on the platform's
                // website.
                if (FinanceAppFacade.isSupportProduct(item.productCategory).first) {
                    // Without a detail URL the target is built locally; with one, that URL is
                    // opened.
                    if (!StringUtils.isNotEmpty(item.detailUrl)) {
                        if (isZhanghuxian
                                && status == 1) {
                            AccountInsuranceEntrance.openProductPage(getActivity());
                        } else {
                            JSONObject json = new JSONObject();
                            try {
                                long id = item.investId;
                                String productId = item.productCategory;
                                json.put("webViewLoadType", "0");
                                json.put("refreshType", "1");
                                json.put("pullDownCallBack", "LuHooks. ChanXian2.pullDownHook");
                                // 跳转h5产品详情
                                String url = HybridUpdateManager.getMresUrl() + "/ChanXian2/index.html#" + "/investdetail/" + id + "/" + productId;
                                json.put("webUrl", url);
                                // The JSON settings travel as a string inside the extras bundle;
                                // json is always a JSONObject here, so the
                                // NBSJSONObjectInstrumentation branch produces that string.
                                Bundle extra = AccountInvestDetailController.getExtraNew(
                                        productId, "", !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
                                // SINGLE_TOP reuses RootControllerActivity if it is already at the
                                // top instead of stacking a second copy.
                                JumpRouter.of(getActivity()).setExtras(extra).start(RootControllerActivity.class,
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Categories recognised by InsuranceComponent open the native insurance
                        // detail with detailUrl as the path. Other categories load detailUrl
                        // directly in an H5 page with load type 1 and refresh type 0.
                        if (InsuranceComponent.isInsuranceUrl(item.productCategory)){
                            FinanceInsuranceDetailPathModel pathModel = new FinanceInsuranceDetailPathModel();
                            pathModel.path = item.detailUrl;
                            InsuranceListFragment.openInsuranceDetail(getActivity(), pathModel, item.productCategory, "current_page_invest_detail");
                        } else {
                            JSONObject webViewExtra = new JSONObject();
                            try {
                                webViewExtra.put("webViewLoadType", "1");
                                webViewExtra.put("refreshType", "0");
                                webViewExtra.put("webUrl", item.detailUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                          H5PageBuilder.of(getActivity()).setPageClass(GarriraRootViewController.class).setPageData(webViewExtra).setTitleStyleWhite(true).setUseRootActivity(true).launch();
                        }
                    }
                } else {
                    Toasts.showText("请登录示例平台网站查看");
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        // login
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginStateListener.LoginResult loginResult) {
                // Only resultCode 1 triggers a reload: the current page is requested with the
                // loading dialog and without clearing the list.
                if (loginResult.resultCode == 1) {
                    loadData(false, true, null, page);
                }
            }

            @Override
            public String getPageName() {
                return MyInsuranceListFragment.class.getName();
            }
        });
        return contentView;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * clearList drops the existing items before appending, and showDialog shows the loading dialog
     * for this request. controller may be null and is finished when the request ends. page is the
     * index requested; it shadows the field, which is updated only from the response.
     */
    public void loadData(final boolean clearList, final boolean showDialog, final PullRefreshController controller, int page) {
        if (showDialog) {
            LoadingHelper.getInstance().show(getActivity());
        }

        InsuranceApi.loadMyInsuranceList(getActivity(), status, page, new RequestCallback<ProductSection>() {

            @Override
            public void onSuccess(ProductSection data, ResponseCallback.ResponseInfo ri) {
                if (clearList)
                    items.clear();

                // The server's pageIndex, not the requested page, becomes the current page, so the
                // next onLoadMore follows what the server returned.
                MyInsuranceListFragment.this.page = data.pageIndex;
                totalPages = data.pageCount;

                items.addAll(data.items);
                // The adapter is created on the first successful load; later loads pass the grown
                // list to setItems.
                if (adapter == null) {
                    adapter = new InsuranceListAdapter(getActivity(), items);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setItems(items, true);
                }
                // Empty state uses a white background and the list_empty image, with text chosen
                // by status. 0 says there are no held projects, 1 that there are no application
                // records and 2 that there are no finished projects; other values keep the
                // layout's default text.
                if (adapter.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    TextView tv_empty_msg = (TextView) emptyLayout.findViewById(R.id.tv_embed_empty_msg);
                    ImageView iv_empty_img = (ImageView) emptyLayout.findViewById(R.id.iv_embed_empty_img);

                    emptyLayout.setBackgroundColor(Color.WHITE);
                    iv_empty_img.setImageResource(R.drawable.list_empty);

                    switch (status) {
                        case 0:
                            tv_empty_msg.setText("暂无持有中项目");
                            break;
                        case 1:
                            tv_empty_msg.setText("暂无申请记录");
                            break;
                        case 2:
                            tv_empty_msg.setText("暂无已结束项目");
                            break;
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStart() {
                // Undoes the UI set up for the request. It hides the dialog only if this call
                // showed it, finishes any pull-to-refresh, and clears the load-more footer state.
                if (showDialog) {
                    LoadingHelper.getInstance().dismiss(getActivity());
                }
                if (controller != null) {
                    controller.finishRefresh();
                }
                listView.hideFooter();
                listView.resetLoadMore();
            }

            @Override
            public void onFailure(ResponseCallback.ResponseInfo ri) {
            }
        });
    }

    /**
     * Pull-to-refresh entry: restarts at page 1, clears the list on success and shows no loading
     * dialog.
     */
    public void refresh(PullRefreshController controller) {
        loadData(true, false, controller, 1);
    }

    @Override
    public void onLoadMore() {
        // For example, page 2 of 5 shows the loading footer and requests page 3. At page 5 of 5
        // the footer is hidden and load-more is reset without a request.
        if (page != totalPages) {
            listView.showLoadingMore();
            loadData(false, false, null, (page + 1));
        } else {
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }
}
