package com.solroren.sw.SWE.binders;

import java.util.Iterator;
import java.util.NoSuchElementException;

import gueei.binding.CollectionChangedEventArg;
import gueei.binding.IObservable;
import gueei.binding.Observer;
import gueei.binding.collections.ArrayListObservable;

/**
 * A bindable list of observable items: its collection observers hear of changes to the list and
 * of every change of an item added to it (as Replace).
 */
public class ObservableListObservable<T extends IObservable<?>> extends ArrayListObservable<T> implements Iterable<T> {
    private final Observer mItemObserver = (prop, initiators) ->
            notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Replace));

    public ObservableListObservable(Class<T> type) {
        super(type);
    }

    @Override
    public boolean add(T item) {
        item.subscribe(mItemObserver);
        return super.add(item);
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int mPosition;

            @Override
            public boolean hasNext() {
                return mPosition < size();
            }

            @Override
            public T next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                return get(mPosition++);
            }
        };
    }
}
