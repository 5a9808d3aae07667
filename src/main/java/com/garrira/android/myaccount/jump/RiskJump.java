/*
 * Launches RiskFragment as an H5 page hosted in the root activity. Its RISK page data records
 * RiskFragment.backTag under the key from. The incoming link and bundle are not used.
 */
package com.garrira.android.myaccount.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.ui.fragment.RiskFragment;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.PageJsonBuilder;

/**
 * 风险页面
 */
public class RiskJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        try {
            JSONObject data = new JSONObject();
            data.put("from", RiskFragment.backTag);

            // The built page JSON string is parsed back into a JSONObject for setPageData. A
            // string that is not valid JSON throws here, and nothing launches.
            H5PageBuilder
                    .of(context)
                    .setPageClass(RiskFragment.class)
                    .setPageData(new JSONObject(PageJsonBuilder.buildPageJsonWithData(PageJsonBuilder.PageType.RISK, NBSJSONObjectInstrumentation.toString(data))))
                    .setUseRootActivity(true)
                    .launch();
        } catch (JSONException e) {
            // Any JSONException from building or parsing the data is only logged, and the page is
            // not opened.
            e.printStackTrace();
        }
    }
}
