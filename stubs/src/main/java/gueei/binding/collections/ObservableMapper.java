// Stand-in for Android-Binding's gueei.binding.collections.ObservableMapper (not served by any registry): stands
// for "the model of this row"; a recycled row view keeps its bindings and the mapper re-points them at the
// properties of another model.
package gueei.binding.collections;

import gueei.binding.IObservable;
import gueei.binding.Observable;
import gueei.binding.Observer;
import gueei.binding.utility.IModelReflector;

import java.util.Collection;
import java.util.HashMap;

public class ObservableMapper {
    private final HashMap<String, Mapping> mMappings = new HashMap<>();
    private IModelReflector mReflector;
    private Object mModel;

    public void startCreateMapping(IModelReflector reflector, Object model) {
        mReflector = reflector;
        mModel = model;
    }

    public void endCreateMapping() {}

    public void changeMapping(IModelReflector reflector, Object model) {
        mReflector = reflector;
        mModel = model;
        for (Mapping m : mMappings.values()) m.remap();
    }

    public Object getModel() { return mModel; }

    /** The stable property a binding holds for the name; its value follows the current model. */
    public IObservable<Object> getMapping(String name) {
        Mapping m = mMappings.get(name);
        if (m == null) {
            mMappings.put(name, m = new Mapping(name));
            m.remap();
        }
        return m;
    }

    private class Mapping extends Observable<Object> implements Observer {
        private final String mName;
        private Object mSource;

        Mapping(String name) {
            super(Object.class);
            mName = name;
        }

        void remap() {
            if (mSource instanceof IObservable) ((IObservable<?>) mSource).unsubscribe(this);
            try {
                mSource = mModel == null ? null : mReflector.getPropertyByName(mName, mModel);
            } catch (Exception e) {
                mSource = null;
            }
            if (mSource instanceof IObservable) ((IObservable<?>) mSource).subscribe(this);
            notifyChanged();
        }

        @SuppressWarnings("unchecked")
        @Override public Class<Object> getType() {
            return mSource instanceof IObservable ? (Class<Object>) ((IObservable<?>) mSource).getType() : Object.class;
        }

        @Override public Object get() { return mSource instanceof IObservable ? ((IObservable<?>) mSource).get() : mSource; }

        @Override public void _setObject(Object newValue, Collection<Object> initiators) {
            if (initiators.contains(this)) return;
            if (mSource instanceof IObservable) ((IObservable<?>) mSource)._setObject(newValue, initiators);
        }

        @Override public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) { notifyChanged(initiators); }
    }
}
