/*
 * Coordinates ShareSDK sharing from any activity through a lazily created singleton. showShare
 * maps the caller's channel list to platform names and then chooses one of three routes: the
 * WeChat panel, a direct share to one platform, or a multi-channel panel. It can put a tip dialog
 * first. The start methods and oneKeyShare store the Share and a weak activity reference, then
 * delegate to ShareUtil; onStartShare later shares that stored Share, so storing must come first.
 * Platform callbacks go to a main-looper Handler, whose handleMessage dismisses the indicator,
 * shows toasts and calls the stored ShareSuccessCallback.
 */
package cn.sharesdk.customize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.other.request.AccountRequests;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sharesdk 帮助类
 */
public class ShareHelper implements Handler.Callback, ShareUtil.ShareInterface,
        PlatformActionListener {

    public static final int MSG_ACTION_CCALLBACK = 1;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile ShareHelper helper = null;

    /**
     * A weak reference, so the singleton does not keep the activity reachable; every use checks
     * both the reference and its target for null.
     */
    private WeakReference<Activity> activityRef;
    private ViewGroup rootView;
    private RelativeLayout mShareFreshGuideView;
    /**
     * When false, share successes are not passed to afterShareSuccess.
     */
    protected boolean isShare = true;
    private Share share;
    /**
     * Set only by the three-argument startShare; the other start methods leave the previous value
     * in place.
     */
    private ShareSuccessCallback afterSuccessCallback;

    /**
     * 获得单例，注意不可new此对象，而使用本方法
     *
     * @return helper 分享实例
     */
    public static ShareHelper getInstance() {
        // The first check skips locking once the instance exists. The second, under the class
        // lock, stops two threads that both saw null from each creating one.
        if (helper == null) {
            synchronized (ShareHelper.class) {
                if (helper == null) {
                    helper = new ShareHelper();
                }
            }
        }
        return helper;
    }

    /**
     * Instance field initializer, so the Handler is bound to the main looper when the singleton is
     * built, and every callback message is handled on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * 处理两种 分享类型，直接分享 和 点击事件出现多个分享按钮
     *
     * @param activity          Activity
     * @param share             Share
     * @param directShareFlag   是否直接分享
     * @param afterSuccessCallback 分享结果的回调
     * @param channels          需要响应的分享渠道
     */
    public void showShare(Activity activity, Share share, String gaCategory, String gaAction,
                          String gaLabel, String subjectId,
                          List<Object> channels,
                          String directShareFlag,
                          PlatformActionListener afterSuccessCallback) {
        // With no channels the share goes to the WeChat panel; gaLabel "1" puts a tip dialog in
        // front, using subjectId as its text.
        if (channels == null || channels.size() <= 0) {
            // 不含channel 的分享，默认为分享微信的形式

            if ("1".equals(gaLabel)) {
                final String tipWords = subjectId;
                //需要提示语的提示
                getInstance().startShareWechat(activity, share, afterSuccessCallback, new ShareUtil.ShareInterface() {
                    @Override
                    public void onStartShare(Platform platform) {

                        // An empty subjectId falls back to the built-in tip text.
                        AlertHelper.newBuilder(activity).setMessage(StringUtils.isEmpty(tipWords) ? "分享成功后返回星河理财才能获取积分" : tipWords)
                                .setButtons("知道了")
                                .setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder builder, int which) {
                                        // 按钮 8 以外的操作都继续分享
                                        if (which != 8) {
                                            //分享
                                            if (afterSuccessCallback != null && platform != null && share != null) {
                                                // Any button except index 8 continues. The share
                                                // starts only when callback, platform and share are
                                                // all non-null, so with a null afterSuccessCallback
                                                // the tip shows but nothing is shared.
                                                ShareHelper.getInstance().oneKeyShare(activity, afterSuccessCallback, platform, share);
                                            }
                                        }
                                    }
                                }).show();
                    }
                }, gaCategory, gaAction);
            } else {
                // With no tip, callBack is null, so startShareWechat passes this singleton as the
                // ShareInterface; its onStartShare shows progress and shares directly.
                getInstance().startShareWechat(activity, share, afterSuccessCallback, null, gaCategory, gaAction);
            }
            return;
        }

        // Both key and value are the ShareSDK platform name, so repeated channels collapse into
        // one entry, and unrecognized channel strings are ignored.
        HashMap<String, String> shareChannels = new HashMap<String, String>();
        // 1、parse关键字 从上层到最底层
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            // Every element must be a String; any other type throws ClassCastException here.
            String channel = (String) channels.get(i);
            if ("weibo".equals(channel)) {
                shareChannels.put(SinaWeibo.NAME, SinaWeibo.NAME);
            } else if ("wx_session".equals(channel)) {
                //wx_session微信好友
                shareChannels.put(Wechat.NAME, Wechat.NAME);
            } else if ("wx_timeline".equals(channel)) {
                //wx_timeline微信朋友圈
                shareChannels.put(WechatMoments.NAME, WechatMoments.NAME);
            } else if ("qq".equals(channel)) {
                //QQ好友
                shareChannels.put(QQ.NAME, QQ.NAME);
            } else if ("qzone".equals(channel)) {
                //QQ空间
                shareChannels.put(QZone.NAME, QZone.NAME);
            }
        }

        // 2、直接分享和 不直接分享，
        // 2.1 1个选项而且为直接分享 直接调起分享面板
        // 2.2 否则弹出分享选项层，相应的parse 回调做分享操作
        if (shareChannels.size() == 1 && "0".equals(directShareFlag)) { // 1个直接分享渠道 而不是 点击事件
            // With exactly one entry, its value is the platform name. For example, ["qq","qq"]
            // with directShareFlag "0" becomes one QQ entry and shares without a panel.
            final Platform platform = ShareSDK.getPlatform(shareChannels.entrySet().iterator().next().getValue());

            if (gaLabel != null && "1".equals(gaLabel)) { // 此次分享需要提示语
                final String tipWords = subjectId;
                AlertHelper.newBuilder(activity).setMessage(StringUtils.isEmpty(tipWords) ? "分享成功后返回星河理财才能获取积分" : tipWords)
                        .setButtons("知道了")
                        .setListener(new AlertHelper.AlertActionListener() {
                            @Override
                            public void onAlertAction(AlertBuilder builder, int which) {
                                // 按钮 8 以外的操作都继续分享
                                if (which != 8) {
                                    if (afterSuccessCallback != null && platform != null && share != null) {
                                        ShareHelper.getInstance().oneKeyShare(activity, afterSuccessCallback, platform, share);
                                    }
                                }
                            }
                        }).show();
            } else {
                // This path calls ShareUtil directly, so the stored share and activity keep
                // whatever an earlier call set; the tip path above records them through
                // ShareHelper.oneKeyShare.
                ShareUtil.getInstance().oneKeyShare(activity, afterSuccessCallback, platform, share);
            }

        } else {
            // 弹分享 dialog
            if (gaLabel != null && "1".equals(gaLabel)) {
                //gaLabel=="1"的时候 需要提示语的提示
                final String tipWords = subjectId;
                // Several channels, no recognized channel, or a directShareFlag other than "0" all
                // lead to the panel limited to shareChannels; here the caller's ShareInterface
                // shows the tip before sharing.
                getInstance().startShare(activity, share, afterSuccessCallback, new ShareUtil.ShareInterface() {
                    @Override
                    public void onStartShare(Platform platform) {

                        AlertHelper.newBuilder(activity).setMessage(StringUtils.isEmpty(tipWords) ? "分享成功后返回星河理财才能获取积分" : tipWords)
                                .setButtons("知道了 ")
                                .setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder builder, int which) {
                                        // 按钮 8 以外的操作都继续分享
                                        if (which != 8) {
                                            if (afterSuccessCallback != null && platform != null && share != null) {
                                                ShareHelper.getInstance().oneKeyShare(activity, afterSuccessCallback, platform, share);
                                            }
                                        }
                                    }
                                }).show();
                    }
                }, shareChannels, gaCategory, gaAction);
            } else {
                // This passes the singleton as the ShareInterface, so choosing a platform reaches
                // onStartShare, which shares the stored Share directly.
                getInstance().startShare(activity, share, afterSuccessCallback, shareChannels, gaCategory, gaAction);
            }
        }
    }

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private ShareHelper() {
    }

    /**
     * 分享单个渠道的时候
     *
     * @param activity                Activity
     * @param share                   Share
     * @param afterSuccessCallback 分享结果的回调
     * @param platform                Platform
     */
    public void oneKeyShare(Activity activity, PlatformActionListener afterSuccessCallback,
                            Platform platform, Share share) {
        // Share and activity are recorded before delegating, so handleMessage can later dismiss
        // the indicator on this activity.
        this.share = share;
        this.activityRef = new WeakReference<Activity>(activity);
        ShareUtil.getInstance().oneKeyShare(activity, afterSuccessCallback, platform, share);
    }

    /**
     * 分享多个渠道
     *
     * @param activity                Activity
     * @param share                   Share
     * @param afterSuccessCallback 分享结果的回调
     * @param shareChannels           多个渠道
     */
    public void startShare(Activity activity, Share share, PlatformActionListener afterSuccessCallback,
                           HashMap<String, String> shareChannels, String gaCategory, String gaAction) {

        this.share = share;
        this.activityRef = new WeakReference<Activity>(activity);

        ShareUtil.getInstance().showShare(activity, afterSuccessCallback, this, shareChannels, gaCategory, gaAction);
    }

    public void startShare(Activity activity, Share share, PlatformActionListener afterSuccessCallback,
                           ShareUtil.ShareInterface callBack, HashMap<String, String> shareChannels, String gaCategory, String gaAction) {

        this.share = share;
        this.activityRef = new WeakReference<Activity>(activity);

        // Like the overload above, except that the caller-supplied ShareInterface handles the
        // platform choice instead of this object.
        ShareUtil.getInstance().showShare(activity, afterSuccessCallback, callBack, shareChannels, gaCategory, gaAction);
    }

    /**
     * 传Share对象分享微信
     *
     * @param activity                Activity
     * @param share                   Share
     * @param afterSuccessCallback 分享成功后回调函数
     */
    public void startShare(Activity activity, Share share, ShareSuccessCallback afterSuccessCallback) {

        this.share = share;
        this.activityRef = new WeakReference<Activity>(activity);
        this.afterSuccessCallback = afterSuccessCallback;

        // This object is both the PlatformActionListener and the ShareInterface, so results reach
        // handleMessage, and successes reach the callback stored just above.
        ShareUtil.getInstance().showWechatComponentShare(activity, this, this);
    }

    public void startShareWechat(Activity activity, Share share, PlatformActionListener afterSuccessCallback, ShareUtil.ShareInterface callBack,
                                 String gaCategory, String gaAction) {

        this.share = share;
        this.activityRef = new WeakReference<Activity>(activity);

        // A null callBack falls back to this object's onStartShare.
        if (callBack == null) {
            ShareUtil.getInstance().showWechatComponentShare(activity, afterSuccessCallback, this, gaCategory, gaAction);
        } else {
            ShareUtil.getInstance().showWechatComponentShare(activity, afterSuccessCallback, callBack, gaCategory, gaAction);
        }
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
        if (DebugConfig.devOverride) {
            throwable.printStackTrace();
        }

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

                // WeChat callbacks are not filtered here; the indicator is dismissed whenever the
                // stored activity is still reachable.
                if (null != activityRef && null != activityRef.get()) {
                    LoadingHelper.getInstance().dismiss(activityRef.get());
                }

                switch (msg.arg1) {
                    case 1:
                        //完成
                        if (status == 1) {
                            Toasts.showText("授权成功");
                        } else if (status == 9) {
                            if (isShare) {
                                afterShareSuccess(platform);
                            }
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
                            Toasts.showText("分享失败，请稍后重试");
                        }
                        break;
                    case 3:
                        //取消
                        if (status == 1) {
                            Toasts.showText("授权取消");
                        } else if (status == 9) {
                            Toasts.showText("分享取消");
                        }
                        break;
                }
            // The outer case falls through to default, which only breaks; false is returned in
            // every case.
            default:
                break;
        }
        return false;
    }

    /**
     * Runs on the main thread from handleMessage; without a stored callback it does nothing.
     */
    protected void afterShareSuccess(Platform platform) {
        if (afterSuccessCallback != null) {
            afterSuccessCallback.callback(platform);
        }
    }

    /**
     * 分享成功后的回调函数
     */
    public static interface ShareSuccessCallback {
        void callback(Platform platform);
    }

    /* (non-Javadoc)
     * 选择分享平台后调用，显示进度并直接分享
     */
    @Override
    public void onStartShare(Platform platform) {
        // Shows progress on the stored activity, then shares whatever Share the last start or
        // oneKeyShare call stored.
        showShareProgress();
        ShareUtil.getInstance().shareDirectly(platform, share, true);
    }

    public void showShareProgress() {
        // Does nothing when no activity was recorded or it has been collected.
        if (null != activityRef && null != activityRef.get()) {
            LoadingHelper.getInstance().show(activityRef.get());
        }
    }

    /**
     * 分享过程中暂停时调用，及时停止菊花
     */
    public void pauseToStopProgress() {
        if (null != activityRef && null != activityRef.get()) {
            LoadingHelper.getInstance().dismiss(activityRef.get());
        }
    }

    /**
     * 发送成功请求
     *
     * @param payLoad      String
     * @param hostActivity Activity
     */
    public void sendSuccesReq(String payLoad, final Activity hostActivity) {

        // With a null hostActivity no request is sent.
        if (hostActivity != null) {
            // payLoad is turned into request parameters by UrlBuilder.buildParams and sent through
            // AccountRequests.deleteAccount. The callback toasts the response's message field when
            // it is present and non-empty.
            AccountRequests.deleteAccount(UrlBuilder.buildParams(payLoad), new ResponseCallback() {

                @Override
                public void callback(String url, String result, NetResponse response) {
                    // Parsing runs only after handleResponseOk accepts the response; a body that
                    // is not JSON is caught and only logged.
                    if (HttpErrorHandler.handleResponseOk(hostActivity, response, false, result)) {

                        try {
                            JSONObject object = NBSJSONObjectInstrumentation.init(result);
                            if (object.has("message")
                                    && StringUtils.isNotEmpty(object.optString("message"))) {
                                Toasts.showText(object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

        }
    }

}
