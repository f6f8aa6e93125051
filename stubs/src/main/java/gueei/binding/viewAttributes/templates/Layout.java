// Stand-in for Android-Binding's gueei.binding.viewAttributes.templates.Layout (not served by any registry):
// which layout an item at a position uses.
package gueei.binding.viewAttributes.templates;

public abstract class Layout {
    private final int mDefaultLayoutId;

    public Layout(int defaultLayoutId) { mDefaultLayoutId = defaultLayoutId; }

    public int getDefaultLayoutId() { return mDefaultLayoutId; }

    public abstract int getLayoutTypeId(int position);

    public abstract int getLayoutId(int position);

    public abstract int getTemplateCount();
}
