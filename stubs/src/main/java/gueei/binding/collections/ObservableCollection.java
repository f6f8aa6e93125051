// Stand-in for Android-Binding's gueei.binding.collections.ObservableCollection (not served by any registry):
// a collection that tells its observers when it changes.
package gueei.binding.collections;

import gueei.binding.CollectionChangedEventArg;
import gueei.binding.CollectionObserver;
import gueei.binding.IObservableCollection;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ObservableCollection<T> implements IObservableCollection<T> {
    private final CopyOnWriteArrayList<CollectionObserver> mObservers = new CopyOnWriteArrayList<>();

    @Override public void subscribe(CollectionObserver c) { if (c != null && !mObservers.contains(c)) mObservers.add(c); }

    @Override public void unsubscribe(CollectionObserver c) { mObservers.remove(c); }

    public void notifyCollectionChanged(CollectionChangedEventArg args) {
        for (CollectionObserver o : mObservers) o.onCollectionChanged(this, args);
    }

    @Override public long getItemId(int position) { return position; }
}
