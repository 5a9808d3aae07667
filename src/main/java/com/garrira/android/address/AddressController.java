/*
 * Base controller for the address screens: it inflates the list layout, wires an AddressAdapter in
 * the mode a subclass chooses, and requests the address list with method M2151. A response flows
 * through refreshData into refreshDataWithName, which turns the raw array into AddressItem
 * objects, and then into refreshUI, which switches between the empty view and the list; subclasses
 * override both steps. A failed request shows a tappable error view only while no data has
 * arrived, and tapping it pulls again. forwardToLumiEditAddress opens the web address editor and
 * passes on the FROM and ALIAS values read at creation.
 */
package com.garrira.android.address;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrira.android.R;
import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.LumiEditAddressH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import jv.framework.model.JVRequestModel;

import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaRequestModel;
import service.garrira.model.LuwaViewModel;

public abstract class AddressController extends LuwaViewController implements AdapterView.OnItemClickListener {
    private String from;
    /**
     * Read once, when initListview builds the adapter, so a subclass must set it before ensureUI
     * runs.
     */
    protected String listMode="0";
    protected AddressAdapter adapter;
    protected View emptyView;
    protected View contentView;
    protected ListView listView;
    protected AddressJson addressData;
    /**
     * Given to the adapter only when the list is built; later changes must go through
     * adapter.setSelectedAddress.
     */
    protected String selectedAddressJson;
    private View errorView;
    /**
     * Entry tag forwarded to the editor; subclasses also use it as the back target.
     */
    protected String alias;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle is read without a null check, so the controller must be created
        // with arguments.
        this.from = bundle.getString("FROM");
        this.alias = bundle.getString("ALIAS");
    }

    @Override
    public void ensureUI(ViewGroup mainView) {
        initListview();
        mainView.setBackgroundColor(Color.parseColor("#E6E6E6"));
        mainView.addView(contentView);
        ViewUtils.setDefaultTitleBarStyle(getActivity(),titleView);
    }

    /*
    初始化listview
     */
    private void initListview() {

        // Header views are added before setAdapter, because ListView on older Android versions
        // accepts headers only before an adapter is set.
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_address_crud, null);
        listView = (ListView) contentView.findViewById(R.id.lv_address_crud);
        adapter = new AddressAdapter(getActivity(), listMode);
        adapter.setSelectedAddress(selectedAddressJson);
        addHeaderView();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        initEmptyView();
        errorView = contentView.findViewById(R.id.address_network_error);
        // The controller's own onClick handles the error view's tap.
        errorView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }
    protected abstract void initEmptyView();

    protected abstract void addHeaderView();

    @Override
    public String getIocString(String pageData) {
        // Describes a single POST of method M2151 with an empty body, with AddressJson named as
        // the result bean.
        LuwaViewModel vm = new LuwaViewModel();
        LuwaRequestModel reqModel = new LuwaRequestModel();
        reqModel.url = "/mapp/service/private";
        reqModel.methodName = "M2151";
        reqModel.beanName = AddressJson.class.getName();
        reqModel.method = "POST";
        reqModel.isShowLoading = "1";
        reqModel.setPostData(reqModel.methodName, "");
        vm.pullMode = "1";
        vm.addRequestMethod(reqModel);
        return vm.toControllerJsonString();
    }

    @Override
    public void refreshData(LuJson json, String requestMethod) {
        // The data step runs first so that refreshUI sees the updated addressData.
        refreshDataWithName(json, requestMethod);
        refreshUI();
    }


    protected void refreshDataWithName(LuJson json, String requestMethod) {
        // The response is cast to AddressJson, so any other LuJson subtype throws a
        // ClassCastException here.
        this.addressData = (AddressJson) json;
        addressData.fullfilAddresses();
    }

    protected void refreshUI() {
        if (addressData != null) {
            errorView.setVisibility(View.GONE);
            // An empty list shows the empty view and hides the list without clearing the adapter,
            // so the old rows remain in it until the next non-empty response.
            if (addressData.addresses.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.setAddresses(addressData.addresses);
            }
        }

    }

    @Override
    public void pullFromEndData(LuJson json, String requestMethod) {
    }

    @Override
    public void requestDidFailed(String methodName, int errorcode, String error, JVRequestModel reqModel) {
        super.requestDidFailed(methodName, errorcode, error, reqModel);
        // Passes no request model; only whether data has already arrived decides what is shown.
        callErrorByRequestModel(null);
    }

    @Override
    protected void callErrorByRequestModel(JVRequestModel reqModel) {
        // Once any list has loaded, a later failure leaves that list on screen instead of the
        // error view.
        if (addressData == null)
            errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 网络出错页面重新点击
        if (v == errorView) {
            pullFromStart();
        }
    }

    protected void forwardToLumiEditAddress(String addressId, boolean isNew) {
        DeprecatedH5Fragment fragment = new DeprecatedH5Fragment();
        // The editor returns with tag "BACK" and refresh model 1, and the same model goes to the
        // router.
        BackModel model = new BackModel().setBackTag("BACK").setRefreshModel(1);
        fragment.setBackModel(model);
        Bundle bundle2 = LumiEditAddressH5UiPlugin.getBundle(addressId, isNew);
        bundle2.putString("FROM",from);
        bundle2.putString("ALIAS",alias);
        fragment.setArguments(bundle2);
        new FragmentOption(fragment, DeprecatedH5Fragment.class.getSimpleName());
        JumpRouter.from(this).withBackModel(model).withBundle(bundle2).withTag(DeprecatedH5Fragment.class.getSimpleName()).navigateTo(DeprecatedH5Fragment.class);
    }
}
