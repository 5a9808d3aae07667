/*
 * Hosts one product's H5 page in the root view controller, wiring in the product's task plugin, a
 * push interceptor and a hidden full-screen "upgrading" overlay. The static getExtra and
 * buildLastPageData produce the launch Bundle whose page data points at the product detail URL and
 * carries the product name from AppStateCache. At onCreate the task plugin is registered and the
 * common task plugin's push requests are redirected so that pages pushed from the web also open
 * with this UI plugin. addView must run before showUpdatingLayer can show the overlay; once it is
 * visible, Back closes the whole activity.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.LuJinBaoTaskPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class LuJinBaoUiPlugin extends AbstractH5UiPlugin {

    /**
     * The exact string compared in requestDisallowLogScreen, so a detail URL with any extra query
     * or fragment does not match.
     */
    private static final String LJB_DETAIL_URL = UrlBuilder.hostUrl + "/mres/LuJinBao/index.html#myProductDetail";
    /**
     * Created in onCreate and kept so the same instance stays registered with the task plugin
     * manager for the page's life.
     */
    protected LuJinBaoTaskPlugin mTaskPlugin;
    /**
     * Null until addView runs; showUpdatingLayer and onKeyBack both check for null, so they do
     * nothing before then.
     */
    private View updatingLayer;
    private ViewGroup mRootView;

    public LuJinBaoUiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    public static Bundle getExtra() {
        // buildLastPageData never returns null, so the instanceof test is always true and the
        // instrumented toString branch is the one used.
        JSONObject jsonData = buildLastPageData();
        String lastPageData = null;
        if (!(jsonData instanceof JSONObject)) {
            lastPageData = jsonData.toString();
        } else {
            lastPageData = NBSJSONObjectInstrumentation.toString(jsonData);
        }
        Bundle bundle = new Bundle();
        bundle.putString("LAST_PAGE_DATA", lastPageData);
        bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
        // Tells the receiving controller which UI plugin class to build, so the opened page gets
        // this plugin's behaviour.
        bundle.putSerializable("key_ui_plugin", LuJinBaoUiPlugin.class);
        return bundle;
    }

    public static JSONObject buildLastPageData() {
        JSONObject data = new JSONObject();
        // A JSONException is only printed, and the possibly partial object is still returned to
        // the caller.
        try {
            data.put("webUrl", LJB_DETAIL_URL);
            data.put("naviBarTitle", AppStateCache.getInstance().getGlobalInfo().getProductName());
            data.put("refreshType", "0");
            data.put("pullDownCallBack", "LuHooks.LuJinBao.pullDownHook");
            // JSONObject.quote escapes the product name into a JSON string literal, so quotes or
            // backslashes in the name cannot break the nested JSON that is parsed here.
            data.put("lastPageData", NBSJSONObjectInstrumentation.init("{\"naviBarTitle\":" + JSONObject.quote(AppStateCache.getInstance().getGlobalInfo().getProductName()) + "}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The task plugin is built from the same controller and is both registered and added to
        // its manager before the interceptor is installed.
        mTaskPlugin = new LuJinBaoTaskPlugin(getTaskVC());
        getTaskVC().getH5TaskPluginManager().registerPlugin(mTaskPlugin);
        getTaskVC().getH5TaskPluginManager().addPlugin(mTaskPlugin);

        setIntercept();
    }

    @Override
    public View onCreateView(View fragmentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        mRootView = (ViewGroup) super.onCreateView(fragmentView, inflater, container, savedInstance);
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return mRootView;
    }

    /**
     * Returns true only when the controller's current URL equals the detail URL exactly; an empty
     * or null URL gives false.
     */
    @Override
    public boolean requestDisallowLogScreen() {
        String url = getTaskVC().getWebUrl();
        return (StringUtils.isNotEmpty(url) && LJB_DETAIL_URL.equals(url));
    }

    /**
     * Does nothing when the controller has no common task plugin, and push requests then keep
     * their default handling.
     */
    private void setIntercept(){
        CommonH5TaskPlugin commonTaskPlugin = getTaskVC().getCommonH5TaskPlugin();
        if (commonTaskPlugin != null) {
            commonTaskPlugin.setInterceptor(new CommonH5TaskPlugin.TaskInterceptor() {

                @Override
                public boolean interceptPushView(JSONObject jsonData) {
                    String className = jsonData.optString("push_class");
                    try {
                        if (StringUtils.isNotEmpty(className)) {
                            // replaceFirst treats its first argument as a regex and changes only
                            // the first occurrence, so "com.x.PayViewController" becomes
                            // "com.x.PayFragment", while any name containing
                            // GarriraRootViewController is kept as is.
                            if (!className.contains("GarriraRootViewController")) {
                                className = className.replaceFirst("ViewController", "Fragment");
                            }
                        } else {//如果微应用没有传递需要push的类，就使用当前PluginVC的类
                            // Fallback order when no class is sent: the controller's className,
                            // then the model's pushViewClass, then the controller's own runtime
                            // class name.
                            className = StringUtils.isNotEmpty(getTaskVC().className) ? getTaskVC().className :
                                    (StringUtils.isNotEmpty(getTaskVC().getModel().pushViewClass) ? getTaskVC().getModel().pushViewClass : getTaskVC().getClass().getName());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("title_style_white", true);
                        bundle.putSerializable("key_ui_plugin", LuJinBaoUiPlugin.class);
                        String lastPageData = null;
                        if (!(jsonData instanceof JSONObject)) {
                            lastPageData = jsonData.toString();
                        } else {
                            lastPageData = NBSJSONObjectInstrumentation.toString(jsonData);
                        }
                        // The whole push request JSON becomes the next page's LAST_PAGE_DATA, so
                        // it must hold the fields that page needs, such as its URL.
                        bundle.putString("LAST_PAGE_DATA", lastPageData);
                        String screenName = jsonData.optString("trackScreenName");
                        if (StringUtils.isNotEmpty(screenName)) {
                            bundle.putString("KEY_SCREEN_NAME", screenName);
                        }
                        String alias = jsonData.optString("alias");
                        if (StringUtils.isEmpty(alias)) {
                            // Without an alias from the page, the jump is tagged with the current
                            // controller's simple class name.
                            alias = getTaskVC().getClass().getSimpleName();
                        }
                        JumpRouter.from(getTaskVC()).setAlias(alias).setExtras(bundle).open((Class) Class.forName(className));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns true on every path, including when Class.forName or the jump throws
                    // and the exception is only printed.
                    return true;
                }
            });
        }
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container){
        // Inflated with a null parent and attached later with explicit match-parent params, so the
        // overlay covers the whole container.
        updatingLayer = inflater.inflate(R.layout.lujinbao_upgrade_window, null);
        TextView content = (TextView) updatingLayer.findViewById(R.id.content);
        TextView tip = (TextView) updatingLayer.findViewById(R.id.tip);
        // Both texts are filled once here from the product name cached at that moment; later
        // changes to the name are not reflected.
        content.setText(AppStateCache.getInstance().getGlobalInfo().getProductName() + "服务升级中，请耐心等待");
        tip.setText("若升级失败" + AppStateCache.getInstance().getGlobalInfo().getProductName() + "金额将转入余额");
        // Consuming every touch stops taps from reaching the page underneath while the overlay is
        // visible.
        updatingLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 升级遮罩层拦截所有触摸事件
                return true;
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Starts hidden; only showUpdatingLayer makes it visible.
        updatingLayer.setVisibility(View.GONE);
        container.addView(updatingLayer, params);
    }

    public void showUpdatingLayer() {
        if (updatingLayer != null) {
            updatingLayer.setVisibility(View.VISIBLE);
            // The bottom container is hidden together with showing the overlay, and nothing in
            // this class shows it again.
            getTaskVC().bottomContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyBack(boolean consumed) {
        // While the overlay is showing, Back finishes the activity instead of going back in the
        // web page; otherwise the parent class decides.
        if (updatingLayer != null && updatingLayer.getVisibility() == View.VISIBLE && getTaskVC().getActivity() != null) {
            getTaskVC().getActivity().finish();
            return true;
        }
        return super.onKeyBack(consumed);
    }
}
