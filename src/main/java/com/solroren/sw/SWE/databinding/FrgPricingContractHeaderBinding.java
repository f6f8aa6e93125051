/*
 * Wraps the frg_pricing_contract_header layout so callers reach its title TextView through a typed
 * field instead of a lookup. Both inflate overloads build the tree and hand its root to bind, and
 * bind can also be called on a tree inflated elsewhere; either way the private constructor runs
 * only after the title is found.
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

public final class FrgPricingContractHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Never null in a built instance, because bind throws before reaching the constructor when the
     * lookup fails.
     */
    @NonNull
    public final TextView frgPricingContractHeaderTitle;

    private FrgPricingContractHeaderBinding(@NonNull LinearLayout rootView,
            @NonNull TextView frgPricingContractHeaderTitle) {
        this.rootView = rootView;
        this.frgPricingContractHeaderTitle = frgPricingContractHeaderTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgPricingContractHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgPricingContractHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed only so the root gets layout params for it; attaching is done by hand
        // below, so the returned binding always wraps the inflated root and not the parent.
        // Because addView is called on parent, attachToParent must be false whenever parent is
        // null.
        View root = inflater.inflate(R.layout.frg_pricing_contract_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgPricingContractHeaderBinding bind(@NonNull View rootView) {
        // Leaving the block means a required view was not found; id holds its resource id.
        int id;
        missingId: {
            id = R.id.frg_pricing_contract_header_title;
            TextView frgPricingContractHeaderTitle = ViewBindings.findChildViewById(rootView, id);
            if (frgPricingContractHeaderTitle == null) {
                break missingId;
            }

            return new FrgPricingContractHeaderBinding((LinearLayout) rootView,
                    frgPricingContractHeaderTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
