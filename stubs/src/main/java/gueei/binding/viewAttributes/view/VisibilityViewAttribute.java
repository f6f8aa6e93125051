// Stand-in for Android-Binding's gueei.binding.viewAttributes.view.VisibilityViewAttribute (not served by any registry):
// takes View.VISIBLE/INVISIBLE/GONE, or a Boolean (true shows, false hides with GONE).
package gueei.binding.viewAttributes.view;

import android.view.View;

import gueei.binding.BindingType;
import gueei.binding.ViewAttribute;

public class VisibilityViewAttribute extends ViewAttribute<View, Integer> {
    public VisibilityViewAttribute(View view, String attributeName) {
        super(Integer.class, view, attributeName);
    }

    @Override protected void doSetAttributeValue(Object newValue) {
        View view = getView();
        if (view == null) return;
        if (newValue instanceof Integer) view.setVisibility((Integer) newValue);
        else if (newValue instanceof Boolean) view.setVisibility((Boolean) newValue ? View.VISIBLE : View.GONE);
        else view.setVisibility(View.GONE);
    }

    @Override public Integer get() {
        View view = getView();
        return view == null ? null : view.getVisibility();
    }

    @Override protected BindingType AcceptThisTypeAs(Class<?> type) { return BindingType.OneWay; }
}
