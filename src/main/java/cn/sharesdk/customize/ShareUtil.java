package cn.sharesdk.customize;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.InviteEditActivity;
import cn.sharesdk.onekeyshare.PlatformGridView;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;

import garrira.android.widget.ShareDialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the share and invite grids and shares a Share through the picked platform. The platform
 * set of the grids is the one registered last by addPlatformsForShare or addPlatformsForInvite.
 */
public class ShareUtil {

    /** Told which platform was picked in a share grid, before anything is shared. */
    public interface ShareInterface {
        void onStartShare(Platform platform);
    }

    private static final ShareUtil INSTANCE = new ShareUtil();
    private static final List<String> PLATFORMS = new ArrayList<String>();

    private ArrayList<CustomerLogo> customers = new ArrayList<CustomerLogo>();
    /** The platform picked in the invite grid; share(Share, listener) sends the edited invite through it. */
    private String invitePlatform;

    public static ShareUtil getInstance() {
        return INSTANCE;
    }

    public static synchronized void addPlatformsForShare() {
        PLATFORMS.clear();
        PLATFORMS.addAll(Arrays.asList(Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME));
    }

    public static synchronized void addPlatformsForInvite() {
        PLATFORMS.clear();
        PLATFORMS.addAll(Arrays.asList(Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME, Email.NAME));
    }

    public static synchronized List<String> getPlatforms() {
        return new ArrayList<String>(PLATFORMS);
    }

    /** Whether the platform is among the registered ones and not turned off in its developer info. */
    public static synchronized boolean isPlatformEnabled(Platform platform) {
        return platform != null && PLATFORMS.contains(platform.getName()) && platform.isEnable();
    }

    /** The channel code that share reports carry for the platform, "" for one without a code. */
    public static String getSNSChannel(Platform platform) {
        String name = platform == null ? null : platform.getName();
        if (Wechat.NAME.equals(name)) return RecommendRule.SHARE_CHANNEL_WECHAT;
        if (WechatMoments.NAME.equals(name)) return RecommendRule.SHARE_CHANNEL_WECHAT_MOMENTS;
        if (SinaWeibo.NAME.equals(name)) return RecommendRule.SHARE_CHANNEL_SINA_WEIBO;
        if (QQ.NAME.equals(name)) return RecommendRule.SHARE_CHANNEL_QQ;
        if (QZone.NAME.equals(name)) return RecommendRule.SHARE_CHANNEL_QZONE;
        return "";
    }

    private static String getInviteChannel(Platform platform) {
        String name = platform.getName();
        if (Wechat.NAME.equals(name)) return RecommendRule.INVITE_CHANNEL_WECHAT;
        if (WechatMoments.NAME.equals(name)) return RecommendRule.INVITE_CHANNEL_WECHAT_MOMENTS;
        if (SinaWeibo.NAME.equals(name)) return RecommendRule.INVITE_CHANNEL_SINA_WEIBO;
        if (QQ.NAME.equals(name)) return RecommendRule.INVITE_CHANNEL_QQ;
        if (QZone.NAME.equals(name)) return RecommendRule.INVITE_CHANNEL_QZONE;
        return RecommendRule.INVITE_CHANNEL_EMAIL;
    }

    /** Dismisses the grid's dialog; runs a picked customer logo's own handler and answers null, else answers the picked platform. */
    private static Platform picked(Object logo, Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (logo instanceof CustomerLogo) {
            CustomerLogo customerLogo = (CustomerLogo) logo;
            if (customerLogo.listener != null) {
                customerLogo.listener.onClick(null);
            }
            return null;
        }
        return (Platform) logo;
    }

    public void setCustomers(ArrayList<CustomerLogo> customers) {
        this.customers = customers == null ? new ArrayList<CustomerLogo>() : customers;
    }

    public void showShare(Activity activity, PlatformActionListener listener, ShareInterface callback) {
        showShare(activity, listener, callback, null, null, null);
    }

    /**
     * Shows the share grid, limited to the given channels (keyed by platform name) when there are
     * any. A picked platform gets the listener and goes to callback.onStartShare; a picked customer
     * logo runs its own click handler.
     */
    public void showShare(Activity activity, final PlatformActionListener listener, final ShareInterface callback,
                          HashMap<String, String> shareChannels, final String gaCategory, final String gaAction) {
        ShareSDK.initSDK(activity);
        addPlatformsForShare();
        HashMap<String, String> hidden = new HashMap<String, String>();
        if (shareChannels != null && !shareChannels.isEmpty()) {
            for (String name : getPlatforms()) {
                if (!shareChannels.containsKey(name)) {
                    hidden.put(name, name);
                }
            }
        }
        ShareDialogFactory.createShareDialog(activity, true, customers, hidden, new PlatformGridView.OnShareClickListener() {
            @Override
            public void onShareClick(Object logo, Dialog dialog) {
                Platform platform = picked(logo, dialog);
                if (platform == null) {
                    return;
                }
                if (StringUtils.isNotEmpty(gaCategory)) {
                    AnalyticsTracker.sendEvent(gaCategory, gaAction, platform.getName(), null);
                }
                platform.setPlatformActionListener(listener);
                if (callback != null) {
                    callback.onStartShare(platform);
                }
            }
        });
    }

    public void showWechatComponentShare(Activity activity, PlatformActionListener listener, ShareInterface callback) {
        showWechatComponentShare(activity, listener, callback, null, null);
    }

    /** The share grid with the two WeChat platforms only. */
    public void showWechatComponentShare(Activity activity, PlatformActionListener listener, ShareInterface callback,
                                         String gaCategory, String gaAction) {
        HashMap<String, String> wechat = new HashMap<String, String>();
        wechat.put(Wechat.NAME, Wechat.NAME);
        wechat.put(WechatMoments.NAME, WechatMoments.NAME);
        showShare(activity, listener, callback, wechat, gaCategory, gaAction);
    }

    /** Shares straight through the given platform, without a grid. */
    public void oneKeyShare(Activity activity, PlatformActionListener listener, Platform platform, Share share) {
        ShareSDK.initSDK(activity);
        platform.setPlatformActionListener(listener);
        shareDirectly(platform, share);
    }

    public void shareDirectly(Platform platform, Share share) {
        shareDirectly(platform, share, true);
    }

    /**
     * Shares through the platform, whose listener gets the result. The share records the channel
     * it went out on: a share channel, or an invite channel when isShare is false.
     */
    public void shareDirectly(Platform platform, Share share, boolean isShare) {
        share.snsChannel = isShare ? getSNSChannel(platform) : getInviteChannel(platform);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(share.title);
        params.setText(share.text);
        params.setUrl(StringUtils.isNotEmpty(share.url) ? share.url : share.titleUrl);
        params.setImagePath(share.imagePath);
        params.setImageUrl(share.imageUrl);
        platform.share(params);
    }

    /** Sends an edited invite through the platform picked in the invite grid. */
    public void share(Share share, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(invitePlatform);
        if (platform == null) {
            return;
        }
        platform.setPlatformActionListener(listener);
        shareDirectly(platform, share, false);
    }

    /** Shows the invite grid; a picked platform opens the invite editor. */
    public void showInvite(Activity activity) {
        ShareSDK.initSDK(activity);
        ShareDialogFactory.createShareDialog(activity, false, customers, new HashMap<String, String>(), getShareClickListener());
    }

    /**
     * Opens the invite editor for a picked platform, with the app's invite text; a picked customer
     * logo runs its own click handler.
     */
    public PlatformGridView.OnShareClickListener getShareClickListener() {
        return new PlatformGridView.OnShareClickListener() {
            @Override
            public void onShareClick(Object logo, Dialog dialog) {
                Platform platform = picked(logo, dialog);
                if (platform == null) {
                    return;
                }
                invitePlatform = platform.getName();
                Context context = platform.getContext();
                Share invite = new Share();
                invite.text = context.getString(R.string.invite_share_text);
                Intent intent = new Intent(context, InviteEditActivity.class)
                        .putExtra(InviteEditActivity.LAST_PAGE_SHARE_DATA, invite)
                        .putExtra(InviteEditActivity.PLATFORM_NAME, invitePlatform);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        };
    }
}
