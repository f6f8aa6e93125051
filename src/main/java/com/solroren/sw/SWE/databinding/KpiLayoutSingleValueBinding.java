/*
 * Gives typed access to a card, an icon inside a FrameLayout, a pointer image and two text views
 * under a ConstraintLayout root. Inflation goes through R.layout.kpi_layout_single_value and then
 * bind. bind checks six child IDs in a fixed order and either returns a binding holding all six or
 * throws for the first one it cannot find. The fields are final and set once in the private
 * constructor, so callers only get instances through inflate or bind.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class KpiLayoutSingleValueBinding implements ViewBinding {
    @NonNull
    public final CardView kpiSingleCard;

    @NonNull
    public final ImageView kpiSingleIcon;

    @NonNull
    public final FrameLayout kpiSingleIconLayout;

    @NonNull
    public final TextView kpiSingleName;

    @NonNull
    public final ImageView kpiSinglePointer;

    @NonNull
    public final TextView kpiSingleValue;

    /**
     * This is the view given to bind, not a child found by ID, and getRoot returns exactly this
     * object.
     */
    @NonNull
    private final ConstraintLayout rootView;

    private KpiLayoutSingleValueBinding(@NonNull ConstraintLayout rootView,
            @NonNull CardView kpiSingleCard, @NonNull ImageView kpiSingleIcon,
            @NonNull FrameLayout kpiSingleIconLayout, @NonNull TextView kpiSingleName,
            @NonNull ImageView kpiSinglePointer, @NonNull TextView kpiSingleValue) {
        this.rootView = rootView;
        this.kpiSingleCard = kpiSingleCard;
        this.kpiSingleIcon = kpiSingleIcon;
        this.kpiSingleIconLayout = kpiSingleIconLayout;
        this.kpiSingleName = kpiSingleName;
        this.kpiSinglePointer = kpiSinglePointer;
        this.kpiSingleValue = kpiSingleValue;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * This overload passes a null parent and false, so the root gets no container layout params
     * and stays detached.
     */
    @NonNull
    public static KpiLayoutSingleValueBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent while telling the inflater not to attach lets the root's layout attributes be
     * resolved against that parent. Attachment then depends only on attachToParent. A true flag
     * with a null parent fails at addView with NullPointerException.
     */
    @NonNull
    public static KpiLayoutSingleValueBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.kpi_layout_single_value, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findChildViewById is generic, so assigning its result to CardView, ImageView and so on
     * inserts a cast. A view found under one of these IDs with a different type throws
     * ClassCastException, not the missing-view exception. Lookup order decides what is reported:
     * if both kpi_single_icon and kpi_single_icon_layout are absent, the break happens at the
     * icon, so only kpi_single_icon is named.
     */
    @NonNull
    public static KpiLayoutSingleValueBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its ID.
        int id;
        missingId: {
            id = R.id.kpi_single_card;
            CardView kpiSingleCard = ViewBindings.findChildViewById(rootView, id);
            if (kpiSingleCard == null) {
                break missingId;
            }

            id = R.id.kpi_single_icon;
            ImageView kpiSingleIcon = ViewBindings.findChildViewById(rootView, id);
            if (kpiSingleIcon == null) {
                break missingId;
            }

            id = R.id.kpi_single_icon_layout;
            FrameLayout kpiSingleIconLayout = ViewBindings.findChildViewById(rootView, id);
            if (kpiSingleIconLayout == null) {
                break missingId;
            }

            id = R.id.kpi_single_name;
            TextView kpiSingleName = ViewBindings.findChildViewById(rootView, id);
            if (kpiSingleName == null) {
                break missingId;
            }

            id = R.id.kpi_single_pointer;
            ImageView kpiSinglePointer = ViewBindings.findChildViewById(rootView, id);
            if (kpiSinglePointer == null) {
                break missingId;
            }

            id = R.id.kpi_single_value;
            TextView kpiSingleValue = ViewBindings.findChildViewById(rootView, id);
            if (kpiSingleValue == null) {
                break missingId;
            }

            // This line is only reached after all six children were found. A root that is not a
            // ConstraintLayout fails here with ClassCastException.
            return new KpiLayoutSingleValueBinding((ConstraintLayout) rootView, kpiSingleCard,
                    kpiSingleIcon, kpiSingleIconLayout, kpiSingleName, kpiSinglePointer,
                    kpiSingleValue);
        }
        // id still holds whichever of the six IDs was assigned last before the break, which is the
        // missing one.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
