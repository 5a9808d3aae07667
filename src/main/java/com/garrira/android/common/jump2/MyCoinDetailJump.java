/*
 * Builds a complete H5PageData for the coin detail web page inside createBundle, including coinId
 * from the URL. It stores that page data with DeprecatedH5Fragment named as the fragment to show.
 * open only forwards the bundle to CommonActivity, so it needs a bundle produced by createBundle.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.json.JSONObject;

import garrira.android.fragment.H5PageData;

public class MyCoinDetailJump
    extends JumpHandler
{

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl)
    {
        // The lookup is case-sensitive: a missing "coinId" gives null here, and a null params map
        // would throw NullPointerException.
        String coinId = parsedUrl.params.get("coinId");

        H5PageData h5PageData = new H5PageData();
        h5PageData.url=HybridUpdateManager.getLocalWebappUrl()+"/app/z/my_coin_detail.html";
        // The title is the configured coupon name followed by a fixed suffix, so it changes with
        // CouponTextUtils.
        h5PageData.title = CouponTextUtils.getCouponName()+"详情";
        h5PageData.subTitle = " ";

        // String.valueOf and JSONObject.quote turn a missing id into the JSON string "null" and
        // escape any quotes; for example, coinId 42 gives {"fromServer": "1","coinNum": "42"}.
        h5PageData.data = "{"+
                "\"fromServer\": \"1\"," +
                "\"coinNum\": " + JSONObject.quote(String.valueOf(coinId)) +
                "}";
        h5PageData.titleBarVisible="1";
        h5PageData.bottomTabVisible="1";
        Bundle bundle =new Bundle();
        bundle.putSerializable("LAST_PAGE_DATA",h5PageData);
        bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle)
    {
        JumpRouter.with(context).withBundle(bundle).start(CommonActivity.class);
    }

}
