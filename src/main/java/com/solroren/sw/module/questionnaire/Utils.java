/*
 * Questionnaire view helper that switches off input for a whole view tree by recursing from the
 * given root.
 */
package com.solroren.sw.module.questionnaire;

import android.view.View;
import android.view.ViewGroup;

public class Utils {
    /** Disables the view and every view below it. */
    public static void disableViews(View view) {
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion reaches nested groups at any depth.
            for (int i = 0; i < group.getChildCount(); i++)
                disableViews(group.getChildAt(i));
        }
    }
}
