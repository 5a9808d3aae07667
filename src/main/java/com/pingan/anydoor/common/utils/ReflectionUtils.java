/*
 * Calls methods on singleton-style objects by name. Each helper loads the class named by className
 * and calls its public parameterless static accessor named callerInstanceMethodName to get the
 * receiver. It then looks up methodName, with parameter classes resolved from type names, and
 * invokes it. Any exception, from a missing class to one thrown by the target, is caught and
 * logged by message only. The helpers differ in argument count and in what they report: a return
 * value, a success flag, or nothing. getInstance lazily creates an instance that holds no state.
 */
package com.pingan.anydoor.common.utils;

import com.garnonia.hyperion.core.hflog.HFLogger;

import java.lang.reflect.Method;

/**
 * 通过反射调用单例对象的方法：先调用类的静态方法取得实例，再在该实例上调用指定方法。
 */
public class ReflectionUtils
{
    private static final String TAG = "OpenReflectionJava";
    private static volatile ReflectionUtils instance = null;

    private static Object invokeForResult
            (
                    String className,
                    String methodName,
                    String callerInstanceMethodName
            )
    {
        // Stays null both when the target returns null or is void and when anything fails, so the
        // two cases cannot be told apart.
        Object result = null;

        try
        {
            Class invoker = Class.forName(className);
            // For a static accessor the Class object passed as receiver is ignored. An instance
            // accessor would throw here, and the exception is caught below.
            Object obj = invoker.getMethod(callerInstanceMethodName).invoke(invoker);//取得实例
            // getMethod finds only public methods, including inherited ones.
            Method compareMethod = invoker.getMethod(methodName);
            result = compareMethod.invoke(obj);//返回调用函数的返回值


        } catch (Exception e)
        {
            HFLogger.e(TAG, e.getMessage());
        }
        return result;
    }

    public static boolean invokeOneArg
            (
                    String className,
                    String methodName,
                    String paramType,
                    Object arg,
                    String callerInstanceMethodName
            )
    {
        // Starts true and is cleared only in the catch, so the result is false exactly when an
        // exception occurred.
        boolean result = true;

        try
        {
            Class invoker = Class.forName(className);
            Object obj = invoker.getMethod(callerInstanceMethodName).invoke(invoker);
            // Parameter types are resolved with Class.forName, so they must be fully qualified
            // names such as java.lang.String. A primitive name like int cannot be resolved, so the
            // lookup fails instead of matching a method with a primitive parameter.
            Method compareMethod = invoker.getMethod(methodName, Class.forName(paramType));
            compareMethod.invoke(obj, arg);
        } catch (Exception e)
        {
            result = false;
            HFLogger.e(TAG, e.getMessage());
        }
        return result;
    }

    public static boolean invokeNoArg
            (
                    String className,
                    String methodName,
                    String callerInstanceMethodName
            )
    {
        // Set to true only after the invocation returns normally.
        boolean result = false;

        try
        {
            Class invoker = Class.forName(className);
            Object obj = invoker.getMethod(callerInstanceMethodName).invoke(invoker);
            Method compareMethod = invoker.getMethod(methodName);
            compareMethod.invoke(obj);
            result = true;
        } catch (Exception e)
        {
            HFLogger.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Same lookup with two resolved parameter types. No status is returned, so a failure is
     * visible only in the log.
     */
    private static void invokeTwoArgs
            (
                    String className,
                    String methodName,
                    String paramType_1,
                    String paramType_2,
                    Object arg_1,
                    Object arg_2,
                    String callerInstanceMethodName
            )
    {

        try
        {
            Class invoker = Class.forName(className);
            Object obj = invoker.getMethod(callerInstanceMethodName).invoke(invoker);

            Method compareMethod = invoker.getMethod(methodName, Class.forName(paramType_1), Class.forName(paramType_2));
            compareMethod.invoke(obj, arg_1, arg_2);

        } catch (Exception e)
        {

            HFLogger.e(TAG, e.getMessage());
        }
    }

    /**
     * Same lookup with three resolved types. The arguments are passed in order and must be
     * instances of those types, or the invocation throws and the exception is logged.
     */
    public static void invokeThreeArgs
            (
                    String className,
                    String methodName,
                    String paramType_1,
                    String paramType_2,
                    String paramType_3,
                    Object arg_1,
                    Object arg_2,
                    Object arg_3,
                    String callerInstanceMethodName
            )
    {

        try
        {
            Class invoker = Class.forName(className);
            Object obj = invoker.getMethod(callerInstanceMethodName).invoke(invoker);

            Method compareMethod = invoker.getMethod(methodName, Class.forName(paramType_1), Class.forName(paramType_2), Class.forName(paramType_3));
            compareMethod.invoke(obj, arg_1, arg_2, arg_3);

        } catch (Exception e)
        {

            HFLogger.e(TAG, e.getMessage());
        }
    }

    public static ReflectionUtils getInstance()
    {
        // volatile on instance lets double-checked locking publish a fully constructed object. The
        // second null check stops two threads that both passed the first check from creating two
        // instances.
        if (instance == null)
        {
            synchronized (ReflectionUtils.class)
            {
                if (instance == null)
                {
                    instance = new ReflectionUtils();
                }
            }
        }
        return instance;
    }
}
