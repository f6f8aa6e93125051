// Stand-in for Android-Binding's gueei.binding.viewAttributes.templates.SingleTemplateLayout (not served by any registry).
package gueei.binding.viewAttributes.templates;

public class SingleTemplateLayout extends Layout {
    public SingleTemplateLayout(int layoutId) { super(layoutId); }

    @Override public int getLayoutTypeId(int position) { return 0; }

    @Override public int getLayoutId(int position) { return getDefaultLayoutId(); }

    @Override public int getTemplateCount() { return 1; }
}
