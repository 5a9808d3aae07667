/*
 * Requests and shows the dream-plan result: a chart header above a list of suggested products.
 * initData builds the request body from the arguments and asks DreamFinancePresenter to load it.
 * onSuccess wraps the response in DreamFinanceChartData, adds the chart header, and either loads
 * products through FinanceListLoader or adds an empty-state header. Failures show a retry frame
 * whose click repeats the request. A login listener opens the detail of selectedProduct once login
 * reports success.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceResultModel;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.dreamfinance.presenter.DreamFinanceChartData;
import com.garrira.android.v2.app.finance.dreamfinance.presenter.DreamFinancePresenter;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.model.ItemListFactory;
import com.garrira.android.v2.app.finance.model.ProductCategory;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONObject;

import service.garrira.common.LoginConstants;

public class DreamFinanceResultFragment extends GarriraBaseFragmentV2 implements EmbedDynamicFrame.ClickInterceptor,
        FinanceListLoader.ArgsProvider, LoadCallback, DataCallback
{
    private TitleView titleView;

    private ListView resultList;
    private FinanceListLoader listAdapter;
    private DreamFinanceResultModel resultModel;
    /**
     * Built anew from each successful response; both the header charts and the product list read
     * from it.
     */
    private DreamFinanceChartData headerPresenter;
    private DreamFinancePresenter presenter;
    private View rootView;

    private String plansName, plansType;
    /**
     * Product whose detail opens after login; cleared after use so a later login does not open it
     * again.
     */
    private ProductInfo selectedProduct;

    @Override
    public String getScreenName()
    {
        return "dream_plan";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dreamfiance_result_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        resultList = (ListView) view.findViewById(R.id.result_list);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initData(view);
    }

    private void initData(View argument)
    {
        setBackCustomTag("dreamfinance");
        Bundle args = getArguments();
        plansName = args.getString("plans_name");
        plansType = args.getString("plans_type");
        presenter = new DreamFinancePresenter(this, getActivity());
        presenter.loadResult(this, buildParams());

        titleView.setTitle(plansName);
        listAdapter = new FinanceListLoader(getActivity(), this);
        presenter.setListener(this);

        registerChannel(LoginConstants.loginType, new LoginStateListener()
        {
            @Override
            public void onLoginResult(LoginResult result)
            {
                // Only resultCode 1 opens the product detail; any other result leaves
                // selectedProduct as it is.
                if (result.resultCode == 1)
                {
                    FinanceAppFacade.listToFinanceDetail(getActivity(), selectedProduct);
                    selectedProduct = null;
                }
            }

            @Override
            public String getPageName()
            {
                return DreamFinanceResultFragment.class.getName();
            }
        });
    }

    /**
     * Merges the "para" JSON with the answers and two fixed fields. For example, para
     * {"investmentAmount":"10000"} with answers "A,B" gives those entries plus "answerList":"A,B",
     * "channel":"mobile" and "financialMgmtScenario" set to plansType. A missing or malformed
     * "para" starts from an empty object, and a fragment with no arguments yields an empty string.
     * The retry path calls this again, so it rebuilds the same body.
     */
    private String buildParams()
    {
        Bundle args = getArguments();
        if (args == null)
        {
            return "";
        }
        String json = args.getString("para");
        String answers = args.getString("answerList");
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(json);
        }
        catch (Exception ex)
        {
            jsonObject = new JSONObject();
        }
        try
        {
            if (StringUtils.isNotEmpty(answers))
            {
                jsonObject.put("answerList", answers);
            }
            jsonObject.put("channel", "mobile");
            jsonObject.put("financialMgmtScenario", plansType);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onFinished(boolean success, String msg)
    {
    }

    @Override
    public void onComplete()
    {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    /**
     * Adds the chart header before binding the list so it sits above the product rows. When the
     * chart data yields no products, a full-size centered layout showing frame type 4 is added as
     * a second header instead of loading items.
     */
    @Override
    public void onSuccess(JsonModel model)
    {
        if (model == null)
        {
            return;
        }
        resultModel = (DreamFinanceResultModel) model;
        headerPresenter = new DreamFinanceChartData(resultModel, getActivity());
        resultList.addHeaderView(createHeader());
        listAdapter.bindListView(resultList);
        ProductListGson productList = headerPresenter.buildProductList();
        if (productList != null
                && productList.products != null
                && productList.products.size() > 0)
        {
            listAdapter.loadItemsAsync(headerPresenter.buildProductList(), ItemListFactory.ItemType.ProductItemModel,
                    listAdapter.getFragmentArgs());
        }
        else
        {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            LinearLayout dummyLayout = new LinearLayout(getActivity());
            dummyLayout.setOrientation(LinearLayout.VERTICAL);
            dummyLayout.setLayoutParams(params);
            dummyLayout.setGravity(Gravity.CENTER);
            presenter.showFrame(dummyLayout, 4);
            resultList.addHeaderView(dummyLayout);
        }
    }

    @Override
    public void onFailure2(JsonModel jsonModel)
    {
        // Shows frame type 3 over the whole root; onEmbedClick retries on that type with freshly
        // built params.
        presenter.showFrame((ViewGroup) rootView, 3);
    }

    @Override
    public boolean onEmbedClick(View view, int type, String s)
    {
        if (type == 3)
        {
            presenter.loadResult(this, buildParams());
        }
        return false;
    }

    private View createHeader()
    {
        DreamFinanceResultHeader header = new DreamFinanceResultHeader(getActivity(), headerPresenter);
        header.init();
        return header.getRootView();
    }

    /**
     * Normalises the "listType" argument to its ProductCategory key and writes it back into the
     * bundle. It then hands the whole bundle, with this fragment as callback, to the product item
     * context.
     */
    @Override
    public ProductItemContext getArgs()
    {
        ProductItemContext context = new ProductItemContext();
        Bundle args = getArguments();
        String category = args.getString("listType");
        if (StringUtils.isNotEmpty(category))
        {
            category = ProductCategory.find(category).getKey();
            args.putString("listType", category);
        }
        context.setExtras(args);
        context.setCallback(this);
        return context;
    }

    /**
     * Passes the click to FinanceAppFacade with "dreamfinance" as source, then tracks the product
     * id, or an empty id when data is not a ProductInfo.
     */
    @Override
    public void onData(Object data, String headerTag, boolean isHeader, int position)
    {
        FinanceAppFacade.financeListItemClick(this, data, headerTag, isHeader,
                position, "dreamfinance", "dreamfinance", true);
        TrackingHelper.trackStyleProduct("dream_plan", "product", "", (data instanceof ProductInfo
                && data != null) ? ((ProductInfo) data).id : "");
    }
}
