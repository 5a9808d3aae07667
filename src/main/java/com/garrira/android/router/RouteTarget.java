/*
 * Describes where a route leads: an activity and/or a fragment, given either as a class or as a
 * class name. RegularHandler.execute receives a copy from the rule and, when isEmpty reports
 * nothing set, wraps the handler's createTarget result instead.
 */
package com.garrira.android.router;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.garrira.android.util.helper.StringUtils;

/**
 * 解析可能存在的目标,activity fragment className or Class
 *
 */
public class RouteTarget {
    private String fragmentName;
    private String activityName;
    private Class<? extends Fragment> fragmentClass;
    private Class<? extends Activity> activityClass;

    //=================================================================================
    //  CONSTRUCTOR
    //=================================================================================
    public RouteTarget() {
    }

    /** 包装,拷贝 */
    public RouteTarget(RouteTarget ir) {
        // A null source leaves every field null, so the copy is empty. The Class references and
        // names are shared with the source.
        if (ir != null) {
            this.fragmentName = ir.fragmentName;
            this.fragmentClass = ir.fragmentClass;
            this.activityName = ir.activityName;
            this.activityClass = ir.activityClass;
        }
    }


    //=================================================================================
    //  PUBLIC_ACCESS
    //=================================================================================
    public RouteTarget setActivityClass(Class<? extends Activity> clazz) {
        this.activityClass = clazz;
        return this;
    }

    /**
     * Empty only when both classes are null and both names are empty. Any one of the four being
     * set makes the target count as present.
     */
    public boolean isEmpty() {
        return activityClass == null && fragmentClass == null
                 && StringUtils.isEmpty(activityName)&& StringUtils.isEmpty(fragmentName);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Target{");
        sb.append("mFragName='").append(fragmentName).append('\'');
        sb.append(", mAtyName='").append(activityName).append('\'');
        sb.append(", mFragCls=").append(fragmentClass);
        sb.append(", mAtyCls=").append(activityClass);
        sb.append('}');
        return sb.toString();
    }


}
