/*
 * Lazily creates and caches one component per integer slot, shared through a single process-wide
 * instance. getComponent reads the cache and, on a miss, fills the per-slot lock array once under
 * the array's own monitor. It then builds the component under that slot's lock and stores it
 * through cacheComponent. Only type 2 produces a component; types 0 and 1 return null. Any type
 * outside 0..2 throws ArrayIndexOutOfBoundsException at the first array read.
 */
package com.garrira.android;

import com.garrira.android.common.component.ComponentMarker;
import com.garrira.android.lixianbao.LiXianBaoManager;

public class ComponentRegistry {
    public static final int LI_XIAN_BAO_COMPONENT = 2;

    private ComponentMarker[] components = new ComponentMarker[3];
    private final Object[] locks = new Object[3];

    private static class Holder{
        /**
         * Created when Holder is first loaded, which happens on the first getInstance call.
         */
        private static ComponentRegistry instance = new ComponentRegistry();
    }

    private ComponentRegistry(){}

    public static ComponentRegistry getInstance(){
        return Holder.instance;
    }

    public ComponentMarker getComponent(int type){
        ComponentMarker component = components[type];
        if (component == null){
            if (locks[locks.length-1] == null){
                synchronized (locks){
                    if (locks[locks.length-1] == null){
                        for (int i = 0; i < locks.length; i++) {
                            locks[i] = new Object();
                        }
                    }
                }
            }

            synchronized (locks[type]) {
                // Re-read under the slot lock so a thread that waited here reuses the instance
                // another thread just built.
                component = components[type];
                if (component == null) {
                    switch (type) {
                        case LI_XIAN_BAO_COMPONENT:
                            component = new LiXianBaoManager();
                            break;
                    }

                    if (component != null) {
                        cacheComponent(type, component);
                    }
                }
            }
        }
        return component;
    }

    private void cacheComponent(int type, ComponentMarker component) {
        if (components[type] == null)
            components[type] = component;
    }
}
