/*
 * Turns a parsed message-center link into a bundle holding msgId and categoryName, then opens the
 * message detail H5 page for that message and tracks the view as coming from push. open reads only
 * the two keys that createBundle writes, so a bundle built elsewhere needs the same keys.
 */
package com.garrira.android.v2.app.messagecenter.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.messagecenter.MessageCenterTracker;
import com.garrira.android.v2.app.messagecenter.fragment.MessageCenterDetailFragment;
import com.garrira.android.v2.app.messagecenter.plugin.MessageCenterDetailUiPlugin;

import java.util.HashMap;

public class MessageCenterListJump extends JumpHandler{
    public MessageCenterListJump() {
        super();
    }

    @Override
    public Bundle createBundle(ParsedUrl uri) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = uri.params;
        // The link's query keys are read in lowercase ("msgid", "categoryname"); a missing key
        // stores null, which open passes to getDetailUrl.
        bundle.putString("msgId", params.get("msgid"));
        bundle.putString("categoryName", params.get("categoryname"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        Context cxt = GarriraUtils.findActivityContext(context, 100);
        String msgId = bundle.getString("msgId");
        String categoryName = bundle.getString("categoryName");
        String url = MessageCenterDetailFragment.getDetailUrl(msgId, categoryName);
        // The detail page reuses the last page data kept for the same URL.
        H5PageBuilder.of(cxt)//
                .setUiPlugin(MessageCenterDetailUiPlugin.class)//
                .setUseRootActivity(true)
                .setPageData(MessageCenterDetailFragment.getLastPageData(url))
                .setPageClass(MessageCenterDetailFragment.class)//
                .launch();
        // Runs right after launch, with "push" as both source values and the detail URL alongside
        // the message id.
        MessageCenterTracker.trackMessageViewDetailed("push", "push", url, msgId);
    }

}
