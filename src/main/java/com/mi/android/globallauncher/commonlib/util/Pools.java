package com.mi.android.globallauncher.commonlib.util;

import java.util.ArrayDeque;

/**
 * Small object pools. A pool keeps up to its size of released instances and hands them out again;
 * when it holds none, a new one is made. A Manager also empties an instance when it is released.
 */
public final class Pools {

    public interface Pool<T> {
        T acquire();

        void release(T obj);
    }

    /**
     * Makes new instances for a pool.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * Makes new instances and empties released ones, so a reused instance carries no old content.
     */
    public abstract static class Manager<T> {
        public abstract T createInstance();

        public void resetInstance(T obj) {
        }
    }

    private static final Pool<StringBuilder> stringBuilderPool = createPool(new Manager<StringBuilder>() {
        @Override
        public StringBuilder createInstance() {
            return new StringBuilder();
        }

        @Override
        public void resetInstance(StringBuilder obj) {
            obj.setLength(0);
        }
    }, 4);

    private Pools() {
    }

    public static <T> Pool<T> createPool(Manager<T> manager, int size) {
        return new SimplePool<>(manager, size);
    }

    public static <T> Pool<T> createPool(final Factory<T> factory, int size) {
        return new SimplePool<>(new Manager<T>() {
            @Override
            public T createInstance() {
                return factory.create();
            }
        }, size);
    }

    /**
     * Shared pool of StringBuilders; a released builder is emptied.
     */
    public static Pool<StringBuilder> getStringBuilderPool() {
        return stringBuilderPool;
    }

    private static final class SimplePool<T> implements Pool<T> {
        private final Manager<T> manager;
        private final int size;
        private final ArrayDeque<T> idle = new ArrayDeque<>();

        SimplePool(Manager<T> manager, int size) {
            this.manager = manager;
            this.size = size;
        }

        @Override
        public T acquire() {
            T obj;
            synchronized (idle) {
                obj = idle.poll();
            }
            return obj != null ? obj : manager.createInstance();
        }

        @Override
        public void release(T obj) {
            if (obj == null) {
                return;
            }
            manager.resetInstance(obj);
            synchronized (idle) {
                if (idle.size() < size) {
                    idle.push(obj);
                }
            }
        }
    }
}
