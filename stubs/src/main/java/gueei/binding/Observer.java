// Stand-in for Android-Binding's gueei.binding.Observer (not served by any registry).
package gueei.binding;

import java.util.Collection;

public interface Observer {
    void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators);
}
