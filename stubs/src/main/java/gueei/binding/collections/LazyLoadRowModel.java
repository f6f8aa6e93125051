// Stand-in for Android-Binding's gueei.binding.collections.LazyLoadRowModel (not served by any registry):
// a row model told when its row is shown, to load what it shows.
package gueei.binding.collections;

import gueei.binding.IObservableCollection;

public interface LazyLoadRowModel {
    void display(IObservableCollection<?> collection, int index);
}
