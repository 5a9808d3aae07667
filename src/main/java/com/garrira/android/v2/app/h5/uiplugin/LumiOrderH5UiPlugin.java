/*
 * Backs an H5 points-order page by filling a native bottom bar with the points and cash amounts
 * the page sends and by wiring its submit button. lumiOrderBottom inflates the bar's ViewStub, and
 * the stub's inflate listener finds the views and calls showBottomViewContent. That method also
 * stores the amounts in fields. On submit, when the sparta switch is "00", a risk-data payload is
 * built from those fields plus the user's id and IP address and posted. After that an analytics
 * event is recorded and the page's JavaScript callback is called.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.PagSecApi;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.LumiOrderH5TaskPlugin;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.StringCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingan.sparta.ActFlighting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.mime.TypedString;

public class LumiOrderH5UiPlugin extends DeprecatedBaseH5UiPlugin {
    /**
     * These views are found in the inflate listener and stay null until bottomStub has been
     * inflated.
     */
    private Button btnAction;
    private TextView mLumiTextTv;
    private TextView mCashTextTv;
    /**
     * Amounts from the page data, kept for constructTxParameterJsonData, which reads them only
     * when submit is pressed.
     */
    private String point;
    private String payAmount;

    public LumiOrderH5UiPlugin(DeprecatedH5Fragment taskVC) {
        super(taskVC);
        LumiOrderH5TaskPlugin taskPlugin = new LumiOrderH5TaskPlugin(getTaskVC());
        getTaskVC().getPluginManager().addPlugin(taskPlugin);
    }

    /**
     * The stub is inflated before it is made visible. A ViewStub can be inflated only once, so a
     * repeated call reaches inflate on a stub that is no longer in the layout, and that call
     * throws.
     */
    public void lumiOrderBottom(JSONObject data){
        initLumiBottomView(data);
        getTaskVC().bottomStub.setVisibility(View.VISIBLE);
    }

    private void initLumiBottomView(final JSONObject data) {
        // The layout and the listener must be set before inflate(), because the listener is what
        // finds the views and fills them.
        getTaskVC().bottomStub.setLayoutResource(R.layout.bottom_lumi_order);
        getTaskVC().bottomStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                mLumiTextTv = (TextView)view.findViewById(R.id.lumi_text);
                mCashTextTv = (TextView) view.findViewById(R.id.cash_txt);
                btnAction = (Button)view.findViewById(R.id.btnAction);
                showBottomViewContent(data);
            }
        });
        getTaskVC().bottomStub.inflate();
    }

    protected void showBottomViewContent(JSONObject data) {
        // Missing keys read as "" through optString. Any exception while filling the views is
        // caught and dropped, which can leave the bar only partly set up.
        if (data!=null) {
            try {
                final String callback = data.optString("callback");
                String lumiConsumed = data.optString("lumiNumConsumed");
                String rmbConsumed = data.optString("RMBConsumed");
                point = lumiConsumed;
                payAmount = rmbConsumed;
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("category","lumi_order");
                        map.put("title","submit");

                        // 适配sparta数据采集  begin
                        String spartaSwitchIsOpen = AppStateCache.getInstance().getSpartaSwitch();
                        // The sparta block runs only when the cached switch equals "00". Its
                        // errors are caught, so the analytics event and the page callback still
                        // run.
                        if (StringUtils.isNotEmpty(spartaSwitchIsOpen) && "00".equals(spartaSwitchIsOpen)){
                            try {
                                // 设置工程上下文环境
                                ActFlighting.setStaff(GarriraApplication.getApp());
                                String spartaBlackBox = ActFlighting.actflighting();
                                JSONObject jsonDataByH5 = constructDataJsonData(spartaBlackBox);
                                String jsonStrDataByH5 = constructSpartaJsonData(jsonDataByH5);
                                postSpartaData(jsonStrDataByH5);
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                        // 适配sparta数据采集  end

                        EventTracker.trackEvent("category","title",null,null,map);
                        getTaskVC().webView.loadUrl("javascript:"+callback+"()");
                    }
                });
                // The points-name suffix after the amount is shrunk to 12dp. For "500" followed by
                // a two-character name, the span covers positions 3 to 5. With no amount there is
                // no span, and only the name is shown.
                int firstLength = 0;
                if (StringUtils.isNotEmpty(lumiConsumed)){
                    firstLength = lumiConsumed.length();
                }
                int lastLength = CouponTextUtils.getPointsName().length();
                SpannableString span = new SpannableString(lumiConsumed + CouponTextUtils.getPointsName());
                if (firstLength > 0){
                    span.setSpan(new AbsoluteSizeSpan(12,true),firstLength,firstLength+lastLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mLumiTextTv.setText(span);
                // The cash text always ends in 元, and only that character is shrunk. "12.5"
                // becomes "+12.5元" with the span on 5..6, and "12.5元" gives the same string and
                // the same span.
                String rmbString = "+"+rmbConsumed;
                int length = rmbString.length();
                firstLength = rmbString.endsWith("元") ? length - 1 : length;
                if (!rmbString.endsWith("元")){
                    rmbString = rmbString + "元";
                    length = rmbString.length();
                }
                SpannableString rmb = new SpannableString(rmbString);
                rmb.setSpan(new AbsoluteSizeSpan(12,true),firstLength,length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mCashTextTv.setText(rmb);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 构建json数据
     */
    private JSONObject constructDataJsonData(String spBlackBoxData) {
        // An empty or null blackBox, user id or IP address is stored as "". txParameter is stored
        // as a JSON string, not a nested object. Put failures are caught, so a partly filled
        // object can be returned.
        JSONObject jsonDataByH5 = new JSONObject();
        try {
            String uid = (String) AppStateCache.getInstance().get(AppStateCache.AppKey.partyNo);

            //blackBox： 通过Sparta SDK接口获得
            jsonDataByH5.put("blackBox", StringUtils.isEmpty(spBlackBoxData) ? "" : spBlackBoxData);

            jsonDataByH5.put("scenarioId", "03");

            //userId: 用户的标识
            jsonDataByH5.put("userId", StringUtils.isEmpty(uid) ? "" : uid);

            // 用户终端的IP地址
            jsonDataByH5.put("ipAddress", StringUtils.isEmpty(DensityUtil.getIpAddress()) ? "" : DensityUtil.getIpAddress());

            //txParameter: 交易参数
            jsonDataByH5.put("txParameter", constructTxParameterJsonData());

        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonDataByH5;
    }

    /**
     * 构建txParameter
     */
    private String constructTxParameterJsonData() {
        // Reads point and payAmount as set by showBottomViewContent, so its values come from the
        // bottom bar's page data. account_login comes from the cached party number.
        JSONObject jsonData = new JSONObject();
        try {
            String param_point = point;
            String account_login = AppStateCache.getInstance().getPartyNo();
            jsonData.put("point",param_point);
            jsonData.put("account_login",account_login);
            jsonData.put("pay_amount",payAmount);
        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonData instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonData) : jsonData.toString();
    }

    /**
     * 构建sparta的json数据
     */
    private String constructSpartaJsonData(JSONObject jsonData) {
        // Wraps the data as {"channel":"SPARTA","data":{...}}; the resulting string becomes the
        // request body in postSpartaData.
        JSONObject jsonStrData = new JSONObject();
        try {
            jsonStrData.put("channel","SPARTA");
            jsonStrData.put("data",jsonData);
        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonStrData instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonStrData) : jsonStrData.toString();
    }

    /**
     * 发送sparta数据
     */
    private void postSpartaData(String data1) {

        // The string is sent as a TypedString body through the PagSecApi interface. Both callbacks
        // are empty, so the outcome has no effect on the order flow.
        TypedString jsonStrData = new TypedString(data1);

        ApiClient.requestAt("https://info.finance.example", PagSecApi.class).submitPagSecData(jsonStrData, new StringCallback() {
            @Override
            protected void onSuccess(Object data, HttpResponse2 response) {

            }

            @Override
            protected void onFailure(HttpError error) {

            }
        });
    }

}
