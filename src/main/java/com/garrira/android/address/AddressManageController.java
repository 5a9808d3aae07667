/*
 * Address picker in mode "0": it loads the list, checks the address whose JSON arrived as
 * SELECTADDRESS and returns the tapped address to the caller. A tap rebuilds selectedAddressJson
 * from the row, moves the check mark and publishes the JSON on EventBus2. Inside a
 * RootControllerActivity, the tap also goes back to the entry named by alias, with the JSON as the
 * argument tag. The title button opens the editor for a first address when the loaded list is
 * empty and the management screen otherwise. A back-key call with onclick true clears the back
 * model before normal handling.
 */
package com.garrira.android.address;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garrira.android.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.EventBus2;
import service.garrira.common.RootControllerActivity;
import service.garrira.model.LuJson;

public class AddressManageController extends AddressController {

    /* 选中条目索引 */
    protected int selectedIndex;

    @Override
    public void ensureUI(ViewGroup mainView) {
        super.ensureUI(mainView);
        initTitleBar();
    }

    @Override
    protected void addHeaderView() {
        //do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listMode = "0";
        // Read in onCreate, before ensureUI builds the adapter, so the adapter starts with this
        // selection.
        this.selectedAddressJson = getArguments().getString("SELECTADDRESS");
    }

    @Override
    protected void initEmptyView() {
        emptyView = contentView.findViewById(R.id.iftv_empty_address);
    }

    /**
     * 初始化标题栏、右上角添加/管理按钮
     */
    private void initTitleBar() {
        // 标题
        titleView.setTitle("选择地址");

        // 右上角添加/管理按钮
        titleView.setRightVisible(true);
        // While addressData is still null, the button goes to the management screen.
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressData != null && addressData.addresses.size() == 0){
                    forwardToLumiEditAddress("", true);
                }else{
                    AddressCrudController crud = new AddressCrudController();
                    BackModel backModel = new BackModel().setBackTag("BACK").setRefreshModel(1);
                    Bundle bundle = new Bundle();
                    bundle.putString("ALIAS",alias);
                    // Passes the request description built by AddressCrudController.getIocString
                    // under LAST_PAGE_DATA.
                    bundle.putString("LAST_PAGE_DATA",crud.getIocString(""));
                    JumpRouter.from(AddressManageController.this).withBackModel(backModel).withBundle(bundle).withTag(AddressManageController.class.getSimpleName()).navigateTo(AddressCrudController.class);
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "myaccount_address_choose";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This screen adds no header, so the ListView position equals the list index.
        changeSelectedAddress(selectedIndex, position);
        EventBus2.getInstance().publishWithData("addressdata",EventBus2.EventType.ADDRESS_DATA,selectedAddressJson);
        if (getActivity() != null && getActivity() instanceof RootControllerActivity) {
            boolean isCommonSend = true;
            // Without an alias, the back target becomes "finishActivity" and the custom tag
            // becomes false instead of true.
            if(StringUtils.isEmpty(alias)){
                Logger.e("LumiEditAddress","entrance alias must not be null");
                alias = "finishActivity";
                isCommonSend = false;
            }
            // The back model carries the selected JSON as its argument tag, together with refresh
            // model 1.
            BackModel backModel = new BackModel().setBackTag(alias).setRefreshModel(1).setArgumentTag(selectedAddressJson).setCustomTag(isCommonSend);
            setBackModel(backModel);
            BackStackManager.handleBack(getActivity(), backModel);
        }
    }

    public static Bundle getControllerBundle(String selectedAddressJson) {
        Bundle bundle = new AddressManageController().getBundle("");
        bundle.putString("SELECTADDRESS", selectedAddressJson);
        return bundle;
    }

    @Override
    public boolean onKeyBack(boolean onclick) {
        // Clears any back model set by an earlier tap before the base handling, so no selection
        // travels back.
        if (onclick) {
            //覆盖照常返回
            setBackModel(null);
        }
        return super.onKeyBack(onclick);
    }

    @Override
    protected void refreshUI() {
        // Shows the crud text when the list is empty and the manage text otherwise; addressData
        // must already be set here.
        if(addressData.addresses.size() == 0) {
            titleView.setRightText(getResources().getString(R.string.address_crud_txt));
        } else {
            titleView.setRightText(getResources().getString(R.string.address_manage_txt));
        }
        super.refreshUI();
    }

    @Override
    protected void refreshDataWithName(LuJson json, String requestMethod) {
        super.refreshDataWithName(json, requestMethod);
        if(addressData != null)
        {
            // The index is found before refreshUI renders, so selectedIndex matches the incoming
            // JSON.
            initSelectedAddressIndex(selectedAddressJson);
        }
    }

    /**
     * 根据当前页面传递的的selectItem字符串，初始化选中项position
     *
     * @param selectItem 当前选中item字符串
     */
    private void initSelectedAddressIndex(String selectItem) {
        // The first item matching on all seven fields wins; with no match, selectedIndex keeps its
        // earlier value, which starts at 0.
        if (StringUtils.isEmpty(selectItem))
            return;
        for (int i = 0; i < addressData.getAddresses().size(); i++) {
            AddressItem addressItem = addressData.getAddresses().get(i);
            if (adapter.matchesAddressJson(addressItem, selectItem)) {
                selectedIndex = i;
                break;
            }
        }
    }

    public void changeSelectedAddress(int oldKeyIndex, int newKeyIndex) {
        // Only the new index is used; oldKeyIndex is never read.
        this.selectedIndex = newKeyIndex;
        setSelectStr();
        adapter.setSelectedAddress(selectedAddressJson);
        adapter.notifyDataSetChanged();
    }

    //当前选中key对应的字符串
    private void setSelectStr() {
        // Writes the same seven keys that matchesAddressJson compares, so the adapter checks the
        // tapped row and any row with identical field values.
        JSONObject obj = new JSONObject();
        try {
            AddressItem selectedAddressItem = addressData.addresses.get(selectedIndex);
            obj.put("receiverName", selectedAddressItem.receiverName);
            obj.put("mobileNumber", selectedAddressItem.mobileNumber);
            obj.put("province", selectedAddressItem.province);
            obj.put("city", selectedAddressItem.city);
            obj.put("detail", selectedAddressItem.detail);
            obj.put("postCode", selectedAddressItem.postCode);
            obj.put("district", selectedAddressItem.district);
        } catch (JSONException e) {
            //never happen
        }
        selectedAddressJson = NBSJSONObjectInstrumentation.toString(obj);
    }

}
