/*
 * Bridges task requests from an H5 web page to native UI on the fragment returned by getTaskVC().
 * Each task method reads fields from a JSONObject and updates that fragment's page data, title
 * bar, bottom-bar ViewStub, Activity result or a full-screen guide view. Results go back to the
 * page by loading "javascript:" URLs that call a callback name supplied in the same JSON. The
 * bottom bar is built lazily: initBottomView sets an inflate listener that fills
 * mBottomViewHolder, and showBottomView then binds content to those cached views. The constructor
 * registers two task plugins with the fragment's plugin manager.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.common.WebViewImageHelper;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.finanace.guider.FundGuiderView;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.app.h5.taskplugin.DeprecatedBaseH5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.InformationH5TaskPlugin;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONObject;

import service.garrira.common.EventBus2;

public class DeprecatedBaseH5UiPlugin extends AbsDeprecatedH5UiPlugin {
    /**
     * Guide overlay created by taskFullScreenShow; a previous instance is asked to dismiss before
     * a new one replaces it.
     */
    protected FundGuiderView mFullScreenGuider = null;
    /**
     * Base task plugin created in the constructor and also registered with the fragment's plugin
     * manager.
     */
    DeprecatedBaseH5TaskPlugin deprecatedBaseH5TaskPlugin;

    public DeprecatedBaseH5UiPlugin(DeprecatedH5Fragment webViewController) {
        super(webViewController);
        // getTaskVC() is used only after super(...) has stored the fragment. Both task plugins are
        // built on that same fragment and added to its plugin manager.
        deprecatedBaseH5TaskPlugin = new DeprecatedBaseH5TaskPlugin(getTaskVC());
        getTaskVC().getPluginManager().addPlugin(deprecatedBaseH5TaskPlugin);
        getTaskVC().getPluginManager().addPlugin(new InformationH5TaskPlugin(getTaskVC()));
    }

    /**
     * Returns the simple name of the fragment's runtime class, so a plain DeprecatedH5Fragment
     * yields "DeprecatedH5Fragment" and a subclass yields the subclass name.
     */
    public String getTagName() {
        return getTaskVC().getClass().getSimpleName();
    }

    /**
     * Replaces the request settings in pageData with fields from the page, then reloads with
     * refresh(true). optString returns "" for a missing key, so an absent field clears the old
     * value instead of keeping it. The refresh runs even when pageData is null.
     */
    public void taskChangePullUrl(JSONObject jsonObj) {
        if (getTaskVC().pageData != null) {
            getTaskVC().pageData.dataUrl = jsonObj.optString("dataUrl");
            getTaskVC().pageData.method = jsonObj.optString("method");
            getTaskVC().pageData.postData = jsonObj.optString("postData");
            getTaskVC().pageData.mappRequestCode = jsonObj.optString("mappRequestCode");
        }
        getTaskVC().refresh(true);
    }

    public void taskResetLoadMore(JSONObject jsonObj) {
        // Posts to the UI thread, so the view change runs there whatever thread this task is
        // invoked on.
        getTaskVC().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getTaskVC().resetLoadMore();
            }
        });
    }


    /**
     * Custom title view built by taskTitleBar; each call inflates a new one and installs it in
     * place of the last.
     */
    private MultiHeaderTitleView mMultiItemTitleView;

    /**
     * Builds a tab title from the comma-separated "tabs" string and reports taps as
     * callback({"index":n}). Example: tabs "A,B" with callback "onTab" gives two tabs, and tapping
     * B loads javascript:onTab({"index":1}). An empty "tabs" string still splits into one tab with
     * empty text. Nothing is built when the fragment has no titleView.
     */
    public void taskTitleBar(JSONObject jsonObject) {
        String callback = jsonObject.optString("callback");
        String items = jsonObject.optString("tabs");
        String selectedColor = jsonObject.optString("color");
        final String[] itemArr = items.split(",");

        if (getTaskVC().titleView == null) {
            return;
        }
        // One literal color value selects the default layout and the default title-bar style. Any
        // other value, including a missing one, selects the white layout and only requests a
        // relayout.
        if ("5c6bc2".equals(selectedColor)) {
            mMultiItemTitleView = (MultiHeaderTitleView) getTaskVC().getActivity().getLayoutInflater().inflate(R.layout.multi_header_title_view, null);
            ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        } else {
            mMultiItemTitleView = (MultiHeaderTitleView) getTaskVC().getActivity().getLayoutInflater().inflate(R.layout.multi_header_title_view_white, null);
            getTaskVC().titleView.requestLayout();
        }

        ArrayList<MultiHeaderTitleView.TabItem> itemList = new ArrayList<MultiHeaderTitleView.TabItem>();
        for (int i = 0; i < itemArr.length; i++) {
            MultiHeaderTitleView.TabItem tabItem = new MultiHeaderTitleView.TabItem();
            tabItem.text = itemArr[i];
            itemList.add(tabItem);
        }

        // The item list is passed with 0 as the starting position.
        mMultiItemTitleView.setItems(itemList, 0);

        mMultiItemTitleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
            @Override
            public void onItemSelected(View hostView, MultiHeaderTitleView.TabItem item, int position) {
                // callback is captured from this call, so each tab bar reports to the callback
                // named when it was built.
                getTaskVC().webView.loadUrl("javascript:" + callback + String.format("({\"index\":%d})", position));
            }
        });
        // Fixed 210dp width, centred within the title bar's RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getTaskVC().getActivity(), 210f), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMultiItemTitleView.setGravity(Gravity.CENTER);
        mMultiItemTitleView.setLayoutParams(params);
        getTaskVC().titleView.setCustomTitle(mMultiItemTitleView);
    }


    /**
     * Holds the views found once in the inflated bottom layout, so later showBottomView calls
     * rebind them without searching again.
     */
    private static class BottomViewHolder {
        public TextView descriptionText;
        public TextView pointText;
        public EditText priceEdit;
        public Button actionButton;
        public Button textButton;
        public TextView tipText;
        public View bottomView;
    }

    /**
     * Null until the bottom stub inflates; showBottomView does nothing while it is null.
     */
    private BottomViewHolder mBottomViewHolder;

    /**
     * viewEnable "1" shows the bar and "0" hides it. Any other value, including a missing key,
     * leaves the bar unchanged.
     */
    public void taskBottomView(JSONObject jsonObject) {
        String isViewShow = jsonObject.optString("viewEnable");
        if ("1".equalsIgnoreCase(isViewShow)) {
            // A stub already made visible has inflated, so its content is refreshed and the
            // inflated view is shown again.
            if (getTaskVC().bottomStub.getVisibility() == View.VISIBLE) {
                showBottomView(jsonObject);
                getTaskVC().bottomStub.setVisibility(View.VISIBLE);
            } else {
                // First show: the inflate listener must be set before setVisibility, because
                // making a ViewStub visible inflates it, and the content is bound from inside
                // onInflate.
                initBottomView(jsonObject);
                getTaskVC().bottomStub.setVisibility(View.VISIBLE);
            }
        } else if ("0".equalsIgnoreCase(isViewShow)) {
            getTaskVC().bottomStub.setVisibility(View.GONE);
        }
    }

    /**
     * Only prepares the stub. The layout inflates when the stub becomes visible, and the listener
     * then caches each view and binds jsonObject through showBottomView.
     */
    protected void initBottomView(final JSONObject jsonObject) {
        getTaskVC().bottomStub.setLayoutResource(R.layout.bottom_product_layout);
        getTaskVC().bottomStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                mBottomViewHolder = new BottomViewHolder();
                mBottomViewHolder.descriptionText = ((TextView) view.findViewById(R.id.tvDesctiption));
                mBottomViewHolder.pointText = ((TextView) view.findViewById(R.id.tvPoint));
                mBottomViewHolder.priceEdit = ((EditText) view.findViewById(R.id.etPrice));
                mBottomViewHolder.actionButton = ((Button) view.findViewById(R.id.btnAction));
                mBottomViewHolder.textButton = ((Button) view.findViewById(R.id.btntxt));
                mBottomViewHolder.bottomView = (view.findViewById(R.id.bottom1));
                mBottomViewHolder.tipText = ((TextView) view.findViewById(R.id.tip));
                showBottomView(jsonObject);
            }
        });
    }

    /**
     * Rebinds every bottom-bar view from jsonObject. An exception thrown partway stops the binding
     * at that point without any report, so views set before it keep their new state.
     */
    protected void showBottomView(final JSONObject jsonObject) {
        if (jsonObject != null && mBottomViewHolder != null) {
            try {
                String type = jsonObject.optString("type");
                final String callBack = jsonObject.optString("callBack");
                String keyBoard = jsonObject.optString("keyBoard");
                String buttonTxt = jsonObject.optString("buttonText");
                String isButtonEnable = jsonObject.optString("buttonEnable");
                String exchangeTxt = jsonObject.optString("exchangeText");
                // "1" means the user must be logged in before the page callback runs.
                final String loginStatus = jsonObject.optString("loginStatus");
                String defaulMoney = jsonObject.optString("text");
                String tip = jsonObject.optString("tip");
                mBottomViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        getTaskVC().hideSoftInput();

                        // When login is required and the user is signed out, the tap opens the
                        // login route instead of calling the page.
                        if ("1".equalsIgnoreCase(loginStatus) && !(GarriraApplication.user.isLogin())) {
                            go2Login();
                        } else {
                            // The typed amount is read at tap time, not at bind time. An empty
                            // field falls back to buttonText, so with no input and buttonText "OK"
                            // the callback receives "OK".
                            String money = mBottomViewHolder.priceEdit.getEditableText().toString();
                            if (StringUtils.isEmpty(money)) {
                                money = buttonTxt;
                            }
                            // quote the value so typed text cannot break out of the JS string
                            getTaskVC().webView.loadUrl("javascript:" + callBack + "(" + JSONObject.quote(money) + ")");
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // Same flow as the action button, so either button sends the same value to the
                // same callBack.
                mBottomViewHolder.textButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        getTaskVC().hideSoftInput();

                        if ("1".equalsIgnoreCase(loginStatus) && !(GarriraApplication.user.isLogin())) {
                            go2Login();
                        } else {

                            String money = mBottomViewHolder.priceEdit.getEditableText().toString();
                            if (StringUtils.isEmpty(money)) {
                                money = buttonTxt;
                            }
                            // The value is JSON-quoted here as well, so the callback always
                            // receives a single string literal.
                            getTaskVC().webView.loadUrl("javascript:" + callBack + "(" + JSONObject.quote(money) + ")");
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                // An empty or missing "text" clears the field, so an amount from an earlier call
                // does not remain.
                if (StringUtils.isNotEmpty(defaulMoney)) {
                    mBottomViewHolder.priceEdit.setText(defaulMoney);
                } else {
                    mBottomViewHolder.priceEdit.setText("");
                }

                // AUCTION shows the price field and point text, EXCHANGE shows only the
                // description, and button shows only the text button. Any other type leaves
                // visibilities as an earlier call set them.
                if ("AUCTION".equalsIgnoreCase(type)) {
                    mBottomViewHolder.textButton.setVisibility(View.GONE);
                    mBottomViewHolder.bottomView.setVisibility(View.VISIBLE);
                    mBottomViewHolder.descriptionText.setText("出价");
                    mBottomViewHolder.priceEdit.setVisibility(View.VISIBLE);
                    // keyBoard "number" restricts the input type to digits; any other value allows
                    // text.
                    if ("number".equals(keyBoard)) {
                        mBottomViewHolder.priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        mBottomViewHolder.priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    mBottomViewHolder.pointText.setVisibility(View.VISIBLE);
                } else if ("EXCHANGE".equalsIgnoreCase(type)) {
                    mBottomViewHolder.textButton.setVisibility(View.GONE);
                    mBottomViewHolder.bottomView.setVisibility(View.VISIBLE);
                    mBottomViewHolder.descriptionText.setText(exchangeTxt);
                    mBottomViewHolder.priceEdit.setVisibility(View.GONE);
                    mBottomViewHolder.pointText.setVisibility(View.GONE);
                } else if ("button".equalsIgnoreCase(type)) {
                    mBottomViewHolder.textButton.setVisibility(View.VISIBLE);
                    mBottomViewHolder.bottomView.setVisibility(View.GONE);
                    mBottomViewHolder.descriptionText.setVisibility(View.GONE);
                    mBottomViewHolder.priceEdit.setVisibility(View.GONE);
                    mBottomViewHolder.pointText.setVisibility(View.GONE);
                    mBottomViewHolder.actionButton.setVisibility(View.GONE);
                }
                // The text button label is set for every type, including those that hide the
                // button.
                mBottomViewHolder.textButton.setText(buttonTxt);
                // buttonEnable "0" disables the price field and action button and greys the text
                // button. "1" re-enables them with the orange style, and any other value keeps the
                // previous state.
                if ("0".equalsIgnoreCase(isButtonEnable)) {
                    mBottomViewHolder.priceEdit.setEnabled(false);
                    mBottomViewHolder.actionButton.setEnabled(false);
                    mBottomViewHolder.textButton.setBackgroundResource(R.drawable.button_gray_style);
                    mBottomViewHolder.textButton.setTextColor(0xff333333);

                } else if ("1".equalsIgnoreCase(isButtonEnable)) {
                    mBottomViewHolder.priceEdit.setEnabled(true);
                    mBottomViewHolder.actionButton.setEnabled(true);
                    mBottomViewHolder.textButton.setBackgroundResource(R.drawable.button_orange_style);
                    mBottomViewHolder.textButton.setTextColor(0xffffffff);
                }
                // A non-empty tip is shown. An empty one leaves the tip view as an earlier call
                // left it.
                if (StringUtils.isNotEmpty(tip)) {
                    mBottomViewHolder.tipText.setVisibility(View.VISIBLE);
                    mBottomViewHolder.tipText.setText(tip);
                }
            }catch (Exception ex){
            }
        }
    }

    /**
     * Opens the login route with no extras and no listener for the login result.
     */
    protected void go2Login() {
        RouteFacade.goLogin((Context) getTaskVC().getActivity(), (Bundle) null, (LoginStateListener) null);
    }

    /**
     * Refreshes the fragment that targeted this one, only if it is an H5 fragment, using
     * refresh(false), whereas taskChangePullUrl passes true.
     */
    public void refreshLastPage() {
        Fragment fragment = getTaskVC().getTargetFragment();

        if (fragment != null && fragment instanceof DeprecatedH5Fragment) {
            DeprecatedH5Fragment pi = (DeprecatedH5Fragment) fragment;
            pi.refresh(false);
        }
    }

    public void taskAsynLoadImage(JSONObject jsonObject) {
        // Skipped when the fragment has image loading disabled. The helper receives url, imgId and
        // callback as given, with "" for any missing key, and any exception it throws is only
        // printed.
        if (jsonObject != null && !getTaskVC().imageLoadDisabled) {
            String imageUrl, imgId, callback;
            try {
                imageUrl = jsonObject.optString("url");
                imgId = jsonObject.optString("imgId");
                callback = jsonObject.optString("callback");
                WebViewImageHelper.loadImageToWebView(getTaskVC().webView, imageUrl, imgId, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void taskEditAddress(JSONObject jsonObject) {
        // Publishes the fragment on the "addressdata" channel once per fragment;
        // addressDataRegistered prevents repeat publishing on later calls.
        if (!getTaskVC().addressDataRegistered) {
            EventBus2.getInstance().publish("addressdata", getTaskVC());
            getTaskVC().addressDataRegistered = true;
        }
        try {
            if (jsonObject != null) {
                // The pop callback is stored on the fragment before the address page opens.
                getTaskVC().setPopCallbackJs(jsonObject.optString("popCallbackJS"));

                String lastPageDatas = jsonObject.optString("lastPageData");

                // Passes lastPageData as given, and the fragment's tag name, or its class simple
                // name when the tag name is empty.
                RouteFacade.goAddressManagerPage(getTaskVC().getActivity(), lastPageDatas, StringUtils.isEmpty(getTaskVC().getTagName()) ? getTaskVC().getClass().getSimpleName() : getTaskVC().getTagName());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores popData on the fragment and also sets it as the RESULT_OK extra of the Activity. The
     * caller receives this result only once the Activity finishes.
     */
    public void taskSavePopData(JSONObject jsonObject) {
        getTaskVC().popData = jsonObject.optString("popData");
        Intent intent = new Intent();
        intent.putExtra("popData", getTaskVC().popData);
        getTaskVC().getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * A new guide is always created from jsonObject over rootView. An existing one is first asked
     * to dismiss, and the new guide replaces it either way.
     */
    public void taskFullScreenShow(JSONObject jsonObject) {
        if (mFullScreenGuider != null && mFullScreenGuider.dismiss()) {
            mFullScreenGuider = null;
        }
        mFullScreenGuider = new FundGuiderView(getTaskVC(), (ViewGroup) getTaskVC().rootView, jsonObject);
    }

    /**
     * isHide "1" hides the stub. Otherwise a non-empty title inflates a single-button layout.
     * Nothing happens when bottomStub is null, or when the title is empty and isHide is not "1".
     */
    public void taskSetUpSingleBtnBottom(JSONObject jsonObj) {
        if (getTaskVC().bottomStub != null) {
            String isHide = jsonObj.optString("isHide");
            if ("1".equals(isHide)) {
                ViewUtils.setVisibilityIfChanged(getTaskVC().bottomStub, View.GONE);
            } else {
                String title = jsonObj.optString("title");
                String subTitle = jsonObj.optString("tip");

                if (StringUtils.isNotEmpty(title)) {
                    getTaskVC().bottomStub.setLayoutResource(R.layout.bottom_finance_button_yikoujia);
                    // inflate() works only while the stub is still in the hierarchy. Later calls
                    // with a title leave the bar as it is.
                    Button button = getTaskVC().bottomStub.getParent() != null ? (Button) getTaskVC().bottomStub.inflate() : null;
                    if (button != null) {
                        // Only "0" disables the button. A missing key gives "" and leaves it
                        // enabled.
                        boolean isEnable = !"0".equals(jsonObj.optString("isEnable"));
                        button.setEnabled(isEnable);
                        if (isEnable) {
                            final String callback = jsonObj.optString("callback");
                            // An enabled button with no callback gets no click listener.
                            if (StringUtils.isNotEmpty(callback)) {
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        // Calls the named page function through the fragment's
                                        // helper with an empty argument.
                                        getTaskVC().callJsFunction(callback, "");
                                        NBSEventTraceEngine.onClickEventExit();
                                    }
                                });
                            }
                        } else {
                            // Disabled text: with title "Sold" and tip "Next", the text is
                            // "Sold\nNext". Spans cover index 0 up to the newline at 15sp, and
                            // from the newline to the end at 12sp, both in the same color.
                            if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(subTitle)) {
                                String titleStr = title + "\n" + subTitle;
                                SpannableStringBuilder builder = new SpannableStringBuilder(titleStr);
                                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, titleStr.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                builder.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(15f)), 0, titleStr.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), titleStr.indexOf("\n"), titleStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                builder.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(12f)), titleStr.indexOf("\n"), titleStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                button.setText(builder);

                            } else if (StringUtils.isNotEmpty(subTitle)) {
                                // With only a tip, it becomes the whole label at 12sp.
                                button.setText(subTitle);
                                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                            } else {
                                button.setText(title);
                                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                            }
                            // A title that starts with 距 overrides the text color with a fixed RGB
                            // value; this applies only to a disabled button.
                            if (title.startsWith("距")) {
                                button.setTextColor(Color.rgb(0x1B, 0x73, 0x0C));
                            }
                        }
                    }

                }
            }
        }
    }

}
