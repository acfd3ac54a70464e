/*
 * Calls methods by name through reflection, either with invokeStatic, which lets reflection
 * exceptions reach the caller, or with the chainable Invoker. An Invoker holds a loaded class, a
 * target object the caller sets directly, and the last result, and prints errors instead of
 * throwing them.
 */
package com.mi.android.globallauncher.commonlib.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils {

    public static final class Invoker {
        private Class clazz;
        public Object target;
        /**
         * Keeps its previous value when a call fails, because failures only print a stack trace.
         */
        public Object result;

        private Invoker() {

        }

        public static Invoker forName(String typeName) {
            Invoker invoker = new Invoker();

            try {
                // A missing class leaves clazz null, which turns invokeStaticMethod into a no-op
                // returning this.
                invoker.clazz = Class.forName(typeName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return invoker;
        }

        public final Invoker invokeMethod(String method, Object... args) {
            if (target != null) {
                try {
                    Object o = target;
                    // Only a parameterless method declared on the target's own runtime class is
                    // found; inherited methods are not.
                    java.lang.reflect.Method m = o.getClass().getDeclaredMethod(method);
                    m.setAccessible(true);
                    result = m.invoke(o, args);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            }
            return this;
        }

        public final Invoker invokeStaticMethod(String method, Class<?>[] argsType, Object... args) {
            if (clazz != null) {
                try {
                    result = invokeStatic(clazz, method, argsType, args);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }
    }

    public static Object invokeStatic(Class<?> clazz, String method, Class<?>[] argsType, Object... args) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod matches the exact parameter types on clazz itself; setAccessible
        // allows private methods, and the null receiver requires the method to be static.
        Method m = clazz.getDeclaredMethod(method, argsType);
        m.setAccessible(true);
        return m.invoke(null, args);
    }
}
