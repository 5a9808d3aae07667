/*
 * Address management screen in mode "1". A header row sits above the list; the title button adds
 * an address, a tap edits one and a long press deletes one. Deletion stores the row's list index,
 * asks for confirmation and sends method M2148. refreshDataWithName handles that response by
 * removing the stored index locally and copying the new counts and message, rather than rebuilding
 * the list. After every response, refreshRightTxt and refreshHeaderView read remainAddressCount to
 * hide the add button and show the header message once no more addresses can be added.
 */
package com.garrira.android.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import java.util.HashMap;

import service.garrira.model.LuJson;
import service.garrira.model.LuwaRequestModel;

public class AddressCrudController extends AddressController {

    /**
     * List index of the row awaiting deletion, i.e. the ListView position minus the single header;
     * it must stay unchanged until the M2148 response arrives.
     */
    private int pendingDeleteIndex;
    private TextView headerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listMode = "1";
    }

    @Override
    public void ensureUI(ViewGroup parent) {
        super.ensureUI(parent);
        registerEventForItem();
        initTitleBar();
        // Leaving this screen carries tag "BACK" and refresh model 1.
        setBackModel(new BackModel().setBackTag("BACK").setRefreshModel(1));
    }

    @Override
    protected void initEmptyView() {
        emptyView = contentView.findViewById(R.id.iftv_empty_address);
    }

    @Override
    protected void addHeaderView() {
        // This header's text view shows the server's information message only when
        // remainAddressCount is "0".
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_address_header,null);
        headerText = (TextView)view.findViewById(R.id.header_content);
        listView.addHeaderView(view);
    }

    private void initTitleBar() {
        titleView.setTitle("管理地址");
        titleView.setRightVisible(true);
        titleView.setRightText(getResources().getString(R.string.address_crud_txt));
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //埋点
                HashMap<String, Object> trackAttributesMap = new HashMap<String, Object>();
                trackAttributesMap.put("title", "add_address");
                trackAttributesMap.put("category", "myaccount_address_get");
                EventTracker.trackEvent("category", "title", null, null, trackAttributesMap);

                // An empty id with isNew true opens the editor for a new address.
                forwardToLumiEditAddress("", true);
            }
        });
    }

    @Override
    public String getScreenName() {
        return "myaccount_address_get";
    }

    private void registerEventForItem() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a header position is consumed without opening a dialog.
                int realCount = listView.getHeaderViewsCount();
                if(position < realCount)
                    return true;
                // Subtracting 1 relies on exactly one header, the one addHeaderView adds.
                pendingDeleteIndex = position - 1;
                AlertHelper.newBuilder(getActivity()).setMessage("删除收货地址")
                        .setButtons("取消", "确定")
                        .setListener(new AlertHelper.AlertActionListener() {
                            @Override
                            public void onAlertAction(AlertBuilder builder, int which) {
                                // Only alert action value 4 sends the delete; any other action
                                // closes the dialog without a request.
                                if (which == 4) {
                                    httpRequestForDeleteAddress(addressData.getAddresses().get(pendingDeleteIndex).id);
                                }
                            }
                        }).show();
                return true;
            }
        });
    }

    private void httpRequestForDeleteAddress(String addressId) {
        LuwaRequestModel reqModel = new LuwaRequestModel();
        reqModel.url = "/mapp/service/private";
        reqModel.methodName = "M2148";
        reqModel.beanName = AddressJson.class.getName();
        reqModel.method = "POST";
        // The body is a one-field JSON object built by concatenation, e.g. id 123 gives
        // {"addressId":"123"}.
        reqModel.setPostData(reqModel.methodName, "{\"addressId\":\"" + addressId + "\"}");
        requestClient.requestByRequestModel(reqModel);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        refreshRightTxt();
    }

    @Override
    protected void refreshDataWithName(LuJson json, String requestMethod) {
        // A delete response edits the existing list in place: the pending row is removed, the
        // counts and message are copied, and fullfilAddresses is skipped. Any other method falls
        // through to the base class, which replaces addressData.
        if ("M2148".equals(requestMethod)){
            addressData.getAddresses().remove(pendingDeleteIndex);
            addressData.totalAddressCount = ((AddressJson)json).totalAddressCount;
            addressData.remainAddressCount = ((AddressJson)json).remainAddressCount;
            addressData.information = ((AddressJson)json).information;
            return;
        }
        super.refreshDataWithName(json, requestMethod);
    }

    /**
     * A remainAddressCount of "0" shows the message header and disables the title's right
     * container; any other value, including empty, hides the header and enables the container.
     */
    private void refreshHeaderView(){
        //只有remainAddressCount有值,并且为"0"时才显示，否则隐藏
        if (StringUtils.isNotEmpty(addressData.remainAddressCount) && "0".equals(addressData.remainAddressCount)){
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(addressData.information);
            titleView.getRightContainer().setEnabled(false);
            return;
        }
        headerText.setVisibility(View.GONE);
        titleView.getRightContainer().setEnabled(true);
    }
    private void refreshRightTxt() {
        //还可增加条数
        boolean isEnabled = StringUtils.isEmpty(addressData.remainAddressCount)
                || Integer.parseInt(addressData.remainAddressCount) > 0;
        // Example: a remainAddressCount of "" or "2" keeps the add button visible, while "0" hides
        // it; a non-numeric value makes parseInt throw NumberFormatException.
        titleView.setRightVisible(isEnabled);
        refreshHeaderView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row and opens nothing.
        if (position == 0){
            return;
        }
        AddressItem address = addressData.getAddresses().get(position - 1);
        forwardToLumiEditAddress(address.id, false);
    }

    public static Bundle getBundle() {
        // A throwaway instance is created only to reach the instance method getBundle.
        return new AddressCrudController().getBundle("");
    }
}
