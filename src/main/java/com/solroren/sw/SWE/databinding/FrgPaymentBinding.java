/*
 * Holds typed references to the views of the frg_payment layout, whose root must be a ScrollView.
 * Both inflate overloads end in bind, and callers can also call bind directly on a view that is
 * already inflated. bind looks up sixteen child views by resource ID in a fixed order. It stops at
 * the first one that is absent and throws an exception naming that ID. Only when every lookup
 * succeeds does it build the object through the private constructor, and the final fields then
 * keep pointing at that one view tree.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.StyledSpinner;

public final class FrgPaymentBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
     * ScrollView.
     */
    private final ScrollView rootView;

    public final AppCompatButton actPaymentButtonPay;

    public final AppCompatButton actPaymentButtonPayAndPrint;

    public final StyledSpinner frgPaymentActivityLegalFace;

    public final StyledSpinner frgPaymentActivityTypes;

    public final EditText frgPaymentAmount;

    public final TextInputLayout frgPaymentAmountLabel;

    /**
     * Declared as EditText, so the view carrying frg_payment_date_btn must be an EditText or a
     * subclass, whatever its ID suggests; any other view type makes bind fail with a
     * ClassCastException.
     */
    public final EditText frgPaymentDateBtn;

    public final CheckBox frgPaymentIsBind;

    public final TextView frgPaymentIsBindLabel;

    public final RelativeLayout frgPaymentIsBindLayout;

    public final TextView frgPaymentNumber;

    public final LinearLayout frgPaymentNumberHolder;

    public final CheckBox frgPaymentPlanned;

    public final EditText frgPaymentReason;

    public final TextView frgPaymentSum;

    public final TextView frgPaymentTodayPaymentSum;

    /**
     * Only bind calls this constructor, and only after every argument has passed its null check,
     * so no public field of a constructed binding is null.
     */
    private FrgPaymentBinding(ScrollView rootView, AppCompatButton actPaymentButtonPay,
            AppCompatButton actPaymentButtonPayAndPrint,
            StyledSpinner frgPaymentActivityLegalFace, StyledSpinner frgPaymentActivityTypes,
            EditText frgPaymentAmount, TextInputLayout frgPaymentAmountLabel,
            EditText frgPaymentDateBtn, CheckBox frgPaymentIsBind, TextView frgPaymentIsBindLabel,
            RelativeLayout frgPaymentIsBindLayout, TextView frgPaymentNumber,
            LinearLayout frgPaymentNumberHolder, CheckBox frgPaymentPlanned,
            EditText frgPaymentReason, TextView frgPaymentSum, TextView frgPaymentTodayPaymentSum) {
        this.rootView = rootView;
        this.actPaymentButtonPay = actPaymentButtonPay;
        this.actPaymentButtonPayAndPrint = actPaymentButtonPayAndPrint;
        this.frgPaymentActivityLegalFace = frgPaymentActivityLegalFace;
        this.frgPaymentActivityTypes = frgPaymentActivityTypes;
        this.frgPaymentAmount = frgPaymentAmount;
        this.frgPaymentAmountLabel = frgPaymentAmountLabel;
        this.frgPaymentDateBtn = frgPaymentDateBtn;
        this.frgPaymentIsBind = frgPaymentIsBind;
        this.frgPaymentIsBindLabel = frgPaymentIsBindLabel;
        this.frgPaymentIsBindLayout = frgPaymentIsBindLayout;
        this.frgPaymentNumber = frgPaymentNumber;
        this.frgPaymentNumberHolder = frgPaymentNumberHolder;
        this.frgPaymentPlanned = frgPaymentPlanned;
        this.frgPaymentReason = frgPaymentReason;
        this.frgPaymentSum = frgPaymentSum;
        this.frgPaymentTodayPaymentSum = frgPaymentTodayPaymentSum;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params written on the XML root are not applied and the view
        // is left detached for the caller to add.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgPaymentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false even when attaching is wanted, because then inflate
        // returns the layout's own root rather than the parent, and bind needs that root; a
        // non-null parent still supplies layout params for the root.
        View root = inflater.inflate(R.layout.frg_payment, parent, false);
        // Attaching is done by hand after inflation, so a true flag needs a non-null parent, since
        // addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgPaymentBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that, when a lookup breaks out of the block, id still
        // holds the ID of the view that was not found.
        int id;
        // Breaking out of this labeled block skips the return and falls through to the error path
        // below; the only normal exit from the block is the return.
        missingId: {
            id = R.id.act_payment_button_pay;
            // findChildViewById searches the descendants of rootView and returns null when none
            // has the ID. The assignment casts the result, so a view with the right ID but a
            // different type throws ClassCastException instead of reaching the null check.
            AppCompatButton actPaymentButtonPay = ViewBindings.findChildViewById(rootView, id);
            if (actPaymentButtonPay == null) {
                break missingId;
            }

            id = R.id.act_payment_button_pay_and_print;
            AppCompatButton actPaymentButtonPayAndPrint = ViewBindings.findChildViewById(rootView, id);
            if (actPaymentButtonPayAndPrint == null) {
                break missingId;
            }

            id = R.id.frg_payment_activity_legal_face;
            StyledSpinner frgPaymentActivityLegalFace = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentActivityLegalFace == null) {
                break missingId;
            }

            id = R.id.frg_payment_activity_types;
            StyledSpinner frgPaymentActivityTypes = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentActivityTypes == null) {
                break missingId;
            }

            id = R.id.frg_payment_amount;
            EditText frgPaymentAmount = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentAmount == null) {
                break missingId;
            }

            id = R.id.frg_payment_amount_label;
            TextInputLayout frgPaymentAmountLabel = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentAmountLabel == null) {
                break missingId;
            }

            id = R.id.frg_payment_date_btn;
            EditText frgPaymentDateBtn = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentDateBtn == null) {
                break missingId;
            }

            id = R.id.frg_payment_is_bind;
            CheckBox frgPaymentIsBind = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentIsBind == null) {
                break missingId;
            }

            id = R.id.frg_payment_is_bind_label;
            TextView frgPaymentIsBindLabel = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentIsBindLabel == null) {
                break missingId;
            }

            id = R.id.frg_payment_is_bind_layout;
            RelativeLayout frgPaymentIsBindLayout = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentIsBindLayout == null) {
                break missingId;
            }

            id = R.id.frg_payment_number;
            TextView frgPaymentNumber = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentNumber == null) {
                break missingId;
            }

            id = R.id.frg_payment_number_holder;
            LinearLayout frgPaymentNumberHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentNumberHolder == null) {
                break missingId;
            }

            id = R.id.frg_payment_planned;
            CheckBox frgPaymentPlanned = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentPlanned == null) {
                break missingId;
            }

            id = R.id.frg_payment_reason;
            EditText frgPaymentReason = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentReason == null) {
                break missingId;
            }

            id = R.id.frg_payment_sum;
            TextView frgPaymentSum = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentSum == null) {
                break missingId;
            }

            id = R.id.frg_payment_today_payment_sum;
            TextView frgPaymentTodayPaymentSum = ViewBindings.findChildViewById(rootView, id);
            if (frgPaymentTodayPaymentSum == null) {
                break missingId;
            }

            // The root is cast only after all sixteen lookups pass, so a root that is not a
            // ScrollView throws ClassCastException here rather than the missing-view exception.
            return new FrgPaymentBinding((ScrollView) rootView, actPaymentButtonPay,
                    actPaymentButtonPayAndPrint, frgPaymentActivityLegalFace, frgPaymentActivityTypes,
                    frgPaymentAmount, frgPaymentAmountLabel, frgPaymentDateBtn, frgPaymentIsBind,
                    frgPaymentIsBindLabel, frgPaymentIsBindLayout, frgPaymentNumber,
                    frgPaymentNumberHolder, frgPaymentPlanned, frgPaymentReason, frgPaymentSum,
                    frgPaymentTodayPaymentSum);
        }
        // getResourceName gives the name in package:type/entry form. Example: if the first four
        // views exist but frg_payment_amount does not, id still holds R.id.frg_payment_amount and
        // the message ends with id/frg_payment_amount. Only the first missing view is reported,
        // and later ones are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
