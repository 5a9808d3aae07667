/*
 * Drives the LJB introduction web page. onCreate registers LuJinBaoTaskPlugin, reads the from and
 * ljbstate arguments, and installs an interceptor on the common task plugin. The interceptor turns
 * each push-view request into a LuJinBaoUiPlugin page opened through JumpRouter. onCreateView sets
 * the left title text to the close string and applies the default title style. Back goes back with
 * a refresh request and may then reopen the LuJinBao page after a short delay.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.LuJinBaoTaskPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;
import service.garrira.controller.PageJsonBuilder;

public class LjbIntroduceUiPlugin extends AbstractH5UiPlugin {
    /**
     * Both come from the arguments in onCreate and are null when the arguments or keys are
     * missing.
     */
    private String mFrom;
    private String mLjbState;
    protected LuJinBaoTaskPlugin mTaskPlugin;

    public LjbIntroduceUiPlugin(GarriraRootViewController vc) {
        super(vc);
    }
    
    /**
     * Arguments that open this plugin on a plain GarriraRootViewController with LJB_INTRODUCE page
     * data.
     */
    public static Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_ui_plugin", LjbIntroduceUiPlugin.class);
        bundle.putString("LAST_PAGE_DATA", PageJsonBuilder.buildPageJson(PageJsonBuilder.PageType.LJB_INTRODUCE));
        bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
        return bundle;
    }

    @Override
    public View onCreateView(View inflateView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflateView, inflater, container, savedInstanceState);
        getTaskVC().titleView.setLeftText(getTaskVC().getResources().getString(R.string.alertclose));
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskPlugin = new LuJinBaoTaskPlugin(getTaskVC());
        getTaskVC().getH5TaskPluginManager().registerPlugin(mTaskPlugin);
        setIntercept();
        Bundle args = getTaskVC().getArguments();
        if (args != null) {
            mFrom = args.getString("from");
            mLjbState = args.getString("ljbstate");
        }
    }

    @Override
    public boolean onKeyBack(boolean keyBack) {
        // Refresh model 1 is the value that onBackToTarget in the detail plugin above treats as a
        // refresh.
        BackModel backModel = BackModel.ofTag("BACK").setRefreshModel(1);
        BackStackManager.handleBack(getTaskVC().getActivity(), backModel);

        // For example, from "home" with ljbstate "1" reopens the page, while from "lujinbao" or
        // any other state does not.
        if (!"lujinbao".equals(mFrom) && "1".equals(mLjbState)) {
            // The launch waits 300 ms on the main looper. At that point it uses whichever activity
            // GarriraApplication.topActivity holds.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    H5PageBuilder.of(GarriraApplication.topActivity).setUseRootActivity(false).setUiPlugin(LuJinBaoUiPlugin.class).setPageData(LuJinBaoUiPlugin.buildLastPageData()).launch();
                }
            }, 300L);
        }
        // Returns true whether or not the delayed launch is scheduled.
        return true;
    }

    private void setIntercept() {
        CommonH5TaskPlugin commonH5TaskPlugin = getTaskVC().getCommonH5TaskPlugin();
        // Nothing is intercepted when the controller has no common task plugin.
        if (commonH5TaskPlugin != null) {
            commonH5TaskPlugin.setInterceptor(new CommonH5TaskPlugin.TaskInterceptor() {
                @Override
                public boolean interceptPushView(JSONObject args) {
                    String title = args.optString("push_class");
                    try {
                        // push_class is used as given when it contains "GarriraRootViewController";
                        // otherwise its first "ViewController" becomes "Fragment", so
                        // "FooViewController" becomes "FooFragment". With no push_class, the
                        // controller's className is used, then the model's pushViewClass, then the
                        // controller's own class.
                        String className = StringUtils.isNotEmpty(title) ? (title.contains("GarriraRootViewController") ? title : title.replaceFirst("ViewController", "Fragment")) : (StringUtils.isNotEmpty(getTaskVC().className) ? getTaskVC().className : (StringUtils.isNotEmpty(getTaskVC().getModel().pushViewClass) ? getTaskVC().getModel().pushViewClass:getTaskVC().getClass().getName() ));
                        Bundle bundle = new Bundle();
                        // The pushed page gets a white title style and LuJinBaoUiPlugin, with the
                        // request JSON as its page data.
                        bundle.putBoolean("title_style_white", true);
                        bundle.putSerializable("key_ui_plugin", LuJinBaoUiPlugin.class);
                        bundle.putString("LAST_PAGE_DATA",args instanceof JSONObject? NBSJSONObjectInstrumentation.toString(args):args.toString());
                        String trackScreenName = args.optString("trackScreenName");
                        // A screen name is passed on only when trackScreenName is non-empty.
                        if (StringUtils.isNotEmpty(trackScreenName)) {
                            bundle.putString("KEY_SCREEN_NAME", trackScreenName);
                        }
                        String alias = args.optString("alias");
                        // Without an alias, the controller's simple class name is used.
                        if (StringUtils.isEmpty(alias)) {
                            alias = getTaskVC().getClass().getSimpleName();
                        }
                        // If Class.forName or the jump throws, the trace is printed and the
                        // request still counts as handled, because the method returns true.
                        JumpRouter.from(getTaskVC()).setAlias(alias).setExtras(bundle).open((Class) Class.forName(className));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }
}
