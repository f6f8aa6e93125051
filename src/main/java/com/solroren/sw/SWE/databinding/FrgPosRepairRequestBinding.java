/*
 * Binds the views of the frg_pos_repair_request layout, whose root is a ScrollView, to typed final
 * fields so callers reach each widget without their own id lookups. Both inflate overloads inflate
 * the layout and hand its root to bind. bind finds 33 required views by id in a fixed order and
 * only then calls the private constructor. The first id that cannot be found stops the search and
 * is reported by its resource name in a NullPointerException, so a binding object never exists
 * with a null field. Instances hold nothing beyond these view references.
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
 * Meets the ViewBinding contract through getRoot, and because the constructor is private,
 * instances come only from inflate or bind.
 */
public final class FrgPosRepairRequestBinding implements ViewBinding {
    /**
     * The ScrollView the layout was inflated as; kept private and exposed only through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final View frgPosRepairRequestBreakageDivider;

    /**
     * Fields follow the alphabetical order of their ids, which is also the order the constructor
     * takes them and the order bind looks them up; keeping the three in step makes a misplaced
     * view easy to spot.
     */
    @NonNull
    public final TextView frgPosRepairRequestBreakageList;

    @NonNull
    public final AppCompatButton frgPosRepairRequestBreakages;

    @NonNull
    public final EditText frgPosRepairRequestComment;

    @NonNull
    public final AppCompatButton frgPosRepairRequestContent;

    @NonNull
    public final TextView frgPosRepairRequestDate;

    @NonNull
    public final AppCompatButton frgPosRepairRequestDateCorrection;

    @NonNull
    public final TextView frgPosRepairRequestInventory;

    @NonNull
    public final EditText frgPosRepairRequestModelCorection;

    /**
     * Typed TextInputLayout, not EditText; text entry uses the separate EditText field, which bind
     * finds through its own id.
     */
    @NonNull
    public final TextInputLayout frgPosRepairRequestModelCorectionHolder;

    @NonNull
    public final TextView frgPosRepairRequestName;

    @NonNull
    public final TextView frgPosRepairRequestNumber;

    @NonNull
    public final TextView frgPosRepairRequestRepaired;

    @NonNull
    public final LinearLayout frgPosRepairRequestRepairedHolder;

    @NonNull
    public final CheckBox frgPosRepairRequestRepeatedCheckbox;

    @NonNull
    public final TextView frgPosRepairRequestSerial;

    @NonNull
    public final EditText frgPosRepairRequestSerialCorrection;

    @NonNull
    public final EditText frgPosRepairRequestSpCorrection;

    @NonNull
    public final TextInputLayout frgPosRepairRequestSpCorrectionHolder;

    @NonNull
    public final AppCompatButton frgPosRepairRequestSpareParts;

    /**
     * Only the Spinner widget is bound; nothing in this class sets its adapter or selection.
     */
    @NonNull
    public final Spinner frgPosRepairRequestStatusSpinner;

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

    /**
     * Takes the views by position in field order. Several parameters share a type, such as the
     * TextViews, so swapping two arguments would still compile but would bind the wrong widgets.
     */
    private FrgPosRepairRequestBinding(@NonNull ScrollView rootView,
            @NonNull View frgPosRepairRequestBreakageDivider,
            @NonNull TextView frgPosRepairRequestBreakageList,
            @NonNull AppCompatButton frgPosRepairRequestBreakages,
            @NonNull EditText frgPosRepairRequestComment,
            @NonNull AppCompatButton frgPosRepairRequestContent,
            @NonNull TextView frgPosRepairRequestDate,
            @NonNull AppCompatButton frgPosRepairRequestDateCorrection,
            @NonNull TextView frgPosRepairRequestInventory,
            @NonNull EditText frgPosRepairRequestModelCorection,
            @NonNull TextInputLayout frgPosRepairRequestModelCorectionHolder,
            @NonNull TextView frgPosRepairRequestName, @NonNull TextView frgPosRepairRequestNumber,
            @NonNull TextView frgPosRepairRequestRepaired,
            @NonNull LinearLayout frgPosRepairRequestRepairedHolder,
            @NonNull CheckBox frgPosRepairRequestRepeatedCheckbox,
            @NonNull TextView frgPosRepairRequestSerial,
            @NonNull EditText frgPosRepairRequestSerialCorrection,
            @NonNull EditText frgPosRepairRequestSpCorrection,
            @NonNull TextInputLayout frgPosRepairRequestSpCorrectionHolder,
            @NonNull AppCompatButton frgPosRepairRequestSpareParts,
            @NonNull Spinner frgPosRepairRequestStatusSpinner,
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
            @NonNull LinearLayout frgPosRequestExecutionDateHolder) {
        // Plain reference assignments; no view is changed or given a listener here.
        this.rootView = rootView;
        this.frgPosRepairRequestBreakageDivider = frgPosRepairRequestBreakageDivider;
        this.frgPosRepairRequestBreakageList = frgPosRepairRequestBreakageList;
        this.frgPosRepairRequestBreakages = frgPosRepairRequestBreakages;
        this.frgPosRepairRequestComment = frgPosRepairRequestComment;
        this.frgPosRepairRequestContent = frgPosRepairRequestContent;
        this.frgPosRepairRequestDate = frgPosRepairRequestDate;
        this.frgPosRepairRequestDateCorrection = frgPosRepairRequestDateCorrection;
        this.frgPosRepairRequestInventory = frgPosRepairRequestInventory;
        this.frgPosRepairRequestModelCorection = frgPosRepairRequestModelCorection;
        this.frgPosRepairRequestModelCorectionHolder = frgPosRepairRequestModelCorectionHolder;
        this.frgPosRepairRequestName = frgPosRepairRequestName;
        this.frgPosRepairRequestNumber = frgPosRepairRequestNumber;
        this.frgPosRepairRequestRepaired = frgPosRepairRequestRepaired;
        this.frgPosRepairRequestRepairedHolder = frgPosRepairRequestRepairedHolder;
        this.frgPosRepairRequestRepeatedCheckbox = frgPosRepairRequestRepeatedCheckbox;
        this.frgPosRepairRequestSerial = frgPosRepairRequestSerial;
        this.frgPosRepairRequestSerialCorrection = frgPosRepairRequestSerialCorrection;
        this.frgPosRepairRequestSpCorrection = frgPosRepairRequestSpCorrection;
        this.frgPosRepairRequestSpCorrectionHolder = frgPosRepairRequestSpCorrectionHolder;
        this.frgPosRepairRequestSpareParts = frgPosRepairRequestSpareParts;
        this.frgPosRepairRequestStatusSpinner = frgPosRepairRequestStatusSpinner;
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
    }

    /**
     * Returns the ScrollView itself, narrowing the ViewBinding return type so callers get the
     * concrete type without a cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root carries no layout params from a
     * container until the caller adds it to one.
     */
    @NonNull
    public static FrgPosRepairRequestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and can add it to parent. The caller must pass a non-null parent
     * whenever attachToParent is true, because addView is called on it directly.
     */
    @NonNull
    public static FrgPosRepairRequestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false even when attaching, so inflate returns the layout's own root instead of
        // parent. A parent, if given, still supplies the layout params for that root.
        View root = inflater.inflate(R.layout.frg_pos_repair_request, parent, false);
        if (attachToParent) {
            // Attaching after inflation keeps root pointing at the ScrollView, which bind needs
            // for its cast.
            parent.addView(root);
        }
        // A binding obtained this way returns the inflated ScrollView from getRoot, never the
        // parent.
        return bind(root);
    }

    /**
     * Looks up all 33 required views under rootView, which must be a ScrollView that holds every
     * id. It can also be called on a tree that was inflated by other means.
     */
    @NonNull
    public static FrgPosRepairRequestBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so that a missing view can be reported by name.
        int id;
        // Any break leaves this block with id set to the view that was not found, skips the return
        // and falls through to the error path below. A full pass returns from inside the block.
        missingId: {
            // ViewBindings.findChildViewById searches the views inside rootView. If rootView is
            // not a ViewGroup it finds nothing, so this first id is the one reported.
            id = R.id.frg_pos_repair_request_breakage_divider;
            View frgPosRepairRequestBreakageDivider = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestBreakageDivider == null) {
                break missingId;
            }

            // Only the first missing view is reported. For example, if both the serial and author
            // views are gone, the message names frg_pos_repair_request_serial because it is
            // checked first.
            id = R.id.frg_pos_repair_request_breakage_list;
            TextView frgPosRepairRequestBreakageList = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestBreakageList == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_breakages;
            AppCompatButton frgPosRepairRequestBreakages = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestBreakages == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_comment;
            EditText frgPosRepairRequestComment = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestComment == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_content;
            AppCompatButton frgPosRepairRequestContent = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestContent == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_date;
            TextView frgPosRepairRequestDate = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestDate == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_date_correction;
            AppCompatButton frgPosRepairRequestDateCorrection = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestDateCorrection == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_inventory;
            TextView frgPosRepairRequestInventory = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestInventory == null) {
                break missingId;
            }

            // The model correction field and its holder are separate ids, and both must be present
            // for bind to succeed.
            id = R.id.frg_pos_repair_request_model_corection;
            EditText frgPosRepairRequestModelCorection = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestModelCorection == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_model_corection_holder;
            TextInputLayout frgPosRepairRequestModelCorectionHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestModelCorectionHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_name;
            TextView frgPosRepairRequestName = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestName == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_number;
            TextView frgPosRepairRequestNumber = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestNumber == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_repaired;
            TextView frgPosRepairRequestRepaired = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestRepaired == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_repaired_holder;
            LinearLayout frgPosRepairRequestRepairedHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestRepairedHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_repeated_checkbox;
            CheckBox frgPosRepairRequestRepeatedCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestRepeatedCheckbox == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_serial;
            TextView frgPosRepairRequestSerial = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestSerial == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_serial_correction;
            EditText frgPosRepairRequestSerialCorrection = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestSerialCorrection == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_sp_correction;
            EditText frgPosRepairRequestSpCorrection = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestSpCorrection == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_sp_correction_holder;
            TextInputLayout frgPosRepairRequestSpCorrectionHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestSpCorrectionHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_spare_parts;
            AppCompatButton frgPosRepairRequestSpareParts = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestSpareParts == null) {
                break missingId;
            }

            id = R.id.frg_pos_repair_request_status_spinner;
            Spinner frgPosRepairRequestStatusSpinner = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRepairRequestStatusSpinner == null) {
                break missingId;
            }

            // The ids switch here from the frg_pos_repair_request_ prefix to frg_pos_request_.
            // Because the order is alphabetical, these come after every repair-request id.
            id = R.id.frg_pos_request_approval_comment;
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

            // The confirmation, execution and approval comment fields each pair an EditText with a
            // TextInputLayout that is bound from its own id, so dropping either one from the
            // layout fails bind.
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

            // Last lookup; reaching the return below means all 33 views were found.
            id = R.id.frg_pos_request_execution_date_holder;
            LinearLayout frgPosRequestExecutionDateHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestExecutionDateHolder == null) {
                break missingId;
            }

            // The cast runs only after every lookup succeeds. A root that holds all the ids but is
            // not a ScrollView therefore fails here with a ClassCastException rather than the
            // missing-view message.
            return new FrgPosRepairRequestBinding((ScrollView) rootView,
                    frgPosRepairRequestBreakageDivider, frgPosRepairRequestBreakageList,
                    frgPosRepairRequestBreakages, frgPosRepairRequestComment,
                    frgPosRepairRequestContent, frgPosRepairRequestDate,
                    frgPosRepairRequestDateCorrection, frgPosRepairRequestInventory,
                    frgPosRepairRequestModelCorection, frgPosRepairRequestModelCorectionHolder,
                    frgPosRepairRequestName, frgPosRepairRequestNumber, frgPosRepairRequestRepaired,
                    frgPosRepairRequestRepairedHolder, frgPosRepairRequestRepeatedCheckbox,
                    frgPosRepairRequestSerial, frgPosRepairRequestSerialCorrection,
                    frgPosRepairRequestSpCorrection, frgPosRepairRequestSpCorrectionHolder,
                    frgPosRepairRequestSpareParts, frgPosRepairRequestStatusSpinner,
                    frgPosRequestApprovalComment, frgPosRequestApprovalCommentHolder,
                    frgPosRequestApprovalDate, frgPosRequestApprovalDateHolder,
                    frgPosRequestAuthor, frgPosRequestAuthorCaption,
                    frgPosRequestConfirmationComment, frgPosRequestConfirmationCommentHolder,
                    frgPosRequestExecutionComment, frgPosRequestExecutionCommentHolder,
                    frgPosRequestExecutionDate, frgPosRequestExecutionDateHolder);
        }
        // Only reached through a break. getResourceName turns the failing int id into its full
        // name of the form package:id/entry, for example ending in
        // id/frg_pos_repair_request_comment when the comment field is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception also reaches callers of both inflate overloads, since they return bind's
        // result directly.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
