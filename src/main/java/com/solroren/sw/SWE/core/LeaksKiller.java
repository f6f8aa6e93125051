/*
 * Strips listeners, drawable callbacks and child views from a view tree so that finished dialogs
 * and screens stop holding references. killReferences clears the given view and, for a ViewGroup,
 * visits the children depth first before removing them. Exceptions are printed and swallowed, so
 * clearing goes on past a view that rejects a call.
 */
package com.solroren.sw.SWE.core;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class LeaksKiller {
    private static final String TAG = "LeaksKiller";

    private LeaksKiller() {
    }

    public static void killReferences(Dialog dialog) {
        Log.d(TAG, "killReferences(Dialog dialog) " + dialog.getClass() + " id: " + dialog.hashCode());
        // Only a dialog whose layout contains R.id.base_dialog_id is cleared; otherwise the call
        // just logs and returns.
        View view = dialog.findViewById(R.id.base_dialog_id);
        if (view != null)
            killReferences(view);
        else
            Log.d(TAG, "killReferences(Dialog dialog) : view == null");

    }

    public static void killReferences(final View view) {
        Log.d(TAG, view.getClass().getName() + " killReferences() " + view.hashCode());
        try {
            killViewReferences(view);
            if (view instanceof ViewGroup)
            killViewGroupReferences((ViewGroup) view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tries three ways to reach a window's view: the root of the content view, then the content
     * view's first child, then the content view found through the decor view. The first non-null
     * result is returned.
     */
    public static View getView(Window window) {
        View view = window.findViewById(android.R.id.content).getRootView();
        if (view == null) {
            view = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        }
        if (view == null) {
            view = window.getDecorView().findViewById(android.R.id.content);
        }

        return view;
    }

    private static void killViewGroupReferences(final ViewGroup view) {
        final int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = view.getChildAt(i);
            killViewReferences(child);
            if (child instanceof ViewGroup)
            killViewGroupReferences((ViewGroup) child);
        }
        try {
            // Children are removed only after each one has been visited, because once removed they
            // can no longer be reached through getChildAt.
            view.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void killViewReferences(final View view) {
        // Each listener reset has its own try, so one failing call does not skip the remaining
        // resets.
        try {
            view.setOnClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            view.setOnKeyListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            view.setOnClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Drawable background = view.getBackground();
        if (background != null) {
            // Clearing the callback stops the background drawable from pointing back at the view.
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            final Drawable drawable = imageView.getDrawable();
            if (drawable != null) drawable.setCallback(null);
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }
        if (view instanceof WebView) {
            // A WebView is taken out of its parent before destroy() is called on it.
            final WebView webView = (WebView) view;
            final ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }

            webView.removeAllViews();
            webView.destroy();
        }
    }
}
