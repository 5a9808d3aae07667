/*
 * Holds the address-list response. addressList is the raw array, and fullfilAddresses converts it
 * into the AddressItem objects in addresses that the controllers and adapter read. information,
 * totalAddressCount and remainAddressCount stay as strings, and the delete flow copies them from
 * the newer response.
 */
package com.garrira.android.address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import service.garrira.model.LuJson;

public class AddressJson extends LuJson {
    public ArrayList<AddressItem> addresses = new ArrayList<>();
    public JSONArray addressList;
    public String information;
    public String totalAddressCount;
    public String remainAddressCount;

    /**
     * Rebuilds addresses from scratch with one item per array element, in order, so repeated calls
     * leave no duplicates. optString turns missing keys into empty strings, so no field is left
     * null.
     */
    public void fullfilAddresses() {
        addresses.clear();
        for (int i = 0; i < addressList.length(); i++) {
            JSONObject joAddress = addressList.optJSONObject(i);
            AddressItem addressItem = new AddressItem();
            addressItem.mobileNumber = joAddress.optString("mobileNumber");
            addressItem.receiverName = joAddress.optString("receiverName");
            addressItem.defaultFlag = joAddress.optString("defaultFlag");
            addressItem.province = joAddress.optString("province");
            addressItem.id = joAddress.optString("id");
            addressItem.areaCode = joAddress.optString("areaCode");
            addressItem.areaName = joAddress.optString("areaName");
            addressItem.city = joAddress.optString("city");
            addressItem.district = joAddress.optString("district");
            addressItem.street = joAddress.optString("street");
            addressItem.detail = joAddress.optString("detail");
            addressItem.postCode = joAddress.optString("postCode");
            addressItem.mobileArea = joAddress.optString("mobileArea");
            addressItem.phoneSection = joAddress.optString("phoneSection");
            addressItem.phoneCode = joAddress.optString("phoneCode");
            addressItem.phoneArea = joAddress.optString("phoneArea");
            addressItem.phoneExt = joAddress.optString("phoneExt");
            addresses.add(addressItem);
        }
    }

    public ArrayList<AddressItem> getAddresses() {
        return addresses;
    }
}
