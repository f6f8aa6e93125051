// Stand-in for Android-Binding's gueei.binding.IObservable (not served by any registry).
package gueei.binding;

import java.util.Collection;

public interface IObservable<T> {
    void subscribe(Observer o);
    void unsubscribe(Observer o);
    void notifyChanged();
    void notifyChanged(Object initiator);
    void notifyChanged(Collection<Object> initiators);
    void set(T newValue);
    void set(T newValue, Collection<Object> initiators);
    void _setObject(Object newValue, Collection<Object> initiators);
    T get();
    Class<T> getType();
}
