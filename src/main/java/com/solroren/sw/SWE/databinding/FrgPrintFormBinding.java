/*
 * Binds the frg_print_form layout, whose root is a ScrollView holding a LinearLayout that callers
 * reach through frgPrintFormLayout. inflate builds the tree and passes its root to bind. bind
 * looks up the inner layout by id and then either constructs the binding or throws with the name
 * of the missing resource.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgPrintFormBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout frgPrintFormLayout;

    private FrgPrintFormBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout frgPrintFormLayout) {
        this.rootView = rootView;
        this.frgPrintFormLayout = frgPrintFormLayout;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgPrintFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgPrintFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.frg_print_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgPrintFormBinding bind(@NonNull View rootView) {
        // Leaving the block means a required view was not found; id holds its resource id.
        int id;
        missingId: {
            id = R.id.frg_print_form_layout;
            // findChildViewById searches the root's descendants, not the root itself, so this id
            // must belong to a view inside the ScrollView.
            LinearLayout frgPrintFormLayout = ViewBindings.findChildViewById(rootView, id);
            if (frgPrintFormLayout == null) {
                break missingId;
            }

            // The cast throws ClassCastException if rootView is not a ScrollView, for example when
            // bind is given a tree from a different layout.
            return new FrgPrintFormBinding((ScrollView) rootView, frgPrintFormLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
