/*
 * A LayoutInflater factory that builds each view itself and then passes the view and its
 * attributes to an optional helper, so the owner can inspect views as inflation proceeds. Tag
 * names are mapped to classes first: for example "TextView" becomes android.widget.TextView and
 * "View" becomes android.view.View, while dotted names pass unchanged.
 */
package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class WidgetInflaterFactory implements LayoutInflater.Factory {

    private LayoutInflater mInflater;
    private WidgetInflaterHelper mInflaterHelper;

    public interface WidgetInflaterHelper {
        void inflaterViewHelper(Context context, View view, AttributeSet attributeSet);
    }

    public WidgetInflaterFactory(LayoutInflater inflater) {
        this.mInflater = inflater;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attributeSet) {
        View view = null;

        // Map short tag names to fully qualified class names
        if (name.equals("View") || name.equals("ViewGroup")) {
            name = "android.view." + name;
        } else if (name.equals("WebView")) {
            name = "android.webkit.WebView";
        } else if (name.startsWith("com.solroren.")) {
            // The company's own widgets are named by their full class name, which stays as it is.
        } else if (!name.contains(".")) {
            name = "android.widget." + name;
        }

        try {
            view = mInflater.createView(name, null, attributeSet);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null lets the inflater fall back to its own view creation, and the helper
            // is not called for that view.
            return null;
        }


        if (mInflaterHelper != null && view != null) {
            mInflaterHelper.inflaterViewHelper(context, view, attributeSet);
        }
        return view;
    }

    public void setInflaterHelper(WidgetInflaterHelper inflaterHelper) {
        this.mInflaterHelper = inflaterHelper;
    }
}
