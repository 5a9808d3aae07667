/*
 * Shows a dialog-style tip that leads the user to a product screen through JumpRouter. setTipsData
 * must run before the view is created, because bindViews copies the parsed title, content, product
 * name and signature into the labels. A forced tip hides the close button and starts a
 * once-per-second countdown on a Timer thread whose ticks reach the main thread through the
 * handler, redirecting at zero. Closing and redirecting both remove the dismiss listener before
 * closing, so only other dismissals post the tip-dismiss event and track a cancel.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ProductRedirectTipsDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LinghuobaoRedirectFragment extends ImitatedDialogFragment implements View.OnClickListener{

    TextView closeButton, countdownText, titleText, contentText,productText, signatureText;
    LinearLayout progressLayout;

    /**
     * True only when the parsed isForce equals "1".
     */
    private boolean isForce = false;
    private JSONObject tipsJson;
    /**
     * Replaced by countDownLimit in parseTips; 10 applies only if no tips data was parsed.
     */
    private int countDown = 10;
    private ProductRedirectTipsDataModel tipsData;
    private String content, directionName, title, signature;

    /**
     * A java.util.Timer cannot be scheduled again after cancel, so the countdown can run at most
     * once per fragment instance.
     */
    Timer timer = new Timer();
    /**
     * Runs on the Timer thread, so the label and the redirect go through handler messages. Each tick
     * shows the value after decrementing. With a limit of 3 the label shows (2), (1), (0), and the
     * redirect fires on the third tick.
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 10000;
            message.arg1 = countDown - 1;
            countDown--;

            handler.sendMessage(message);

            // Reaching zero cancels the timer so no further ticks run, and redirects on the main thread.
            if (countDown <= 0) {
                timer.cancel();
                handler.sendEmptyMessage(10001);
            } 
        }
    };

    private void startCountDown(){
        // A delay of 0 makes the first tick, and the first label, happen at once; later ticks
        // follow every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so label updates and the
     * redirect leave the Timer thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // 10000 carries the label value in arg1, and 10001 is the redirect signal; both are
            // sent only by timerTask.
            switch (msg.what) {
            case 10000:
                int count = msg.arg1;
                countdownText.setText("(" + count + ")");
                break;
            case 10001:
                redirectToProduct();
                break;
            }

            super.handleMessage(msg);

        };
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       setStyle(2, R.style.SupportBankDialog);
       return super.onCreateDialog(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = getActivity().getLayoutInflater().inflate(R.layout.lhb_redirect_popview,null);  

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        bindViews(v);

        return v;
    }

    private void bindViews(View v) {
        countdownText = (TextView) v.findViewById(R.id.lhb_progress_value);
        closeButton = (TextView) v.findViewById(R.id.lhb_close);
        closeButton.setTypeface(GlobalApp.iconFont);
        closeButton.setText(getResources().getString(R.string.alertclose));

        progressLayout = (LinearLayout) v.findViewById(R.id.lhb_progress_ll);
        
        contentText = (TextView) v.findViewById(R.id.lhb_context);
        titleText = (TextView) v.findViewById(R.id.lhb_title);
        productText = (TextView) v.findViewById(R.id.lhb_product);
        signatureText = (TextView) v.findViewById(R.id.lhb_signure);
        progressLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Reached only by dismissals that don't go through the close button or redirectToProduct,
        // since both clear this listener first. It posts the dismiss event only for forced tips,
        // stops the countdown and tracks a cancel.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isForce)
                    EventBus2.getInstance().post("onTipPageDissmiss", new Object[]{});

                timer.cancel();
                trackEvent("linghuobao_guide_cancel");
            }
        });

        // Starts the countdown for forced tips as soon as the view is bound, before the labels get
        // their text.
        updateViewState();
        
        titleText.setText(title);
        contentText.setText(content);
        productText.setText(directionName);
        signatureText.setText(signature);
    }

    private void updateViewState() {
        if (isForce) {
            closeButton.setVisibility(View.GONE);
            startCountDown();
            countdownText.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Clearing the listener before closing keeps this cancel from being tracked a second time
        // by onDismiss.
        if (id == R.id.lhb_close) {
            trackEvent("linghuobao_guide_cancel");
            setOnDismissListener(null);
            timer.cancel();
            closeDialog();
        }

        // Redirects at once, without waiting for the countdown, and tracks an agree event.
        if (id == R.id.lhb_progress_ll) {
            trackEvent("linghuobao_guide_agree");
            redirectToProduct();
        }

    }

    private void redirectToProduct() {
        // Removing the listener keeps a redirect from being reported as a cancel or posting the
        // dismiss event.
        setOnDismissListener(null);
        timer.cancel();
        closeDialog();

        String openUrl = buildSchemaUrl();
        JumpRouter.open(getActivity(), openUrl);
    }

    public void showTips(android.support.v4.app.FragmentManager manager, String tag) {
        showDialog(manager, tag);
    }

    /**
     * A null argument keeps whatever was parsed before.
     */
    public void setTipsData(JSONObject dataJson) {
        tipsJson = dataJson;
        if (tipsJson == null) {
            return;
        }
        parseTips();
    }

    private void parseTips() {
        Gson parser = new Gson();
        if (!(tipsJson instanceof JSONObject)) {
            tipsData = parser.fromJson(tipsJson.toString(), ProductRedirectTipsDataModel.class);
        } else {
            // The JSON is turned into a string and mapped by Gson onto
            // ProductRedirectTipsDataModel fields.
            tipsData = parser.fromJson(NBSJSONObjectInstrumentation.toString( tipsJson), ProductRedirectTipsDataModel.class);
        }

        if (tipsData != null) {
            isForce = "1".equals(tipsData.isForce);
            // A limit of 5, for example, gives the labels (4), (3), (2), (1), (0) before the
            // redirect.
            countDown = tipsData.countDownLimit;

            content = tipsData.content;
            directionName = tipsData.directionName;
            title = tipsData.title;
            signature = tipsData.signature;
        }
    }

    private String buildSchemaUrl() {
        String url = "";
        if (tipsData != null) {
            url = tipsData.schemaUrl + "&from=linghuobaoTips";
        }

        return url;
    }
    
    /**
     * Nothing is tracked until tips data has been parsed; the event carries the schema url
     * alongside the given title.
     */
    private void trackEvent(String title) {
        if(tipsData != null){
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("category", "linghuobao");
            params.put("title", title);
            params.put("schema", tipsData.schemaUrl);
            EventTracker.trackEvent("category", "title", null, null, params);
        }
    }

}
