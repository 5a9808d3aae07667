package com.garrira.android.v2.base.h5;

import android.content.Context;

import com.garrira.android.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The task plugins of one H5 page. dispatch hands a task from the page's JS to the plugin of its
 * module, whose public method marked {@code @JsMethodName(task)} runs it; the module
 * {@value #DEFAULT_MODULE} names the page's default plugin.
 */
public class TaskManager {
    private static final String TAG = TaskManager.class.getSimpleName();
    public static final String DEFAULT_MODULE = "__default__";

    private final List<H5TaskPlugin> plugins = new ArrayList<>();
    private H5TaskPlugin defaultPlugin;
    /** The page's own plugin, asked first among the plugins of its module. */
    private H5TaskPlugin mainPlugin;

    /**
     * Adds a plugin once. A plugin registered with {@link H5PluginManager} answers to the module
     * name it was registered under.
     */
    public void addPlugin(H5TaskPlugin plugin) {
        if (plugin == null || plugins.contains(plugin)) {
            return;
        }
        if (plugin instanceof AbstractH5PluginV2) {
            String name = H5PluginRegistry.getPluginName(((AbstractH5PluginV2) plugin).getClass());
            if (name != null) {
                ((AbstractH5PluginV2) plugin).setModuleKey(name);
            }
        }
        plugins.add(plugin);
    }

    public void registerPlugin(H5TaskPlugin plugin) {
        addPlugin(plugin);
    }

    public void addTaskPlugin(H5TaskPlugin plugin) {
        addPlugin(plugin);
    }

    public void addLegacyPlugin(H5TaskPlugin plugin) {
        addPlugin(plugin);
    }

    public void register(H5TaskPlugin plugin) {
        addPlugin(plugin);
    }

    public List<H5TaskPlugin> getPlugins() {
        return plugins;
    }

    public List<H5TaskPlugin> getAllPlugins() {
        return getPlugins();
    }

    public void setDefaultPlugin(H5TaskPlugin plugin) {
        defaultPlugin = plugin;
        addPlugin(plugin);
    }

    public H5TaskPlugin getDefaultPlugin() {
        return defaultPlugin;
    }

    public void setMainPlugin(H5TaskPlugin plugin) {
        mainPlugin = plugin;
        addPlugin(plugin);
    }

    public H5TaskPlugin getMainPlugin() {
        return mainPlugin;
    }

    public H5TaskPlugin findPlugin(String module) {
        return getPluginByModule(module);
    }

    /** The first plugin whose module key is module, the default plugin for {@value #DEFAULT_MODULE}. */
    public H5TaskPlugin getPluginByModule(String module) {
        if (DEFAULT_MODULE.equals(module)) {
            return defaultPlugin;
        }
        if (mainPlugin != null && module != null && module.equals(mainPlugin.getModuleKey())) {
            return mainPlugin;
        }
        for (H5TaskPlugin plugin : plugins) {
            if (module != null && module.equals(plugin.getModuleKey())) {
                return plugin;
            }
        }
        return null;
    }

    public H5TaskPlugin getPlugin(String module) {
        return getPluginByModule(module);
    }

    /**
     * The page's main plugin, which also takes the page's view events: the default plugin when it
     * is a main plugin, else the first main plugin added.
     */
    public AbstractH5PluginV2 getActivePlugin() {
        if (defaultPlugin instanceof AbstractH5PluginV2 && ((AbstractH5PluginV2) defaultPlugin).isMainPlugin()) {
            return (AbstractH5PluginV2) defaultPlugin;
        }
        for (H5TaskPlugin plugin : plugins) {
            if (plugin instanceof AbstractH5PluginV2 && ((AbstractH5PluginV2) plugin).isMainPlugin()) {
                return (AbstractH5PluginV2) plugin;
            }
        }
        return null;
    }

    public AbstractH5PluginV2 getPrimaryPlugin() {
        return getActivePlugin();
    }

    /**
     * Runs task on the plugins of module, in the order they were added, then on the plugins that
     * have no module key (legacy plugins answer by task alone), until one has a method for it.
     *
     * @return true when a plugin ran the task
     */
    public boolean dispatch(Context context, String module, String task, JSONObject json) {
        if (context == null || task == null || task.isEmpty()) {
            return false;
        }
        List<H5TaskPlugin> targets = new ArrayList<>();
        if (DEFAULT_MODULE.equals(module)) {
            if (defaultPlugin != null) {
                targets.add(defaultPlugin);
            }
        } else {
            List<H5TaskPlugin> moduleless = new ArrayList<>();
            for (H5TaskPlugin plugin : plugins) {
                if (module != null && module.equals(plugin.getModuleKey())) {
                    targets.add(plugin == mainPlugin ? 0 : targets.size(), plugin);
                } else if (plugin.getModuleKey() == null || plugin.getModuleKey().isEmpty()) {
                    moduleless.add(plugin);
                }
            }
            targets.addAll(moduleless);
        }
        for (H5TaskPlugin plugin : targets) {
            Method method = findTaskMethod(plugin.getClass(), task);
            if (method != null) {
                try {
                    method.invoke(plugin, json);
                } catch (InvocationTargetException e) {
                    Logger.e(TAG, "task " + task + " of " + module + " failed: " + e.getCause());
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "task " + task + " of " + module + " not accessible: " + e);
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    private static Method findTaskMethod(Class<?> pluginClass, String task) {
        for (Method method : pluginClass.getMethods()) {
            JsMethodName name = method.getAnnotation(JsMethodName.class);
            if (name != null && task.equals(name.value()) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0] == JSONObject.class) {
                return method;
            }
        }
        return null;
    }
}
