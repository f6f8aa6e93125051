/*
 * Holds typed references to the frg_payment_partial_header layout, whose root must be a
 * LinearLayout. inflate inflates the layout, optionally attaches it and passes the root to bind.
 * bind looks up two child views by ID and fails with an exception naming the first one it cannot
 * find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgPaymentPartialHeaderBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView frgPaymentPartialHeaderColumnPrice;

    public final FrameLayout frgPaymentPartialHeaderSummary;

    /**
     * Refers to the same LinearLayout object as rootView; bind takes it from the root directly
     * instead of searching for it.
     */
    public final LinearLayout frgPaymentPartialRootContainer;

    private FrgPaymentPartialHeaderBinding(LinearLayout rootView,
            TextView frgPaymentPartialHeaderColumnPrice,
            FrameLayout frgPaymentPartialHeaderSummary, LinearLayout frgPaymentPartialRootContainer) {
        this.rootView = rootView;
        this.frgPaymentPartialHeaderColumnPrice = frgPaymentPartialHeaderColumnPrice;
        this.frgPaymentPartialHeaderSummary = frgPaymentPartialHeaderSummary;
        this.frgPaymentPartialRootContainer = frgPaymentPartialRootContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgPaymentPartialHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgPaymentPartialHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached returns the layout root that bind needs; a true attachToParent with
        // a null parent fails at addView.
        View root = inflater.inflate(R.layout.frg_payment_partial_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgPaymentPartialHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.frg_payment_partial_header_column_price;
            TextView frgPaymentPartialHeaderColumnPrice = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentPartialHeaderColumnPrice == null) {
                break missingId;
            }

            id = R.id.frg_payment_partial_header_summary;
            FrameLayout frgPaymentPartialHeaderSummary = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentPartialHeaderSummary == null) {
                break missingId;
            }

            // Not looked up, so it can never be reported missing; a root that is not a
            // LinearLayout throws ClassCastException at this cast.
            LinearLayout frgPaymentPartialRootContainer = (LinearLayout) rootView;

            return new FrgPaymentPartialHeaderBinding((LinearLayout) rootView,
                    frgPaymentPartialHeaderColumnPrice, frgPaymentPartialHeaderSummary,
                    frgPaymentPartialRootContainer);
        }
        // Reached only through a break, with id holding frg_payment_partial_header_column_price or
        // frg_payment_partial_header_summary, whichever lookup failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
