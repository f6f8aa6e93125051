/*
 * Binds a date-and-time input row with a LinearLayout root, a label, and, for each of date and
 * time, a RelativeLayout holder, an ImageView button and a CustomErrorTextView value field. bind
 * looks up all seven children by id in a fixed order (label first, then the three date views, then
 * the three time views) and builds the binding only when every one is found. The first absent id
 * stops the search and is reported in a NullPointerException, so later ids are not checked. The
 * fields are final and set once by the private constructor.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.CustomErrorTextView;

public final class SvmGridQuestionnaireDateTimeInputWidgetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Looked up by the input_label id, which the content-only row binding uses as well.
     */
    @NonNull
    public final TextView inputLabel;

    @NonNull
    public final ImageView questionnaireBaseDateInputButton;

    @NonNull
    public final CustomErrorTextView questionnaireBaseDateInputValue;

    @NonNull
    public final RelativeLayout questionnaireBaseDateInputValueLayout;

    @NonNull
    public final ImageView questionnaireBaseTimeInputButton;

    @NonNull
    public final CustomErrorTextView questionnaireBaseTimeInputValue;

    @NonNull
    public final RelativeLayout questionnaireBaseTimeInputValueLayout;

    /**
     * The argument order matches the lookup order in bind, and all seven views arrive non-null.
     */
    private SvmGridQuestionnaireDateTimeInputWidgetBinding(@NonNull LinearLayout rootView,
            @NonNull TextView inputLabel, @NonNull ImageView questionnaireBaseDateInputButton,
            @NonNull CustomErrorTextView questionnaireBaseDateInputValue,
            @NonNull RelativeLayout questionnaireBaseDateInputValueLayout,
            @NonNull ImageView questionnaireBaseTimeInputButton,
            @NonNull CustomErrorTextView questionnaireBaseTimeInputValue,
            @NonNull RelativeLayout questionnaireBaseTimeInputValueLayout) {
        this.rootView = rootView;
        this.inputLabel = inputLabel;
        this.questionnaireBaseDateInputButton = questionnaireBaseDateInputButton;
        this.questionnaireBaseDateInputValue = questionnaireBaseDateInputValue;
        this.questionnaireBaseDateInputValueLayout = questionnaireBaseDateInputValueLayout;
        this.questionnaireBaseTimeInputButton = questionnaireBaseTimeInputButton;
        this.questionnaireBaseTimeInputValue = questionnaireBaseTimeInputValue;
        this.questionnaireBaseTimeInputValueLayout = questionnaireBaseTimeInputValueLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SvmGridQuestionnaireDateTimeInputWidgetBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Uses no parent, so the row is detached and built without parent LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SvmGridQuestionnaireDateTimeInputWidgetBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here so the returned view is the row root that bind expects.
        View root = inflater.inflate(R.layout.svm_grid_questionnaire_date_time_input_widget, parent, false);
        // Attaching afterwards requires a non-null parent when the flag is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SvmGridQuestionnaireDateTimeInputWidgetBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // id is updated before every lookup, so after a break it names the failed one; a layout
        // with all date views but no time button reports questionnaire_base_time_input_button, and
        // the two later time ids are never tested.
        missingId: {
            id = R.id.input_label;
            TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
            if (inputLabel == null) {
                break missingId;
            }

            id = R.id.questionnaire_base_date_input_button;
            ImageView questionnaireBaseDateInputButton = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireBaseDateInputButton == null) {
                break missingId;
            }

            // The value and its holder are looked up separately, so each must carry its own id
            // somewhere under the root.
            id = R.id.questionnaire_base_date_input_value;
            CustomErrorTextView questionnaireBaseDateInputValue = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireBaseDateInputValue == null) {
                break missingId;
            }

            id = R.id.questionnaire_base_date_input_value_layout;
            RelativeLayout questionnaireBaseDateInputValueLayout = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireBaseDateInputValueLayout == null) {
                break missingId;
            }

            id = R.id.questionnaire_base_time_input_button;
            ImageView questionnaireBaseTimeInputButton = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireBaseTimeInputButton == null) {
                break missingId;
            }

            id = R.id.questionnaire_base_time_input_value;
            CustomErrorTextView questionnaireBaseTimeInputValue = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireBaseTimeInputValue == null) {
                break missingId;
            }

            id = R.id.questionnaire_base_time_input_value_layout;
            RelativeLayout questionnaireBaseTimeInputValueLayout = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireBaseTimeInputValueLayout == null) {
                break missingId;
            }

            // Reached only with all seven views present; the cast throws ClassCastException if the
            // root is not a LinearLayout.
            return new SvmGridQuestionnaireDateTimeInputWidgetBinding((LinearLayout) rootView,
                    inputLabel, questionnaireBaseDateInputButton, questionnaireBaseDateInputValue,
                    questionnaireBaseDateInputValueLayout, questionnaireBaseTimeInputButton,
                    questionnaireBaseTimeInputValue, questionnaireBaseTimeInputValueLayout);
        }
        // getResourceName converts the failing numeric id into its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
