/*
 * Adds two promotion features to a page driven by a JSON object that carries a "promo" entry.
 * registerLoginCallback registers one login listener per helper; a successful login runs the
 * JavaScript function named by "loginCB". showPromoHint shows the description of the first points
 * rule in the input view's hint text.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.view.View;
import android.widget.TextView;

import com.garrira.android.finanace.FinanceBottomInput;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;
import service.garrira.controller.GarriraRootViewController;

public class PromoHintHelper {
    /**
     * Guards registration so repeated calls on one helper add only one listener.
     */
    private boolean loginRegistered;
    public void registerLoginCallback(final JSONObject json, final GarriraRootViewController controller) {
        // Both "promo" and "loginCB" must be present; once registered, later calls do nothing,
        // even if they pass different JSON.
        if(json!=null && json.has("promo") && !loginRegistered && json.has("loginCB")){
            loginRegistered = true;
            controller.registerChannel(LoginConstants.loginType, new LoginStateListener(){
                @Override
                public void onLoginResult(LoginStateListener.LoginResult loginResult) {
                    if(loginResult != null && loginResult.resultCode == 1){
                        // Only result code 1 runs the callback; for example, loginCB "onLogin"
                        // becomes the script call "onLogin()".
                        controller.callJs(json.optString("loginCB") + "()");
                        setLoggedIn(true);
                    }
                }

                @Override
                public String getPageName() {
                    return this.getClass().getName();
                }
            });
        }
    }

    public void showPromoHint(JSONObject json, FinanceBottomInput inputView){
        if(json!=null&& json.has("promo")){
            try{
                // The path is promo.rule.pointsPer.pointsItemList[0]; a missing level or an empty
                // list throws JSONException, and the hint view then stays as it was.
                JSONObject jsonObj0 = json.getJSONObject("promo").getJSONObject("rule").getJSONObject("pointsPer").getJSONArray("pointsItemList").getJSONObject(0);
                // These reads throw if a field is missing or not numeric, which also stops the
                // hint from being shown.
                jsonObj0.getInt("startAmount");
                jsonObj0.getInt("pointsAmount");
                jsonObj0.getInt("exchangeAmount");
                String itemDesc = jsonObj0.getString("itemDesc");
                TextView hintTV = (TextView) inputView.findViewById(R.id.tongbi_hint_tv);
                hintTV.setText(itemDesc);
                hintTV.setVisibility(View.VISIBLE);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    public void onPromoResume() {
        if(loginRegistered){

        }
    }
}
