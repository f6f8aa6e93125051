/*
 * Inflates every layout that has a generated ViewBinding class in one of the listed packages,
 * inside a themed activity. Failures are collected rather than thrown so one assertion lists every
 * broken layout, and fragments added by a layout are removed before the next one.
 */
package com.solroren.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * Binding classes are looked up under ".databinding" in each package.
     */
    private static final String[] BINDING_PACKAGES = {"com.solroren.sw.SWE", "com.solroren.sw.module.content",
            "com.solroren.sw.module.questionnaire"};

    /** Each layout that has a ViewBinding class inflates, and its bind() finds every view with its type. */
    @Test
    public void everyBoundLayoutInflatesWithTheViewsItsBindingBinds() throws Exception {
        // an activity hosts the layouts, as in the app: custom views reach their activity, <fragment> tags its fragment manager
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so it is in place when the activity is created and themed
        // attributes in layouts resolve.
        host.get().setTheme(R.style.AppTheme);
        AppCompatActivity context = host.setup().get();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int bound = 0;
        for (Field layout : R.layout.class.getFields()) {
            StringBuilder name = new StringBuilder();
            // Example: "item_outlet_row" becomes "ItemOutletRow", then "ItemOutletRowBinding";
            // empty parts from doubled underscores are skipped.
            for (String part : layout.getName().split("_")) {
                if (!part.isEmpty()) name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            // A layout with binding classes in several packages is inflated and counted once per
            // package; packages without one are skipped.
            for (String pkg : BINDING_PACKAGES) {
                Class<?> binding;
                try {
                    binding = Class.forName(pkg + ".databinding." + name + "Binding");
                } catch (ClassNotFoundException e) {
                    continue;
                }
                bound++;
                // A fresh, unattached parent each time, since attachToParent is false.
                ViewGroup parent = new FrameLayout(context);
                try {
                    try {
                        Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                        inflate.invoke(null, inflater, parent, false);
                    } catch (NoSuchMethodException merge) {
                        // A layout with a merge root has only the two-argument inflate, which
                        // attaches to the parent.
                        binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, parent);
                    }
                } catch (InvocationTargetException e) {
                    // The cause is the inflate or bind error itself; other reflective exceptions
                    // propagate and fail the test at once.
                    failures.add(layout.getName() + " (" + binding.getSimpleName() + "): " + e.getCause());
                }
                // each layout is a screen of its own: the fragments its <fragment> tags added leave the host
                FragmentTransaction leave = context.getSupportFragmentManager().beginTransaction();
                for (Fragment added : context.getSupportFragmentManager().getFragments()) leave.remove(added);
                // commitNow removes them synchronously, so the next layout starts with no
                // fragments.
                leave.commitNow();
            }
        }
        // Keeps the test from passing with nothing checked if no binding class is found under
        // these names.
        assertTrue("no binding classes found", bound > 0);
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
