package com.solroren.sw.corelib.compat;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.solroren.sw.corelib.R;

import java.util.concurrent.atomic.AtomicInteger;

public class Widget {

    public static final String XMLNS = "http://schemas.android.com/apk/res-auto";
    public static final String MAX_LENGTH_PROPERTY = "maxLength";

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link android.view.View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Compare-and-set loop. If another thread moved the counter between get and compareAndSet,
        // it retries, so every caller gets a distinct id.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // For example, once 0x00FFFFFF is returned, the stored value wraps to 1.
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }


    /**
     * get default style view
     *
     * @param searchView actual searchView at screen
     * @param activity
     */
    public static void setSearchViewStyle(SearchView searchView, Activity activity) {
        // Internal SearchView children are found by resource name in the app package. These views
        // must exist under these names.
        final ViewGroup frame = searchView.findViewById(
                activity.getResources().getIdentifier(
                        "search_edit_frame",
                        "id",
                        activity.getPackageName()));
        frame.setBackgroundResource(R.drawable.c__search_bar);

        ViewGroup vg = searchView.findViewById(activity.getResources().getIdentifier("search_plate", "id", activity.getPackageName()));
        vg.setBackgroundColor(Color.TRANSPARENT);

        // Resources come from the SearchView's context, but the package name comes from the
        // activity.
        EditText et = searchView.findViewById(searchView.getContext().getResources()
                .getIdentifier("search_src_text", "id", activity.getPackageName()));

        // The cast requires the text field's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) et.getLayoutParams();
        lp.gravity = Gravity.CENTER_VERTICAL;
        et.setLayoutParams(lp);
        et.setTextColor(activity.getResources().getColor(R.color._color_black_950));

        et.setBackgroundColor(Color.TRANSPARENT);
        et.setGravity(Gravity.CENTER_VERTICAL);
        et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
