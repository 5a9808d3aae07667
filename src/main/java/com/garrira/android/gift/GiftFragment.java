/*
 * Hosts the gift screen. The fragment reads the starting tab from its arguments, creates one
 * GiftModel loader in onCreate, and builds a GiftRootView around that loader and tab in
 * onCreateView. onCreate must therefore run first, or the view would get a null loader. The
 * resume, refresh and pause methods forward to the root view only while it exists. onDestroy
 * releases the view, then the loader, and clears both references. showCoinDetail opens a local web
 * page for a coin amount through JumpRouter.
 */
package com.garrira.android.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import garrira.android.fragment.H5PageData;
import garrira.android.fragment.GarriraBaseFragmentV2;

public class GiftFragment extends GarriraBaseFragmentV2 {

    private int tabIndex;

    private GiftRootView rootView;

    private GiftModel loader;

    /**
     * The arguments carry this fragment's class name under the key as spelled here, and the tab
     * index under "gift_tab". onCreate reads the tab index back.
     */
    public static Bundle createArguments(int tabIndex) {
        Bundle args = new Bundle();
        args.putString("fragment_instace", GiftFragment.class.getName());
        args.putInt("gift_tab", tabIndex);
        return args;
    }

    public void showCoinDetail(String number, Class<? extends GarriraBaseFragmentV2> lastPageReference) {
        // An empty or missing number opens nothing.
        if (StringUtils.isNotEmpty(number)) {
            try {
                H5PageData h5PageData = new H5PageData();
                // The page comes from the locally installed web app, not from a remote address.
                h5PageData.url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/my_coin_detail.html";
                h5PageData.title = CouponTextUtils.getCouponName() + "详情";
                h5PageData.subTitle = " ";
                // The number is concatenated into the JSON unchanged. For example, "12" gives
                // {"fromServer": "1","coinNum": "12"}.
                h5PageData.jsonData = "{\"fromServer\": \"1\",\"coinNum\": \"" + number + "\"}";
                h5PageData.primaryFlag = "1";
                h5PageData.secondaryFlag = "1";
                Bundle args = new Bundle();
                args.putSerializable("LAST_PAGE_DATA", h5PageData);
                // The target fragment class is chosen by the caller, and it receives the page data
                // under "LAST_PAGE_DATA".
                JumpRouter.from(this).withArguments(args).jumpTo(lastPageReference);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing "gift_tab" key gives tab 0. Without any arguments, tabIndex keeps its
            // default of 0.
            tabIndex = getArguments().getInt("gift_tab", 0);
        }
        loader = new GiftModel(getActivity());
    }

    @Override public void onDestroy() {
        super.onDestroy();

        if (rootView != null) {
            // Release drops the root view's children and the references it holds.
            rootView.release();
            rootView = null;
        }
        if (loader != null){
            loader.release();
            loader = null;
        }
    }

    public void resumeRootView() {
        if (rootView != null) {
            rootView.showProgress();
        }
    }

    public void refreshRootView() {
        if (rootView != null) {
            rootView.notifyLoader();
        }
    }

    public void pauseRootView() {
        if (rootView != null) {
            rootView.hideProgress();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new root view is built every time the view is created, and each one shares the loader
        // made in onCreate.
        rootView = new GiftRootView(getActivity(), this, loader, tabIndex);
        return rootView;
    }

    @Override public String getScreenName() {
        return "my_gift";
    }
}
