/*
 * Binds the widget_tree_view layout. Either inflate overload builds the layout and passes it to
 * bind, which requires a TreeView with ID tree_view under the RelativeLayout root and stores both.
 * The binding keeps no other state.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.category_and_type_widget.TreeView;

/**
 * A view binding class for the widget_tree_view view.
 */
public final class WidgetTreeViewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TreeView treeView;

    private WidgetTreeViewBinding(@NonNull RelativeLayout rootView, @NonNull TreeView treeView) {
        this.rootView = rootView;
        this.treeView = treeView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetTreeViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetTreeViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the returned view is the layout root and not the parent.
        // The parent still supplies layout params.
        View root = inflater.inflate(R.layout.widget_tree_view, parent, false);
        // When this flag is true, the parent must be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetTreeViewBinding bind(@NonNull View rootView) {
        int id;
        // If tree_view is absent, the break skips construction and id still holds R.id.tree_view
        // for the message below.
        missingId: {
            id = R.id.tree_view;
            TreeView treeView = ViewBindings.findChildViewById(rootView, id);
            if (treeView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
            return new WidgetTreeViewBinding((RelativeLayout) rootView, treeView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
