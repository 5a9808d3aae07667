/*
 * Keeps a static list of components and drives them in registration order. init and initAll call
 * init on each one; destroy and releaseAll call release on each one and then drop the list. Null
 * entries are skipped in both passes.
 */
package com.garrira.android.v2.base.component.lifecycle;

import android.content.Context;

import java.util.ArrayList;

public final class ComponentInitializer {

    private static ArrayList<BaseComponent> components = new ArrayList<BaseComponent>();

    public static void register(BaseComponent component){
        components.add(component);
    }

    public static void initAll(Context ctx) {
        for(BaseComponent component: components){
            if(component!=null){
                component.init(ctx);
            }
        }
    }

    public static void init(Context ctx) {
        initAll(ctx);
    }

    public static void destroy() {
        releaseAll();
    }

    public static void releaseAll() {
        for(BaseComponent component: components){
            if(component!=null){
                component.release();
            }
        }
        components = null;
    }
}
