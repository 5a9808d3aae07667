/*
 * Base class for URL-driven jumps. prepare first fills a JumpInfo from the parsed URL and the push
 * data, then asks the subclass's createBundle for launch arguments. launch hands a Bundle to the
 * subclass's open. The stored params and bundle are filled only in prepare, so callers run it
 * before getParams, getBundle or launch. Subclasses override requiresLogin when the target needs a
 * signed-in user.
 */
package com.garrira.android.common.constant;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.JumpInfo;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.util.helper.StringUtils;

import java.util.HashMap;

public abstract class JumpHandler implements JumpAction {

    private JumpInfo params = new JumpInfo();
    private Bundle bundle = new Bundle();

    public JumpType jumpType = JumpType.JUMP_TYPE_BROWSER; // 默认是打开浏览器类型

    private PushNotifyData notification = new PushNotifyData();

    /**
     * A needlogin of "1" sets needsAuth to true, and any other non-empty value sets it to false;
     * an absent or empty value leaves it unchanged. The query keys useid and otag fill ownerId and
     * originTag, and expireTime comes from the notification's endTime.
     */
    protected void fillParams(ParsedUrl urlParser, PushNotifyData notification, JumpInfo params) {
        HashMap<String, String> paramsMap = urlParser.params;

        if (paramsMap != null) {
            String urlNeedLogin = paramsMap.get("needlogin");
            if (StringUtils.isNotEmpty(urlNeedLogin)) {
                params.needsAuth = urlNeedLogin.equals("1");
            }
            params.ownerId = paramsMap.get("useid");
        }

        if (notification != null) {
            params.expireTime = notification.endTime;
        }

        if (urlParser != null && params != null) {
            params.uri = urlParser.url;
            if (urlParser.params != null) {
                params.originTag = urlParser.params.get("otag");
            }
        }
    }

    /**
     * Uses the notification argument, not the one stored by setNotification. Any exception is
     * printed and swallowed, so fields set before it keep their new values and later ones keep
     * their old values.
     */
    public void prepare(ParsedUrl urlParser, PushNotifyData notification) {
        try {
            //1.填充参数
            fillParams(urlParser, notification, params);

            //2.创建bundle
            bundle = createBundle(urlParser);
            // Handlers whose createBundle returns null get an empty Bundle here, so getBundle
            // stays non-null after prepare.
            if (bundle == null) {
                bundle = new Bundle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launch(Context context, Bundle bundle) {
        open(context, bundle);
    }

    public boolean requiresLogin() {
        return false;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public JumpInfo getParams() {
        return params;
    }

    public void setNotification(PushNotifyData notification) {
        this.notification = notification;
    }

    public PushNotifyData getNotification() {
        return notification;
    }

    /**
     * 跳转类型
     */
    public enum JumpType {
        JUMP_TYPE_PUSH,
        JUMP_TYPE_BROWSER,
        JUMP_TYPE_INNER
    }
}
