/*
 * LiveData for one-shot actions. Each caller's observer is wrapped so that null values are never
 * delivered, and the value is cleared to null right after a delivery; a re-attached or later
 * observer then does not receive the same action again. mObsMap links each caller's observer to
 * its wrapper, which lets removeObserver find the wrapper and makes repeated registration of the
 * same observer a no-op.
 */
package com.solroren.sw.corelib.module;

import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;

public class ActionLiveData<T> extends LiveData<T> {

    /**
     * The key is the caller's observer; the value is the wrapper actually registered with
     * LiveData.
     */
    private HashMap<Observer, Observer> mObsMap = new HashMap<>();

    @MainThread
    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (!mObsMap.containsKey(observer)) {
            Observer<T> filtredObs = event -> {
                if (event != null) {
                    observer.onChanged(event);
                    setValue(null);
                }
            };
            mObsMap.put(observer, filtredObs);
            super.observe(owner, filtredObs);
        }
    }

    /**
     * Like observe, but after the first non-null action the observer unregisters itself, so it
     * sees at most one action.
     */
    public void observeAndRemoveObserver(LifecycleOwner owner, Observer<? super T> observer) {
        if (!mObsMap.containsKey(observer)) {
            Observer<T> filtredObs = event -> {
                if (event != null) {
                    observer.onChanged(event);
                    setValue(null);
                    removeObserver(observer);
                }
            };
            mObsMap.put(observer, filtredObs);
            super.observe(owner, filtredObs);
        }
    }

    @Override
    public void observeForever(Observer<? super T> observer) {
        if (!mObsMap.containsKey(observer)) {
            Observer<T> filtredObs = event -> {
                if (event != null) {
                    observer.onChanged(event);
                    setValue(null);
                }
            };
            mObsMap.put(observer, filtredObs);
            super.observeForever(filtredObs);
        }
    }

    /**
     * Given a caller's observer, its wrapper is removed. Given a wrapper passed in by LiveData,
     * the wrapper is removed as is and its map entry is dropped by value.
     */
    @Override
    public void removeObserver(Observer<? super T> observer) {
        Observer filtredObs = mObsMap.get(observer);
        if (filtredObs == null) {
            // LiveData itself removes the registered wrapper, e.g. when its owner is destroyed.
            filtredObs = observer;
            mObsMap.values().remove(observer);
        }
        super.removeObserver(filtredObs);
        // Dropping by key covers the normal case; after a by-value removal there is no key entry
        // and this does nothing.
        mObsMap.remove(observer);
    }

    /**
     * Must run on the main thread, as setValue requires; postAction can be called from other
     * threads and delivers later on the main thread.
     */
    public void doAction(T event) {
        setValue(event);
    }

    public void postAction(T event) {
        postValue(event);
    }

}
