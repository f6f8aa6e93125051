// Stand-in for Android-Binding's gueei.binding.collections.ArrayListObservable (not served by any registry):
// a list that notifies its observers on every change.
package gueei.binding.collections;

import gueei.binding.CollectionChangedEventArg;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayListObservable<T> extends ObservableCollection<T> {
    private final Class<T> mType;
    private final ArrayList<T> mList = new ArrayList<>();

    public ArrayListObservable(Class<T> type) { mType = type; }

    public ArrayListObservable(Class<T> type, T[] initArray) {
        this(type);
        for (T t : initArray) mList.add(t);
    }

    @Override public T getItem(int position) { return mList.get(position); }
    public T get(int position) { return mList.get(position); }
    @Override public void onLoad(int position) {}
    @Override public Class<T> getComponentType() { return mType; }
    @Override public int size() { return mList.size(); }

    public boolean add(T item) { mList.add(item); changed(CollectionChangedEventArg.Action.Add); return true; }
    public boolean addAll(Collection<? extends T> items) { mList.addAll(items); changed(CollectionChangedEventArg.Action.Add); return true; }
    public T set(int position, T item) { T old = mList.set(position, item); changed(CollectionChangedEventArg.Action.Replace); return old; }
    public T remove(int position) { T old = mList.remove(position); changed(CollectionChangedEventArg.Action.Remove); return old; }
    public boolean remove(Object item) { boolean r = mList.remove(item); if (r) changed(CollectionChangedEventArg.Action.Remove); return r; }
    public void clear() { mList.clear(); changed(CollectionChangedEventArg.Action.Reset); }
    public void setArray(T[] items) { mList.clear(); for (T t : items) mList.add(t); changed(CollectionChangedEventArg.Action.Reset); }
    public int indexOf(Object item) { return mList.indexOf(item); }

    private void changed(CollectionChangedEventArg.Action action) { notifyCollectionChanged(new CollectionChangedEventArg(action)); }
}
