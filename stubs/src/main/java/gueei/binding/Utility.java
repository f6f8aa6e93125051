// Stand-in for Android-Binding's gueei.binding.Utility (not served by any registry): resource-name helpers.
package gueei.binding;

import android.content.Context;

public class Utility {
    /** "@layout/name", "@+layout/name" or "name" to a layout id; 0 if there is none. */
    public static int resolveLayoutResource(String attrValue, Context context) {
        return resolveResource(attrValue, "layout", context);
    }

    public static int resolveResource(String attrValue, String type, Context context) {
        if (attrValue == null) return 0;
        String name = attrValue.trim();
        int slash = name.indexOf('/');
        if (name.startsWith("@") && slash > 0) {
            type = name.substring(name.startsWith("@+") ? 2 : 1, slash);
            name = name.substring(slash + 1);
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
