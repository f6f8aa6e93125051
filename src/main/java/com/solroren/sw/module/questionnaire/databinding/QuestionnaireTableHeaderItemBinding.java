/*
 * Binds a header row whose LinearLayout root holds two TextViews, questionnaireTableHeaderFilter
 * and questionnaireTableHeaderTotal, each looked up by id. bind checks the filter view first and
 * the total view second, so when both are absent only the filter id appears in the
 * NullPointerException. The inflate overloads differ only in whether a parent is supplied and the
 * root is attached to it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class QuestionnaireTableHeaderItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView questionnaireTableHeaderFilter;

    @NonNull
    public final TextView questionnaireTableHeaderTotal;

    /**
     * Private; bind is the only caller and passes only views it has found non-null.
     */
    private QuestionnaireTableHeaderItemBinding(@NonNull LinearLayout rootView,
            @NonNull TextView questionnaireTableHeaderFilter,
            @NonNull TextView questionnaireTableHeaderTotal) {
        this.rootView = rootView;
        this.questionnaireTableHeaderFilter = questionnaireTableHeaderFilter;
        this.questionnaireTableHeaderTotal = questionnaireTableHeaderTotal;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QuestionnaireTableHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attach, returning a detached header.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QuestionnaireTableHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is forced off here so inflate returns the row root, not the parent.
        View root = inflater.inflate(R.layout.questionnaire_table_header_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QuestionnaireTableHeaderItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // Checked first: if this id is absent, the total id is never tested.
            id = R.id.questionnaire_table_header_filter;
            TextView questionnaireTableHeaderFilter = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireTableHeaderFilter == null) {
                break missingId;
            }

            id = R.id.questionnaire_table_header_total;
            TextView questionnaireTableHeaderTotal = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireTableHeaderTotal == null) {
                break missingId;
            }

            // Both children were found; the cast throws ClassCastException for a root that is not
            // a LinearLayout.
            return new QuestionnaireTableHeaderItemBinding((LinearLayout) rootView,
                    questionnaireTableHeaderFilter, questionnaireTableHeaderTotal);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
