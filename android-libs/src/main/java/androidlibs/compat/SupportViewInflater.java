/*
 * Maps widget class names from library layouts to classes that support-library code can load. A
 * name starting with one of the TWINS prefixes has that prefix swapped for its support package,
 * and the view is then built reflectively through its (Context, AttributeSet) constructor. Any
 * other name, or a failed lookup, gives null.
 */
package androidlibs.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Inflater of the support AppCompatDelegate: library layouts name AndroidX and Material widgets; support code gets their support twins. */
public class SupportViewInflater extends android.support.v7.app.AppCompatViewInflater {
    /**
     * Pairs of (layout prefix, support prefix), tried in order, and the first match wins. The
     * material internal entry must stay above the general material entry, or internal classes
     * would be sent to design.widget.
     */
    private static final String[][] TWINS = {
            {"androidx.appcompat.", "android.support.v7."},
            {"androidx.core.widget.", "android.support.v4.widget."},
            {"androidx.drawerlayout.widget.", "android.support.v4.widget."},
            {"androidx.swiperefreshlayout.widget.", "android.support.v4.widget."},
            {"androidx.viewpager.widget.", "android.support.v4.view."},
            {"androidx.recyclerview.widget.", "android.support.v7.widget."},
            {"androidx.cardview.widget.", "android.support.v7.widget."},
            {"androidx.coordinatorlayout.widget.", "android.support.design.widget."},
            // Material's subpackages (tabs, textfield, snackbar, ...) were one package in the design library
            {"com.google.android.material.internal.", "android.support.design.internal."},
            {"com.google.android.material.", "android.support.design.widget."},
    };

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        for (String[] twin : TWINS) {
            if (!name.startsWith(twin[0])) continue;
            try {
                // rest is the part of the name after the matched prefix, such as "widget.Toolbar"
                // for "androidx.appcompat.widget.Toolbar", which becomes
                // "android.support.v7.widget.Toolbar".
                String rest = name.substring(twin[0].length());
                // For Material names, the first package segment of rest is dropped:
                // "com.google.android.material.tabs.TabLayout" gives rest "tabs.TabLayout", then
                // "TabLayout", then "android.support.design.widget.TabLayout". When rest has no
                // dot, indexOf gives -1 and rest stays whole.
                if (twin[0].startsWith("com.google.")) rest = rest.substring(rest.indexOf('.') + 1);
                return (View) Class.forName(twin[1] + rest)
                        .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (ReflectiveOperationException e) {
                // A missing class, a missing constructor or a constructor that throws all end here
                // with no view. Later prefixes are not tried.
                return null;
            }
        }
        // Names with no matching prefix produce no view here.
        return null;
    }
}
