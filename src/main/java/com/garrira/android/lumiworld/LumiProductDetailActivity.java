/*
 * Shows the lumi product detail as an H5 fragment and routes back navigation by whether it was
 * opened from a notification. newArguments packs a local webapp URL, JSON parameters and title,
 * back and share flags into H5PageData along with the fragment and UI plugin classes. onCreate and
 * handleNewIntent read the isFromNotify extra into fromNotify, which onKeyBack checks.
 */
package com.garrira.android.lumiworld;

import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.ClubUtils;
import com.garrira.android.v2.app.club.callback.ClubCallback;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.LumiProductDetailH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import garrira.android.fragment.H5PageData;

public class LumiProductDetailActivity extends CommonActivity{
    /**
     * Stays true only if getIntent() returns null; otherwise onCreate sets it from the extra,
     * which is false when absent.
     */
    protected boolean fromNotify = true;

    public static Bundle buildBundle(String productCode, String tradeType) {
        return newArguments(productCode, tradeType);
    }

    //light世界product详情页参数
    public static Bundle newArguments(String productCode, String tradeType) {
        H5PageData currentPageData = new H5PageData();
        currentPageData.url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/lumi_goods.html";
        // loginStatus is "1" when the user is logged in, else "0", e.g.
        // {"productCode":"A1","tradeType":"2","loginStatus":"1"}.
        String jsonParams = String.format("{\"productCode\":\"%s\",\"tradeType\":\"%s\",\"loginStatus\":\"%s\"}", productCode, tradeType, GarriraApplication.user.isLogin() ? "1" : "0");
        currentPageData.params = jsonParams;
        //标题
        currentPageData.showTitle = "1";
        //返回
        currentPageData.backText = "返回";
        
        //分享按钮
        currentPageData.showShareButton = "1";
        currentPageData.shareContentFlag = "1";
        currentPageData.shareUrlFlag = "1";
        currentPageData.shareImageFlag = "1";

        Bundle arguments = new Bundle();
        arguments.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        arguments.putSerializable("key_ui_plugin", LumiProductDetailH5UiPlugin.class);
        arguments.putSerializable("LAST_PAGE_DATA", currentPageData);
        return arguments;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent()!=null) {
            fromNotify = getIntent().getBooleanExtra("isFromNotify", false);
        }
    }
    
    public boolean onKeyBack(boolean isTrackBack) {
        // When opened from a notification, back opens the lumi home route and finishes, returning
        // true so the default back handling is skipped.
        if (fromNotify) {
            JumpRouter.openUrl(this, "garrira://lumihome");
            finish();
            return true;
        }else{
            return super.onKeyBack(isTrackBack);
        }
    }

    protected boolean handleNewIntent(Intent intent,Bundle bundle) {
        fromNotify = intent.getBooleanExtra("isFromNotify", false);
        boolean gotoLumiDetail = intent.getBooleanExtra("gotoLumiDetail", false);
        // Pops every back-stack entry immediately, one at a time, before a fresh detail fragment
        // may be pushed.
        int stackNumber = this.getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < stackNumber; i++) {
            this.getSupportFragmentManager().popBackStackImmediate();
        }
        // Puts the lumi UI plugin into the incoming bundle so the new fragment uses it; the
        // superclass handler still runs afterwards either way.
        if(fromNotify || gotoLumiDetail){
            bundle.putSerializable("key_ui_plugin", LumiProductDetailH5UiPlugin.class);
            JumpRouter.with(this).withArguments(bundle).startFragment(DeprecatedH5Fragment.class);
        }
        return super.handleNewIntent(intent, bundle);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The callback is empty, so only the check itself has an effect.
        ClubUtils.checkClub(this, new ClubCallback() {

            @Override
            public void onCallback() {

            }
        }, true, true);
    }
}
