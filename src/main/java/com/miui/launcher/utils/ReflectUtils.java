package com.miui.launcher.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for hidden or version-dependent platform members. Methods are matched by name
 * and by a JNI-style signature such as "(IJJ)Ljava/util/List;". Every failure is logged and gives
 * null.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * The class of that name, or null when it does not exist.
     */
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The signature of a method returning returnType and taking parameterTypes, for example
     * (List.class, int.class, long.class, long.class) gives "(IJJ)Ljava/util/List;".
     */
    public static String getMethodSignature(Class<?> returnType, Class<?>... parameterTypes) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> type : parameterTypes) {
            sb.append(getTypeSignature(type));
        }
        return sb.append(')').append(getTypeSignature(returnType)).toString();
    }

    private static String getTypeSignature(Class<?> type) {
        if (type == int.class) {
            return "I";
        } else if (type == long.class) {
            return "J";
        } else if (type == boolean.class) {
            return "Z";
        } else if (type == byte.class) {
            return "B";
        } else if (type == char.class) {
            return "C";
        } else if (type == short.class) {
            return "S";
        } else if (type == float.class) {
            return "F";
        } else if (type == double.class) {
            return "D";
        } else if (type == void.class) {
            return "V";
        } else if (type.isArray()) {
            return "[" + getTypeSignature(type.getComponentType());
        }
        return "L" + type.getName().replace('.', '/') + ";";
    }

    /**
     * Calls the method of clazz (or of a superclass) with that name and signature on obj (null for
     * a static method) and returns its result.
     */
    public static Object invokeObject(Class<?> clazz, Object obj, String name, String signature, Object... args) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name)
                        && getMethodSignature(method.getReturnType(), method.getParameterTypes()).equals(signature)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(obj, args);
                    } catch (Exception e) {
                        Log.w(TAG, "invoke " + name, e);
                        return null;
                    }
                }
            }
        }
        Log.w(TAG, "no method " + name + signature + " in " + clazz);
        return null;
    }

    /**
     * Calls the method of obj with that name and parameter types (null for none) and returns its
     * result as returnType.
     */
    public static <T> T callObjectMethod(Object obj, Class<T> returnType, String name, Class<?>[] parameterTypes,
                                         Object... args) {
        try {
            Method method = obj.getClass().getMethod(name, parameterTypes == null ? new Class<?>[0] : parameterTypes);
            method.setAccessible(true);
            return returnType.cast(method.invoke(obj, args));
        } catch (Exception e) {
            Log.w(TAG, "call " + name, e);
            return null;
        }
    }

    /**
     * The value of the field of that name of obj (declared in its class or a superclass).
     */
    public static Object getObjectField(Object obj, String name) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                Log.w(TAG, "get " + name, e);
                return null;
            }
        }
        return null;
    }
}
