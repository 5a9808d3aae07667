/*
 * Gives a task plugin a weak link to its hosting ThirdH5Fragment and a name-based dispatcher that
 * runs the plugin's own methods by reflection. On the first invokeTask call, the concrete
 * subclass's declared methods that carry JsMethodName are indexed by their annotation value. Later
 * calls look up the name and invoke the matching method on this instance. Lifecycle, network,
 * back-key and activity-result hooks default to doing nothing or reporting "not handled", and
 * onDestroy empties the index.
 */
package com.garrira.android.v2.app.third.base;

import android.content.Intent;

import com.garrira.android.v2.app.third.AbsThirdH5UiPlugin;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.h5.H5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

public abstract class AbsThirdH5TaskPlugin implements H5TaskPlugin {

    /**
     * Weak so that a plugin kept elsewhere does not keep a destroyed fragment alive; getTaskVC
     * returns null once the fragment is collected.
     */
    public WeakReference<ThirdH5Fragment> mThirdH5VC;

    private final WeakHashMap<String, Method> mTaskMethod = new WeakHashMap<>();

    public AbsThirdH5TaskPlugin(ThirdH5Fragment vc) {
        mThirdH5VC = new WeakReference<>(vc);
    }

    protected AbsThirdH5UiPlugin getUiPlugin() {

        ThirdH5Fragment taskVC = getTaskVC();
        return taskVC == null ? null : taskVC.getUiPlugin();

    }

    @Override
    public String getModuleKey() {
        return null;
    }

    public ThirdH5Fragment getTaskVC() {
        return mThirdH5VC == null ? null : mThirdH5VC.get();
    }

    /**
     * 缓存任务名和方法的映射
     */
    private void findAndCacheTaskMethod() {

        // getDeclaredMethods sees only methods declared on the runtime subclass itself, so
        // annotated methods in an intermediate superclass are never indexed.
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method method : methods) {
            Annotation annotation = method.getAnnotation(JsMethodName.class);
            if (annotation == null) {
                continue;
            }
            String taskName = ((JsMethodName) annotation).value();
            if (taskName == null) {
                continue;
            }
            // If two methods share a task name, the one met last wins, and getDeclaredMethods
            // gives no fixed order.
            mTaskMethod.put(taskName, method);
        }

    }

    /**
     * 通过任务名来找到对应的方法，并反射调用
     *
     * @param taskName 任务名
     * @param params   参数
     * @return 反射结果，true：对应的处理方法存在，false：反之
     * @throws java.lang.reflect.InvocationTargetException
     * @throws IllegalAccessException
     */
    protected final boolean invokeTask(String taskName, Object... params)
            throws InvocationTargetException, IllegalAccessException {
        // 首次调用先生成任务名和方法的映射
        if (mTaskMethod.isEmpty()) {
            // The empty check doubles as the "not yet scanned" flag, so a subclass with no
            // annotated methods rescans on every call.
            findAndCacheTaskMethod();
        }
        Method method = mTaskMethod.get(taskName);
        if (method != null) {
            // params are passed straight through as the argument array, so the target's parameter
            // list must match; with one JSONObject argument the method needs exactly one
            // compatible parameter. setAccessible is never called, so an inaccessible method makes
            // invoke throw IllegalAccessException, and exceptions from the method itself arrive
            // wrapped in InvocationTargetException.
            method.invoke(this, params);
            return true;
        }
        return false;
    }

    protected void onReceiveH5Content(String htmlContent) {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Emptying the index means a call after onDestroy rescans instead of failing.
        mTaskMethod.clear();
    }

    @Override
    public boolean onNetChanged(int netType, int netSubType) {
        return false;
    }

    @Override
    public boolean onKeyBack(boolean isMenuKey) {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
