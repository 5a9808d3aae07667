package com.garrira.android.address;

/**
 * One delivery address of the user, as AddressJson reads it from the address list reply.
 */
public class AddressItem {
    public String id;
    public String receiverName;
    public String mobileNumber;
    public String defaultFlag;
    public String province;
    public String city;
    public String district;
    public String street;
    public String detail;
    public String postCode;
    public String areaCode;
    public String areaName;
    public String mobileArea;
    public String phoneSection;
    public String phoneCode;
    public String phoneArea;
    public String phoneExt;
}
