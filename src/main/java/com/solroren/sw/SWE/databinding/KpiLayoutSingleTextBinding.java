/*
 * Gives typed access to a card, two text views and an image view held in a layout whose root is a
 * ConstraintLayout. Both inflate overloads inflate R.layout.kpi_layout_single_text and pass the
 * root to bind. bind looks up each child by ID and builds the instance. bind can also be called on
 * a view inflated elsewhere. An instance only stores the references it was given and returns the
 * root through getRoot.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class KpiLayoutSingleTextBinding implements ViewBinding {

    @NonNull
    public final CardView kpiTextCard;

    @NonNull
    public final TextView kpiTextDescription;

    @NonNull
    public final TextView kpiTextName;

    @NonNull
    public final ImageView kpiTextPointer;

    /**
     * Holds the same object that bind received, cast to ConstraintLayout; getRoot returns it
     * unchanged.
     */
    @NonNull
    private final ConstraintLayout rootView;

    private KpiLayoutSingleTextBinding(@NonNull ConstraintLayout rootView,
            @NonNull CardView kpiTextCard, @NonNull TextView kpiTextDescription,
            @NonNull TextView kpiTextName, @NonNull ImageView kpiTextPointer) {
        this.rootView = rootView;
        this.kpiTextCard = kpiTextCard;
        this.kpiTextDescription = kpiTextDescription;
        this.kpiTextName = kpiTextName;
        this.kpiTextPointer = kpiTextPointer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has no container to build layout params from, and the root is
     * attached nowhere.
     */
    @NonNull
    public static KpiLayoutSingleTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to the inflater with attachToRoot false, so it only supplies layout params.
     * Attaching is a separate addView call. When attachToParent is true, parent must be non-null,
     * or addView throws NullPointerException.
     */
    @NonNull
    public static KpiLayoutSingleTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.kpi_layout_single_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so if a required child is missing, the exception is thrown with
        // the root already left in the parent.
        return bind(root);
    }

    /**
     * Each failed lookup breaks out of the labeled block while id still holds the ID just tried,
     * and the code after the block names that ID. For example, if kpi_text_description is absent,
     * the card is found, then id becomes R.id.kpi_text_description, the break fires, and the name
     * and pointer are never looked up.
     */
    @NonNull
    public static KpiLayoutSingleTextBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its ID.
        int id;
        missingId: {
            id = R.id.kpi_text_card;
            CardView kpiTextCard = ViewBindings.findChildViewById(rootView, id);
            if (kpiTextCard == null) {
                break missingId;
            }

            id = R.id.kpi_text_description;
            TextView kpiTextDescription = ViewBindings.findChildViewById(rootView, id);
            if (kpiTextDescription == null) {
                break missingId;
            }

            id = R.id.kpi_text_name;
            TextView kpiTextName = ViewBindings.findChildViewById(rootView, id);
            if (kpiTextName == null) {
                break missingId;
            }

            id = R.id.kpi_text_pointer;
            ImageView kpiTextPointer = ViewBindings.findChildViewById(rootView, id);
            if (kpiTextPointer == null) {
                break missingId;
            }

            // This is reached only when all four lookups returned non-null. The cast throws
            // ClassCastException if the root is not a ConstraintLayout.
            return new KpiLayoutSingleTextBinding((ConstraintLayout) rootView, kpiTextCard,
                    kpiTextDescription, kpiTextName, kpiTextPointer);
        }
        // getResourceName returns the full package:type/entry form, so the message ends in
        // something like id/kpi_text_description.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
