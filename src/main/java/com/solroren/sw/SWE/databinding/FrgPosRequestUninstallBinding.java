/*
 * Gives typed access to the root ScrollView and 26 child views of the frg_pos_request_uninstall
 * layout, so callers need no lookups of their own. Callers either go through one of the two
 * inflate overloads, both of which end in bind, or pass an already inflated view straight to bind.
 * bind finds every child by resource id in a fixed order. It builds the object only once all of
 * them are found; otherwise it throws, naming the first id that is absent. Every reference is set
 * once in the private constructor, so an instance keeps pointing at the same views for its whole
 * life.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;

/**
 * Every field is final and non-null because the only route to the private constructor is bind,
 * which returns an instance only after every lookup has succeeded.
 */
@SuppressWarnings("RedundantSuppression")
public final class FrgPosRequestUninstallBinding implements ViewBinding {
    /**
     * This is the exact View object given to bind, narrowed to ScrollView by the cast there, and
     * it is exposed only through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * The public fields are direct references into the inflated hierarchy, so anything a caller
     * sets through them, such as text or visibility, acts on the views on screen.
     */
    @NonNull
    public final EditText frgPosRequestApprovalComment;

    @NonNull
    public final TextInputLayout frgPosRequestApprovalCommentHolder;

    @NonNull
    public final AppCompatButton frgPosRequestApprovalDate;

    @NonNull
    public final LinearLayout frgPosRequestApprovalDateHolder;

    @NonNull
    public final TextView frgPosRequestAuthor;

    @NonNull
    public final TextView frgPosRequestAuthorCaption;

    @NonNull
    public final EditText frgPosRequestConfirmationComment;

    @NonNull
    public final TextInputLayout frgPosRequestConfirmationCommentHolder;

    @NonNull
    public final EditText frgPosRequestExecutionComment;

    @NonNull
    public final TextInputLayout frgPosRequestExecutionCommentHolder;

    @NonNull
    public final AppCompatButton frgPosRequestExecutionDate;

    @NonNull
    public final LinearLayout frgPosRequestExecutionDateHolder;

    @NonNull
    public final CheckBox frgPosRequestRepeatedCheckbox;

    @NonNull
    public final Spinner frgPosRequestStatusSpinner;

    @NonNull
    public final LinearLayout frgPosRequestStatusSpinnerHolder;

    @NonNull
    public final EditText frgPosRequestUninstallComment;

    @NonNull
    public final AppCompatButton frgPosRequestUninstallContentIndicator;

    @NonNull
    public final AppCompatButton frgPosRequestUninstallDate;

    @NonNull
    public final TextView frgPosRequestUninstallName;

    @NonNull
    public final Spinner frgPosRequestUninstallReason;

    @NonNull
    public final LinearLayout frgPosRequestUninstallReasonHolder;

    @NonNull
    public final Spinner frgPosRequestUninstallWarehouse;

    /**
     * This field is typed only as View, so bind accepts a view of any class that carries this id.
     */
    @NonNull
    public final View frgPosRequestUninstallWorkTypeDivider;

    @NonNull
    public final TextView frgPosRequestUninstallWorkTypeList;

    @NonNull
    public final AppCompatButton frgPosRequestUninstallWorkTypes;

    @NonNull
    public final LinearLayout llDateContainer;

    /**
     * Many parameters share a type, for example five AppCompatButtons and four EditTexts. The call
     * in bind must therefore list the arguments in this exact order, because swapping two of the
     * same type would still compile but would wire the wrong view to a field.
     */
    private FrgPosRequestUninstallBinding(@NonNull ScrollView rootView,
            @NonNull EditText frgPosRequestApprovalComment,
            @NonNull TextInputLayout frgPosRequestApprovalCommentHolder,
            @NonNull AppCompatButton frgPosRequestApprovalDate,
            @NonNull LinearLayout frgPosRequestApprovalDateHolder,
            @NonNull TextView frgPosRequestAuthor, @NonNull TextView frgPosRequestAuthorCaption,
            @NonNull EditText frgPosRequestConfirmationComment,
            @NonNull TextInputLayout frgPosRequestConfirmationCommentHolder,
            @NonNull EditText frgPosRequestExecutionComment,
            @NonNull TextInputLayout frgPosRequestExecutionCommentHolder,
            @NonNull AppCompatButton frgPosRequestExecutionDate,
            @NonNull LinearLayout frgPosRequestExecutionDateHolder,
            @NonNull CheckBox frgPosRequestRepeatedCheckbox,
            @NonNull Spinner frgPosRequestStatusSpinner,
            @NonNull LinearLayout frgPosRequestStatusSpinnerHolder,
            @NonNull EditText frgPosRequestUninstallComment,
            @NonNull AppCompatButton frgPosRequestUninstallContentIndicator,
            @NonNull AppCompatButton frgPosRequestUninstallDate,
            @NonNull TextView frgPosRequestUninstallName,
            @NonNull Spinner frgPosRequestUninstallReason,
            @NonNull LinearLayout frgPosRequestUninstallReasonHolder,
            @NonNull Spinner frgPosRequestUninstallWarehouse,
            @NonNull View frgPosRequestUninstallWorkTypeDivider,
            @NonNull TextView frgPosRequestUninstallWorkTypeList,
            @NonNull AppCompatButton frgPosRequestUninstallWorkTypes,
            @NonNull LinearLayout llDateContainer) {
        this.rootView = rootView;
        this.frgPosRequestApprovalComment = frgPosRequestApprovalComment;
        this.frgPosRequestApprovalCommentHolder = frgPosRequestApprovalCommentHolder;
        this.frgPosRequestApprovalDate = frgPosRequestApprovalDate;
        this.frgPosRequestApprovalDateHolder = frgPosRequestApprovalDateHolder;
        this.frgPosRequestAuthor = frgPosRequestAuthor;
        this.frgPosRequestAuthorCaption = frgPosRequestAuthorCaption;
        this.frgPosRequestConfirmationComment = frgPosRequestConfirmationComment;
        this.frgPosRequestConfirmationCommentHolder = frgPosRequestConfirmationCommentHolder;
        this.frgPosRequestExecutionComment = frgPosRequestExecutionComment;
        this.frgPosRequestExecutionCommentHolder = frgPosRequestExecutionCommentHolder;
        this.frgPosRequestExecutionDate = frgPosRequestExecutionDate;
        this.frgPosRequestExecutionDateHolder = frgPosRequestExecutionDateHolder;
        this.frgPosRequestRepeatedCheckbox = frgPosRequestRepeatedCheckbox;
        this.frgPosRequestStatusSpinner = frgPosRequestStatusSpinner;
        this.frgPosRequestStatusSpinnerHolder = frgPosRequestStatusSpinnerHolder;
        this.frgPosRequestUninstallComment = frgPosRequestUninstallComment;
        this.frgPosRequestUninstallContentIndicator = frgPosRequestUninstallContentIndicator;
        this.frgPosRequestUninstallDate = frgPosRequestUninstallDate;
        this.frgPosRequestUninstallName = frgPosRequestUninstallName;
        this.frgPosRequestUninstallReason = frgPosRequestUninstallReason;
        this.frgPosRequestUninstallReasonHolder = frgPosRequestUninstallReasonHolder;
        this.frgPosRequestUninstallWarehouse = frgPosRequestUninstallWarehouse;
        this.frgPosRequestUninstallWorkTypeDivider = frgPosRequestUninstallWorkTypeDivider;
        this.frgPosRequestUninstallWorkTypeList = frgPosRequestUninstallWorkTypeList;
        this.frgPosRequestUninstallWorkTypes = frgPosRequestUninstallWorkTypes;
        this.llDateContainer = llDateContainer;
    }

    /**
     * Narrows the ViewBinding return type to ScrollView, so callers get the concrete class without
     * a cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflated root gets no layout params from a container, and the caller
     * must add it to a hierarchy itself.
     */
    @NonNull
    public static FrgPosRequestUninstallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: parent must be non-null whenever attachToParent is true. When it is false,
     * parent is used only to shape the root's layout params.
     */
    @NonNull
    public static FrgPosRequestUninstallBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, because with attach set it would return the
        // parent instead of the inflated root, and bind needs the root. Passing parent still lets
        // the inflater create matching layout params.
        View root = inflater.inflate(R.layout.frg_pos_request_uninstall, parent, false);
        // If attachToParent is true and parent is null, addView is called on null and throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after attaching, so if a required view is absent, the exception is
        // thrown with the root already added to parent.
        return bind(root);
    }

    /**
     * Precondition: rootView must be a ScrollView. The cast comes only after all 26 lookups
     * succeed, so a root of the wrong class with every child present fails with
     * ClassCastException, while a missing child is reported first.
     */
    @NonNull
    public static FrgPosRequestUninstallBinding bind(@NonNull View rootView) {
        // Looks up each required child view; the first missing one is reported by its resource name.
        int id;
        // Each failed lookup leaves this labeled block through break, with id still holding the
        // resource id just sought. A full success returns from inside the block, so the code after
        // it runs only on failure. For example, if frg_pos_request_author is absent, the first
        // four lookups succeed, id becomes R.id.frg_pos_request_author, the lookup returns null,
        // and the thrown message names that entry.
        missingId: {
            // The id is assigned before each lookup, so that at a break it names the view that was
            // not found and not the previous one.
            id = R.id.frg_pos_request_approval_comment;
            // findChildViewById searches the descendants of rootView, not rootView itself. Its
            // generic result is cast to the declared type at this assignment, so a view with this
            // id of an unrelated class throws ClassCastException instead of producing null.
            EditText frgPosRequestApprovalComment = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestApprovalComment == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_approval_comment_holder;
            TextInputLayout frgPosRequestApprovalCommentHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestApprovalCommentHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_approval_date;
            AppCompatButton frgPosRequestApprovalDate = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestApprovalDate == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_approval_date_holder;
            LinearLayout frgPosRequestApprovalDateHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestApprovalDateHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_author;
            TextView frgPosRequestAuthor = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestAuthor == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_author_caption;
            TextView frgPosRequestAuthorCaption = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestAuthorCaption == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_confirmation_comment;
            EditText frgPosRequestConfirmationComment = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestConfirmationComment == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_confirmation_comment_holder;
            TextInputLayout frgPosRequestConfirmationCommentHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestConfirmationCommentHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_execution_comment;
            EditText frgPosRequestExecutionComment = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestExecutionComment == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_execution_comment_holder;
            TextInputLayout frgPosRequestExecutionCommentHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestExecutionCommentHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_execution_date;
            AppCompatButton frgPosRequestExecutionDate = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestExecutionDate == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_execution_date_holder;
            LinearLayout frgPosRequestExecutionDateHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestExecutionDateHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_repeated_checkbox;
            CheckBox frgPosRequestRepeatedCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestRepeatedCheckbox == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_status_spinner;
            Spinner frgPosRequestStatusSpinner = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestStatusSpinner == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_status_spinner_holder;
            LinearLayout frgPosRequestStatusSpinnerHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestStatusSpinnerHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_comment;
            EditText frgPosRequestUninstallComment = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallComment == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_content_indicator;
            AppCompatButton frgPosRequestUninstallContentIndicator = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallContentIndicator == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_date;
            AppCompatButton frgPosRequestUninstallDate = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallDate == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_name;
            TextView frgPosRequestUninstallName = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallName == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_reason;
            Spinner frgPosRequestUninstallReason = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallReason == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_reason_holder;
            LinearLayout frgPosRequestUninstallReasonHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallReasonHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_warehouse;
            Spinner frgPosRequestUninstallWarehouse = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallWarehouse == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_work_type_divider;
            View frgPosRequestUninstallWorkTypeDivider = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallWorkTypeDivider == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_work_type_list;
            TextView frgPosRequestUninstallWorkTypeList = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallWorkTypeList == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_uninstall_work_types;
            AppCompatButton frgPosRequestUninstallWorkTypes = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestUninstallWorkTypes == null) {
                break missingId;
            }

            // This is the last of the 26 checks. Getting past it means every lookup returned a
            // non-null view.
            id = R.id.llDateContainer;
            LinearLayout llDateContainer = ViewBindings.findChildViewById(rootView, id);
            if (llDateContainer == null) {
                break missingId;
            }

            // The argument order matches the constructor's parameter order one for one. The cast
            // here is the only place where the root's class is checked.
            return new FrgPosRequestUninstallBinding((ScrollView) rootView,
                    frgPosRequestApprovalComment, frgPosRequestApprovalCommentHolder,
                    frgPosRequestApprovalDate, frgPosRequestApprovalDateHolder,
                    frgPosRequestAuthor, frgPosRequestAuthorCaption,
                    frgPosRequestConfirmationComment, frgPosRequestConfirmationCommentHolder,
                    frgPosRequestExecutionComment, frgPosRequestExecutionCommentHolder,
                    frgPosRequestExecutionDate, frgPosRequestExecutionDateHolder,
                    frgPosRequestRepeatedCheckbox, frgPosRequestStatusSpinner,
                    frgPosRequestStatusSpinnerHolder, frgPosRequestUninstallComment,
                    frgPosRequestUninstallContentIndicator, frgPosRequestUninstallDate,
                    frgPosRequestUninstallName, frgPosRequestUninstallReason,
                    frgPosRequestUninstallReasonHolder, frgPosRequestUninstallWarehouse,
                    frgPosRequestUninstallWorkTypeDivider, frgPosRequestUninstallWorkTypeList,
                    frgPosRequestUninstallWorkTypes, llDateContainer);
        }
        // getResourceName turns the numeric id into a string of the form package:id/entry, so the
        // message names the layout entry rather than a bare integer. This works only because id
        // still holds the value from the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        // bind throws rather than return null or a partly filled object, so no caller can ever
        // hold a binding with a missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
