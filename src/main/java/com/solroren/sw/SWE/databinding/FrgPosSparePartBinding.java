/*
 * Gives typed access to the root ScrollView and 11 child views of the frg_pos_spare_part layout.
 * The views are five EditTexts, each with its own TextInputLayout, and one TextView. The inflate
 * overloads inflate the layout and hand the root to bind. bind, also callable on an existing view,
 * resolves every child by id in declaration order and constructs the object only when all are
 * present; otherwise it throws, naming the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;

/**
 * References are final and non-null because the private constructor is reached only from bind
 * after all 11 lookups succeed.
 */
@SuppressWarnings("RedundantSuppression")
public final class FrgPosSparePartBinding implements ViewBinding {
    /**
     * This is the same object passed to bind, cast to ScrollView there, and it is exposed only
     * through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each EditText and the TextInputLayout named after it are looked up separately by their own
     * ids. Neither field is derived from the other.
     */
    @NonNull
    public final EditText frgPosSparePartCurrent;

    @NonNull
    public final TextInputLayout frgPosSparePartCurrentHolder;

    @NonNull
    public final TextView frgPosSparePartName;

    @NonNull
    public final EditText frgPosSparePartPower;

    @NonNull
    public final TextInputLayout frgPosSparePartPowerHolder;

    @NonNull
    public final EditText frgPosSparePartPrice;

    @NonNull
    public final TextInputLayout frgPosSparePartPriceHolder;

    @NonNull
    public final EditText frgPosSparePartQuantity;

    @NonNull
    public final TextInputLayout frgPosSparePartQuantityHolder;

    @NonNull
    public final EditText frgPosSparePartVoltage;

    @NonNull
    public final TextInputLayout frgPosSparePartVoltageHolder;

    /**
     * Parameters of the same type sit side by side, for instance five EditTexts and five
     * TextInputLayouts, so the call in bind must keep this order. A swap would compile but bind a
     * field to the wrong view.
     */
    private FrgPosSparePartBinding(@NonNull ScrollView rootView,
            @NonNull EditText frgPosSparePartCurrent,
            @NonNull TextInputLayout frgPosSparePartCurrentHolder,
            @NonNull TextView frgPosSparePartName, @NonNull EditText frgPosSparePartPower,
            @NonNull TextInputLayout frgPosSparePartPowerHolder,
            @NonNull EditText frgPosSparePartPrice,
            @NonNull TextInputLayout frgPosSparePartPriceHolder,
            @NonNull EditText frgPosSparePartQuantity,
            @NonNull TextInputLayout frgPosSparePartQuantityHolder,
            @NonNull EditText frgPosSparePartVoltage,
            @NonNull TextInputLayout frgPosSparePartVoltageHolder) {
        this.rootView = rootView;
        this.frgPosSparePartCurrent = frgPosSparePartCurrent;
        this.frgPosSparePartCurrentHolder = frgPosSparePartCurrentHolder;
        this.frgPosSparePartName = frgPosSparePartName;
        this.frgPosSparePartPower = frgPosSparePartPower;
        this.frgPosSparePartPowerHolder = frgPosSparePartPowerHolder;
        this.frgPosSparePartPrice = frgPosSparePartPrice;
        this.frgPosSparePartPriceHolder = frgPosSparePartPriceHolder;
        this.frgPosSparePartQuantity = frgPosSparePartQuantity;
        this.frgPosSparePartQuantityHolder = frgPosSparePartQuantityHolder;
        this.frgPosSparePartVoltage = frgPosSparePartVoltage;
        this.frgPosSparePartVoltageHolder = frgPosSparePartVoltageHolder;
    }

    /**
     * Returns the root with its concrete ScrollView type, so callers need no cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root has no container layout params, and the caller is
     * responsible for adding it to a hierarchy.
     */
    @NonNull
    public static FrgPosSparePartBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgPosSparePartBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here keeps the inflated root as the return value, while parent, if given,
        // still supplies its layout params. Attaching is done explicitly below.
        View root = inflater.inflate(R.layout.frg_pos_spare_part, parent, false);
        // When attachToParent is true, parent must not be null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is already attached before bind runs, so a failed lookup throws after the view
        // has been added to parent.
        return bind(root);
    }

    /**
     * Precondition: rootView must be a ScrollView. The cast runs only after all 11 children are
     * found, so a missing child is reported ahead of a wrong root class.
     */
    @NonNull
    public static FrgPosSparePartBinding bind(@NonNull View rootView) {
        // Looks up each required child view; the first missing one is reported by its resource name.
        int id;
        // On success the block returns, and on the first null lookup it breaks out with id still
        // set to that lookup's resource id. Example: if only the price holder is absent, the six
        // earlier lookups pass, id is R.id.frg_pos_spare_part_price_holder, and the message names
        // that entry.
        missingId: {
            id = R.id.frg_pos_spare_part_current;
            // The generic result of findChildViewById is cast at this assignment, so a view with
            // this id but of another class fails with ClassCastException instead of being treated
            // as missing.
            EditText frgPosSparePartCurrent = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartCurrent == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_current_holder;
            TextInputLayout frgPosSparePartCurrentHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartCurrentHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_name;
            TextView frgPosSparePartName = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartName == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_power;
            EditText frgPosSparePartPower = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartPower == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_power_holder;
            TextInputLayout frgPosSparePartPowerHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartPowerHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_price;
            EditText frgPosSparePartPrice = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartPrice == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_price_holder;
            TextInputLayout frgPosSparePartPriceHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartPriceHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_quantity;
            EditText frgPosSparePartQuantity = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartQuantity == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_quantity_holder;
            TextInputLayout frgPosSparePartQuantityHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartQuantityHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_voltage;
            EditText frgPosSparePartVoltage = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartVoltage == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_voltage_holder;
            TextInputLayout frgPosSparePartVoltageHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartVoltageHolder == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order exactly, and the cast here is
            // where the root's class is enforced.
            return new FrgPosSparePartBinding((ScrollView) rootView, frgPosSparePartCurrent,
                    frgPosSparePartCurrentHolder, frgPosSparePartName, frgPosSparePartPower,
                    frgPosSparePartPowerHolder, frgPosSparePartPrice, frgPosSparePartPriceHolder,
                    frgPosSparePartQuantity, frgPosSparePartQuantityHolder,
                    frgPosSparePartVoltage, frgPosSparePartVoltageHolder);
        }
        // id still holds the value from the failed lookup, and getResourceName turns it into a
        // package:id/entry string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
