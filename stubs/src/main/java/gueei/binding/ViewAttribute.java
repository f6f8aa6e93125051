// Stand-in for Android-Binding's gueei.binding.ViewAttribute (not served by any registry): one bindable property of a view.
package gueei.binding;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Collection;

public abstract class ViewAttribute<Tv extends View, T> extends Observable<T> {
    private final WeakReference<Tv> mView;
    private final String mAttributeName;
    private boolean mReadonly;

    public ViewAttribute(Class<T> type, Tv view, String attributeName) {
        super(type);
        mView = new WeakReference<>(view);
        mAttributeName = attributeName;
    }

    public Tv getView() { return mView.get(); }
    public String getAttributeName() { return mAttributeName; }
    public boolean isReadonly() { return mReadonly; }
    public void setReadonly(boolean readonly) { mReadonly = readonly; }

    protected abstract void doSetAttributeValue(Object newValue);

    @Override public abstract T get();

    /** How a source of the given type may bind to this attribute. */
    protected BindingType AcceptThisTypeAs(Class<?> type) {
        if (type == null || getType().isAssignableFrom(type)) return BindingType.TwoWay;
        return BindingType.OneWay;
    }

    public BindingType acceptType(Class<?> type) { return AcceptThisTypeAs(type); }

    @Override protected void doSetValue(T newValue, Collection<Object> initiators) {
        if (!mReadonly) doSetAttributeValue(newValue);
    }
}
