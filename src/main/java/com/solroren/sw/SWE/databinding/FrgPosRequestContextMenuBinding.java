/*
 * Binds the three TextView entries of the frg_pos_request_context_menu layout, whose root is a
 * LinearLayout, to final fields. inflate hands the inflated root to bind, which checks the delete,
 * edit and view ids in that order and builds the binding only when all three exist. Otherwise it
 * throws a NullPointerException naming the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Instances come only from inflate or bind, since the constructor is private, so all three fields
 * are non-null.
 */
public final class FrgPosRequestContextMenuBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView menuPosRelocationRequestDelete;

    @NonNull
    public final TextView menuPosRelocationRequestEdit;

    @NonNull
    public final TextView menuPosRelocationRequestView;

    private FrgPosRequestContextMenuBinding(@NonNull LinearLayout rootView,
            @NonNull TextView menuPosRelocationRequestDelete,
            @NonNull TextView menuPosRelocationRequestEdit,
            @NonNull TextView menuPosRelocationRequestView) {
        this.rootView = rootView;
        this.menuPosRelocationRequestDelete = menuPosRelocationRequestDelete;
        this.menuPosRelocationRequestEdit = menuPosRelocationRequestEdit;
        this.menuPosRelocationRequestView = menuPosRelocationRequestView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgPosRequestContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgPosRequestContextMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false so that root is the LinearLayout itself; a parent
        // still supplies layout params, and a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.frg_pos_request_context_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgPosRequestContextMenuBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so that a missing view can be reported by name.
        int id;
        // Checks run delete, edit, then view; if both edit and view are missing, only the edit id
        // is reported.
        missingId: {
            id = R.id.menu_pos_relocation_request_delete;
            TextView menuPosRelocationRequestDelete = ViewBindings.findChildViewById(rootView, id);
            if (menuPosRelocationRequestDelete == null) {
                break missingId;
            }

            id = R.id.menu_pos_relocation_request_edit;
            TextView menuPosRelocationRequestEdit = ViewBindings.findChildViewById(rootView, id);
            if (menuPosRelocationRequestEdit == null) {
                break missingId;
            }

            id = R.id.menu_pos_relocation_request_view;
            TextView menuPosRelocationRequestView = ViewBindings.findChildViewById(rootView, id);
            if (menuPosRelocationRequestView == null) {
                break missingId;
            }

            // The LinearLayout cast comes after the lookups, so a root of another type that holds
            // all three ids throws ClassCastException here.
            return new FrgPosRequestContextMenuBinding((LinearLayout) rootView,
                    menuPosRelocationRequestDelete, menuPosRelocationRequestEdit,
                    menuPosRelocationRequestView);
        }
        // Turns the id left by the break into its package:id/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
