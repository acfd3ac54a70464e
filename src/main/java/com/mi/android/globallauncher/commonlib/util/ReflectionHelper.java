/*
 * Reads fields and calls methods on objects by name. It searches from the object's runtime class
 * up through its superclasses, so inherited private members are found, and forces access on
 * whatever it finds. Every public method returns null on failure, printing the stack trace for
 * method calls. A null result may therefore also mean a null field value or a void method.
 */
package com.mi.android.globallauncher.commonlib.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionHelper {

    public static Object getFieldValue(Object object, String fieldName) {
        Class<?> targetClass = object.getClass();
        // The walk stops before Object, so fields of Object are never searched; any exception at
        // one level, not only a missing field, moves the search up.
        while (targetClass != Object.class) {
            try {
                Field field = targetClass.getDeclaredField(fieldName);
                field.setAccessible(true);

                Object value = field.get(object);
                return value;
            } catch (Exception e) {
                // not accessible here, try the superclass
            }

            targetClass = targetClass.getSuperclass();
        }

        return null;
    }

    public static Object invokeNoArgMethod(Object object, String methodName) {
        try {
            // A null argsType is treated by getDeclaredMethod as no parameters.
            Method m = findMethod(object, methodName, null);
            m.setAccessible(true);
            return m.invoke(object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Method findMethod(Object object, String methodName,
                                     Class[] argsType) throws NoSuchMethodException {
        Class<?> targetClass = object.getClass();
        Method method = null;
        // Unlike getFieldValue, this walk includes Object; the match nearest the runtime class
        // wins, so a subclass override hides its parent's version.
        while (method == null && targetClass != null) {
            try {
                method = targetClass.getDeclaredMethod(methodName, argsType);
            } catch (Exception e) {
                // not declared here, try the superclass
            }

            targetClass = targetClass.getSuperclass();
        }

        // Thrown only after every class up to Object has been searched without a match.
        if (method == null) {
            throw new NoSuchMethodException();
        }

        return method;
    }

    public static Object invokeMethod(Object object, String methodName, Class[] argsType,
                                      Object[] args) {
        try {
            Method m = findMethod(object, methodName, argsType);
            m.setAccessible(true);
            return m.invoke(object, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class[] argsType,
                                            Object[] args) {
        Method targetMethod = null;
        if (clazz != null) {
            try {
                // Only clazz itself is searched, with no superclass walk; a null clazz or a
                // missing method gives null.
                targetMethod = clazz.getDeclaredMethod(methodName, argsType);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        if (targetMethod != null) {
            targetMethod.setAccessible(true);

            try {
                return targetMethod.invoke(null, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
