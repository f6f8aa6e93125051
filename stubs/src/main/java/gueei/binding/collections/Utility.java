// Stand-in for Android-Binding's gueei.binding.collections.Utility (not served by any registry): the adapter for a
// bound item source (an observable collection, a list or an array).
package gueei.binding.collections;

import android.content.Context;
import android.widget.Adapter;
import android.widget.Filter;

import gueei.binding.IObservable;
import gueei.binding.IObservableCollection;
import gueei.binding.viewAttributes.templates.Layout;

import java.util.Arrays;
import java.util.Collection;

public class Utility {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Adapter getSimpleAdapter(Context context, Object collection, Layout layout, Layout dropDownLayout,
                                           Filter filter) throws Exception {
        if (collection instanceof IObservable) collection = ((IObservable<?>) collection).get();
        if (collection instanceof Adapter) return (Adapter) collection;
        if (collection instanceof Object[]) collection = Arrays.asList((Object[]) collection);
        if (collection instanceof Collection) {
            Collection<?> items = (Collection<?>) collection;
            ArrayListObservable list = new ArrayListObservable(items.isEmpty() ? Object.class : items.iterator().next().getClass());
            list.addAll(items);
            collection = list;
        }
        if (!(collection instanceof IObservableCollection)) throw new IllegalArgumentException("not a collection: " + collection);
        return new CollectionAdapter(context, null, (IObservableCollection<?>) collection, layout, dropDownLayout, filter, null);
    }
}
