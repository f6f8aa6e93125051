/*
 * Holds typed references to nineteen child views of the frg_personal_task_detail layout. A binding
 * comes either from an inflate overload or from bind applied to an existing root. Each inflate
 * overload inflates the layout unattached, optionally adds it to the parent and then calls bind.
 * bind checks the IDs one at a time in a fixed order and throws on the first view it cannot find.
 * Only when all nineteen are present does it build the object, whose fields are final and
 * non-null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;

/**
 * Binding for R.layout.frg_personal_task_detail, whose root is a LinearLayout. Its StyledSpinner
 * is com.solroren.sw.general.outlets_task.details.StyledSpinner, not the com.solroren.sw.StyledSpinner
 * used by FrgPaymentBinding, so the two spinner fields are different types.
 */
public final class FrgPersonalTaskDetailBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * A RelativeLayout, not a Button, so the view with frg_content_button must be a RelativeLayout
     * or a subclass for bind to succeed.
     */
    public final RelativeLayout frgContentButton;

    public final TextView personalTaskAuthor;

    /**
     * This is the TextInputLayout wrapper, not the text field itself, and its inner EditText is
     * reached through getEditText. The same holds for personalTaskConfirmationStatus and
     * personalTaskExecutionComment.
     */
    public final TextInputLayout personalTaskConfirmationComment;

    public final TextInputLayout personalTaskConfirmationStatus;

    /**
     * Typed as the platform Spinner, so any Spinner subclass with this ID satisfies the cast.
     * personalTaskExecutionStatusSpinner, by contrast, must be the imported StyledSpinner.
     */
    public final Spinner personalTaskConfirmationStatusSpinner;

    public final TextView personalTaskDescription;

    public final TextView personalTaskEndDate;

    public final TextView personalTaskExecutionChangeDate;

    public final LinearLayout personalTaskExecutionChangeDateContainer;

    public final TextInputLayout personalTaskExecutionComment;

    public final LinearLayout personalTaskExecutionContainer;

    public final StyledSpinner personalTaskExecutionStatusSpinner;

    public final TextView personalTaskExecutor;

    public final LinearLayout personalTaskExecutorContainer;

    public final LinearLayout personalTaskHeader;

    public final TextView personalTaskIsRequired;

    public final TextView personalTaskName;

    public final TextView personalTaskStartDate;

    public final TextView personalTaskType;

    /**
     * Called only from bind once all nineteen views have been found, so none of the public fields
     * is ever null.
     */
    private FrgPersonalTaskDetailBinding(LinearLayout rootView,
            RelativeLayout frgContentButton, TextView personalTaskAuthor,
            TextInputLayout personalTaskConfirmationComment,
            TextInputLayout personalTaskConfirmationStatus,
            Spinner personalTaskConfirmationStatusSpinner, TextView personalTaskDescription,
            TextView personalTaskEndDate, TextView personalTaskExecutionChangeDate,
            LinearLayout personalTaskExecutionChangeDateContainer,
            TextInputLayout personalTaskExecutionComment,
            LinearLayout personalTaskExecutionContainer,
            StyledSpinner personalTaskExecutionStatusSpinner, TextView personalTaskExecutor,
            LinearLayout personalTaskExecutorContainer, LinearLayout personalTaskHeader,
            TextView personalTaskIsRequired, TextView personalTaskName,
            TextView personalTaskStartDate, TextView personalTaskType) {
        this.rootView = rootView;
        this.frgContentButton = frgContentButton;
        this.personalTaskAuthor = personalTaskAuthor;
        this.personalTaskConfirmationComment = personalTaskConfirmationComment;
        this.personalTaskConfirmationStatus = personalTaskConfirmationStatus;
        this.personalTaskConfirmationStatusSpinner = personalTaskConfirmationStatusSpinner;
        this.personalTaskDescription = personalTaskDescription;
        this.personalTaskEndDate = personalTaskEndDate;
        this.personalTaskExecutionChangeDate = personalTaskExecutionChangeDate;
        this.personalTaskExecutionChangeDateContainer = personalTaskExecutionChangeDateContainer;
        this.personalTaskExecutionComment = personalTaskExecutionComment;
        this.personalTaskExecutionContainer = personalTaskExecutionContainer;
        this.personalTaskExecutionStatusSpinner = personalTaskExecutionStatusSpinner;
        this.personalTaskExecutor = personalTaskExecutor;
        this.personalTaskExecutorContainer = personalTaskExecutorContainer;
        this.personalTaskHeader = personalTaskHeader;
        this.personalTaskIsRequired = personalTaskIsRequired;
        this.personalTaskName = personalTaskName;
        this.personalTaskStartDate = personalTaskStartDate;
        this.personalTaskType = personalTaskType;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgPersonalTaskDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params written on the XML root are dropped and the view stays
        // detached for the caller to add.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgPersonalTaskDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Unattached inflation returns the layout's own root, which bind requires, while a
        // non-null parent still supplies layout params for it.
        View root = inflater.inflate(R.layout.frg_personal_task_detail, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgPersonalTaskDetailBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so the error path below knows which view was missing.
        int id;
        // Every break leaves this block and reaches the exception; the only other exit is the
        // return.
        missingId: {
            id = R.id.frg_content_button;
            // findChildViewById returns null when no descendant of rootView has the ID. A view
            // that has the ID but the wrong type throws ClassCastException at this assignment
            // instead of reaching the null check.
            RelativeLayout frgContentButton = ViewBindings.findChildViewById(rootView, id);
            if (frgContentButton == null) {
                break missingId;
            }

            id = R.id.personal_task_author;
            TextView personalTaskAuthor = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskAuthor == null) {
                break missingId;
            }

            id = R.id.personal_task_confirmation_comment;
            TextInputLayout personalTaskConfirmationComment =
                    ViewBindings.findChildViewById(rootView, id);
            if (personalTaskConfirmationComment == null) {
                break missingId;
            }

            id = R.id.personal_task_confirmation_status;
            TextInputLayout personalTaskConfirmationStatus =
                    ViewBindings.findChildViewById(rootView, id);
            if (personalTaskConfirmationStatus == null) {
                break missingId;
            }

            id = R.id.personal_task_confirmation_status_spinner;
            Spinner personalTaskConfirmationStatusSpinner =
                    ViewBindings.findChildViewById(rootView, id);
            if (personalTaskConfirmationStatusSpinner == null) {
                break missingId;
            }

            id = R.id.personal_task_description;
            TextView personalTaskDescription = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskDescription == null) {
                break missingId;
            }

            id = R.id.personal_task_end_date;
            TextView personalTaskEndDate = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskEndDate == null) {
                break missingId;
            }

            id = R.id.personal_task_execution_change_date;
            TextView personalTaskExecutionChangeDate = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskExecutionChangeDate == null) {
                break missingId;
            }

            id = R.id.personal_task_execution_change_date_container;
            LinearLayout personalTaskExecutionChangeDateContainer =
                    ViewBindings.findChildViewById(rootView, id);
            if (personalTaskExecutionChangeDateContainer == null) {
                break missingId;
            }

            id = R.id.personal_task_execution_comment;
            TextInputLayout personalTaskExecutionComment =
                    ViewBindings.findChildViewById(rootView, id);
            if (personalTaskExecutionComment == null) {
                break missingId;
            }

            id = R.id.personal_task_execution_container;
            LinearLayout personalTaskExecutionContainer =
                    ViewBindings.findChildViewById(rootView, id);
            if (personalTaskExecutionContainer == null) {
                break missingId;
            }

            // Assigned to the StyledSpinner type imported from the details package, so a plain
            // Spinner or another spinner class under this ID fails the cast.
            id = R.id.personal_task_execution_status_spinner;
            StyledSpinner personalTaskExecutionStatusSpinner =
                    ViewBindings.findChildViewById(rootView, id);
            if (personalTaskExecutionStatusSpinner == null) {
                break missingId;
            }

            id = R.id.personal_task_executor;
            TextView personalTaskExecutor = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskExecutor == null) {
                break missingId;
            }

            id = R.id.personal_task_executor_container;
            LinearLayout personalTaskExecutorContainer =
                    ViewBindings.findChildViewById(rootView, id);
            if (personalTaskExecutorContainer == null) {
                break missingId;
            }

            id = R.id.personal_task_header;
            LinearLayout personalTaskHeader = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskHeader == null) {
                break missingId;
            }

            id = R.id.personal_task_is_required;
            TextView personalTaskIsRequired = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskIsRequired == null) {
                break missingId;
            }

            id = R.id.personal_task_name;
            TextView personalTaskName = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskName == null) {
                break missingId;
            }

            id = R.id.personal_task_start_date;
            TextView personalTaskStartDate = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskStartDate == null) {
                break missingId;
            }

            id = R.id.personal_task_type;
            TextView personalTaskType = ViewBindings.findChildViewById(rootView, id);
            if (personalTaskType == null) {
                break missingId;
            }

            // The root is cast only after every lookup succeeds, so a root that is not a
            // LinearLayout throws ClassCastException here rather than the missing-view exception.
            return new FrgPersonalTaskDetailBinding((LinearLayout) rootView, frgContentButton,
                    personalTaskAuthor, personalTaskConfirmationComment,
                    personalTaskConfirmationStatus, personalTaskConfirmationStatusSpinner,
                    personalTaskDescription, personalTaskEndDate, personalTaskExecutionChangeDate,
                    personalTaskExecutionChangeDateContainer, personalTaskExecutionComment,
                    personalTaskExecutionContainer, personalTaskExecutionStatusSpinner,
                    personalTaskExecutor, personalTaskExecutorContainer, personalTaskHeader,
                    personalTaskIsRequired, personalTaskName, personalTaskStartDate,
                    personalTaskType);
        }
        // Example: if only personal_task_description is absent, the first five lookups pass, id
        // holds R.id.personal_task_description, and the message ends with
        // id/personal_task_description. The thirteen views after it are never checked, so fixing
        // one missing ID can reveal the next.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
