package com.solroren.sw.corelib.module;

import androidx.lifecycle.Observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observer list of one static event channel of {@link ModuleManager}. {@link #callWith} calls every
 * observer on the posting thread before it returns: DbPreRegistration hands out a connection that
 * is closed right after the post.
 */
public class Callbacks<T> {

    private final CopyOnWriteArrayList<Observer<? super T>> mObservers = new CopyOnWriteArrayList<>();

    public void observeForever(Observer<? super T> observer) {
        mObservers.addIfAbsent(observer);
    }

    public void removeObserver(Observer<? super T> observer) {
        mObservers.remove(observer);
    }

    public void callWith(T value) {
        for (Observer<? super T> observer : mObservers)
            observer.onChanged(value);
    }
}
