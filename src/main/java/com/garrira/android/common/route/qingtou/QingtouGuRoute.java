/*
 * Opens the QingtouGu screen through FinanceAppFacade and forwards every URL parameter as a string
 * extra under its own key.
 */
package com.garrira.android.common.route.qingtou;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;

import java.util.Map;

public class QingtouGuRoute extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        // A null ParsedUrl or a null parameter map yields an empty bundle rather than an error.
        if(parsedUrl != null && parsedUrl.params != null) {
            for (Map.Entry<String, String> entry : parsedUrl.params.entrySet()) {
                // Null values in the map are stored as null strings.
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        FinanceAppFacade.gotoQingtouGu(context, bundle);
    }
}
