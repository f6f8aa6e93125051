// Stand-in for Android-Binding's gueei.binding.DependentObservable (not served by any registry): a value computed from other observables, recomputed when they change.
package gueei.binding;

import java.util.Collection;

public abstract class DependentObservable<T> extends Observable<T> implements Observer {
    protected final IObservable<?>[] mDependents;
    private boolean mDirty = true;

    public DependentObservable(Class<T> type, IObservable<?>... dependents) {
        super(type);
        mDependents = dependents;
        for (IObservable<?> d : dependents) if (d != null) d.subscribe(this);
    }

    public abstract T calculateValue(Object... args) throws Exception;

    @Override public T get() {
        if (mDirty) {
            Object[] args = new Object[mDependents.length];
            for (int i = 0; i < args.length; i++) args[i] = mDependents[i] == null ? null : mDependents[i].get();
            try {
                setWithoutNotify(calculateValue(args));
                mDirty = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.get();
    }

    @Override public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
        mDirty = true;
        notifyChanged(initiators);
    }
}
