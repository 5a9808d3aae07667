/*
 * Maps target names to JumpHandler classes and prepares the handler for a URL. registerPages
 * replaces the map with the concrete JumpHandler classes from the injected list. jump and
 * jumpFromPush parse the URL, instantiate the class registered for the target, and prepare it. The
 * result is stored as the current page, where JumpManager.tryJump picks it up and later clears it.
 * A target with no registered class becomes a BackHandler marked as a missing page.
 */
package com.garrira.android.common.jump;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.route.BackHandler;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.inject.InjectInfo;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JumpRouter {
    private static final String basePackage = JumpHandler.class.getPackage().getName();
    private static JumpRouter instance;
    private JumpHandler currentPage;

    private HashMap<String, Class<? extends JumpHandler>> pageClasses = new HashMap<String, Class<? extends JumpHandler>>();

    public synchronized static JumpRouter getInstance() {
        if (instance == null) {
            instance = new JumpRouter();
        }
        return instance;
    }

    public HashMap<String, Class<? extends JumpHandler>> getPageClasses() {
        return pageClasses;
    }

    public JumpHandler getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(JumpHandler currentPage) {
        this.currentPage = currentPage;
    }

    public void registerPages(List<InjectInfo> pages) {
        // The capacity is the page count, or 1 for an empty or null list; the previous map is
        // discarded.
        pageClasses = new HashMap<String, Class<? extends JumpHandler>>(null != pages && pages.size() > 0 ? pages.size() : 1);
        StringBuilder sb = new StringBuilder("allJumpPage --> \n");
        if (null != pages && 0 < pages.size()) {
            for (InjectInfo pageInfo : pages) {
                String pName = pageInfo.getName();
                // The first entry for a name wins, and blank names and later duplicates are
                // skipped.
                if (!StringUtils.isBlank(pName) && !pageClasses.containsKey(pName)) {
                    Class<?> cls = pageInfo.getInjectClass();
                    // Abstract classes are left out because openPage creates instances with
                    // newInstance, which also requires an accessible no-argument constructor.
                    if (cls != null && JumpHandler.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
                        pageClasses.put(pName, (Class<? extends JumpHandler>) cls);
                    }
                }
            }
        }
        Logger.log(sb.toString());
    }

    public void jump(String redirectUrl, JumpHandler.JumpType jumpType) {
        this.jumpInternal(redirectUrl, null, jumpType);
    }

    public void jumpFromPush(PushNotifyData pnData) {
        // 推送跳转
        if (null != pnData && null != pnData.action) {
            this.jumpInternal(pnData.action.url, pnData, JumpHandler.JumpType.JUMP_TYPE_PUSH);
        }
    }

    private void jumpInternal(String redirectUrl, PushNotifyData pnData, JumpHandler.JumpType jumpType) {
        // let common function parse schema firstly
        ParsedUrl parsed = UrlParser.getInstance().parseUrl(redirectUrl);
        if (null != parsed) {
            // With no registered pages nothing is opened, but the jump event is still recorded.
            if (null != pageClasses && pageClasses.size() > 0) {
                this.openPage(parsed, pnData, jumpType);
            }
            Map<String, Object> customParams = new HashMap<String, Object>();
            customParams.put("schema", redirectUrl);
            customParams.put("jumpType", jumpType);
            EventTracker.recordEvent("jump", "jumpWithSchema", customParams);
        }
    }

    private void openPage(ParsedUrl parsed, PushNotifyData pnData, JumpHandler.JumpType jumpType) {
        try {
            Class<? extends JumpHandler> instanceClass = pageClasses.get(parsed.getTarget());
            if (null != instanceClass) {
                Object obj = instanceClass.newInstance();
                if (obj != null && obj instanceof JumpHandler) {
                    currentPage = (JumpHandler) obj;
                }
            }
            // 已注册的页面直接准备跳转
            if (null != getCurrentPage()) {
                getCurrentPage().jumpType = jumpType;
                getCurrentPage().prepare(parsed, pnData);
            }
            // 未注册的页面标记为不存在
            else {
                // Placeholder whose pageExists=false makes JumpChecker.checkPageExists block the
                // jump and start an update check.
                this.setCurrentPage(new BackHandler());
                getCurrentPage().getParams().pageExists = false;
            }
            // The push data and jump type are set on the prepared handler and on the placeholder
            // alike.
            getCurrentPage().setNotification(pnData);
            getCurrentPage().jumpType = jumpType;
        } catch (Exception e) {
            // Failures in instantiation or prepare are only logged.
            e.printStackTrace();
        }
    }
}
