/*
 * Binds the merch_object_evaluation_list_item_edittext layout: a LinearLayout root with a label
 * TextView, a target value TextView and an editable EditTextWithBackListener field. The inflate
 * overloads create the root and pass it to bind, which finds the three children once and returns a
 * binding with final references, or throws naming the first missing id.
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
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;

/**
 * evaluation_value is an EditTextWithBackListener here but a TextView in the base item, so each
 * binding class must only be bound to its own layout.
 */
public final class MerchObjectEvaluationListItemEdittextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView evaluationLabel;

    @NonNull
    public final TextView evaluationTargetValue;

    @NonNull
    public final EditTextWithBackListener evaluationValue;

    /**
     * Only called by bind once all three views were found, so no field is null.
     */
    private MerchObjectEvaluationListItemEdittextBinding(@NonNull LinearLayout rootView,
            @NonNull TextView evaluationLabel, @NonNull TextView evaluationTargetValue,
            @NonNull EditTextWithBackListener evaluationValue) {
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
    public static MerchObjectEvaluationListItemEdittextBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout_ attributes are not applied until it is
        // added to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MerchObjectEvaluationListItemEdittextBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so that inflate returns the layout root; attachToParent true then
        // requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.merch_object_evaluation_list_item_edittext, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MerchObjectEvaluationListItemEdittextBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // If evaluation_value is missing, id already holds that id at the break, so the exception
        // names it even though the label and target value were found.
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
            // The result is cast to EditTextWithBackListener on assignment, so a view of another
            // class under this id throws ClassCastException here.
            EditTextWithBackListener evaluationValue = ViewBindings.findChildViewById(rootView, id);
            if (evaluationValue == null) {
                break missingId;
            }

            // Throws ClassCastException if rootView is not a LinearLayout.
            return new MerchObjectEvaluationListItemEdittextBinding((LinearLayout) rootView,
                    evaluationLabel, evaluationTargetValue, evaluationValue);
        }
        // Only runs after a break; the message carries the full resource name of the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
