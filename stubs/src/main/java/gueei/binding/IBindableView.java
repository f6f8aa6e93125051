// Stand-in for Android-Binding's gueei.binding.IBindableView (not served by any registry): a view that supplies its own bindable attributes.
package gueei.binding;

import android.view.View;

public interface IBindableView<T extends View> {
    ViewAttribute<? extends View, ?> createViewAttribute(String attributeId);
}
