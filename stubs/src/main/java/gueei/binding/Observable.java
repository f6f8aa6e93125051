// Stand-in for Android-Binding's gueei.binding.Observable (not served by any registry): a value that notifies its observers when set.
package gueei.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Observable<T> implements IObservable<T> {
    private final Class<T> mType;
    private final List<Observer> mObservers = new CopyOnWriteArrayList<>();
    private T mValue;

    public Observable(Class<T> type) { mType = type; }

    public Observable(Class<T> type, T initValue) { this(type); mValue = initValue; }

    @Override public void subscribe(Observer o) { if (o != null && !mObservers.contains(o)) mObservers.add(o); }
    @Override public void unsubscribe(Observer o) { mObservers.remove(o); }
    public List<Observer> getAllObservers() { return mObservers; }
    public int getObserversCount() { return mObservers.size(); }

    @Override public void notifyChanged() { notifyChanged(new ArrayList<>()); }
    @Override public void notifyChanged(Object initiator) {
        ArrayList<Object> list = new ArrayList<>();
        list.add(initiator);
        notifyChanged(list);
    }
    @Override public void notifyChanged(Collection<Object> initiators) {
        initiators.add(this);
        for (Observer o : mObservers) {
            if (!initiators.contains(o)) o.onPropertyChanged(this, new ArrayList<>(initiators));
        }
    }

    @Override public void set(T newValue) { set(newValue, new ArrayList<>()); }
    @Override public void set(T newValue, Collection<Object> initiators) {
        if (initiators.contains(this)) return;
        doSetValue(newValue, initiators);
        notifyChanged(initiators);
    }
    @SuppressWarnings("unchecked")
    @Override public void _setObject(Object newValue, Collection<Object> initiators) { set((T) newValue, initiators); }

    protected void doSetValue(T newValue, Collection<Object> initiators) { mValue = newValue; }
    protected void setWithoutNotify(T newValue) { mValue = newValue; }

    @Override public T get() { return mValue; }
    @Override public Class<T> getType() { return mType; }
    public boolean isNull() { return get() == null; }

    @Override public String toString() { T v = get(); return v == null ? "" : v.toString(); }
}
