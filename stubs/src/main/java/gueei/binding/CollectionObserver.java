// Stand-in for Android-Binding's gueei.binding.CollectionObserver (not served by any registry).
package gueei.binding;

public interface CollectionObserver {
    void onCollectionChanged(IObservableCollection<?> collection, CollectionChangedEventArg args);
}
