/*
 * LiveData that hands every action to every registered observer once, instead of letting one
 * consumer clear it. Each caller's observer gets its own MutableLiveData bound to its owner. This
 * object is observed forever by mRealObserver, but only while at least one caller is registered.
 * When an action arrives, mRealObserver copies it into each per-observer LiveData and then resets
 * its own value to null. One-time observers are dropped right after their copy is set, and
 * lifecycle-bound observers are dropped when their owner is destroyed.
 */
package com.solroren.sw.corelib.module;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActionLiveDataMultiObserve<T> extends LiveData<T> {

    /**
     * Maps each caller's observer to the private LiveData it actually observes, together with its
     * one-time flag.
     */
    private final Map<Observer<? super T>, Data<T>> mObservers;
    /**
     * The only observer attached to this LiveData's own value; it fans out non-null values and
     * ignores the null it writes back.
     */
    private final Observer<? super T> mRealObserver;

    public ActionLiveDataMultiObserve() {
        super();

        mObservers = new HashMap<>();
        mRealObserver = t -> {
            if (t != null) {
                // Iterate over a copy: one-time observers are removed during dispatch
                for (Map.Entry<Observer<? super T>, Data<T>> entry : new ArrayList<>(mObservers.entrySet())) {
                    Observer<? super T> observer = entry.getKey();
                    Data<T> observerData = entry.getValue();
                    // Each per-observer LiveData holds the action until its owner is active, then
                    // delivers it once.
                    observerData.mLiveData.setValue(t);
                    if(observerData.mOneTime) {
                        removeObserver(observer);
                    }
                }
                // Clearing the value keeps an older action from being replayed when mRealObserver
                // is attached again for a later first registration.
                setValue(null);
            }
        };
    }

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        observe(owner, observer, false);
    }

    @MainThread
    public void observeAndRemoveObserver(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        observe(owner, observer, true);
    }

    @MainThread
    private void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer, boolean oneTime) {
        if (!mObservers.containsKey(observer)) {
            MutableLiveData<T> liveData = new MutableLiveData<>();
            liveData.observe(owner, observer);
            Data<T> data = new Data<>(liveData, oneTime);
            mObservers.put(observer, data);
            // Only owner-bound registrations get destroy cleanup; observeForever registrations
            // stay until removeObserver.
            removeOnDestroy(owner, observer, data);
            // A size of one means this is the first registration, so the fan-out observer is
            // attached now.
            if (mObservers.size() == 1) {
                super.observeForever(mRealObserver);
            }
        }
    }

    @MainThread
    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        // Not tied to any lifecycle; it stays registered until removeObserver is called with the
        // same observer.
        if (!mObservers.containsKey(observer)) {
            MutableLiveData<T> liveData = new MutableLiveData<>();
            liveData.observeForever(observer);
            mObservers.put(observer, new Data<>(liveData, false));
            if (mObservers.size() == 1) {
                super.observeForever(mRealObserver);
            }
        }
    }

    @MainThread
    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Data<T> data = mObservers.get(observer);
        if(data != null) {
            data.mLiveData.removeObserver(observer);
        }
        mObservers.remove(observer);

        if (mObservers.isEmpty()) {
            super.removeObserver(mRealObserver);
        }
    }

    @MainThread
    public void doAction(T action) {
        setValue(action);
    }

    public void postAction(T action) {
        postValue(action);
    }

    /**
     * The identity check against data keeps a destroyed owner from removing a later registration
     * of the same observer, made after the first one was removed.
     */
    private void removeOnDestroy(LifecycleOwner owner, Observer<? super T> observer, Data<T> data) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    if (mObservers.get(observer) == data) {
                        removeObserver(observer);
                    }
                }
            }
        });
    }

    /**
     * Pairs the private LiveData with whether the observer is dropped after its first action.
     */
    private static class Data<T> {
        final MutableLiveData<T> mLiveData;
        final boolean mOneTime;

        Data(MutableLiveData<T> liveData, boolean oneTime) {
            mLiveData = liveData;
            mOneTime = oneTime;
        }
    }
}
