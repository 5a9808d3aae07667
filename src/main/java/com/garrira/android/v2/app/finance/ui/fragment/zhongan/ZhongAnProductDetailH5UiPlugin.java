/*
 * Product-detail H5 screen that takes over every push-view request coming from its page and opens
 * a native screen instead. After the base onCreate, setIntercept installs a TaskInterceptor on the
 * task controller's CommonH5TaskPlugin, if that plugin exists. The interceptor first works out a
 * target class name. It then packs the request JSON, an optional screen name and a white-title
 * flag into extras, and jumps there with JumpRouter under an alias. It returns true even when the
 * jump fails, so the request counts as handled.
 */
package com.garrira.android.v2.app.finance.ui.fragment.zhongan;

import android.os.Bundle;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class ZhongAnProductDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {


    public ZhongAnProductDetailH5UiPlugin(GarriraRootViewController root) {
        super(root);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIntercept();
    }

    private void setIntercept() {
        CommonH5TaskPlugin commonH5TaskPlugin = getTaskVC().getCommonH5TaskPlugin();
        // When the controller has no CommonH5TaskPlugin, no interceptor is installed and push
        // requests go through unchanged.
        if (commonH5TaskPlugin != null) {
            commonH5TaskPlugin.setInterceptor(new CommonH5TaskPlugin.TaskInterceptor() {

                @Override
                public boolean interceptPushView(JSONObject param) {
                    // optString gives "" when push_class is absent, which sends the lookup down
                    // the fallback chain below.
                    String pushClassName = param.optString("push_class");
                    try {
                        String pushViewClass = "";
                        if (StringUtils.isNotEmpty(pushClassName)) {
                            // Names without GarriraRootViewController map to a fragment class by
                            // replacing only the first "ViewController". For example,
                            // "a.b.FooViewController" becomes "a.b.FooFragment".
                            if (!pushClassName.contains(GarriraRootViewController.class.getSimpleName())) {
                                pushViewClass = pushClassName.replaceFirst("ViewController", "Fragment");
                            } else {
                                // Names that already contain GarriraRootViewController are used as
                                // they are.
                                pushViewClass = pushClassName;
                            }
                        } else if (StringUtils.isNotEmpty(getTaskVC().className)) {
                            pushViewClass = getTaskVC().className;
                        } else if (StringUtils.isNotEmpty(getTaskVC().getModel().pushViewClass)) {
                            pushViewClass = getTaskVC().getModel().pushViewClass;
                        } else {
                            pushViewClass = getTaskVC().getClass().getName();
                        }
                        Bundle data = new Bundle();
                        data.putBoolean("title_style_white", true);

                        // The whole request JSON is forwarded to the next screen as a string under
                        // LAST_PAGE_DATA.
                        String lastPageData;
                        if (!(param instanceof JSONObject)) {
                            lastPageData = param.toString();
                        } else {
                            lastPageData = NBSJSONObjectInstrumentation.toString(param);
                        }
                        data.putSerializable("LAST_PAGE_DATA", lastPageData);
                        String screenName = param.optString("trackScreenName");
                        // KEY_SCREEN_NAME is set only when trackScreenName is non-empty.
                        if (StringUtils.isNotEmpty(screenName)) {
                            data.putString("KEY_SCREEN_NAME", screenName);
                        }
                        String alias = param.optString("alias");

                        // Without an alias the controller's simple class name is used, e.g.
                        // "GarriraRootViewController".
                        alias = (StringUtils.isEmpty(alias)) ? getTaskVC().getClass().getSimpleName() : alias;

                        // Class.forName throws for an unknown name; the catch below then only
                        // prints the error, and no screen opens.
                        JumpRouter.with(getTaskVC()).extras(data)
                                .alias(alias)
                                .jumpTo((Class) Class.forName(pushViewClass));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // True is returned on every path, including failures.
                    return true;

                }
            });
        }
    }
}
