/*
 * Binds a layout whose RelativeLayout root is itself the container field, plus one TextView for
 * the empty message. inflate builds the view from R.layout.layout_empty_state_list and hands it to
 * bind. bind needs only a single lookup, so it throws directly instead of using a labeled block.
 * The root is stored twice, as rootView and as layoutEmptyStateListContainer, and both fields
 * refer to the same object.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class LayoutEmptyStateListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout layoutEmptyStateListContainer;

    @NonNull
    public final TextView layoutEmptyStateListEmptyMessage;

    private LayoutEmptyStateListBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout layoutEmptyStateListContainer,
            @NonNull TextView layoutEmptyStateListEmptyMessage) {
        this.rootView = rootView;
        this.layoutEmptyStateListContainer = layoutEmptyStateListContainer;
        this.layoutEmptyStateListEmptyMessage = layoutEmptyStateListEmptyMessage;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutEmptyStateListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only provides layout params to the inflater. The view is attached by addView just
     * when attachToParent is true, which then needs a non-null parent.
     */
    @NonNull
    public static LayoutEmptyStateListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_empty_state_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If the message view is missing, bind throws after addView has already put the root into
        // the parent.
        return bind(root);
    }

    /**
     * The root cast runs before the lookup. A root that is not a RelativeLayout therefore fails
     * with ClassCastException before the missing-message check can report anything.
     */
    @NonNull
    public static LayoutEmptyStateListBinding bind(@NonNull View rootView) {
        // The root view itself serves as the container.
        RelativeLayout layoutEmptyStateListContainer = (RelativeLayout) rootView;

        int id = R.id.layout_empty_state_list_empty_message;
        TextView layoutEmptyStateListEmptyMessage = ViewBindings.findChildViewById(rootView, id);
        // A null here means no view with layout_empty_state_list_empty_message exists below the
        // root. The message names that ID in package:type/entry form.
        if (layoutEmptyStateListEmptyMessage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // This second cast yields the same object as the container, so getRoot and
        // layoutEmptyStateListContainer return one view.
        return new LayoutEmptyStateListBinding((RelativeLayout) rootView,
                layoutEmptyStateListContainer, layoutEmptyStateListEmptyMessage);
    }
}
