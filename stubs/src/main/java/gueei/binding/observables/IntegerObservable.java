// Stand-in for Android-Binding's gueei.binding.observables.IntegerObservable (not served by any registry).
package gueei.binding.observables;

import gueei.binding.Observable;

public class IntegerObservable extends Observable<Integer> {
    public IntegerObservable() { super(Integer.class, 0); }

    public IntegerObservable(int initValue) { super(Integer.class, initValue); }
}
