/*
 * Shows a gift package with flip-digit counters for three amounts and lets the user share it
 * through the Wechat and WechatMoments platforms. loadGift fetches either the current gift or,
 * when a package code argument is given, that package's detail into the shared GiftModel; the
 * callback then picks the empty, error or no-right view, or schedules refreshGiftUi. refreshGiftUi
 * binds the flip slots and share buttons, then acts on the package status. It either shows the
 * final amounts at once in the expired colour, or slides the bag in and later plays the flip by
 * feeding synthetic touches to the slot controllers. Thirteen slots are shared state: slot 0 holds
 * the currency sign, and 1–4, 5–8 and 9–12 hold the right-aligned characters of the cash, coin and
 * lumi amounts.
 */
package com.garrira.android.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.customize.ShareUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.account.PackageRecord;
import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.activity.fragments.mobiletoken.NumberTextView;
import com.garrira.android.common.StateCallback;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.token.flip.FlipViewController;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.HashMap;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class GiftShareFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, ShareUtil.ShareInterface, PlatformActionListener {

    private View rootView;
    private TextView cashText;
    private TextView coinText;
    private TextView lumiText;
    /**
     * Formatted to one decimal in refreshGiftUi; fillDigits splits them into slots, and
     * startFlipAnimation uses their lengths to pick which slots to flip.
     */
    private String cashAmount, coinAmount, lumiAmount;
    private TextView shareToAllButton;
    private TextView shareToOneButton;
    /**
     * Indexed together with flipAdapters: slot 0 is the currency sign, 1–4 cash, 5–8 coin and 9–12
     * lumi, matching the thirteen ids in initFlipViews.
     */
    private FlipViewController[] flipControllers = new FlipViewController[13];
    private DigitAdapter[] flipAdapters = new DigitAdapter[13];
    private View giftBagView;
    private TextView contentText;
    private TextView giftTitle;
    private WebView rulesWebView;
    private View giftContentView;
    private View emptyView;
    private View errorView;
    /**
     * Inflated only on the fetchGiftInfo path that returns "02"; ViewStub.inflate throws if it is
     * called a second time.
     */
    private ViewStub noRightStub;

    private TitleView titleView;
    private GiftModel giftManager;
    /**
     * Read from the "package_code" argument; when it is null the current gift is fetched,
     * otherwise the detail of that package is fetched.
     */
    private String packageCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        giftManager = new GiftModel(getActivity());

        if (getArguments() != null) {
            packageCode = getArguments().getString("package_code");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also closes the indicator a share started in onClick, since the share listener callbacks
        // below do nothing.
        closeProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling rootView makes the posted flip runnables return early once the fragment is
        // destroyed.
        rootView = null;
        if (giftManager != null) {
            giftManager.release();
            giftManager = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gift_share, null);
        titleView = (TitleView) rootView.findViewById(R.id.titleView);
        // Sets coin_txt's text from a string resource; the same view is bound to coinText below
        // and is afterwards only recoloured.
        CouponTextUtils.setCouponText(getActivity(),R.string.text_invest_coupon,rootView.findViewById(R.id.coin_txt));
        giftTitle = (TextView)rootView.findViewById(R.id.gift_title);
        contentText = (TextView)rootView.findViewById(R.id.text);
        rulesWebView = (WebView)rootView.findViewById(R.id.gift_rules);
        // Disable webview focus.
        rulesWebView.setFocusable(false);
        cashText = (TextView) rootView.findViewById(R.id.cash_txt);
        coinText = (TextView) rootView.findViewById(R.id.coin_txt);
        lumiText = (TextView) rootView.findViewById(R.id.lumi_txt);
        giftContentView = rootView.findViewById(R.id.gift_content);
        emptyView = rootView.findViewById(R.id.gift_empty);
        errorView = rootView.findViewById(R.id.gift_error);
        noRightStub = (ViewStub)rootView.findViewById(R.id.gift_no_right);
        // The request starts before setupTitle. Its callbacks use only views bound above, because
        // the share buttons and flip slots are bound later in refreshGiftUi.
        loadGift();
        setupTitle();
        return rootView;
    }

    protected void setupTitle() {
        titleView.setTitle("发礼包");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    private void refreshGiftUi() {
        // Closes the indicator that loadGift left open through the 300 ms delay before this runs.
        closeProgress();
        // initFlipViews must come first: it creates every adapter and blanks every slot, which
        // fillDigits and the visibility checks in showEmptyAmounts and startFlipAnimation rely on.
        // setupShareButtons must precede the status branch, which shows or hides the buttons it
        // binds.
        initFlipViews();
        setupShareButtons();
        giftContentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        final PackageRecord gift = giftManager.gift;
        cashAmount = NumberUtils.formatOneDecimal(gift.cashAmount);
        coinAmount = NumberUtils.formatOneDecimal(gift.coinAmount);
        lumiAmount = NumberUtils.formatOneDecimal(gift.lumiAmount);
        // initFlipViews has just hidden the bag; it is shown again here, and in the normal branch
        // it is also animated in.
        giftBagView.setVisibility(View.VISIBLE);
        // Both non-shareable statuses hide the share buttons and show the amounts at once through
        // showEmptyAmounts; only the title text differs.
        if(gift.packageStatus.equals("EXPIRED")){
            giftTitle.setText("此礼包已过期");
            contentText.setText("明天再来发个更大的，\n土豪妥妥滴！");
            contentText.setGravity(Gravity.CENTER);
            contentText.setPadding(0,DensityUtil.dpToPx(getActivity(),15),0,0);
            contentText.setTextSize(15);
            shareToAllButton.setVisibility(View.GONE);
            shareToOneButton.setVisibility(View.GONE);
            showEmptyAmounts();
        }
        else if(gift.packageStatus.equals("EMPTY")){
            giftTitle.setText("此礼包已被瓜分完");
            contentText.setText("明天再来发个更大的，\n土豪妥妥滴！");
            contentText.setGravity(Gravity.CENTER);
            contentText.setPadding(0,DensityUtil.dpToPx(getActivity(),15),0,0);
            contentText.setTextSize(15);
            shareToAllButton.setVisibility(View.GONE);
            shareToOneButton.setVisibility(View.GONE);
            showEmptyAmounts();
        }
        else{
            // The 500 ms slide keeps its end state through fillAfter; the flip is posted 1000 ms
            // out, after the slide has had time to end.
            Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_from_top);
            if(animation!=null){
                animation.setFillAfter(true);
                animation.setDuration(500);
                giftBagView.startAnimation(animation);
            }
            postRunable(new Runnable() {
                @Override
                public void run() {
                    startFlipAnimation();
                }
            }, 1000);

            giftTitle.setText("今日礼包已备好");
            contentText.setText("• 将TA分享到微信，您和朋友都可以去领奖\n• 如果有新朋友领取TA并完成投资，您将获得额外奖励，奖励金额详见活动规则");
            shareToAllButton.setVisibility(View.VISIBLE);
            shareToOneButton.setVisibility(View.VISIBLE);
        }
        // With no rule text, both the rule block and its divider become INVISIBLE, which keeps
        // their space.
        if(StringUtils.isEmpty(gift.activeRule)){
            rootView.findViewById(R.id.rule).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.rule_line).setVisibility(View.INVISIBLE);
        }else {
            rootView.findViewById(R.id.rule).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rule_line).setVisibility(View.VISIBLE);
            try {
                String html = gift.activeRule;
                rulesWebView.getSettings().setJavaScriptEnabled(true);
                rulesWebView.setHorizontalScrollBarEnabled(false);
                rulesWebView.setWebViewClient(new ShareRuleWebViewClient());
                // Same wrapping as the rules page but with a white body; the rule text is rendered
                // as HTML markup.
                rulesWebView.loadDataWithBaseURL("", "<html><style type=\"text/css\">h2{font-size:14px;color:#666666;} p,div{font-size:14px;color:#666666;} body{background-color:#ffffff}</style><body>" + html + "</body></html>", "text/html", "utf-8", "");
                rulesWebView.setVisibility(View.VISIBLE);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Resets all thirteen controllers on each refresh, after the status branch has set their
        // adapters.
        resetFlips(false);
        rootView.invalidate();
    }

    private void setupShareButtons(){
        // Only WechatMoments decides: when it is not enabled, both buttons get the disabled
        // background and no click listener, so taps on either do nothing.
        ShareUtil.addPlatformsForShare();
        shareToAllButton = (TextView)rootView.findViewById(R.id.gift_share_to_all);
        shareToOneButton = (TextView)rootView.findViewById(R.id.gift_share_to_one);
        if(!ShareUtil.isPlatformEnabled(ShareSDK.getPlatform(WechatMoments.NAME))){
            shareToAllButton.setBackgroundResource(R.drawable.shape_wechat_button_disable);
            shareToOneButton.setBackgroundResource(R.drawable.shape_wechat_button_disable);
        }else {
            shareToAllButton.setOnClickListener(this);
            shareToOneButton.setOnClickListener(this);
        }
    }

    private void showNoRightPanel(){
        // confirm_btn lives in the stub's layout, so it can be found only after this inflate.
        noRightStub.inflate();
        Button confirmBtn = (Button)rootView.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Opens InvestPrepareActivity with FLAG_ACTIVITY_SINGLE_TOP, then finishes the
                // host activity.
                JumpRouter.from(GiftShareFragment.this).toActivity(InvestPrepareActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void loadGift() {
        if (giftManager != null) {
            // On the "00" path the indicator stays open until refreshGiftUi closes it after the
            // 300 ms delay; every other outcome closes it in the callback.
            startProgress();
            if(packageCode==null) {
                giftManager.fetchGiftInfo(new StateCallback() {
                    @Override
                    public void onStateChanged(boolean success) {
                        if (success) {
                            // Result codes choose the screen: "01" shows the empty view, "00"
                            // schedules the refresh, "02" inflates the no-right panel, and any
                            // other code, a null gift or a failed call shows the error view.
                            if (giftManager.gift != null && giftManager.gift.result.equals("01")) {
                                closeProgress();
                                giftContentView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else if (giftManager.gift != null && giftManager.gift.result.equals("00")) {
                                postRunable(refreshRunnable, 300);
                            } else if (giftManager.gift != null && giftManager.gift.result.equals("02")) {
                                closeProgress();
                                showNoRightPanel();
                            } else {
                                closeProgress();
                                giftContentView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            closeProgress();
                            giftContentView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            else {
                // For example, the package code ABC gives the body {"packageCode":"ABC"}.
                String params = String.format("{\"packageCode\":\"%s\"}", packageCode);
                giftManager.fetchGiftDetail(new StateCallback() {
                    @Override
                    public void onStateChanged(boolean success) {
                        if (success) {
                            // Detail responses are not checked for a result code; any non-null
                            // gift goes on to the refresh.
                            if(giftManager.gift==null) {
                                closeProgress();
                                giftContentView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                            }
                            else{
                                postRunable(refreshRunnable, 300);
                            }
                        } else {
                            closeProgress();
                            giftContentView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }, params);
            }
        }
    }

    /**
     * Shared by both fetch paths and run 300 ms after a usable response; the isAdded and activity
     * checks skip the refresh if the fragment has since been detached.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(isAdded() && getActivity()!=null) {
                refreshGiftUi();
            }
        }
    };

    @Override
    public String getScreenName() {
        return "gift_send";
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Nothing happens unless the model holds share content; the indicator started here is
        // closed by onPause.
        if(giftManager != null && giftManager.share != null) {
            switch (v.getId()) {
                case R.id.gift_share_to_all:
                    startProgress();
                    // The all button shares to WechatMoments and the one button shares to Wechat,
                    // both with the same share content and this fragment as listener.
                    Platform pl = ShareSDK.getPlatform(WechatMoments.NAME);
                    ShareUtil.getInstance().oneKeyShare(getActivity(), this, pl, giftManager.share);
                    break;
                case R.id.gift_share_to_one:
                    startProgress();
                    Platform pl2 = ShareSDK.getPlatform(Wechat.NAME);
                    ShareUtil.getInstance().oneKeyShare(getActivity(), this, pl2, giftManager.share);
                    break;
                default:
                    break;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * These share callbacks are empty, so a share's outcome changes nothing on screen.
     */
    @Override
    public void onStartShare(Platform p) {
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }

    /**
     * Feeds one FlipViewController a two-entry string array; which entry holds the real character
     * depends on the style passed to fillDigits.
     */
    private static class DigitAdapter extends BaseAdapter {

        private String[] digits;
        private PackageRecord giftInfo;

        public void setGiftInfo(PackageRecord g) {this.giftInfo = g;}

        public void setDigits(String[] digits) {
            this.digits = digits;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list instead of failing.
            return digits == null ? 0 : digits.length;
        }

        @Override
        public Object getItem(int position) {
            return digits[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // A new view is built on every call and convertView is not reused, so each entry gets
            // its styling fresh.
            final NumberTextView view = new NumberTextView(context);

            view.setGravity(Gravity.RIGHT);
            view.setText(digits[position]);
            view.setBackgroundColor(0xffd82f32);

            // Expired and empty packages use the darker red, the same colour showEmptyAmounts
            // gives the labels; otherwise the pale colour that startFlipAnimation uses is applied.
            if(giftInfo != null && (giftInfo.packageStatus.equals("EXPIRED") || giftInfo.packageStatus.equals("EMPTY"))) {
                view.setTextColor(0xffb72527);
            }
            else {
                view.setTextColor(0xfff9efd7);
            }


            // The currency sign is drawn at size 10 with 5 dp of top padding; digits are drawn at
            // size 24.
            if(view.getText().equals("¥")) {
                view.setTextSize(10);
                view.setPadding(0,DensityUtil.dpToPx(GarriraApplication.getApp(),5),0,0);
            }
            else {
                view.setTextSize(24);
            }

            return view;
        }
    }

    /**
     * Splits amount into at most four slot strings, right-aligned in the group chosen by index (0
     * is cash ending at slot 4, 1 is coin at 8, 2 is lumi at 12). Style 0 puts each character in
     * entry 0 with a "0" partner, style 1 puts it in entry 1, and any higher style does nothing.
     */
    private void fillDigits(String amount, int index, int animateStyle){
        if(animateStyle>1){
            return;
        }
        int digitNum = 4;
        String[] cashVal = null;
        // An empty amount fills four slots from a fixed array.
        if (StringUtils.isEmpty(amount)) {
            cashVal = new String[]{"0,", "0", "0", "0"};
        } else {
            // Characters are peeled from the right into the last slots, and whatever remains lands
            // in the first: "12.5" gives 1, 2, ., 5 and "1234.5" gives 123, 4, ., 5.
            digitNum = amount.length() > 3 ? 4 : amount.length();
            cashVal = new String[digitNum];
            int start = 0;
            String v = amount;
            for (int i = digitNum - 1; i >= 0; i--) {
                if (i == 0) {
                    cashVal[i] = v;
                } else {
                    start = v.length()-1;
                    cashVal[i] = v.substring(start);
                    v = v.substring(0, start);
                }
            }
        }
        // Only the cash group owns slot 0, which shows the sign in both entries.
        if(index==0){
            flipAdapters[0].setDigits(new String[]{"¥", "¥"});
        }
        // For example, "8.0" for coin fills slots 8, 7 and 6 with 0, . and 8; slot 5 keeps its
        // blank entries and is hidden later.
        int baseIndex = index==0 ? 4 : (index == 1 ? 8 : 12);
        if(animateStyle == 0){//fill zero to middle
           for(int k=baseIndex,m=digitNum-1;k>=1 && m >= 0;k--,m--){
               // The first slot's partner becomes "0," instead of "0" only when all four slots are
               // used.
               if(m == 0 && digitNum>3){
                   flipAdapters[k].setDigits(new String[]{cashVal[m], "0,"});
               }else {
                   flipAdapters[k].setDigits(new String[]{cashVal[m], "0"});
               }
           }
        }
        else if(animateStyle == 1){//fill zero to left
            for(int k=baseIndex,m=digitNum-1;k>=0 && m >= 0;k--,m--){
                if(m == 0 && digitNum>3){
                    flipAdapters[k].setDigits(new String[]{"0,", cashVal[m]});
                }else {
                    flipAdapters[k].setDigits(new String[]{"0", cashVal[m]});
                }
            }
        }
    }

    /**
     * Shows the final amounts without a flip: style 1 puts each real character in entry 1, and a
     * slot whose entry 1 is still blank from initFlipViews is hidden.
     */
    private void showEmptyAmounts(){
        fillDigits(cashAmount, 0, 1);
        fillDigits(coinAmount, 1, 1);
        fillDigits(lumiAmount, 2, 1);
        int EXPIRED_FONT_COLOR = 0xffb72527;
        cashText.setTextColor(EXPIRED_FONT_COLOR);
        coinText.setTextColor(EXPIRED_FONT_COLOR);
        lumiText.setTextColor(EXPIRED_FONT_COLOR);
        for (int i = 0; i < flipControllers.length; i++) {
            if(flipAdapters[i].getItem(1).equals("")) {
                flipControllers[i].setVisibility(View.GONE);
            }
            else {
                if(giftManager != null) {
                    // Each adapter gets the gift so that getView picks the expired text colour.
                    flipAdapters[i].setGiftInfo(giftManager.gift);
                }
                flipControllers[i].setAdapter(flipAdapters[i], 1);
            }
        }
    }

    private void startFlipAnimation() {
        // Three events with identical timestamps form a downward drag at x 300 from y 300 to 450;
        // each slot to flip receives all three in order.
        final MotionEvent touches[] = new MotionEvent[3];
        touches[0] = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300f, 300f, -1);
        touches[1] = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 300f, 400f, -1);
        touches[2] = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300f, 450f, -1);
        fillDigits(cashAmount, 0, 0);
        fillDigits(coinAmount, 1, 0);
        fillDigits(lumiAmount, 2, 0);
        int normalColor = 0xfff9efd7;
        cashText.setTextColor(normalColor);
        coinText.setTextColor(normalColor);
        lumiText.setTextColor(normalColor);
        for (int i = 0; i < flipControllers.length; i++) {
            // Style 0 put real characters in entry 0, so a blank entry 0 here marks an unused
            // slot.
            if(flipAdapters[i].getItem(0).equals("")) {
                flipControllers[i].setVisibility(View.GONE);
            }
            else {
                if(giftManager != null) {
                    flipAdapters[i].setGiftInfo(giftManager.gift);
                }
                flipControllers[i].setAdapter(flipAdapters[i], 1);
            }
        }
        if(rootView != null){
            // Each runnable rechecks rootView because onDestroy nulls it while these posts may
            // still be pending; the same three event objects are replayed for every slot.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if(rootView == null || flipControllers == null){
                        return;
                    }
                    // The flipped slots run from 5 minus the length (at most 4) up to 4; for
                    // example, "8.0" gives slots 2-4, the same slots fillDigits filled. Coin and
                    // lumi use 9 and 13 and run 200 and 400 ms later, so the groups flip in turn.
                    int cashStart = 5-Math.min(cashAmount.length(), 4);
                    for(int i=cashStart;i<5;i++) {
                        for (int k = 0; k < touches.length; k++) {
                            flipControllers[i].onTouchEvent(touches[k]);
                        }
                    }
                }
            });
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(rootView == null || flipControllers == null){
                        return;
                    }
                    int coinStart = 9-Math.min(coinAmount.length(), 4);
                    for(int i=coinStart;i<9;i++) {
                        for (int k = 0; k < touches.length; k++) {
                            flipControllers[i].onTouchEvent(touches[k]);
                        }
                    }
                }
            },200);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(rootView == null || flipControllers == null){
                        return;
                    }
                    int lumiStart = 13-Math.min(lumiAmount.length(), 4);
                    for(int i=lumiStart;i<13;i++) {
                        for (int k = 0; k < touches.length; k++) {
                            flipControllers[i].onTouchEvent(touches[k]);
                        }
                    }
                }
            },400);
        }
    }

    private void initFlipViews(){
        if (rootView != null) {
            giftBagView = rootView.findViewById(R.id.gift_bag);
            if(giftBagView != null) {
                // Starts hidden; refreshGiftUi shows it again after the slots are bound.
                giftBagView.setVisibility(View.INVISIBLE);
                // Returning true consumes touches delivered to the bag view itself.
                giftBagView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            final int flipIds[] = new int[] { R.id.flipviewcontroller1, R.id.flipviewcontroller2, R.id.flipviewcontroller3, R.id.flipviewcontroller4, R.id.flipviewcontroller5,
                    R.id.flipviewcontroller6, R.id.flipviewcontroller7, R.id.flipviewcontroller8, R.id.flipviewcontroller9, R.id.flipviewcontroller10, R.id.flipviewcontroller11,
                    R.id.flipviewcontroller12, R.id.flipviewcontroller13 };


            // Each of the thirteen ids gets a fresh adapter with two blank entries, so any slot
            // that fillDigits skips reads as blank and is hidden; this also drops digits from an
            // earlier refresh.
            for (int i = 0, len = flipIds.length; i < len; ++i) {
                flipControllers[i] = (FlipViewController) rootView.findViewById(flipIds[i]);
                flipAdapters[i] = new DigitAdapter();
                flipAdapters[i].setDigits(new String[]{"", ""});
                if(flipControllers[i] != null) {
                    flipControllers[i].setAdapter(flipAdapters[i], 1);
                }
            }
        }
    }

    /**
     * Only false does anything, resetting every controller; true leaves them as they are.
     */
    public void resetFlips(boolean preserveState) {
        if (preserveState == false) {
            for (int i = 0; i < flipControllers.length; ++i)
                flipControllers[i].reset();
        }
    }

    /**
     * Same as RuleWebViewClient on the rules page: clicked links load inside this WebView.
     */
    public static class ShareRuleWebViewClient extends WebViewClient {

        public ShareRuleWebViewClient() {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
