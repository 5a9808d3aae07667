/*
 * Opens SellOffRecordActivity with an integer "index" taken from the URL.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.app.myaccount.ui.fragment.SellOffRecordActivity;

import java.util.HashMap;

public class SellOffRecordJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl)
    {
        Bundle bundle = new Bundle();

        HashMap<String, String> parmas = parsedUrl.params;
        // The index is stored as an int, with 0 given to NumberUtils.parseInt as the fallback
        // value, so the target has to read it with getInt and not getString.
        int index = NumberUtils.parseInt(parmas.get("index"), 0);

        bundle.putInt("index", index);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle)
    {

        JumpRouter.with(context)
                .withBundle(bundle)
                .start(SellOffRecordActivity.class);
    }



}
