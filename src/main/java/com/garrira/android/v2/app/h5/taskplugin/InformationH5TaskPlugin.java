/*
 * Handles the "news_detail" JS call. It stores the article JSON in the local cache, then opens
 * InfoDetailActivity with the article's URL, title, icon, id and abstract in a Bundle.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.cache2.CacheDbManager;
import com.garrira.android.fragment.InfoDetailActivity;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

public class InformationH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {

    public InformationH5TaskPlugin(DeprecatedH5Fragment vc) {
        super(vc);
    }

    /**
     * 打开资讯详情页面
     */
    @JsMethodName(value = "news_detail")
    public void newsDetail(JSONObject taskTree) {
        try {
            // getString throws on a missing key, so id, url, title, icon and abstract are all
            // required. The cache write runs first, though, so an article missing a later key is
            // still saved even though the page does not open.
            String id = taskTree.getString("id");
            CacheDbManager.getInstance().saveInformation(id, taskTree.toString());
            Bundle bundle = new Bundle();
            bundle.putString("page", taskTree.getString("url"));
            bundle.putString("title", taskTree.getString("title"));
            bundle.putString("icon", taskTree.getString("icon"));
            bundle.putString("subjectId", String.valueOf(id));
            bundle.putString("abstractText", taskTree.getString("abstract"));
            // FLAG_ACTIVITY_SINGLE_TOP makes Android reuse an InfoDetailActivity that is already
            // on top instead of stacking another one.
            JumpRouter.from(getTaskVC().getActivity())
                    .withBundle(bundle)
                    .to(InfoDetailActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
