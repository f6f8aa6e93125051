/*
 * Binds the merch_object_evaluation_list_item_base layout, whose LinearLayout root holds three
 * TextViews: a label, a target value and a value. The inflate overloads produce the root view and
 * pass it to bind, which finds the three children once and returns a binding with final references
 * to them, or throws if any is missing.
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

/**
 * Every public field is a plain TextView here, including evaluationValue, which shares its id with
 * a different view class in the edittext variant of this list item.
 */
public final class MerchObjectEvaluationListItemBaseBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView evaluationLabel;

    @NonNull
    public final TextView evaluationTargetValue;

    @NonNull
    public final TextView evaluationValue;

    /**
     * Reached only from bind after all three lookups succeeded, so no field is ever null.
     */
    private MerchObjectEvaluationListItemBaseBinding(@NonNull LinearLayout rootView,
            @NonNull TextView evaluationLabel, @NonNull TextView evaluationTargetValue,
            @NonNull TextView evaluationValue) {
        this.rootView = rootView;
        this.evaluationLabel = evaluationLabel;
        this.evaluationTargetValue = evaluationTargetValue;
        this.evaluationValue = evaluationValue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MerchObjectEvaluationListItemBaseBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes are not turned into LayoutParams until
        // the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MerchObjectEvaluationListItemBaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attaching here keeps the return value as the inflated root; attachToParent true then
        // needs a non-null parent for the addView below.
        View root = inflater.inflate(R.layout.merch_object_evaluation_list_item_base, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MerchObjectEvaluationListItemBaseBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // For example, if evaluation_target_value is missing, id is left holding that id when the
        // block is exited, so the message names it and evaluation_value is never searched.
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

            id = R.id.evaluation_value;
            TextView evaluationValue = ViewBindings.findChildViewById(rootView, id);
            if (evaluationValue == null) {
                break missingId;
            }

            // Throws ClassCastException if rootView is not a LinearLayout.
            return new MerchObjectEvaluationListItemBaseBinding((LinearLayout) rootView,
                    evaluationLabel, evaluationTargetValue, evaluationValue);
        }
        // Only runs after a break, with id naming the first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
