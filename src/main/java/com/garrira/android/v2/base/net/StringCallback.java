package com.garrira.android.v2.base.net;

import com.garrira.android.cat.CatReporter;
import com.garrira.android.cat.bean.CatDataItem;
import com.garrira.android.v2.base.net.model.GarriraHttpResponseData;

/**
 * Callback of a service call made through ApiClient: it is told the request code the call was sent
 * under and, from the profiler, the timing of the call.
 */
public abstract class StringCallback<T> extends HttpCallback<T> {

    protected String mRequestCode;

    private CatDataItem catData;

    public void setRequestCode(String requestCode) {
        this.mRequestCode = requestCode;
    }

    public String getRequestCode() {
        return mRequestCode;
    }

    public void setCatProfileInfo(CatDataItem catData, GarriraHttpResponseData responseData) {
        this.catData = catData;
        catData.afterCall(responseData);
        CatReporter.getInstance().addItem(catData);
    }

    /** Business result code of the response, kept with the call's timing. */
    public void setBusinessCodeForCat(String code, String subcode) {
        if (catData != null) {
            catData.businessCode = code;
            catData.subCode = subcode;
        }
    }
}
