/*
 * Binds the merch_object_evaluation_list_item_separator layout, which exposes only its
 * LinearLayout root and no child views. The inflate overloads create the root and hand it to bind,
 * which only checks for null and casts, so no lookups can fail here.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class MerchObjectEvaluationListItemSeparatorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Only stores the root, since this layout has no child views to look up.
     */
    private MerchObjectEvaluationListItemSeparatorBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MerchObjectEvaluationListItemSeparatorBinding inflate(
            @NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the caller adds getRoot() to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MerchObjectEvaluationListItemSeparatorBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so that the root, not the parent, is returned; attachToParent true needs
        // a non-null parent for addView.
        View root = inflater.inflate(R.layout.merch_object_evaluation_list_item_separator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MerchObjectEvaluationListItemSeparatorBinding bind(@NonNull View rootView) {
        // With no child lookups, a null root is the only missing-view case, reported with the
        // parameter name as the message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of another class throws ClassCastException here.
        return new MerchObjectEvaluationListItemSeparatorBinding((LinearLayout) rootView);
    }
}
