/*
 * Finds the BusInterface-annotated methods of a class by reflection and caches the list per class
 * name. The public methods of the class come first. Then come methods annotated directly on the
 * interfaces of the class and of every superclass, superinterfaces included. Each method found is
 * made accessible.
 */
package com.garrira.android.v2.base.component.bus;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriberScanner {
    private static final String TAG = SubscriberScanner.class.getSimpleName();

    /**
     * Keyed by class name. The cached list itself is handed to every caller, so all later scans of
     * that class share one list.
     */
    private static final Map<String, List<SubscriberMethod>> cache =
            new HashMap<String, List<SubscriberMethod>>();

    public static List<SubscriberMethod> scan(Class clazz) {
        final String name = clazz.getName();
        if (cache.containsKey(name)) {
            final List<SubscriberMethod> subscriberMethods = cache.get(name);
            if (subscriberMethods != null) {
                return subscriberMethods;
            } // a cached null entry is scanned again
        }
        List<SubscriberMethod> subscriberMethods = new ArrayList<SubscriberMethod>();
        // getMethods returns public methods, inherited ones included.
        for (Method method : clazz.getMethods()) {
            SubscriberMethod subscriberMethod = toSubscriberMethod(method);
            if (subscriberMethod != null) {
                subscriberMethods.add(subscriberMethod);
            }
        }

        // Annotations on interface methods don't appear on the implementing methods that
        // getMethods returns. So the interfaces of every class in the superclass chain are
        // searched as well.
        for (Class target = clazz; target != null; target = target.getSuperclass()) {
            scanInterfaces(subscriberMethods, target.getInterfaces());
        }

        cache.put(name, subscriberMethods);
        return subscriberMethods;
    }

    private static SubscriberMethod toSubscriberMethod(Method method) {
        // Only the first BusInterface annotation counts. A method without one yields null.
        for (Annotation ann : method.getAnnotations()) {
            if (ann instanceof BusInterface) {
                SubscriberMethod sm = new SubscriberMethod();
                sm.annotation = (BusInterface) ann;
                sm.method = method;
                // Targets are often anonymous classes, whose public methods reflection can't call unless made accessible.
                method.setAccessible(true);
                return sm;
            }
        }
        return null;
    }

    private static void scanInterfaces(List<SubscriberMethod> subscriberMethods, Class[] interfaces) {
        for (Class clazz : interfaces) {
            for (Method method : clazz.getMethods()) {
                SubscriberMethod subscriberMethod = toSubscriberMethod(method);
                // getMethods on an interface also lists what it inherits from superinterfaces.
                // Keeping only methods declared here stops the recursion below from adding those
                // twice.
                if (subscriberMethod != null && method.getDeclaringClass() == clazz) {
                    subscriberMethods.add(subscriberMethod);
                }
            }
            scanInterfaces(subscriberMethods, clazz.getInterfaces());
        }
    }

}
