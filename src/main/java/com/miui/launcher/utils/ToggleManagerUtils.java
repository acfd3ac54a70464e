/*
 * Wraps the MIUI ToggleManager as a lazily created, process-wide instance and fans its single
 * toggle-changed callback out to any number of listeners. getToggleManager creates the instance on
 * first call and registers the shared dispatcher; addToggleListener makes sure that has happened
 * before adding. Listeners are held by weak references, so one that is no longer strongly
 * referenced elsewhere stops being called, and its cleared entry stays in the list until removed.
 * All shared state is guarded by sLock; the remaining static methods forward directly to
 * ToggleManager.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import miui.app.ToggleManager;

public class ToggleManagerUtils {
    /**
     * Toggle ids, in the form taken by the id-based methods below and passed to OnToggleChanged.
     */
    public static final int TOGGLE_DIVIDER = 0;
    public static final int TOGGLE_DATA = 1;
    public static final int TOGGLE_FLIGHT_MODE = 9;
    public static final int TOGGLE_LOCK = 10;
    public static final int TOGGLE_TORCH = 11;
    public static final int TOGGLE_WIFI = 15;

    /**
     * Created at most once, inside sLock, by getToggleManager.
     */
    private static ToggleManager sToggleManager;
    private static Object sLock = new Object();
    /**
     * Weak references keep this list from holding listeners alive by itself.
     */
    private static ArrayList<WeakReference<MiuiToggleChangedListener>> sListeners = new ArrayList<>();

    private static ToggleManager.OnToggleChangedListener sToggleChangedListener = new ToggleManager.OnToggleChangedListener() {
        @Override
        public void OnToggleChanged(int id) {
            // Dispatch iterates a copy of sListeners under sLock. A listener that adds or removes
            // listeners from inside its callback changes the list, not the copy being iterated.
            synchronized (sLock) {
                // Listeners run while sLock is held; Java monitors are reentrant, so a listener
                // may call add or remove on the same thread, while other threads block on sLock
                // until dispatch ends.
                for (WeakReference<MiuiToggleChangedListener> listenerWeakReference : new ArrayList<>(sListeners)) {
                    MiuiToggleChangedListener listener = listenerWeakReference.get();
                    // A null referent means the listener was collected; it is skipped, but its
                    // entry is not removed here.
                    if (listener != null) {
                        listener.OnToggleChanged(id);
                    }
                }
            }
        }
    };

    public interface MiuiToggleChangedListener {
        void OnToggleChanged(int toggleId);
    }

    public static ToggleManager getToggleManager(Context context) {
        synchronized (sLock) {
            if (sToggleManager == null) {
                // Only the first caller's context is used; later calls return the existing
                // instance and ignore their context.
                sToggleManager = ToggleManager.createInstance(context);
                sToggleManager.setOnToggleChangedListener(sToggleChangedListener);
            }
            return sToggleManager;
        }
    }

    public static void addToggleListener(Context context, MiuiToggleChangedListener listener) {
        synchronized (sLock) {
            if (sToggleManager == null) {
                // getToggleManager takes sLock again, which the thread already holds; that is
                // allowed because the monitor is reentrant.
                getToggleManager(context);
            }
            // Adding one listener twice gives two entries, so it is called twice per change; a
            // single remove clears both.
            sListeners.add(new WeakReference<MiuiToggleChangedListener>(listener));
        }
    }

    public static void removeToggleListener(MiuiToggleChangedListener listener) {
        synchronized (sLock) {
            // WeakReference has identity equality, so match on the referent
            for (Iterator<WeakReference<MiuiToggleChangedListener>> iterator = sListeners.iterator(); iterator.hasNext();) {
                // Every matching entry is removed, and passing null removes every entry whose
                // listener has been collected.
                if (iterator.next().get() == listener) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Forwards straight to ToggleManager's static method, which needs no instance from
     * getToggleManager.
     */
    public static ArrayList<Integer> getAllToggles(Context context) {
        return ToggleManager.getAllToggles(context);
    }

    public static int getToggleIdFromString(String key) {
        return ToggleManager.getToggleIdFromString(key);
    }

    public static String getToggleStringFromId(int id) {
        return ToggleManager.getToggleStringFromId(id);
    }

    public static int getName(int id) {
        return ToggleManager.getName(id);
    }

    public static int getGeneralImage(int id) {
        return ToggleManager.getGeneralImage(id);
    }

    public static boolean getStatus(int id) {
        return ToggleManager.getStatus(id);
    }

    public static String getStatusName(int id, Resources res) {
        return ToggleManager.getStatusName(id, res);
    }

    public static Drawable getImageDrawable(int id, Context context) {
        return ToggleManager.getImageDrawable(id, context);
    }

    public static void initDrawable(int id, Drawable icon) {
        ToggleManager.initDrawable(id, icon);
    }
}
