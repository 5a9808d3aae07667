/*
 * Turns a parsed jump link into a bundle that opens RiskFragment inside RootControllerActivity
 * with ACCESS_QUESTION page data. createBundle builds that bundle from the link's sourceType
 * parameter, and open hands the same bundle to JumpRouter.
 */
package com.garrira.android.myaccount.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.ui.fragment.RiskFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.PageJsonBuilder;

public class AccessQuestionJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {

        // This is null when the link has no sourceType. org.json's put then stores no key, so the
        // page data becomes an empty object.
        String sourceType = parsedUrl.params.get("sourceType");
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("sourceType", sourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle extras = new Bundle();
        // The fragment class name travels as a string under this key, spelled exactly as it
        // stands.
        extras.putString("fragment_instace", RiskFragment.class.getName());
        // The last two arguments are always empty strings. Only the page type and the serialized
        // sourceType object vary between calls.
        String pageConfigJson = PageJsonBuilder.buildPageJsonFull(PageJsonBuilder.PageType.ACCESS_QUESTION, NBSJSONObjectInstrumentation.toString(dataJson), "", "");
        extras.putString("LAST_PAGE_DATA", pageConfigJson);
        return extras;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter.from(context)
                .withBundle(bundle)
                .inContainer(RootControllerActivity.class);
    }
}
