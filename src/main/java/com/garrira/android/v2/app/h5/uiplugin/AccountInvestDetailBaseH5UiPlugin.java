/*
 * Native half of an H5 product or fund detail page: a web page drives native views by calling the
 * task* methods with JSON, and taps on those views call named JavaScript callbacks back in the
 * page. onCreateView registers a legacy task plugin and a transfer task plugin, works out the
 * product id and category, and builds the H5ProductBottomPanel that several task* methods and both
 * HTTP-code hooks delegate to, so it must run before them. The other task* methods build native
 * bar views themselves in the task controller's bottomContainer or topContainer. The header and
 * two-button footer are inflated once, kept in view-holder fields, and only updated on later
 * calls.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.taskplugin.AccountInvestDetailBaseH5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.ProductTransferH5TaskPlugin;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class AccountInvestDetailBaseH5UiPlugin extends AbstractH5UiPlugin implements View.OnClickListener {

    /**
     * Full-screen overlay inflated in addView; it starts GONE and is shown only by
     * showUpdatingLayer.
     */
    private View updatingLayer;
    private View bottomOne;
    private TextView tvDesctiption;
    private TextView tvPoint;
    private EditText etPrice;
    private TextView tipView;
    private Button btnAction;
    private Button btnTxt;

    /**
     * Created in onCreateView; every delegating method below dereferences it without a null check.
     */
    protected H5ProductBottomPanel mH5PluginHelper;
    /**
     * Passed as the callback to renderBottom and showAlertDialog; nothing in this class assigns
     * it, so it is null unless a subclass sets it.
     */
    protected H5ProductBottomPanel.BottomPanelCallback mSubMethod;

    /**
     * Filled lazily by createFundDetailHeaderView on the first header request that is not hidden,
     * then reused.
     */
    private HeaderViewHolder mHeaderViewHolder;
    /**
     * Built on the first taskTwoFootBtn call and reused, so later calls only change visibility,
     * titles and callback tags.
     */
    private FundDetailBottomViewHolder mFundDetailBottomViewHolder;

    public AccountInvestDetailBaseH5UiPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public View onCreateView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is created first so the task controller is set up before plugins are
        // registered on it.
        rootView = super.onCreateView(rootView, inflater, container, savedInstanceState);
        AccountInvestDetailBaseH5TaskPlugin oldversiontaskPlugin = new AccountInvestDetailBaseH5TaskPlugin(this.getTaskVC());
        getTaskVC().getH5TaskPluginManager().addLegacyPlugin(oldversiontaskPlugin);

        ProductTransferH5TaskPlugin transferPlugin = new ProductTransferH5TaskPlugin(getTaskVC());
        getTaskVC().getH5TaskPluginManager().addPlugin(transferPlugin);

        // Explicit "productId"/"productCategory" arguments win; LAST_PAGE_DATA is parsed only when
        // both of them are empty. For example, productId "" with category "" and a non-empty data
        // string triggers the parse, but productId "P1" with an empty category keeps "P1" and
        // leaves the category empty.
        String productId = "";
        String type = "";
        Bundle arguments = getTaskVC().getArguments();
        if(arguments != null){
            String data = arguments.getString("LAST_PAGE_DATA");
            productId = arguments.getString("productId");
            type = arguments.getString("productCategory");
            if(StringUtils.isNotEmpty(data)) {
                if (StringUtils.isEmpty(productId) && StringUtils.isEmpty(type)) {
                    try {
                        HashMap<String, String> map = H5ProductBottomPanel.parseProductInfo(new JSONObject(data));
                        productId = map.get("productId");
                        type = map.get("productCategory");
                    } catch (JSONException e) {
                        // ignore
                    }
                }
            }
        }

        mH5PluginHelper = new H5ProductBottomPanel(getTaskVC(), productId, type, false);

        return rootView;
    }
    @Override
    public void addView(LayoutInflater inflater, ViewGroup rootView) {
        // Inflated with no parent, so the MATCH_PARENT RelativeLayout params given to addView
        // below decide its size.
        updatingLayer = inflater.inflate(R.layout.lujinbao_upgrade_window, null);
        TextView content = (TextView) updatingLayer.findViewById(R.id.content);
        TextView tip = (TextView) updatingLayer.findViewById(R.id.tip);
        content.setText(AppStateCache.getInstance().getGlobalInfo().getProductName() + "服务升级中，请耐心等待");
        tip.setText("若升级失败" + AppStateCache.getInstance().getGlobalInfo().getProductName() + "金额将转入余额");
        // Returning true consumes every touch, so nothing under the overlay can be tapped while it
        // is visible.
        updatingLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        updatingLayer.setVisibility(View.GONE);
        rootView.addView(updatingLayer, lp);
    }

    public void showUpdatingLayer(){
        // Does nothing if addView has not run yet; when shown, it also hides the bottom bar so no
        // action button stays reachable under the overlay.
        if(updatingLayer != null) {
            updatingLayer.setVisibility(View.VISIBLE);
            getTaskVC().bottomContainer.setVisibility(View.GONE);
        }
    }

    public void setJumpInvestBundle(Bundle jumpInvestBundle) {
        mH5PluginHelper.setPageBundle(jumpInvestBundle);
    }

    public void taskZjrsBottom(JSONObject sourceObj) {
        mH5PluginHelper.renderBottom(sourceObj, mSubMethod);
    }

    public void taskInvestLayer(JSONObject sourceObj) {
        mH5PluginHelper.handleBack(sourceObj);
    }

    public void taskGoTradeProcess(JSONObject sourceObj) {
        mH5PluginHelper.openSplitInvest(sourceObj);
    }

    public void taskTradePwInput(JSONObject sourceObj) {
        mH5PluginHelper.showAlertDialog(sourceObj, mSubMethod);
    }

    /**
     * viewEnable "1" shows the bar: if the container is already visible the existing views are
     * refreshed, otherwise a new layout is inflated first. "0" hides it, and any other value
     * changes nothing.
     */
    public void taskBottomView(JSONObject sourceObj) {
        String viewEnable = sourceObj.optString("viewEnable");
        if ("1".equalsIgnoreCase(viewEnable)) {
            // 状态为显示
            if(getTaskVC().bottomContainer.getVisibility() == View.VISIBLE) {
                showBottomView(sourceObj);
            }else {
                //底部栏为隐藏状态
                initBottomView(sourceObj);
                getTaskVC().bottomContainer.setVisibility(View.VISIBLE);
            }

        } else if ("0".equalsIgnoreCase(viewEnable)) {
            // 状态为隐藏
            getTaskVC().bottomContainer.setVisibility(View.GONE);
        }
    }

    private void initBottomView(JSONObject obj) {
        // Inflates into bottomContainer; if this returns null the view fields stay as they were
        // and the JSON is not applied.
        View bottomView = GarriraUtils.inflate(getTaskVC().bottomContainer, R.layout.bottom_product_layout);
        if(bottomView != null){
            tvDesctiption = (TextView) bottomView.findViewById(R.id.tvDesctiption);
            tvPoint = (TextView) bottomView.findViewById(R.id.tvPoint);
            etPrice = (EditText) bottomView.findViewById(R.id.etPrice);
            btnAction = (Button) bottomView.findViewById(R.id.btnAction);
            btnTxt = (Button) bottomView.findViewById(R.id.btntxt);
            bottomOne = bottomView.findViewById(R.id.bottom1);
            tipView = (TextView) bottomView.findViewById(R.id.tip);
            View vBottom = bottomView.findViewById(R.id.vBottomLine);
            vBottom.setVisibility(View.GONE);
            showBottomView(obj);
        }
    }

    /**
     * Rebinds both click listeners on every call, so they always use the callBack, buttonText and
     * loginStatus from the latest JSON. Any exception thrown while applying the JSON is caught and
     * dropped.
     */
    private void showBottomView(JSONObject obj){
        try {

            if (obj != null) {

                final String type = obj.optString("type");
                final String callBack = obj.optString("callBack");
                final String keyBoard = obj.optString("keyBoard");
                final String buttonText = obj.optString("buttonText");
                final String buttonEnable = obj.optString("buttonEnable");
                final String exchangeText = obj.optString("exchangeText");
                final String loginStatus = obj.optString("loginStatus");
                String text = obj.optString("text");
                String tip = obj.optString("tip");

                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodUtil.hideSoftInputToken(btnAction.getWindowToken());
                        //  不为1的情况下  只走callBack
                        if ("1".equalsIgnoreCase(loginStatus) && !GlobalApp.user.isLoggedIn()) {

                            go2Login();
                            return;

                        } else {
                            String txtVal = etPrice.getEditableText().toString();
                            // With no text typed, buttonText is sent to the page as the value
                            // instead.
                            if (StringUtils.isEmpty(txtVal)) {//没有输入价格 走两个类型的buttonTitle
                                txtVal = buttonText;
                            }
                            // 转义后放入JS字符串参数
                            txtVal = txtVal.replace("\\", "\\\\").replace("\"", "\\\"");

                            getTaskVC().getJvWebView().loadUrl("javascript:" + callBack + "(\"" + txtVal + "\")");
                        }
                    }
                });
                // Same login check and JS call as btnAction, so both buttons send the same value
                // to the same callback.
                btnTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodUtil.hideSoftInputToken(btnTxt.getWindowToken());
                        if ("1".equalsIgnoreCase(loginStatus) && !GlobalApp.user.isLoggedIn()) {

                            go2Login();
                            return;

                        } else {
                            String txtVal = etPrice.getEditableText().toString();
                            if (StringUtils.isEmpty(txtVal)) {//没有输入价格 走两个类型的buttonTitle
                                txtVal = buttonText;
                            }
                            // 转义后放入JS字符串参数
                            txtVal = txtVal.replace("\\", "\\\\").replace("\"", "\\\"");

                            getTaskVC().getJvWebView().loadUrl("javascript:" + callBack + "(\"" + txtVal + "\")");
                        }
                    }
                });
                // The text is always set, so an empty "text" clears a value left from an earlier
                // render.
                if (StringUtils.isNotEmpty(text)) {
                    etPrice.setText(text);
                } else {
                    etPrice.setText("");
                }
                // type is matched case-insensitively: AUCTION shows a bid input, EXCHANGE shows
                // only exchangeText, and "button" shows only btnTxt. Any other type leaves the
                // visibilities from the previous render as they are.
                if ("AUCTION".equalsIgnoreCase(type)) {
                    btnTxt.setVisibility(View.GONE);
                    bottomOne.setVisibility(View.VISIBLE);
                    tvDesctiption.setText("出价");
                    etPrice.setVisibility(View.VISIBLE);
                    // keyBoard is compared case-sensitively, so only the exact string "number"
                    // gives a numeric keyboard.
                    if("number".equals(keyBoard)) {
                        etPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }else {
                        etPrice.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    tvPoint.setVisibility(View.VISIBLE);
                } else if ("EXCHANGE".equalsIgnoreCase(type)) {
                    btnTxt.setVisibility(View.GONE);
                    bottomOne.setVisibility(View.VISIBLE);
                    tvDesctiption.setText(exchangeText);
                    etPrice.setVisibility(View.GONE);
                    tvPoint.setVisibility(View.GONE);
                } else if ("button".equalsIgnoreCase(type)) {
                    btnTxt.setVisibility(View.VISIBLE);
                    bottomOne.setVisibility(View.GONE);
                    tvDesctiption.setVisibility(View.GONE);
                    etPrice.setVisibility(View.GONE);
                    tvPoint.setVisibility(View.GONE);
                    btnAction.setVisibility(View.GONE);
                }
                btnTxt.setText(buttonText);
                // "0" disables the input and both buttons with grey styling and "1" enables them
                // with orange; any other value keeps the previous enabled state.
                if ("0".equalsIgnoreCase(buttonEnable)) {
                    etPrice.setEnabled(false);
                    btnAction.setEnabled(false);
                    btnTxt.setEnabled(false);
                    btnTxt.setBackgroundResource(R.drawable.button_gray_style);
                    btnTxt.setTextColor(0xff333333);
                } else if ("1".equalsIgnoreCase(buttonEnable)) {
                    etPrice.setEnabled(true);
                    btnAction.setEnabled(true);
                    btnTxt.setEnabled(true);
                    btnTxt.setBackgroundResource(R.drawable.button_orange_style);
                    btnTxt.setTextColor(Color.WHITE);
                }
                // An empty tip does not hide a tip shown by an earlier call.
                if (StringUtils.isNotEmpty(tip)) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(tip);
                }
            }

        } catch (Exception e) {
            // ignore
        }
    }
    private void go2Login() {
        LoginNavigator.openLoginPage((Context) getTaskVC().getActivity());
    }

    /**
     * The result tells the caller whether the panel handled this status code; the same decision
     * comes back as the handled flag in onAfterHandleHttpCode.
     */
    public boolean onPreHandleHttpCode(int statusCode, ResponseContext context){
        return mH5PluginHelper.handleActivityResult(statusCode, context);
    }

    public void onAfterHandleHttpCode(int statusCode, ResponseContext context, boolean handled) {
        mH5PluginHelper.onActionResult(statusCode, context, handled);
    }

    /**
     * isHide "1" hides the whole top container; any other value makes sure the header exists and
     * then fills it. Errors are only printed.
     */
    public void taskFundDetailHeaderView(JSONObject sourceObj) {
        try {
            String isHide = sourceObj.optString("isHide");
            final String type = sourceObj.optString("type");
            String titleName = sourceObj.optString("titleName");
            String amountValue = sourceObj.optString("amountValue");
            String btnTitle = sourceObj.optString("btnTitle");
            final String callBack = sourceObj.optString("callBack");

            if ("1".equals(isHide)) {
                getTaskVC().topContainer.setVisibility(View.GONE);
            } else {
                //1.2 初始化headerView
                if (mHeaderViewHolder == null) {
                    // Created only once; if inflation returned null the holder stays null, and the
                    // data setter's exception is caught below.
                    createFundDetailHeaderView();
                }
                //1.3 设置headerView
                setFundDetailHeaderViewData(type, titleName, amountValue, btnTitle, callBack);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first call it inflates the footer layout, clears vBottomLineContent, and adds a left
     * label, a 0.5dp by 40dp divider and a right label. After that, isHide "1" hides the footer
     * and any other value shows it and refreshes the titles and callback tags.
     */
    public void taskTwoFootBtn(JSONObject sourceObj) {
        try {
            String isHide = sourceObj.optString("isHide");
            String leftTitle = sourceObj.optString("leftTitle");
            String leftCallBack = sourceObj.optString("leftCallback");
            String rightTitle = sourceObj.optString("rightTitle");
            String rightCallBack = sourceObj.optString("rightCallback");

            if (mFundDetailBottomViewHolder == null) {
                mFundDetailBottomViewHolder = new FundDetailBottomViewHolder();
                RelativeLayout bottomView = (RelativeLayout) GarriraUtils.inflate(getTaskVC().bottomContainer, R.layout.fragment_ch_transfer_bottom);
                mFundDetailBottomViewHolder.container = bottomView;
                View vBottomLineContent = bottomView.findViewById(R.id.vBottomLineContent);
                if (vBottomLineContent != null && vBottomLineContent instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) vBottomLineContent;
                    linearLayout.removeAllViews();
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Both labels use weight 1, so they split the row width equally on either side
                    // of the fixed-width divider.
                    linearLayoutParams.weight = 1;

                    TextView leftButton = new TextView(getTaskVC().getActivity());
                    // Both labels share this class's onClick, which finds the callback name in the
                    // view tag.
                    leftButton.setOnClickListener(this);
                    leftButton.setGravity(Gravity.CENTER);
                    leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTaskVC().getResources().getDimensionPixelSize(R.dimen.text_size_standard_1));
                    leftButton.setTextColor(getTaskVC().getResources().getColor(R.color.color_weak_3));
                    leftButton.setBackgroundDrawable(getTaskVC().getResources().getDrawable(R.drawable.button_white_withoutborder_style));
                    linearLayout.addView(leftButton, linearLayoutParams);

                    ImageView divider = new ImageView(getTaskVC().getActivity());
                    divider.setBackgroundColor(getTaskVC().getResources().getColor(R.color.color_weak_1));
                    LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams
                        (DensityUtil.dpToPx(getTaskVC().getActivity(), 0.5f), DensityUtil.dpToPx(getTaskVC().getActivity(), 40));
                    linearLayout.addView(divider, dividerLayoutParams);

                    TextView rightButton = new TextView(getTaskVC().getActivity());
                    rightButton.setGravity(Gravity.CENTER);
                    rightButton.setText(rightTitle);
                    rightButton.setOnClickListener(this);
                    // The right label gets its tag when created; the left label gets its tag only
                    // in the display branch below.
                    rightButton.setTag(rightCallBack);
                    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTaskVC().getResources().getDimensionPixelSize(R.dimen.text_size_standard_1));
                    rightButton.setTextColor(getTaskVC().getResources().getColor(R.color.color_weak_3));
                    rightButton.setBackgroundDrawable(getTaskVC().getResources().getDrawable(R.drawable.button_white_withoutborder_style));
                    linearLayout.addView(rightButton, linearLayoutParams);

                    mFundDetailBottomViewHolder.leftButton = leftButton;
                    mFundDetailBottomViewHolder.rightButton = rightButton;
                }
            }

            if ("1".equals(isHide)) {//隐藏
                mFundDetailBottomViewHolder.container.setVisibility(View.GONE);
            } else {//展示
                mFundDetailBottomViewHolder.container.setVisibility(View.VISIBLE);
                // The tag holds the JS function name that onClick calls with no arguments.
                mFundDetailBottomViewHolder.leftButton.setTag(leftCallBack);
                mFundDetailBottomViewHolder.leftButton.setText(leftTitle);
                mFundDetailBottomViewHolder.rightButton.setText(rightTitle);
                mFundDetailBottomViewHolder.rightButton.setTag(rightCallBack);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Views without a tag are ignored. A tag of "onLeft" runs callJs("onLeft()"); a tag that
        // is not a String would throw a ClassCastException here.
        if (v.getTag() != null) {
            String callBack = (String) v.getTag();
            getTaskVC().callJs(callBack + "()");
        }
    }

    /**
     * Looks up the four header views once; if the layout fails to inflate, no holder is created.
     */
    private void createFundDetailHeaderView() {
        //1.2.1  添加headerView到
        View fundDetailHeaderView = GarriraUtils.inflate(getTaskVC().topContainer, R.layout.step_finance_fund_detail_header_view);
        if (fundDetailHeaderView != null) {
            mHeaderViewHolder = new HeaderViewHolder();
            mHeaderViewHolder.tipView = (TextView) fundDetailHeaderView.findViewById(R.id.step_finance_fund_detail_tip);
            mHeaderViewHolder.amountText = (TextView) fundDetailHeaderView.findViewById(R.id.step_finance_fund_detail_amount);
            mHeaderViewHolder.container = fundDetailHeaderView.findViewById(R.id.step_finance_fund_detail_ll);
            mHeaderViewHolder.buttonText = (TextView) fundDetailHeaderView.findViewById(R.id.step_finance_fund_detail_btn_text);
        }
    }

    /**
     * Shows the top container, then builds the label and amount. "元" is appended only when
     * missing: "100" becomes "100元", "100元" stays as it is, and "" stays empty.
     */
    private void setFundDetailHeaderViewData(final String type, String titleName, String amountValue, String btnTitle, final String callBack) {
        getTaskVC().topContainer.setVisibility(View.VISIBLE);
        //1.3.1 设置值
        if (StringUtils.isNotEmpty(amountValue) && !amountValue.endsWith("元")) {
            amountValue = amountValue + "元";
        }
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

        // type "1" selects the redeem label and any other type selects the total-value label; a
        // space and titleName follow in both cases.
        if (StringUtils.isNotEmpty(type) && "1".equals(type)) {//赎回
            contentBuilder.append(getTaskVC().getActivity().getResources().getString(R.string.redeem));
        } else {
            contentBuilder.append(getTaskVC().getActivity().getResources().getString(R.string.total_value));
        }

        contentBuilder.append(" ").append(titleName);
        mHeaderViewHolder.tipView.setTypeface(GlobalApp.iconFont);
        mHeaderViewHolder.tipView.setText(contentBuilder);
        mHeaderViewHolder.amountText.setText(amountValue);
        // Only type "1" shows the tappable button area, and a tap runs callBack with the type, for
        // example cb(1). Other types hide it, but the old listener stays attached.
        if (StringUtils.isNotEmpty(type) && "1".equals(type)) {//赎回
            mHeaderViewHolder.container.setVisibility(View.VISIBLE);
            mHeaderViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTaskVC().callJs(callBack + "(" + type + ")");
                }
            });
            mHeaderViewHolder.buttonText.setText(btnTitle);
        } else {
            mHeaderViewHolder.container.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the header views found in createFundDetailHeaderView so later calls update them
     * without further lookups.
     */
    private static class HeaderViewHolder {
        TextView tipView;
        TextView amountText;
        View container;
        TextView buttonText;
    }

    /**
     * Holds the footer container and the two labels that taskTwoFootBtn creates in code.
     */
    private static class FundDetailBottomViewHolder {
        TextView leftButton;
        TextView rightButton;
        ViewGroup container;
    }

}
