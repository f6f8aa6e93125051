/*
 * Binds the frg_products_filter_header layout and exposes its summary FrameLayout alongside the
 * root LinearLayout. inflate creates the tree and passes its root to bind. bind either finds the
 * summary container and builds the instance, or throws a NullPointerException naming the missing
 * id, so every instance holds a non-null summary.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgProductsFilterHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Exposed as a FrameLayout, so callers get a container to fill rather than a text view to set.
     */
    @NonNull
    public final FrameLayout frgProductsFilterHeaderSummary;

    private FrgProductsFilterHeaderBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout frgProductsFilterHeaderSummary) {
        this.rootView = rootView;
        this.frgProductsFilterHeaderSummary = frgProductsFilterHeaderSummary;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgProductsFilterHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgProductsFilterHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false gives the root layout params from parent and
        // leaves attaching to the check below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.frg_products_filter_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgProductsFilterHeaderBinding bind(@NonNull View rootView) {
        // Leaving the block means a required view was not found; id holds its resource id.
        int id;
        missingId: {
            id = R.id.frg_products_filter_header_summary;
            FrameLayout frgProductsFilterHeaderSummary = ViewBindings.findChildViewById(rootView, id);
            if (frgProductsFilterHeaderSummary == null) {
                break missingId;
            }

            return new FrgProductsFilterHeaderBinding((LinearLayout) rootView,
                    frgProductsFilterHeaderSummary);
        }
        // getResourceName turns the numeric id into its full resource name for the message. This
        // line is reached only when the lookup above returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
