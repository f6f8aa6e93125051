/*
 * Binds a row layout with a LinearLayout root, a RelativeLayout item container, a
 * ContentIndicatorWidget, a label TextView and a CustomErrorTextView error field. bind requires
 * all four children and checks them in a fixed order: checkbox item, content indicator, label,
 * then error field. It reports only the first missing id in a NullPointerException. Instances are
 * built only by bind, and the references stay fixed for the life of the binding.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ContentIndicatorWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.CustomErrorTextView;

public final class SvmGridQuestionnaireContentOnlyWidgetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout checkboxItem;

    @NonNull
    public final ContentIndicatorWidget contentIndicator;

    @NonNull
    public final TextView inputLabel;

    @NonNull
    public final CustomErrorTextView svmQuestionnaireContentOnlyErrorField;

    /**
     * Private so every instance comes through bind with all four children already verified
     * non-null.
     */
    private SvmGridQuestionnaireContentOnlyWidgetBinding(@NonNull LinearLayout rootView,
            @NonNull RelativeLayout checkboxItem,
            @NonNull ContentIndicatorWidget contentIndicator,
            @NonNull TextView inputLabel,
            @NonNull CustomErrorTextView svmQuestionnaireContentOnlyErrorField) {
        this.rootView = rootView;
        this.checkboxItem = checkboxItem;
        this.contentIndicator = contentIndicator;
        this.inputLabel = inputLabel;
        this.svmQuestionnaireContentOnlyErrorField = svmQuestionnaireContentOnlyErrorField;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SvmGridQuestionnaireContentOnlyWidgetBinding inflate(
            @NonNull LayoutInflater inflater) {
        // No parent is passed, so the root is left detached and gets no parent-derived
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SvmGridQuestionnaireContentOnlyWidgetBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so the LinearLayout root is what bind receives, even when a parent is
        // given.
        View root = inflater.inflate(R.layout.svm_grid_questionnaire_content_only_widget, parent, false);
        // The attach is manual, so a true flag requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SvmGridQuestionnaireContentOnlyWidgetBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Each step assigns id before searching, so a break leaves id naming the failed lookup; a
        // layout that has the first two children but lacks input_label reports input_label.
        missingId: {
            id = R.id.checkbox_item;
            RelativeLayout checkboxItem = ViewBindings.findChildViewById(rootView, id);
            if (checkboxItem == null) {
                break missingId;
            }

            id = R.id.content_indicator;
            ContentIndicatorWidget contentIndicator = ViewBindings.findChildViewById(rootView, id);
            if (contentIndicator == null) {
                break missingId;
            }

            id = R.id.input_label;
            TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
            if (inputLabel == null) {
                break missingId;
            }

            id = R.id.svm_questionnaire_content_only_error_field;
            // Found by the same subtree search as the others, so it must be a descendant of the
            // root.
            CustomErrorTextView svmQuestionnaireContentOnlyErrorField = ViewBindings.findChildViewById(rootView, id);
            if (svmQuestionnaireContentOnlyErrorField == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the root is not a LinearLayout.
            return new SvmGridQuestionnaireContentOnlyWidgetBinding((LinearLayout) rootView,
                    checkboxItem, contentIndicator, inputLabel, svmQuestionnaireContentOnlyErrorField);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
