// Stand-in for Android-Binding's gueei.binding.observables.StringObservable (not served by any registry).
package gueei.binding.observables;

import gueei.binding.Observable;

public class StringObservable extends Observable<String> {
    public StringObservable() { super(String.class, null); }

    public StringObservable(String initValue) { super(String.class, initValue); }
}
