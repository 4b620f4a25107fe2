/*
 * Both public overloads build parameter-type and argument arrays for invoke, which finds a public
 * method with getMethod and calls it with a null receiver.
 */
package org.dorvevia.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls a static method of an optional module by name; a missing class or method gives null and a
 * log line.
 */
public class ReflectionUtil {
    private static final String TAG = "ReflectionUtil";

    public static Object invokeStaticMethod(String className, String methodName) {
        return invoke(className, methodName, new Class<?>[0], new Object[0]);
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?> type, Object arg) {
        return invoke(className, methodName, new Class<?>[] { type }, new Object[] { arg });
    }

    /**
     * Null is the result of a void method and of every failure, including an exception thrown by
     * the method itself, which arrives wrapped and is logged by the last catch.
     */
    private static Object invoke(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "no class " + className);
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "no method " + className + "." + methodName);
        } catch (Exception e) {
            Log.e(TAG, "cannot invoke " + className + "." + methodName, e);
        }
        return null;
    }
}
