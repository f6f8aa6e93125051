// Stand-in for Android-Binding's gueei.binding.observables.BooleanObservable (not served by any registry).
package gueei.binding.observables;

import gueei.binding.Observable;

public class BooleanObservable extends Observable<Boolean> {
    public BooleanObservable() { super(Boolean.class, false); }

    public BooleanObservable(boolean initValue) { super(Boolean.class, initValue); }

    public void toggle() { set(!Boolean.TRUE.equals(get())); }
}
