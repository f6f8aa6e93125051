package androidlibs.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Inflater of the support AppCompatDelegate: library layouts name AndroidX and Material widgets; support code gets their support twins. */
public class SupportViewInflater extends android.support.v7.app.AppCompatViewInflater {
    private static final String[][] TWINS = {
            {"androidx.appcompat.", "android.support.v7."},
            {"androidx.core.widget.", "android.support.v4.widget."},
            {"androidx.recyclerview.widget.", "android.support.v7.widget."},
            {"com.google.android.material.snackbar.", "android.support.design.widget."},
            {"com.google.android.material.internal.", "android.support.design.internal."},
            {"com.google.android.material.", "android.support.design.widget."},
    };

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        for (String[] twin : TWINS) {
            if (!name.startsWith(twin[0])) continue;
            try {
                return (View) Class.forName(twin[1] + name.substring(twin[0].length()))
                        .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }
}
