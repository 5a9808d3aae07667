/*
 * Calls a public method by name through reflection and reports success as a boolean, turning every
 * exception, including a failed lookup, a null instance or one thrown by the method, into false.
 */
package jv.util;

import java.lang.reflect.Method;

/**
 * @fileOverview 反射工具
 */
public class ReflectUtility {
    public static boolean invokeMethod(Object instance,
                                       Class[] paramClasses,
                                       String methodName,
                                       Object[] paramObjects) {

        boolean result = true;

        try {
            Class invokeClass = instance.getClass();
            Method method = invokeClass.getMethod(methodName, paramClasses);

            method.invoke(instance, paramObjects);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
