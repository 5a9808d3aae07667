/*
 * Base activity that receives ShareSDK platform callbacks and replays them as Messages on a
 * Handler bound to the main looper, created in onCreate. arg1 carries the outcome (1 complete, 2
 * error, 3 cancel) and arg2 the action code. handleMessage turns these into toasts, hides the
 * loading indicator, or calls the afterShareSuccess hook. onStartShare shows the indicator except
 * for WeChat, and onPause hides it.
 */
package cn.sharesdk.customize;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import java.util.HashMap;

public class ShareBaseActivity extends GarriraBaseActivityV2 implements Handler.Callback, ShareUtil.ShareInterface,
        PlatformActionListener {
    protected static final int MSG_ACTION_CCALLBACK = 1;
    /**
     * Set in onCreate, so the callbacks below rely on onCreate having run first.
     */
    private Handler mHandler;
    /**
     * When false, successful share actions do not reach afterShareSuccess; authorization toasts
     * still appear.
     */
    protected boolean isShare = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 分享回调统一在主线程处理
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ACTION_CCALLBACK:
                int status = msg.arg2;
                Platform platform = (Platform) msg.obj;
                // WeChat callbacks return here before anything else, matching onStartShare, which
                // never shows the indicator for WeChat.
                if (Wechat.NAME.equalsIgnoreCase(platform.getName())) {
                    return false;
                }
                LoadingHelper.getInstance().dismiss(this);
                switch (msg.arg1) {
                    case 1:
                        //完成
                        if (status == 1) {
                            Toasts.showText("授权成功");
                        } else if (status == 9) {
                            if (isShare)
                                afterShareSuccess(platform);
                        } else if (status == 0 && isShare) {
                            if (QQ.NAME.equalsIgnoreCase(platform.getName())) {
                                afterShareSuccess(platform);
                            }
                        }
                        break;
                    case 2:
                        //失败
                        if (status == 1) {
                            Toasts.showText("授权失败");
                        } else if (status == 9) {
                            Toasts.showText("发送失败，请重试");
                        }
                        break;
                    case 3:
                        //取消
                        if (status == 1) {
                            Toasts.showText("授权取消");
                        }
                        break;
                }
            // The outer case has no break after the inner switch and falls through to default,
            // which only breaks; handleMessage returns false either way.
            default:
                break;
        }
        return false;
    }


    /**
     * Empty hook, called on the main thread with the platform of a successful share, for
     * subclasses to override.
     */
    protected void afterShareSuccess(Platform platform) { }

    @Override
    public void onStartShare(Platform platform) {
        // 微信分享不显示进度
        if (platform == null || !Wechat.NAME.equalsIgnoreCase(platform.getName())) {
            showShareProgress();
        }
    }

    public void showShareProgress() {
        LoadingHelper.getInstance().show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the indicator whenever the activity pauses, for example when the user switches to
        // the sharing app.
        LoadingHelper.getInstance().dismiss(this);

    }

}
