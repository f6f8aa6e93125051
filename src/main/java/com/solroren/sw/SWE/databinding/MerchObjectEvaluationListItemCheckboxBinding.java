/*
 * Binds the merch_object_evaluation_list_item_checkbox layout: a LinearLayout root with a label
 * TextView, a target value TextView and a ThreeStateCheckBox. Both inflate paths end in bind,
 * which finds the three children once in a fixed order and returns a binding whose final fields
 * point at them, or throws naming the first id it could not find.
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
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;

/**
 * evaluation_label and evaluation_target_value are the same ids used by the base and edittext list
 * items, so code that only needs those two views finds them under the same names in each of these
 * bindings.
 */
public final class MerchObjectEvaluationListItemCheckboxBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView evaluationLabel;

    @NonNull
    public final TextView evaluationTargetValue;

    @NonNull
    public final ThreeStateCheckBox idDialogCheckboxValue;

    /**
     * Only bind calls this, after every lookup returned a view, so all three fields are non-null.
     */
    private MerchObjectEvaluationListItemCheckboxBinding(@NonNull LinearLayout rootView,
            @NonNull TextView evaluationLabel, @NonNull TextView evaluationTargetValue,
            @NonNull ThreeStateCheckBox idDialogCheckboxValue) {
        this.rootView = rootView;
        this.evaluationLabel = evaluationLabel;
        this.evaluationTargetValue = evaluationTargetValue;
        this.idDialogCheckboxValue = idDialogCheckboxValue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MerchObjectEvaluationListItemCheckboxBinding inflate(
            @NonNull LayoutInflater inflater) {
        // No parent is given, so the caller must add getRoot() to a container before it is shown.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MerchObjectEvaluationListItemCheckboxBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here, so the root, not the parent, comes back for bind; when
        // attachToParent is true, parent must be non-null for the addView that follows.
        View root = inflater.inflate(R.layout.merch_object_evaluation_list_item_checkbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MerchObjectEvaluationListItemCheckboxBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is updated before each lookup so that after a break it holds the id that was not
        // found.
        missingId: {
            id = R.id.evaluation_label;
            TextView evaluationLabel = ViewBindings.findChildViewById(rootView, id);
            if (evaluationLabel == null) {
                break missingId;
            }

            id = R.id.evaluation_target_value;
            TextView evaluationTargetValue = ViewBindings.findChildViewById(rootView, id);
            if (evaluationTargetValue == null) {
                break missingId;
            }

            id = R.id.id_dialog_checkbox_value;
            // findChildViewById is generic and its result is assigned to a ThreeStateCheckBox, so
            // a view with this id of another class throws ClassCastException here instead of
            // leading to the missing-view message.
            ThreeStateCheckBox idDialogCheckboxValue = ViewBindings.findChildViewById(rootView, id);
            if (idDialogCheckboxValue == null) {
                break missingId;
            }

            // rootView must be a LinearLayout, or this cast throws ClassCastException.
            return new MerchObjectEvaluationListItemCheckboxBinding((LinearLayout) rootView,
                    evaluationLabel, evaluationTargetValue, idDialogCheckboxValue);
        }
        // getResourceName gives the full "package:id/name" form, e.g. naming
        // id_dialog_checkbox_value when the checkbox is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
