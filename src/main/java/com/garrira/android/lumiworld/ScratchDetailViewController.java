/*
 * Drives a scratch-card lottery screen: it builds the view tree by hand, declares the page's two
 * chained POST requests, and hands every response and failure to a ScratchBiz. The biz decides the
 * card state and calls back into the public show methods, which swap between state cards inflated
 * lazily from ViewStubs. A main-looper Handler, shared with the biz, times the card entry, the win
 * overlay and the refresh that follows it. onCreate must run before ensureUI, because ensureUI
 * registers the biz as the scratch listener and reads the product name from it. The danmu marquee
 * is paused or stopped to follow the fragment's pause and hidden state.
 */
package com.garrira.android.lumiworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.address.AddressManageController;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.lumiworld.Danmu.DanmuView;
import com.garrira.android.ui.TextRubbler;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.MyLumiH5UiPlugin;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jv.framework.model.JVRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaRequestModel;
import service.garrira.model.LuwaViewModel;

/**
 * Registers itself as the click listener for most widgets, and onClick dispatches on the view id.
 */
public class ScratchDetailViewController extends LuwaViewController {

    /**
     * Root of the inflated layout. Nearly every findViewById goes through it, so the show methods
     * only work after ensureUI has assigned it.
     */
    private ScrollView rootScrollView;
    /**
     * Scratch surface. The biz is its scratch listener, and it is released and nulled in
     * onDestroy.
     */
    private TextRubbler rubbler;
    /**
     * Released and nulled in onDestroy, and each marquee method checks it for null.
     */
    private DanmuView danmuView;

    /**
     * The state card views from here on are inflated from ViewStubs the first time they are shown
     * and stay null until then; clearCardView hides only those that exist.
     */
    private View noLumiView;
    private TextView peopleText;
    private TextView prizeText;
    private TextView loginText;
    private TextView lumiText;
    /**
     * Shared by showWinView and showSelectAdressView, which differ only in which address widgets
     * they show.
     */
    private View winView;
    private ImageView backgroundView;
    /**
     * Three stacked back layers drawn behind the state cards. They always hold the same bitmap,
     * set in setRubblerBackLayers.
     */
    private ImageView rubblerBack1;
    private ImageView rubblerBack2;
    private ImageView rubblerBack3;
    private View overView;
    private View noChanceView;
    private View cardContainer;
    private View failView;
    /**
     * Full-screen overlay added on top of the root; while it is visible its touch listener
     * swallows every touch.
     */
    private View scratchWinView;
    private View waitingView;
    /**
     * Created on the main looper in onCreate and shared with the biz; set to null in onDestroy.
     */
    private Handler handler;
    private View netErrorView;

    /**
     * Makes startRubblerAnim run its entry animation only once for each controller instance.
     */
    private boolean firstStart = true;
    /**
     * True while the screen is paused or hidden; refreshFlipper starts the marquee only when it is
     * false.
     */
    private boolean hidden;

    /**
     * Created in onCreate and set to null in onDestroy, so late callbacks check it before use.
     */
    private ScratchBiz biz;
    /**
     * Last address JSON returned from the address page. It prefills that page on the next visit
     * and stays null until the first return.
     */
    private String addressJson;


    /**
     * Builds the arguments that onCreate reads back. productCode is inserted into the JSON
     * verbatim, so "A1" gives {"productCode":"A1"}, and getIocString must be able to parse that
     * string again.
     */
    public Bundle getBundle(String productCode, String tradeType, String productName) {
        String json = "{\"productCode\":\"" + productCode + "\"}";
        Bundle bundle = super.getBundle(json);
        bundle.putString("productName", productName);
        bundle.putString("tradeType", tradeType);
        bundle.putString("productCode", productCode);
        return bundle;
    }

    /**
     * Builds the page config: main request M2139, loaded into ScratchDataModel, chained to M2140,
     * loaded into ScratchPrizeModel. If extraJson is not JSON or lacks productCode, the exception
     * is printed and null is returned.
     */
    @Override
    public String getIocString(String extraJson) {
        String data = null;
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(extraJson);
            LuwaViewModel viewModel = new LuwaViewModel();
            viewModel.naviBarStyle = "0";
            viewModel.pullMode = "-1";
            // Marks M2139 as the main request of the page.
            viewModel.mainReqKey = "M2139";
            LuwaRequestModel requestModel1 = new LuwaRequestModel();
            LuwaRequestModel requestModel2 = new LuwaRequestModel();


            requestModel1.url = "/mapp/service/public";
            requestModel1.methodName = "M2139";
            requestModel1.beanName = ScratchDataModel.class.getName();
            requestModel2.isShowLoading = "2";

            requestModel1.method = "POST";
            // nextMethodName here and frontMethodName on the second model link the two, so M2140
            // follows M2139.
            requestModel1.nextMethodName = "M2140";

            // The product code from the arguments plus the "APP" channel marker; it is
            // concatenated in, not escaped.
            String postData = "{\"productCode\":\"" + json.getString("productCode") + "\" , \"ct\":\"APP\"}";

            requestModel1.setPostData("M2139", postData);

            viewModel.addRequestMethod(requestModel1);

            requestModel2.url = "/mapp/service/public";
            requestModel2.frontMethodName = "M2139";
            requestModel2.methodName = "M2140";
            // The follow-up request is configured with a different isShowLoading value than the
            // main request.
            requestModel2.isShowLoading = "0";
            requestModel2.beanName = ScratchPrizeModel.class.getName();
            requestModel2.method = "POST";

            // Only the first page of the prize list is asked for; startScratchAnim sends the same
            // body to refresh the list after a win.
            String postData2 = "{\"productCode\":\"" + json.getString("productCode") + "\" , \"pageNo\":\"1\"}";

            requestModel2.setPostData("M2140", postData2);

            viewModel.addRequestMethod(requestModel2);
            data = viewModel.toControllerJsonString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;

    }

    @Override
    public String getScreenName() {
        // Same string that onClick passes as the category to logEvent.
        return "lumi_scratch";
    }

    /**
     * Decodes the whole resource into a bitmap and wraps it. Below API 16 the deprecated
     * setBackgroundDrawable is used, because setBackground only exists from JELLY_BEAN on.
     */
    @SuppressWarnings("deprecation")
    private void setBackground(View view, int resource) {
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), resource);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            view.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * Decodes the resource to a bitmap first, instead of using setImageResource.
     */
    private void setImageRes(ImageView view, int resource) {
        view.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), resource));
    }

    /**
     * 手动构建UI
     */
    @Override
    public void ensureUI(ViewGroup view) {
        // Inflates with a null parent, so the root's XML layout params are not applied; the
        // MATCH_PARENT params passed to addView below supply them.
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootScrollView = (ScrollView)inflater.inflate(R.layout.fragment_scratch, null);

        this.rubbler = (TextRubbler)rootScrollView.findViewById(R.id.rubbler);
        // biz must already exist, which holds because onCreate creates it before the UI is built.
        rubbler.setScratchListener(biz);
        setBackground(rubbler, R.drawable.ticketinside);

        this.cardContainer = rootScrollView.findViewById(R.id.rubbler_container);
        setBackground(cardContainer, R.drawable.ticketborder);

        this.backgroundView = (ImageView)rootScrollView.findViewById(R.id.background);
        setImageRes(backgroundView, R.drawable.scratch_bg);

        this.rubblerBack1 = (ImageView)rootScrollView.findViewById(R.id.rubbler_back1);
        this.rubblerBack2 = (ImageView)rootScrollView.findViewById(R.id.rubbler_back2);
        this.rubblerBack3 = (ImageView)rootScrollView.findViewById(R.id.rubbler_back3);

        // The back layers start with ticket1; the waiting and over states swap in other artwork
        // later.
        setRubblerBackLayers(R.drawable.ticket1);

        TextView mAvailableLumi = (TextView) rootScrollView.findViewById(R.id.notitle_rightaction);
        mAvailableLumi.setText("可用" + CouponTextUtils.getPointsName() + ": ");

        this.loginText = (TextView)rootScrollView.findViewById(R.id.notitle_login);
        this.loginText.setOnClickListener(this);

        this.lumiText = (TextView)rootScrollView.findViewById(R.id.notitle_lumi);
        this.lumiText.setOnClickListener(this);

        this.peopleText = (TextView)rootScrollView.findViewById(R.id.product_people);
        this.prizeText = (TextView)rootScrollView.findViewById(R.id.product_prize);
        this.danmuView = (DanmuView)rootScrollView.findViewById(R.id.flipper_line1);
        // Prepares the danmu drawing surface before any data is set by refreshFlipper.
        danmuView.addSurface();

        TextView mBackView = (TextView)rootScrollView.findViewById(R.id.notitle_back);
        mBackView.setTypeface(GarriraApplication.iconFont);
        mBackView.setOnClickListener(this);

        TextView productTitle = (TextView)rootScrollView.findViewById(R.id.product_title);
        productTitle.setOnClickListener(this);
        // Product name copied from the arguments in onCreate; it is null if no arguments were
        // given.
        productTitle.setText(biz.getResultObject().productName);


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.addView(rootScrollView, params);


        // Overlay added after the root, so it draws over the card. The click listener only
        // brackets the trace calls, and the touch listener returns true so nothing underneath can
        // be scratched while the win animation plays.
        this.scratchWinView = inflater.inflate(R.layout.scratch_win_view, null);
        scratchWinView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        scratchWinView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.addView(scratchWinView, params);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posts run on the main thread, so animation runnables and biz callbacks can touch views.
        handler = new Handler(Looper.getMainLooper());
        biz = new ScratchBiz(this, handler);
        // Copies the three argument strings into the biz result object; if there are no arguments
        // they stay unset.
        if (getArguments() != null && biz.getResultObject() != null) {
            biz.getResultObject().productName = getArguments().getString("productName");
            biz.getResultObject().tradeType = getArguments().getString("tradeType");
            biz.getResultObject().productCode = getArguments().getString("productCode");
        }
        // This tag is sent as ALIAS to the address page, so that page returns here through
        // onBackToTarget.
        setBackCustomTag("ScratchDetailViewController");
    }

    private void recycleBitmapInView(View view) {
    }

    private void recycleBitmap() {
        recycleBitmapInView(waitingView);
        recycleBitmapInView(winView);
        recycleBitmapInView(failView);
        recycleBitmapInView(overView);
        recycleBitmapInView(noChanceView);
        recycleBitmapInView(noLumiView);
        recycleBitmapInView(netErrorView);

        recycleBitmapInView(cardContainer);

        recycleBitmapInView(backgroundView);
        recycleBitmapInView(rubblerBack1);
        recycleBitmapInView(rubblerBack2);
        recycleBitmapInView(rubblerBack3);

    }

    @Override
    public void onDestroy() {
        // Releases the danmu view, rubbler and biz and nulls them. Runnables already posted and
        // late responses then reach the null checks in startScratchAnim, onClick and the request
        // callbacks.
        super.onDestroy();

        if (danmuView != null ) {
            danmuView.release();
            danmuView = null;
        }

        recycleBitmap();

        if (rubbler != null ) {
            rubbler.release();
            recycleBitmapInView(rubbler);
            rubbler = null;
        }
        if (biz != null ){
            biz.release();
            biz = null;
        }
        handler = null;
        System.gc();
    }

    /**
     * Decodes one bitmap and shares it across all three layers. It reads the application's
     * resources, not the fragment's, and needs ensureUI to have assigned the image views.
     */
    public void setRubblerBackLayers(int resource) {
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(GarriraApplication.getApp().getResources(), resource);
        rubblerBack1.setImageBitmap(bitmap);
        rubblerBack2.setImageBitmap(bitmap);
        rubblerBack3.setImageBitmap(bitmap);

    }

    /**
     * 抽奖动画
     */
    private void startScratchAnim() {
        scratchWinView.setVisibility(View.VISIBLE);
        final View scratchFrame = scratchWinView.findViewById(R.id.scratch_frame);
        final ImageView frameImage = (ImageView)scratchWinView.findViewById(R.id.frame_image);
        frameImage.setImageResource(R.drawable.scratch_win);
        final AnimationDrawable frameDrawable = (AnimationDrawable)frameImage.getDrawable();
        // Not one-shot, so the frames loop until stop is called in the delayed runnable.
        frameDrawable.setOneShot(false);
        // A zero delay still defers the start to a later pass of the main loop, after the overlay
        // has been made visible.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (scratchFrame == null || frameImage == null || frameDrawable == null) {
                    return;
                }
                frameImage.setVisibility(View.VISIBLE);
                frameDrawable.start();
                AnimationSet translateAlphaAnimationSet = new AnimationSet(true);
                // Absolute pixel values: the frame moves from 100 px below its place up to 0, with
                // no horizontal change.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        TranslateAnimation.ABSOLUTE, //fromXType,
                        0, //fromXValue,
                        TranslateAnimation.ABSOLUTE, //toXType,
                        0, //toXValue,
                        TranslateAnimation.ABSOLUTE, //fromYType,
                        100, //fromYValue,
                        TranslateAnimation.ABSOLUTE, //toYType,
                        0 //toYValue
                );
                translateAnimation.setDuration(500);
                translateAlphaAnimationSet.addAnimation(translateAnimation);

                // Keeps the frame at its end position instead of snapping back to the 100 px
                // offset.
                translateAlphaAnimationSet.setFillAfter(true);
                scratchFrame.startAnimation(translateAlphaAnimationSet);
            }
        }, 0);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                frameDrawable.stop();
                scratchWinView.setVisibility(View.GONE);
                // The biz may have been released by onDestroy during the 2-second wait.
                if (biz == null || biz.getResultObject() == null) {
                    return;
                }
                biz.sendRequest("/mapp/service/public", "M2140", null, null,
                        "{\"productCode\":\"" + biz.getResultObject().productCode + "\" , \"pageNo\":\"1\"}", "0");

            }
        }, 2000);


    }

    public void setupScratchArea(boolean isGrey, long lumi, long fixedDepositsInChristmas, long times) {
        List<String> texts = new ArrayList<String>();
        List<Integer> textSizes = new ArrayList<Integer>();
        List<String> textColors = new ArrayList<String>();
        // Sizes of 30, 15 and 10 dp are converted to pixels for the current density.
        int scratchTextSize = DensityUtil.dip2px(getActivity(), 30.0F);
        int normalTextSize = DensityUtil.dip2px(getActivity(), 15.0F);
        int lumiTextSize = DensityUtil.dip2px(getActivity(), 10.0F);
        texts.add("刮开这里");
        textSizes.add(scratchTextSize);
        textColors.add("#ffffff");

        // The leading newline starts the cost on a new line below the prompt; numbers use the
        // yellow color, labels use white.
        texts.add("\n" + String.valueOf(lumi));
        textSizes.add(normalTextSize);
        textColors.add("#fcdd54");

        texts.add("@lumi");
        textSizes.add(lumiTextSize);
        textColors.add("#ffffff");

        // The plus sign, currency sign and amount segments appear only when the deposit is above
        // zero.
        if (fixedDepositsInChristmas > 0) {
            texts.add(" + ");
            textSizes.add(normalTextSize);
            textColors.add("#ffffff");

            texts.add("\u00a5");
            textSizes.add(lumiTextSize);
            textColors.add("#ffffff");

            texts.add(String.valueOf(fixedDepositsInChristmas));
            textSizes.add(normalTextSize);
            textColors.add("#fcdd54");
        }
        texts.add("  刮一次");
        textSizes.add(normalTextSize);
        textColors.add("#ffffff");

        texts.add("\n今天还有");
        textSizes.add(normalTextSize);
        textColors.add("#ffffff");

        texts.add(String.valueOf(times));
        textSizes.add(normalTextSize);
        textColors.add("#fcdd54");

        texts.add("次机会");
        textSizes.add(normalTextSize);
        textColors.add("#ffffff");

        // The cover drawable and the text segments are handed to the rubbler together.
        rubbler.initScratch(R.drawable.ticketcover, texts, textSizes, textColors, true);

        // If the card is not grey, a touch while logged out opens the login page and is consumed.
        // A touch while logged in returns false, so the rubbler handles it as scratching. A grey
        // card removes both listeners.
        if (!isGrey) {
            rubbler.setOnClickListener(this);
            rubbler.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 未登录时拦截触摸并跳转登录
                    if (!GarriraApplication.user.isLogin()) {
                        LoginNavigator.openLoginPage((Context) getActivity());
                        return true;
                    }
                    return false;
                }
            });

        } else {
            rubbler.setOnClickListener(null);
            rubbler.setOnTouchListener(null);
        }
        // Only the first call animates the card in; later calls just redraw.
        startRubblerAnim();
        rootScrollView.invalidate();


    }

    /**
     * A ViewStub can be inflated only once, so the first call inflates and wires the start button
     * and later calls just show the existing view.
     */
    public void showWaitingView(String startTime) {
        if (waitingView == null) {
            waitingView = ((ViewStub)rootScrollView.findViewById(R.id.waiting_to_start)).inflate();
            setBackground(waitingView, R.drawable.ticket2);

            View button = rootScrollView.findViewById(R.id.start_button);
            button.setOnClickListener(this);
        } else {
            waitingView.setVisibility(View.VISIBLE);
        }
        rubblerBack1.setVisibility(View.VISIBLE);
        rubblerBack2.setVisibility(View.VISIBLE);
        rubblerBack3.setVisibility(View.VISIBLE);
        // INVISIBLE, not GONE, so the card container keeps its space and the state card takes its
        // place visually.
        cardContainer.setVisibility(View.INVISIBLE);
        TextView timeText = (TextView)rootScrollView.findViewById(R.id.start_time);
        timeText.setText(startTime);
        // Waiting state swaps the back layers to ticket2.
        setRubblerBackLayers(R.drawable.ticket2);
    }

    /**
     * Label text combines the points name from CouponTextUtils with a fixed suffix; it is set only
     * on first inflation.
     */
    public void showNoLumiView() {
        if (noLumiView == null) {
            noLumiView = ((ViewStub)rootScrollView.findViewById(R.id.nolumi)).inflate();
            TextView mNoLumiText = (TextView) noLumiView.findViewById(R.id.tv_no_tong_coin);
            mNoLumiText.setText(CouponTextUtils.getPointsName() + "不足");
            setBackground(noLumiView, R.drawable.ticket4);
        } else {
            noLumiView.setVisibility(View.VISIBLE);
        }
        cardContainer.setVisibility(View.INVISIBLE);
        rubblerBack1.setVisibility(View.VISIBLE);
        rubblerBack2.setVisibility(View.VISIBLE);
        rubblerBack3.setVisibility(View.VISIBLE);
    }

    public void showNoChanceView() {
        if (noChanceView == null) {
            noChanceView = ((ViewStub)rootScrollView.findViewById(R.id.nochance)).inflate();
            setBackground(noChanceView, R.drawable.ticket4);
        } else {
            noChanceView.setVisibility(View.VISIBLE);
        }
        cardContainer.setVisibility(View.INVISIBLE);
        rubblerBack1.setVisibility(View.VISIBLE);
        rubblerBack2.setVisibility(View.VISIBLE);
        rubblerBack3.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as the other states, but it also switches the back layers to ticket5.
     */
    public void showOverView() {
        if (overView == null) {
            overView = ((ViewStub)rootScrollView.findViewById(R.id.over)).inflate();
            setBackground(overView, R.drawable.ticket5);

        } else {
            overView.setVisibility(View.VISIBLE);
        }
        cardContainer.setVisibility(View.INVISIBLE);
        setRubblerBackLayers(R.drawable.ticket5);
        rubblerBack1.setVisibility(View.VISIBLE);
        rubblerBack2.setVisibility(View.VISIBLE);
        rubblerBack3.setVisibility(View.VISIBLE);
    }

    /**
     * 选择收货地址View
     */
    public void showSelectAdressView() {
        if (winView == null) {
            winView = ((ViewStub)rootScrollView.findViewById(R.id.win)).inflate();
            setBackground(winView, R.drawable.ticket3);
            rootScrollView.findViewById(R.id.win_btn).setOnClickListener(this);
        } else {
            winView.setVisibility(View.VISIBLE);
        }
        TextView address = (TextView)rootScrollView.findViewById(R.id.address);
        address.setVisibility(View.INVISIBLE);
        address.setOnClickListener(this);
        ((TextView)rootScrollView.findViewById(R.id.selectedaddr)).setVisibility(View.VISIBLE);
        TextView modifyAddr = (TextView)rootScrollView.findViewById(R.id.modifyaddr);
        modifyAddr.setVisibility(View.VISIBLE);
        modifyAddr.setOnClickListener(this);
        cardContainer.setVisibility(View.INVISIBLE);
        rubblerBack1.setVisibility(View.VISIBLE);
        rubblerBack2.setVisibility(View.VISIBLE);
        rubblerBack3.setVisibility(View.VISIBLE);
    }

    /**
     * 显示抽奖成功backCard
     *
     * @param productType 奖品类型
     */
    public void showWinView(String productType) {
        stopMarqueScroll();
        startScratchAnim();
        if (winView == null) {
            winView = ((ViewStub)rootScrollView.findViewById(R.id.win)).inflate();
            setBackground(winView, R.drawable.ticket3);
            rootScrollView.findViewById(R.id.win_btn).setOnClickListener(this);
        } else {
            winView.setVisibility(View.VISIBLE);
        }
        TextView address = (TextView)rootScrollView.findViewById(R.id.address);
        address.setVisibility(View.VISIBLE);
        address.setOnClickListener(this);
        ((TextView)rootScrollView.findViewById(R.id.selectedaddr)).setVisibility(View.GONE);
        TextView modifyAddr = (TextView)rootScrollView.findViewById(R.id.modifyaddr);
        modifyAddr.setVisibility(View.GONE);
        modifyAddr.setOnClickListener(this);
        //奖品类型
        if (productType.equals("PHYSICAL")) {
            address.setText("请确认收货地址");
        } else if (productType.equals("VIRTUAL")) {
            address.setText("查看我刮中的券码");
        }
        cardContainer.setVisibility(View.INVISIBLE);
        rubblerBack1.setVisibility(View.VISIBLE);
        rubblerBack2.setVisibility(View.VISIBLE);
        rubblerBack3.setVisibility(View.VISIBLE);

    }

    /**
     * Unlike the other states, it leaves the visibility of the back layers as it is.
     */
    public void showFailView() {
        if (failView == null) {
            failView = ((ViewStub)rootScrollView.findViewById(R.id.fail)).inflate();
            setBackground(failView, R.drawable.ticket4);
            rootScrollView.findViewById(R.id.fail_btn).setOnClickListener(this);
        } else {
            failView.setVisibility(View.VISIBLE);
        }
        cardContainer.setVisibility(View.INVISIBLE);

    }

    /**
     * The retry button shares the fail and win retry branch in onClick.
     */
    public void showNetErrorView() {
        if (netErrorView == null) {
            netErrorView = ((ViewStub)rootScrollView.findViewById(R.id.network_error)).inflate();
            setBackground(netErrorView, R.drawable.ticket4);
            rootScrollView.findViewById(R.id.err_button).setOnClickListener(this);
        } else {
            netErrorView.setVisibility(View.VISIBLE);
        }
        cardContainer.setVisibility(View.INVISIBLE);
        rubblerBack1.setVisibility(View.VISIBLE);
        rubblerBack2.setVisibility(View.VISIBLE);
        rubblerBack3.setVisibility(View.VISIBLE);
    }

    /**
     * On screens taller than 2300 px the scroll view fills the viewport and the 100 dp status bar
     * is pinned to the bottom; otherwise the bar sits below the available-points row.
     */
    public void showStatusArea(long peopleCount, long prize) {
        View prizeStatusView = rootScrollView.findViewById(R.id.prize_status);

        if (AppStateCache.getInstance().getScreenHeight() > 2300) {
            rootScrollView.setFillViewport(true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 100));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            prizeStatusView.setLayoutParams(layoutParams);
        } else {
            rootScrollView.setFillViewport(false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 100));
            layoutParams.addRule(RelativeLayout.BELOW, R.id.avail_lumi);
            prizeStatusView.setLayoutParams(layoutParams);
        }
        // With zero or negative participants the whole status bar is hidden. For example, 1200
        // people and prize 0 show only the people area, centered.
        if (peopleCount <= 0) {
            prizeStatusView.setVisibility(View.GONE);
        } else {
            View peopleArea = rootScrollView.findViewById(R.id.product_people_area);
            View prizeArea = rootScrollView.findViewById(R.id.product_prize_area);
            View prizeLine = rootScrollView.findViewById(R.id.prizeline);
            peopleText.setText(String.valueOf(peopleCount));
            // When there is a prize, the people area is placed left of the divider and both prize
            // widgets are shown.
            if (prize > 0) {
                prizeText.setText(String.valueOf(prize));
                RelativeLayout.LayoutParams peopleLayoutParams = (RelativeLayout.LayoutParams)peopleArea.getLayoutParams();
                peopleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                peopleLayoutParams.addRule(RelativeLayout.LEFT_OF, prizeLine.getId());
                peopleArea.setLayoutParams(peopleLayoutParams);
                prizeArea.setVisibility(View.VISIBLE);
                prizeLine.setVisibility(View.VISIBLE);
            } else {
                prizeArea.setVisibility(View.GONE);
                prizeLine.setVisibility(View.GONE);
                RelativeLayout.LayoutParams peopleLayoutParams = (RelativeLayout.LayoutParams)peopleArea.getLayoutParams();
                peopleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                peopleArea.setLayoutParams(peopleLayoutParams);
            }
            prizeStatusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logged-in sessions show the balance formatted by NumberUtils.formatOneDecimal; otherwise the
     * login link replaces it.
     */
    public void showLumiArea(boolean isSessionAvailable, long availableLumi) {
        rootScrollView.findViewById(R.id.avail_lumi).setVisibility(View.VISIBLE);
        if (isSessionAvailable) {
            lumiText.setText(NumberUtils.formatOneDecimal(Long.valueOf(availableLumi)));
            lumiText.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
        } else {
            lumiText.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
        }
    }

    public void showRootView(int visibility) {
        if (rootScrollView != null) {
            rootScrollView.setVisibility(visibility);
        }

    }

    /**
     * Acts only when the returning page asks for refresh model 1. An empty argument tag retries
     * the scratch. Otherwise the tag is the address JSON from the address page: it is kept for
     * later edits and submitted against the current scratch order, and missing fields become empty
     * strings through optString.
     */
    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel == null || backModel.getRefreshModel() != 1) {
            return;
        }
        if (biz == null) {
            return;
        }

        String json = backModel.getArgumentTag();
        if (StringUtils.isEmpty(json)) {
            biz.onScratchRetry();
        } else {
            try {
                JSONObject object = NBSJSONObjectInstrumentation.init(json);
                addressJson = json;
                // Needs a non-null scratch result, because its orderId ties the address to the
                // prize.
                biz.submitAddress(biz.getScratchResult().orderId, object.optString("receiverName"), object.optString("mobileNumber"),
                        object.optString("province"), object.optString("city"), object.optString("district"),
                        object.optString("detail"), object.optString("postCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs the base failure handling, then lets the biz react to the failed request.
     */
    @Override
    public void requestDidFailed(String methodName, int code, String responseString, JVRequestModel requestModel) {
        super.requestDidFailed(methodName, code, responseString, requestModel);
        Logger.d("scratch", "callErrorByRequestModel");
        if (biz != null) {
            biz.onRequestFailed(requestModel);
        }
    }

    /**
     * Same forwarding as requestDidFailed, for failures the base class reports per request model.
     */
    @Override
    protected void callErrorByRequestModel(JVRequestModel requestModel) {
        Logger.d("scratch", "callErrorByRequestModel");
        if (biz != null) {
            biz.onRequestFailed(requestModel);
        }
    }

    /**
     * 清空flipper数据，停止滚动
     */
    public void clearPreData() {
        if (danmuView != null) {
            danmuView.pause();
        }
    }


    /**
     * 开始滚动
     */
    public void startMarqueeScroll(int startDelay) {
        Logger.d("scratch", "scratch on startMarqueeScroll isHidden:" + isHidden() + " isVisible:" + isVisible());
        if (danmuView != null && danmuView.isPaused()) {
            danmuView.showAfter(startDelay);
        }
    }

    /**
     * 停止滚动
     */
    public void stopMarqueScroll() {
        Logger.d("scratch", "scratch on stopMarqueScroll isHidden:" + isHidden() + " isVisible:" + isVisible());
        if (danmuView != null) {
            danmuView.pause();
        }
    }

    /**
     * A stopped view resumes after 500 ms, a paused one is shown at once, and any other state is
     * left alone.
     */
    public void resumeMarqueeScroll() {
        if (danmuView != null) {
            if (danmuView.isStopped()) {
                danmuView.resumeAfter(500);
            } else if (danmuView.isPaused()) {
                danmuView.showAfter(0);
            }
        }
    }

    /**
     * Uses stop, not pause, so the next resume takes the 500 ms branch.
     */
    public void pauseMarqueeScroll() {
        if (danmuView != null) {
            danmuView.stop();
        }
    }

    /**
     * 刷新中奖纪录。少于3条则隐藏中奖纪录区域
     */
    public void refreshFlipper(List<ScratchPrizeModel.LotteryEntry> lotteries) {
        View prizeView = rootScrollView.findViewById(R.id.prize);

        RelativeLayout.LayoutParams prizeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(getActivity(), 40));
        if (lotteries == null || lotteries.size() < 3) {
            prizeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            prizeView.setLayoutParams(prizeLayoutParams);
            if (danmuView != null) {
                danmuView.setVisibility(View.INVISIBLE);
            }

        } else {
            prizeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            prizeView.setLayoutParams(prizeLayoutParams);

            ArrayList<String> flippers1 = new ArrayList<String>();
            ArrayList<String> flippers2 = new ArrayList<String>();

            for (int i = 0; i < lotteries.size(); i++) {
                ScratchPrizeModel.LotteryEntry entry = lotteries.get(i);
                if (i % 2 == 0) {
                    flippers1.add(entry.userName + " " + entry.date + " 刮中");
                } else {
                    flippers2.add(entry.userName + " " + entry.date + " 刮中");
                }

            }

            if (danmuView != null) {
                if (danmuView.isResumePending()) {
                    danmuView.updateDanmus(0, flippers1);
                } else {
                    clearPreData();
                    HashMap<Integer, ArrayList<String>> map = new HashMap<Integer, ArrayList<String>>();
                    map.put(0, flippers1);
                    map.put(1, flippers2);
                    danmuView.setDanmuMap(map);
                }
                danmuView.setVisibility(View.VISIBLE);
            }

            // Scrolling starts only when the biz is not loading and the screen is not hidden; the
            // lifecycle methods restart it in other cases.
            if (!biz.loading && !hidden) {
                startMarqueeScroll(0);
            }


        }
    }

    /**
     * Resets to a blank card. Back layers and container become INVISIBLE and keep their space,
     * while the state views that were ever inflated become GONE.
     */
    public void clearCardView() {
        rubblerBack1.setVisibility(View.INVISIBLE);
        rubblerBack2.setVisibility(View.INVISIBLE);
        rubblerBack3.setVisibility(View.INVISIBLE);
        cardContainer.setVisibility(View.INVISIBLE);

        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
        if (noLumiView != null) {
            noLumiView.setVisibility(View.GONE);
        }
        if (noChanceView != null) {
            noChanceView.setVisibility(View.GONE);
        }
        if (overView != null) {
            overView.setVisibility(View.GONE);
        }
        if (winView != null) {
            winView.setVisibility(View.GONE);
        }
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
        if (netErrorView != null) {
            netErrorView.setVisibility(View.GONE);
        }

    }

    /**
     * Lets the biz resend the page's configured requests.
     */
    public void submitRequest() {
        this.submitRequestModels();
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls bracket the whole switch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.start_button:
                if (biz != null) {
                    biz.addReminder();
                }
                break;
            case R.id.notitle_back:
                GarriraUtils.invokeKeyBack(getActivity(), false);
                break;
            case R.id.product_title:
                if (biz != null) {
                    biz.openProductDetail();
                }
                break;
            // A rubbler click only reaches here when the card is not grey, so it opens login like
            // the login link.
            case R.id.rubbler:
            case R.id.notitle_login:
                LoginNavigator.openLoginPage((Context) getActivity());
                break;
            case R.id.notitle_lumi:
                JumpRouter.with(this).extras(MyLumiH5UiPlugin.getExtras()).open(DeprecatedH5Fragment.class);
                break;
            case R.id.address:
                logEvent("lumi_scratch", "address_confirm");
                if (biz != null) {
                    // A PHYSICAL prize opens the address page, prefilled with the last returned
                    // address; a VIRTUAL prize opens the voucher list.
                    if (biz.getResultObject().productType.equals("PHYSICAL")) {
                        gotoAddressManagePage(addressJson);
                    } else if (biz.getResultObject().productType.equals("VIRTUAL")) {
                        biz.openMyLumigouList();
                    }
                }
                break;
            case R.id.fail_btn:
            case R.id.err_button:
            case R.id.win_btn:
                logEvent("lumi_scratch", "once_more");
                if (biz != null) {
                    // Shows the no-chance card when no scratches are left; with no scratch result
                    // yet, it retries.
                    if (biz.getScratchResult() != null && biz.getScratchResult().scratchLeftCount <= 0) { //如果没次数了
                        showNoChanceView();
                    } else {
                        biz.onScratchRetry();
                    }
                }
                break;
            case R.id.modifyaddr:
                gotoAddressManagePage(addressJson);
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Sends the category and the labal value as the page properties of the tracked event.
     */
    private void logEvent(String category, String labal) {
        Map<String, Object> pagePropertiesMap = new HashMap<String, Object>();
        pagePropertiesMap.put("category", category);
        pagePropertiesMap.put("title", labal);
        EventTracker.trackEvent("category", "title", null, null, pagePropertiesMap);
    }

    /**
     * With no saved address, an object with all fields empty is sent. ALIAS carries this page's
     * back tag so the result comes back to onBackToTarget, and LAST_PAGE_DATA carries the address
     * controller's own config string.
     */
    private void gotoAddressManagePage(String param) {
        Bundle bundle = new Bundle();
        if (param == null) {
            bundle.putString("SELECTADDRESS",
                    "{\"receiverName\":\"\",\"mobileNumber\":\"\",\"province\":\"\",\"city\":\"\",\"detail\":\"\",\"postCode\":\"\",\"district\":\"\"}");
        } else {
            bundle.putString("SELECTADDRESS", param);
        }
        bundle.putString("ALIAS", getBackCustomTag());
        AddressManageController addressManageController = new AddressManageController();
        bundle.putString("LAST_PAGE_DATA", addressManageController.getIocString(""));
        addressManageController.setArguments(bundle);
        JumpRouter.with(this).extras(bundle).open(AddressManageController.class);
    }

    /**
     * Lets the biz send a single request model through this controller's request client.
     */
    public void requestByRequestModel(LuwaRequestModel model) {
        this.requestClient.requestByRequestModel(model);
    }

    /**
     * Grows the view from nothing to full size, pivoting at its top center, while it fades from
     * 0.1 to full alpha over one second. Fill-after keeps the end state.
     */
    private void startCardAnim(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f, //fromX
                1.0f, //toX
                0.0f, //fromY
                1.0f, //toY
                ScaleAnimation.RELATIVE_TO_SELF, //pivotXType
                0.5f, // pivotXValue
                ScaleAnimation.RELATIVE_TO_SELF, //pivotYType
                0.0f // pivotYValue
        );
        scaleAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);

        view.startAnimation(animationSet);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only on the first call. It posts the card container at once and the back layers 3, 2
     * and 1 at 200, 400 and 600 ms, so each layer unfolds after the one before it.
     */
    private void startRubblerAnim() {
        if (firstStart) {
            firstStart = false;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    startCardAnim(cardContainer);
                }
            });

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startCardAnim(ScratchDetailViewController.this.rubblerBack3);

                }
            }, 200);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startCardAnim(ScratchDetailViewController.this.rubblerBack2);

                }
            }, 400);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startCardAnim(ScratchDetailViewController.this.rubblerBack1);

                }
            }, 600);

        }
    }

    /**
     * Marks the screen hidden so refreshFlipper will not start scrolling, and stops the marquee.
     */
    @Override
    public void onPause() {
        Logger.d("scratch", "scratch onPause isHidden:" + isHidden() + " isVisible:" + isVisible());
        super.onPause();
        hidden = true;
        pauseMarqueeScroll();
    }

    /**
     * Keeps the hidden flag in step with the fragment and stops or resumes the marquee to match.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("scratch", "scratch onHiddenChanged isHidden:" + isHidden() + " isVisible:" + isVisible());
        this.hidden = hidden;
        if (hidden) {
            pauseMarqueeScroll();
        } else {
            resumeMarqueeScroll();
        }
    }

    /**
     * Takes the hidden flag from isHidden, so a fragment that resumes while hidden does not
     * restart the marquee.
     */
    @Override
    public void onResume() {
        Logger.d("scratch", "scratch onResume isHidden:" + isHidden() + " isVisible:" + isVisible());
        super.onResume();
        hidden = isHidden();
        if (!hidden) {
            resumeMarqueeScroll();
        }
    }

    /**
     * Forwards every successful response, for both chained requests, to the biz along with its
     * method name.
     */
    @Override
    public void refreshData(LuJson json, String method) {
        if (biz != null) {
            biz.onRequestSuccess(json, method);
        }
    }

    @Override
    public void pullFromEndData(LuJson json, String method) {
    }

    /**
     * Shows the shared loading indicator on the current activity; closeLoading dismisses it.
     */
    public void startLoading() {
        LoadingHelper.getInstance().show(getActivity());
    }

    public void closeLoading() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

}
