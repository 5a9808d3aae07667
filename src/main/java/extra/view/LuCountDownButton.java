/*
 * A button that disables itself, shows a seconds countdown, then restores its title. start runs on
 * each click and, when model.isAutoStart is "1", on attach to a window. It notifies the delegate,
 * replaces any running timer and starts a CountDown of model.maxTimesInt seconds. Each tick
 * rewrites the text, and the finish re-enables the button and notifies the delegate again.
 * Detaching cancels the timer, and a delegate must be set through addArcherTarget before start
 * runs.
 */
package extra.view;

import android.content.Context;
import android.view.View;

import archer.view.ArcherButton;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.model.LuCountDownButtonModel;

import jv.util.CountDown;

import org.json.JSONObject;

public class LuCountDownButton extends ArcherButton<LuCountDownButtonModel>{

    public LuCountDownButton(Context context){
        super(context);
    }
    public LuCountDownButton(Context context, String jsonString) {
        super(context, jsonString);
    }

    public LuCountDownButton(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    public Class modelClass() {
        return LuCountDownButtonModel.class;
    }

    public void initView() {
        super.initView();
    }

    public interface LuCountDownButtonDelegate{
        void triggerOnce(LuCountDownButton button);
        void timerFinished(LuCountDownButton button);
    }

    public LuCountDownButtonDelegate luCountDownButtonDelegate;

    @Override
    public void addArcherTarget(Object target) {
        super.addArcherTarget(target);
        // Any target is cast, so it must implement LuCountDownButtonDelegate.
        luCountDownButtonDelegate = (LuCountDownButtonDelegate) target;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(model.isAutoStart.equals("1")){
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancel();
    }

    // 计时器
    private CountDown mCountDown;

    public void start(){
        luCountDownButtonDelegate.triggerOnce(this);
        this.enabled(false);
        // disableTitle is a format string with one %s; for example, "%s s" with maxTimesInt 60
        // shows "60 s".
        this.setText(String.format(model.disableTitle, String.valueOf(model.maxTimesInt)));
        if (mCountDown != null){
            // Stops the previous timer so two timers never write the text at once.
            cancel();
        }
        mCountDown = new CountDown(model.maxTimesInt * 1000, 1000) {

            public int times = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                times ++;
                // After k ticks the text shows maxTimesInt - k, so "60 s" becomes "59 s" on the
                // first tick.
                LuCountDownButton.this.setText(String.format(model.disableTitle, String.valueOf(model.maxTimesInt - times)));
            }

            @Override
            public void onFinish() {
                luCountDownButtonDelegate.timerFinished(LuCountDownButton.this);
                LuCountDownButton.this.enabled(true);
                LuCountDownButton.this.setText(model.title);
            }
        }.start();
    }

    public void cancel(){
        if (mCountDown != null){
            mCountDown.cancel();
            // Set to null so the next start sees that no timer is running.
            mCountDown = null;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        start();
        NBSEventTraceEngine.onClickEventExit();
    }
}
