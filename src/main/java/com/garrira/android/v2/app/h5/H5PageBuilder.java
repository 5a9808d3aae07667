/*
 * Collects the settings for an H5 page screen: controller class, page JSON, UI and task plugin
 * classes, and title style. Create it with of(Activity) or of(Context), chain the setters, then
 * call launch. launch packs the set values into a Bundle under fixed keys. It then either starts
 * RootControllerActivity with the controller class name or opens the controller class directly as
 * a fragment through JumpRouter.
 */
package com.garrira.android.v2.app.h5;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.H5TaskPlugin;
import com.garrira.android.v2.base.h5.H5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

public class H5PageBuilder
{
  private int activityStyle = 0;
  private Class<? extends GarriraRootViewController> pageClass;
  private boolean titleStyleWhite;
  private JSONObject pageData;
  private Class<? extends H5UiPlugin> uiPluginClass;
  private ArrayList<Class<? extends H5TaskPlugin>> taskPluginClasses;
  private Class<? extends H5TaskPlugin> defaultTaskPluginClass;
  /**
   * Only one of activity and context is set, chosen by the constructor used.
   */
  private Activity activity;
  private Context context;
  /**
   * Chooses launch's route: through RootControllerActivity when true, straight to the page class
   * when false.
   */
  private boolean useRootActivity;

  public static H5PageBuilder of(Activity activity)
  {
    return new H5PageBuilder(activity);
  }

  public static H5PageBuilder of(Context context)
  {
    return new H5PageBuilder(context);
  }

  H5PageBuilder(Activity activity)
  {
    this.activity = activity;
  }

  H5PageBuilder(Context context) {
    this.context = context;
  }

  public H5PageBuilder setPageClass(Class<? extends GarriraRootViewController> pageClass) {
    this.pageClass = pageClass;
    return this;
  }

  public H5PageBuilder setPageData(JSONObject pageData) {
    this.pageData = pageData;
    return this;
  }

  /**
   * Replaces any page data set earlier and turns on the white title; a later
   * setTitleStyleWhite(false) can still turn it off.
   */
  public H5PageBuilder setWebPage(String title, String webUrl)
  {
    JSONObject data = new JSONObject();
    try {
      data.put("webUrl", webUrl);
      data.put("naviBarTitle", title);
      data.put("refreshType", "0");
      data.put("webViewLoadType", "1");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    this.titleStyleWhite = true;
    this.pageData = data;
    return this;
  }

  public H5PageBuilder setUiPlugin(Class<? extends H5UiPlugin> uiPluginClass) {
    this.uiPluginClass = uiPluginClass;
    return this;
  }

  /**
   * Creates the list on first use and appends, keeping duplicates; after setTaskPlugins it appends
   * to the list that was passed in.
   */
  public H5PageBuilder addTaskPlugin(Class<? extends H5TaskPlugin> taskPlugin)
  {
    if (this.taskPluginClasses == null) {
      this.taskPluginClasses = new ArrayList<>();
    }
    this.taskPluginClasses.add(taskPlugin);
    return this;
  }

  public H5PageBuilder setTaskPlugins(ArrayList<Class<? extends H5TaskPlugin>> taskPlugins) {
    this.taskPluginClasses = taskPlugins;
    return this;
  }

  public H5PageBuilder setDefaultTaskPlugin(Class<? extends H5TaskPlugin> defaultTaskPlugin) {
    this.defaultTaskPluginClass = defaultTaskPlugin;
    return this;
  }

  public H5PageBuilder setTitleStyleWhite(boolean titleStyleWhite) {
    this.titleStyleWhite = titleStyleWhite;
    return this;
  }

  public H5PageBuilder setUseRootActivity(boolean useRootActivity) {
    this.useRootActivity = useRootActivity;
    return this;
  }

  public void launch()
  {
    Bundle bundle = new Bundle();
    // A missing page class falls back to the base controller, and the builder keeps this value
    // after launch.
    if (this.pageClass == null) {
      this.pageClass = GarriraRootViewController.class;
    }
    if (this.uiPluginClass != null) {
      bundle.putSerializable("key_ui_plugin", this.uiPluginClass);
    }

    if (this.taskPluginClasses != null) {
      bundle.putSerializable("key_task_plugin_list", this.taskPluginClasses);
    }
    if (this.defaultTaskPluginClass != null) {
      bundle.putSerializable("key_default_task_plugin", this.defaultTaskPluginClass);
    }
    // The JSON is stored as a string, so the receiving page gets text rather than a JSONObject.
    if (this.pageData != null) {
      bundle.putString("LAST_PAGE_DATA", this.pageData instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(this.pageData) : this.pageData.toString());
    }
    if (this.activityStyle != 0) {
      bundle.putInt("KEY_ATY_STYLE", this.activityStyle);
    }

    // Always written, so the receiver sees false when no title style was set.
    bundle.putBoolean("title_style_white", this.titleStyleWhite);
    if (this.useRootActivity) {
      // The class travels by name under this exact key, which the receiving activity must read
      // with the same spelling.
      bundle.putString("fragment_instace", this.pageClass.getName());
      // The activity is preferred; if both activity and context are null, launch opens nothing.
      if (this.activity != null) {
        JumpRouter.from(this.activity).withArgs(bundle).toActivity(RootControllerActivity.class);
      }
      else if (this.context != null) {
        JumpRouter.from(this.context).withArgs(bundle).toActivity(RootControllerActivity.class);
      }
    } else if (this.activity != null) {
      JumpRouter.from(this.activity).withArgs(bundle).toFragment(this.pageClass);
    }
    else if (this.context != null)
      JumpRouter.from(this.context).withArgs(bundle).toFragment(this.pageClass);
  }
}
