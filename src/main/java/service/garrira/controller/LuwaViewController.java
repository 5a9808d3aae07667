/*
 * Base screen controller. It builds its layout from a LuwaViewModel parsed from JSON, sends the
 * model's configured HTTP requests, and hands the responses to subclasses through refreshData or
 * pullFromEndData. initModel must run before onCreateView, which sets up the view stubs, title bar
 * and pull-to-refresh container, creates the shared request client and submits the requests.
 * Requests that have a frontMethodName are held back and sent only after another request naming
 * them as nextMethodName finishes. The request under mainReqKey is the only one re-sent for
 * pull-to-refresh and paging, and the page number lives in the view model's page state.
 */
package service.garrira.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrira.android.R;
import com.garrira.android.account.TradeState;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullToRefreshBase.OnRefreshListener;
import com.garrira.android.ui.pullableview.PullToRefreshBase.PullFrom;
import com.garrira.android.ui.pullableview.PullableViewContainer;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import extra.view.TitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import jv.framework.controller.JVViewController;
import jv.framework.http.JVHttpRequestInterface;
import jv.framework.model.JVRequestModel;

import garrira.android.widget.ListProgressBar;

import org.json.JSONObject;

import service.garrira.location.GarriraHttpRequest;
import service.garrira.model.LuJson;
import service.garrira.model.LuPageJson;
import service.garrira.model.LuwaRequestModel;
import service.garrira.model.LuwaViewModel;

public abstract class LuwaViewController extends JVViewController implements JVHttpRequestInterface {
    /**
     * Holds the deferred requests, keyed by methodName. The first model stored for a name is kept.
     * requestDidFinished looks entries up by nextMethodName.
     */
    private HashMap<String, LuwaRequestModel> requestModelMap = new HashMap<String, LuwaRequestModel>();
    private ListProgressBar progressBar;
    protected GarriraHttpRequest<LuwaRequestModel> requestClient;
    protected PullableViewGroup pullView;
    protected ViewStub topStub, bottomStub;
    protected LuwaViewModel viewModel;
    /**
     * The params string of the main request as first submitted. sendHttpPageReq inserts
     * currentPage into a copy of it for every page request.
     */
    protected String postParams = "";
    private LuwaRequestModel mainRequestModel = null;
    /**
     * While true, finished requests do not send their nextMethodName follow-ups. It is set by
     * pull-up paging and by pull-down when a main request key exists. It is cleared only by a
     * pull-down without a main key.
     */
    private boolean isPagingRequest = false;

    /**
     * Pull gestures clear this flag, so the pull header replaces the dialog and progress bar. Only
     * onBackToTarget sets it back to true.
     */
    private boolean showLoadingIndicator = true;

    public abstract void ensureUI(ViewGroup rootView);

    public abstract String getIocString(String ioc);

    public abstract void pullFromEndData(LuJson modelJson, String methodName);

    public abstract void refreshData(LuJson modelJson, String methodName);

    @Override
    public Bundle getBundle(String lastPageData) {
        Bundle bundle = new Bundle();
        // Stores the subclass's processed data under LAST_PAGE_DATA, together with the concrete
        // subclass name.
        bundle.putString("LAST_PAGE_DATA", getIocString(lastPageData));
        bundle.putString("fragment_instace",
                LuwaViewController.this.getClass().getName());
        return bundle;
    }

    /**
     * Lazily creates one client per controller, with this controller as its callback. The method
     * is synchronized so that concurrent first calls get the same instance.
     */
    public synchronized GarriraHttpRequest httpRequest() {
        if (requestClient == null) {
            requestClient = new GarriraHttpRequest<LuwaRequestModel>(getActivity(), this);
        }
        return requestClient;
    }

    @Override
    public void initModel(JSONObject jsonObject) {
        viewModel = new LuwaViewModel();
        viewModel.modelFromJsonObject(jsonObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The order of these calls matters. The title bar and pull view read viewModel.
        // submitRequestModels uses requestClient directly, so httpRequest() has to run before it.
        RelativeLayout _rootView = (RelativeLayout) inflater.inflate(
                R.layout.jv_child_view_controller, container, false);
        initViewStub(_rootView);
        initNavigationBar(_rootView);
        initPullView(_rootView);
        httpRequest();
        submitRequestModels();
        return _rootView;
    }

    private void initViewStub(View _rootView) {
        topStub = (ViewStub) _rootView.findViewById(R.id.vsTop);
        bottomStub = (ViewStub) _rootView.findViewById(R.id.vsBottom);

    }

    private void initNavigationBar(View _rootView) {
        titleView = (TitleView) _rootView.findViewById(R.id.titleView);
        // naviBarStyle "1" shows the title bar. Within it, naviBarBackBtn "0" hides the left
        // button, and any other value shows it with this controller as its click listener.
        if ("1".equals(viewModel.naviBarStyle)) {
            titleView.setVisibility(View.VISIBLE);
            if (viewModel.naviBarBackBtn.equals("0")) {
                titleView.setLeftVisible(false);
            } else {
                titleView.setLeftVisible(true);
                titleView.setLeftOnClickListener(this);
            }
            titleView.setTitle(viewModel.naviBarTitle);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    protected void initPullView(RelativeLayout _rootView) {
        if (viewModel == null) {
            return;
        }
        progressBar = (ListProgressBar) _rootView.findViewById(R.id.jv_pb);
        PullableViewContainer pullableViewContainer = new PullableViewContainer();
        pullableViewContainer.init(getActivity(), _rootView);
        pullView = pullableViewContainer.getGroup();

        // pullMode "0" leaves the container as created and adds no listener. "1" allows pull-down
        // only. "2" allows pull-up paging, but only when a main request key exists, and disables
        // pulling otherwise. "3" allows both directions, falling back to pull-down only when there
        // is no main key. "-1" disables pulling. Any mode except "0" gets the refresh listener,
        // including unknown values that set no mode.
        if (!"0".equals(viewModel.pullMode)) {
            if ("1".equals(viewModel.pullMode)) {
                pullView.setMode(PullFrom.PULL_FROM_START);
                pullView.getHeaderLayout().setVisibility(View.VISIBLE);
            } else if ("2".equals(viewModel.pullMode)) {
                if (StringUtils.isNotEmpty(viewModel.mainReqKey)) {
                    pullView.setMode(PullFrom.PULL_FROM_END);
                    pullView.getFooterLayout().setVisibility(View.VISIBLE);
                } else {
                    pullView.setMode(PullFrom.DISABLED);
                }
            } else if ("3".equals(viewModel.pullMode)) {
                if (StringUtils.isNotEmpty(viewModel.mainReqKey)) {
                    pullView.setMode(PullFrom.BOTH);
                    pullView.getFooterLayout().setVisibility(View.VISIBLE);
                } else {
                    pullView.setMode(PullFrom.PULL_FROM_START);
                }
                pullView.getHeaderLayout().setVisibility(View.VISIBLE);
            } else if ("-1".equals(viewModel.pullMode)) {
                pullView.setMode(PullFrom.DISABLED);
            }
            pullView.setOnRefreshListener(new OnRefreshListener<FrameLayout>() {

                @Override
                public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                    PullFrom currentMode = refreshView.getCurrentMode();
                    switch (currentMode) {
                    case PULL_FROM_START:
                        // Pull-down turns off the dialog and progress bar for this and every later
                        // request until onBackToTarget turns them back on.
                        showLoadingIndicator = false;
                        pullFromStart();
                        break;
                    case PULL_FROM_END:
                        pullFromEnd();
                        break;
                    }
                }
            });
        }
        // This runs for every pullMode, so subclasses always build their content inside the
        // refreshable view.
        ensureUI((ViewGroup) pullView.getRefreshableView());
        GarriraUtils.fixedWebViewInnerBug(pullView.getRefreshableView());
    }

    protected void submitRequestModels() {
        Map<String, LuwaRequestModel> requestModelList = viewModel.getRequestModelList();
        if (requestModelList != null) {
            // 在请求list之初，记录下主请求接口的模型实例
            mainRequestModel = requestModelList.get(viewModel.mainReqKey);
            /** 记下上一次post的参数，翻页时会用到 **/
            if (mainRequestModel != null && mainRequestModel.getPostData() != null) {
                postParams = mainRequestModel.getPostData().optString("params");
            }

            // Requests without a frontMethodName are sent now, provided they name a method.
            // Requests with one are held until a predecessor lists them as nextMethodName. Sending
            // follows the map's iteration order.
            Set<Entry<String, LuwaRequestModel>> entrySet = requestModelList.entrySet();
            for (Entry<String, LuwaRequestModel> entry : entrySet) {
                LuwaRequestModel childRequestModel = entry.getValue();
                if (StringUtils.isEmpty(childRequestModel.frontMethodName)) {
                    if (StringUtils.isNotEmpty(childRequestModel.methodName)) {
                        ((GarriraHttpRequest) requestClient).requestByRequestModel(childRequestModel);
                    }
                } else {
                    // The first model for a name is kept. A later model with the same methodName,
                    // including one from a re-submission on pull-down, does not replace it.
                    if (!requestModelMap.containsKey(childRequestModel.methodName)) {
                        requestModelMap.put(childRequestModel.methodName, childRequestModel);
                    }
                }
            }
        }
    }

    /**
     * called when the request is start.
     */
    @Override
    public void requestStart(JVRequestModel model) {
        // Skipped after a pull gesture, so that only the pull header shows progress.
        if (!showLoadingIndicator) {
            return;
        }
        // isShowLoading "2" shows a loading dialog: the default form when isLoadingMask is "0",
        // otherwise the form with empty text and a false flag. "1" uses the inline progress bar.
        // Any other value shows nothing.
        if ("2".equals(model.isShowLoading)) {
            if ("0".equals(model.isLoadingMask)) {
                LoadingHelper.getInstance().show(getActivity());
            } else {
                LoadingHelper.getInstance().show(getActivity(), "", false);
            }
        } else if ("1".equals(model.isShowLoading)) {
            progressBar.start();
        }
    }

    /**
     * called when the request is finished.
     */
    @Override
    public void requestDidFinished(String requestUrl, Object responseString, int httpStatus,
            String headerFiles,
            JVRequestModel model) {
        /** 以next开头的接口。需要顺序请求 **/

        LuwaRequestModel jvRequestModel = (LuwaRequestModel) model;
        // Sends the next deferred request before this response is checked, so the follow-up goes
        // out even if this response reports an error. It is skipped during paging.
        if (StringUtils.isNotEmpty(jvRequestModel.nextMethodName) && !isPagingRequest) {
            ((GarriraHttpRequest) requestClient).requestByRequestModel(requestModelMap.get(jvRequestModel.nextMethodName));
        }
        // Only service URLs get JSON-level error handling. Status -1 calls callErrorByRequestModel
        // and stops, so no data callback runs. Status 2 passes the body to transparentBiz and then
        // continues with the normal parsing below.
        if (requestUrl != null && requestUrl.contains("/mapp/service")) {
            int status = HttpErrorHandler.handleJsonResponse(getActivity(), (String) responseString,
                    model.isShowLoading(), requestUrl);
            if (status == -1) {
                callErrorByRequestModel(model);
                return;
            } else if (status == 2) {
                transparentBiz(model, (String) responseString);
            }
        }

        LuJson luJson;
        try {
            if (StringUtils.isNotEmpty(jvRequestModel.beanName)) {
                // beanName is a class name instantiated by reflection. If it does not name a
                // LuJson with a public no-argument constructor, the exception is only printed and
                // neither data callback runs.
                luJson = (LuJson) Class.forName(jvRequestModel.beanName).newInstance();
                luJson.fillResponse((String) responseString);
                // For a paged result, currentPage is stored as the page status and totalPage in
                // the orderId slot. pullFromEnd compares these two values to decide when paging
                // stops.
                if (luJson instanceof LuPageJson) {
                    viewModel.getPage().setStatus(((LuPageJson) luJson).currentPage);
                    viewModel.getPage().setOrderId(((LuPageJson) luJson).totalPage);
                }
            } else {
                // Without a bean class, the raw string goes to onReceiveData, and the subclass
                // callback below then receives null.
                onReceiveData((String) responseString, ((LuwaRequestModel) model).methodName,
                        jvRequestModel.getMode() == PullFrom.PULL_FROM_END);
                luJson = null;
            }

            // Requests marked PULL_FROM_END go to the append callback. Every other mode, including
            // an unset one, goes to the refresh callback.
            if (jvRequestModel.getMode() == PullFrom.PULL_FROM_END) {
                pullFromEndData(luJson, ((LuwaRequestModel) model).methodName);
            } else {
                refreshData(luJson, ((LuwaRequestModel) model).methodName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * called when the request is failed.
     */
    @Override
    public void requestDidFailed(String requestUrl, int httpStatus,
            String headerFiles, JVRequestModel model) {
        HttpErrorHandler.handleHttpStatus(getActivity(), httpStatus, headerFiles, model.isShowLoading());
        // A failed page load of the main request rolls the page counter back by one, so the next
        // pull-up asks for the same page again. For example, status "3" becomes "2".
        if (model == mainRequestModel && mainRequestModel.getMode() == PullFrom.PULL_FROM_END) {
            TradeState state = viewModel.getPage();
            state.setStatus(Integer.toString(Integer.parseInt(state.getStatus()) - 1));
        }
    }

    /**
     * called after the request is succeed or failed.
     */
    @Override
    public void requestAllFinished(String requestUrl, Object responseString,
            int httpStatus, String headerFiles,
            JVRequestModel model) {
        // Closes the indicator that requestStart opened for the same isShowLoading value, and ends
        // any running pull animation, whether the request succeeded or failed.
        if (showLoadingIndicator) {
            if (model.isShowLoading.equals("2")) {
                LoadingHelper.getInstance().dismiss(getActivity());
            } else if ("1".equals(model.isShowLoading)) {
                progressBar.finish();
            }
        }
        if (pullView != null) {
            if (pullView.isRefreshing()) {
                pullView.onRefreshComplete();
            }
        }
    }

    /**
     * Default handler for requests that have no beanName. isLoadMore is true for pull-up page
     * responses.
     */
    public void onReceiveData(String reponseData, String methodName, boolean isLoadMore) {
        Logger.warn("LuwaViewController",
                "onReceiveData(String, String) was not overriden, but callback was received : " + reponseData);
    }

    /**
     * Hook run when a service response is classified as status -1. The data callbacks are skipped
     * in that case.
     */
    protected void callErrorByRequestModel(JVRequestModel model) {
    }

    @Override
    public final void doLeftBtn() {
        GarriraUtils.invokeKeyBack(getActivity(), true);
    }

    /**
     * Hook for service responses classified as status 2. Normal parsing and the data callbacks
     * still run after it.
     */
    protected void transparentBiz(JVRequestModel model, String routeuBody) {

    };

    @Override
    public void onBackToTarget(BackModel backModel) {
        // When the returning page asks for refresh model 1, the loading UI is turned back on and
        // the screen reloads as if pulled down.
        if (backModel != null && backModel.getRefreshModel() == 1) {
            showLoadingIndicator = true;
            pullFromStart();
        }
    }

    /**
     * 增加RootController返回的标签
     */
    @Override
    public BackModel getBackModel() {
        // When naviBarBackBtn is "0", the back tag makes back exit the app instead of using the
        // default behaviour.
        if (viewModel.naviBarBackBtn.equals("0")) {
            return new BackModel().setBackTag(BackModel.exitAppTag);
        } else {
            return super.getBackModel();
        }
    }

    /**
     * Defaults the tag to the fragment's simple class name. Any LAST_PAGE_DATA already in the
     * given bundle is overwritten before the push.
     */
    public void pushSingleController(Fragment next, String lastPageDataJson, String tag, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (StringUtils.isEmpty(tag)) {
            tag = next.getClass().getSimpleName();
        }
        bundle.putString("LAST_PAGE_DATA", lastPageDataJson);

        next.setArguments(bundle);
        FragmentOption fragmentOption = new FragmentOption(next, tag);
        fragmentOption.setLaunchMode(4);
        fragmentOption.setFlags(16);
        JumpRouter.of(this).push(fragmentOption);
    }

    public void pushController(Fragment next, String tag) {
        if (next != null) {
            FragmentOption option = new FragmentOption(next, tag);
            JumpRouter.of(this).push(option);
        }
    }

    /**
     * 翻页仅翻最主要请求
     */
    protected void pullFromStart() {
        // Without a main request, everything is resubmitted, including the deferred chain. With
        // one, only the main request is reloaded from page "1", with the page remark cleared.
        if (StringUtils.isEmpty(viewModel.mainReqKey)) {
            isPagingRequest = false;
            submitRequestModels();
        } else {
            isPagingRequest = true;
            viewModel.getPage().setStatus("1");
            viewModel.getPage().setRemark("");
            if (mainRequestModel != null) {
                mainRequestModel.setMode(PullFrom.PULL_FROM_START);
            }
            pullData();
        }
    }

    /**
     * 设置页码后sendHttpPageReq
     */
    protected void pullData() {
        if (mainRequestModel != null) {
            // Copies the current page status onto the main request, so that the request carries
            // the page to fetch.
            mainRequestModel.setPageNo(viewModel.getPage().getStatus());
        }

        sendHttpPageReq();
    }

    /**
     * 组合post参数，发送http请求
     */
    private void sendHttpPageReq() {

        if (mainRequestModel != null) {
            try {
                // Inserts currentPage before the last '}' of the saved params. For example,
                // "{a:1}" with page 2 becomes "{a:1,currentPage:2}". Because the saved postParams
                // is reused each time, the key is never duplicated across pages. A params string
                // with no '}' throws here and is skipped, so the request goes out with its
                // previous post data.
                if (StringUtils.isNotEmpty(postParams)) {
                    int end = postParams.lastIndexOf("}");
                    mainRequestModel.getPostData().put("params", postParams.substring(0, end)
                            + ",currentPage:" + mainRequestModel.getPageNo() + postParams.substring(end));
                }
            } catch (Exception e) {
            }

            requestClient.requestByRequestModel(mainRequestModel);
        }
    }

    /***
     * 重新加载数据
     */
    private void reloadForException() {
        submitRequestModels();
    }

    /* **************加载更多 *********************** */
    /**
     * 翻页仅翻最主要请求
     */
    private void pullFromEnd() {
        isPagingRequest = true;

        TradeState state = viewModel.getPage();

        // Stops when the stored total page count (kept in orderId) equals the current page,
        // compared as strings. For example, status "3" with orderId "3" shows the toast, while
        // status "2" advances to "3".
        if (state.getOrderId().equals(state.getStatus())) {
            AlertHelper.showToast("没有更多信息");
            pullView.onRefreshComplete();
            return;
        } else {
            // 下一页
            state.setStatus(Integer.toString(Integer.parseInt(state.getStatus()) + 1));
            if (mainRequestModel != null) {
                mainRequestModel.setMode(PullFrom.PULL_FROM_END);
            }

            // Pull-up also turns off the loading indicators, for this request and every later one.
            showLoadingIndicator = false;
            pullData();
        }
    }

}
