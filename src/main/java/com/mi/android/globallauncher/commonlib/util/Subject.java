package com.mi.android.globallauncher.commonlib.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;

/**
 * Observer list that holds observers weakly. An observer with no other strong reference is dropped
 * silently.
 */
public class Subject {

    private boolean changed = false;
    private Vector<WeakReference<Observer2>> observers;

    public Subject() {
        observers = new Vector<>();
    }

    /**
     * Null is rejected, and an observer already present (same instance) is not added twice.
     */
    public final synchronized void addObserver(final Observer2 o) {
        if (o == null) {
            throw new NullPointerException();
        }
        pruneObservers();
        for (final WeakReference<Observer2> observer : observers) {
            if ((observer != null) && (observer.get() == o)) {
                return;
            }
        }

        observers.addElement(new WeakReference<Observer2>(o));
    }


    /**
     * Removes entries whose observer has been collected. Callers hold the lock.
     */
    private void pruneObservers() {
        final Iterator<WeakReference<Observer2>> iter = observers.iterator();
        while (iter.hasNext()) {
            final WeakReference<Observer2> weakObserver = iter.next();
            if ((weakObserver == null) || (weakObserver.get() == null)) {
                iter.remove();
            }
        }
    }

    public final synchronized void removeObserver(final Observer2 o) {
        pruneObservers();
        final Iterator<WeakReference<Observer2>> iter = observers.iterator();
        while (iter.hasNext()) {
            final WeakReference<Observer2> weakObserver = iter.next();
            if ((weakObserver != null) && (weakObserver.get() == o)) {
                iter.remove();
            }
        }
    }

    /**
     * Does nothing unless setChanged was called since the last notify. Observers are called newest
     * first, outside the lock.
     */
    public void notifyObservers(Object arg) {
        /*
         * a temporary array buffer, used as a snapshot of the state of
		 * current Observers.
		 */
        Object[] arrLocal;

        synchronized (this) {
			/* We don't want the Observer doing callbacks into
			 * arbitrary code while holding its own Monitor.
			 * The code where we extract each Observable from
			 * the Vector and store the state of the Observer
			 * needs synchronization, but notifying observers
			 * does not (should not).  The worst result of any
			 * potential race-condition here is that:
			 * 1) a newly-added Observer will miss a
			 *   notification in progress
			 * 2) a recently unregistered Observer will be
			 *   wrongly notified when it doesn't care
			 */
            if (!hasChanged()) {
                return;
            }
            // Snapshot taken under the lock so observers may add or remove themselves during
            // callbacks.
            arrLocal = observers.toArray();
            clearChanged();
        }

        for (int i = arrLocal.length - 1; i >= 0; i--) {
            final WeakReference<Observer2> weakObserver = (WeakReference<Observer2>) arrLocal[i];
            if (weakObserver != null) {
                Observer2 obs = weakObserver.get();
                if (obs != null) {
                    obs.update(this, arg);
                }
            }
        }
    }

    public final synchronized void setChanged() {
        changed = true;
    }


    protected final synchronized void clearChanged() {
        changed = false;
    }


    private synchronized boolean hasChanged() {
        return changed;
    }
}
