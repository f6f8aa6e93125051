// Stand-in for Android-Binding's gueei.binding.IObservableCollection (not served by any registry).
package gueei.binding;

public interface IObservableCollection<T> {
    void subscribe(CollectionObserver c);
    void unsubscribe(CollectionObserver c);
    T getItem(int position);
    void onLoad(int position);
    Class<T> getComponentType();
    int size();
    long getItemId(int position);
}
