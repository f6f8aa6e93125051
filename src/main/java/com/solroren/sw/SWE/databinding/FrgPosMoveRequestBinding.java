/*
 * Holds typed references to the widgets of the frg_pos_move_request layout, so callers can reach
 * them without repeated lookups. Callers either use one of the two inflate methods, which create
 * the hierarchy and hand its root to bind, or pass an already inflated root straight to bind. bind
 * looks up each of the thirty-one required child views by id in a fixed order. It either builds an
 * instance holding all of them or throws on the first id it cannot find. Every field is final, so
 * an instance keeps pointing at the same view objects for its whole life.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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

public final class FrgPosMoveRequestBinding implements ViewBinding {
  /**
   * Root of the hierarchy, reachable only through getRoot. Its ScrollView type comes from the cast
   * in bind, which throws ClassCastException if the view handed to bind is of another class.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Set once by the constructor. Like every public field below, it is non-null whenever an
   * instance exists, because bind throws rather than build an instance after a lookup comes back
   * empty.
   */
  @NonNull
  public final EditText frgPosRequestApprovalComment;

  /**
   * Looked up under its own id, separately from the EditText before it, so the layout must give
   * both views an id for bind to succeed.
   */
  @NonNull
  public final TextInputLayout frgPosRequestApprovalCommentHolder;

  /**
   * Held as an AppCompatButton, the same type used for the execution and movement dates, so all
   * three date fields share one widget API.
   */
  @NonNull
  public final AppCompatButton frgPosRequestApprovalDate;

  @NonNull
  public final LinearLayout frgPosRequestApprovalDateHolder;

  @NonNull
  public final TextView frgPosRequestAuthor;

  @NonNull
  public final TextView frgPosRequestAuthorCaption;

  /**
   * The confirmation and execution comments follow the same pattern as the approval comment: an
   * EditText plus a TextInputLayout, bound through two separate lookups.
   */
  @NonNull
  public final EditText frgPosRequestConfirmationComment;

  @NonNull
  public final TextInputLayout frgPosRequestConfirmationCommentHolder;

  @NonNull
  public final EditText frgPosRequestExecutionComment;

  @NonNull
  public final TextInputLayout frgPosRequestExecutionCommentHolder;

  /**
   * Found by bind after the execution comment holder and before the execution date holder. This
   * order matters only for which id the error message names when several are absent.
   */
  @NonNull
  public final AppCompatButton frgPosRequestExecutionDate;

  @NonNull
  public final LinearLayout frgPosRequestExecutionDateHolder;

  @NonNull
  public final EditText frgPosRequestMovementComment;

  @NonNull
  public final AppCompatButton frgPosRequestMovementContentIndicator;

  @NonNull
  public final AppCompatButton frgPosRequestMovementDate;

  @NonNull
  public final EditText frgPosRequestMovementExpectedOlCode;

  @NonNull
  public final TextView frgPosRequestMovementName;

  /**
   * Typed as ImageView. If the view carrying this id is of another class, the assignment in bind
   * fails with ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final ImageView frgPosRequestMovementOutletArrow;

  @NonNull
  public final TextView frgPosRequestMovementOutletName;

  /**
   * One of three Spinners, alongside the warehouse and status spinners. This class only binds them
   * and sets no adapter or listener on any of them.
   */
  @NonNull
  public final Spinner frgPosRequestMovementReason;

  @NonNull
  public final LinearLayout frgPosRequestMovementReasonHolder;

  @NonNull
  public final AppCompatButton frgPosRequestMovementSpareParts;

  /**
   * One of two CheckBoxes, with frgPosRequestRepeatedCheckbox. Their checked state is neither read
   * nor written here.
   */
  @NonNull
  public final CheckBox frgPosRequestMovementUnavailable;

  @NonNull
  public final Spinner frgPosRequestMovementWarehouse;

  /**
   * Typed as plain View, so a widget of any class under this id satisfies the lookup.
   */
  @NonNull
  public final View frgPosRequestMovementWorkTypeDivider;

  @NonNull
  public final TextView frgPosRequestMovementWorkTypeList;

  @NonNull
  public final AppCompatButton frgPosRequestMovementWorkTypes;

  @NonNull
  public final CheckBox frgPosRequestRepeatedCheckbox;

  @NonNull
  public final Spinner frgPosRequestStatusSpinner;

  @NonNull
  public final LinearLayout frgPosRequestStatusSpinnerHolder;

  /**
   * Bound from R.id.llDateContainer, the one id here without the frg_pos_request_ prefix. It is
   * also the last id bind looks up.
   */
  @NonNull
  public final LinearLayout llDateContainer;

  /**
   * Private, so instances come only from bind, which has already checked every argument. The
   * constructor stores the thirty-two references as given, in parameter order, without further
   * checks.
   */
  private FrgPosMoveRequestBinding(@NonNull ScrollView rootView,
      @NonNull EditText frgPosRequestApprovalComment,
      @NonNull TextInputLayout frgPosRequestApprovalCommentHolder,
      @NonNull AppCompatButton frgPosRequestApprovalDate,
      @NonNull LinearLayout frgPosRequestApprovalDateHolder, @NonNull TextView frgPosRequestAuthor,
      @NonNull TextView frgPosRequestAuthorCaption,
      @NonNull EditText frgPosRequestConfirmationComment,
      @NonNull TextInputLayout frgPosRequestConfirmationCommentHolder,
      @NonNull EditText frgPosRequestExecutionComment,
      @NonNull TextInputLayout frgPosRequestExecutionCommentHolder,
      @NonNull AppCompatButton frgPosRequestExecutionDate,
      @NonNull LinearLayout frgPosRequestExecutionDateHolder,
      @NonNull EditText frgPosRequestMovementComment,
      @NonNull AppCompatButton frgPosRequestMovementContentIndicator,
      @NonNull AppCompatButton frgPosRequestMovementDate,
      @NonNull EditText frgPosRequestMovementExpectedOlCode, @NonNull TextView frgPosRequestMovementName,
      @NonNull ImageView frgPosRequestMovementOutletArrow,
      @NonNull TextView frgPosRequestMovementOutletName,
      @NonNull Spinner frgPosRequestMovementReason,
      @NonNull LinearLayout frgPosRequestMovementReasonHolder,
      @NonNull AppCompatButton frgPosRequestMovementSpareParts,
      @NonNull CheckBox frgPosRequestMovementUnavailable,
      @NonNull Spinner frgPosRequestMovementWarehouse,
      @NonNull View frgPosRequestMovementWorkTypeDivider,
      @NonNull TextView frgPosRequestMovementWorkTypeList,
      @NonNull AppCompatButton frgPosRequestMovementWorkTypes,
      @NonNull CheckBox frgPosRequestRepeatedCheckbox, @NonNull Spinner frgPosRequestStatusSpinner,
      @NonNull LinearLayout frgPosRequestStatusSpinnerHolder,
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
    this.frgPosRequestMovementComment = frgPosRequestMovementComment;
    this.frgPosRequestMovementContentIndicator = frgPosRequestMovementContentIndicator;
    this.frgPosRequestMovementDate = frgPosRequestMovementDate;
    this.frgPosRequestMovementExpectedOlCode = frgPosRequestMovementExpectedOlCode;
    this.frgPosRequestMovementName = frgPosRequestMovementName;
    this.frgPosRequestMovementOutletArrow = frgPosRequestMovementOutletArrow;
    this.frgPosRequestMovementOutletName = frgPosRequestMovementOutletName;
    this.frgPosRequestMovementReason = frgPosRequestMovementReason;
    this.frgPosRequestMovementReasonHolder = frgPosRequestMovementReasonHolder;
    this.frgPosRequestMovementSpareParts = frgPosRequestMovementSpareParts;
    this.frgPosRequestMovementUnavailable = frgPosRequestMovementUnavailable;
    this.frgPosRequestMovementWarehouse = frgPosRequestMovementWarehouse;
    this.frgPosRequestMovementWorkTypeDivider = frgPosRequestMovementWorkTypeDivider;
    this.frgPosRequestMovementWorkTypeList = frgPosRequestMovementWorkTypeList;
    this.frgPosRequestMovementWorkTypes = frgPosRequestMovementWorkTypes;
    this.frgPosRequestRepeatedCheckbox = frgPosRequestRepeatedCheckbox;
    this.frgPosRequestStatusSpinner = frgPosRequestStatusSpinner;
    this.frgPosRequestStatusSpinnerHolder = frgPosRequestStatusSpinnerHolder;
    this.llDateContainer = llDateContainer;
  }

  /**
   * Returns the ScrollView that bind received. After inflate, this is the view the inflater
   * created, which has no parent unless attachToParent was true.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout parameters declared on the root element are not
   * resolved against a container, and the view stays detached.
   */
  @NonNull
  public static FrgPosMoveRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and attaches afterwards by hand. This way, the value
   * handed to bind is the layout root itself, not the parent that LayoutInflater would return when
   * attaching.
   */
  @NonNull
  public static FrgPosMoveRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters for the root at this point.
    View root = inflater.inflate(R.layout.frg_pos_move_request, parent, false);
    // Attaching needs a non-null parent; passing true together with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing, the exception is thrown after the root
    // has already been added to the parent.
    return bind(root);
  }

  /**
   * Checks ids one at a time in a fixed order and stops at the first miss. The returned binding
   * holds the same view objects that sit in rootView's tree rather than copies.
   */
  @NonNull
  public static FrgPosMoveRequestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error message.
    int id;
    missingId: {
      // findChildViewById searches only below rootView. If rootView is not a ViewGroup, every
      // lookup returns null, so bind throws naming this first id.
      id = R.id.frg_pos_request_approval_comment;
      EditText frgPosRequestApprovalComment = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestApprovalComment == null) {
        break missingId;
      }

      // Each step overwrites id before its lookup, so after a break, id still holds the id that
      // just failed. For example, if this holder is absent, the message names
      // frg_pos_request_approval_comment_holder, and none of the later views are checked.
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

      id = R.id.frg_pos_request_movement_comment;
      EditText frgPosRequestMovementComment = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementComment == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_content_indicator;
      AppCompatButton frgPosRequestMovementContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementContentIndicator == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_date;
      AppCompatButton frgPosRequestMovementDate = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementDate == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_expected_ol_code;
      EditText frgPosRequestMovementExpectedOlCode = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementExpectedOlCode == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_name;
      TextView frgPosRequestMovementName = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementName == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_outlet_arrow;
      ImageView frgPosRequestMovementOutletArrow = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementOutletArrow == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_outlet_name;
      TextView frgPosRequestMovementOutletName = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementOutletName == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_reason;
      Spinner frgPosRequestMovementReason = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementReason == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_reason_holder;
      LinearLayout frgPosRequestMovementReasonHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementReasonHolder == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_spare_parts;
      AppCompatButton frgPosRequestMovementSpareParts = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementSpareParts == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_unavailable;
      CheckBox frgPosRequestMovementUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementUnavailable == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_warehouse;
      Spinner frgPosRequestMovementWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementWarehouse == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_work_type_divider;
      View frgPosRequestMovementWorkTypeDivider = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementWorkTypeDivider == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_work_type_list;
      TextView frgPosRequestMovementWorkTypeList = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementWorkTypeList == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_movement_work_types;
      AppCompatButton frgPosRequestMovementWorkTypes = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestMovementWorkTypes == null) {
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

      // Last lookup; reaching the return below means all thirty-one child ids resolved.
      id = R.id.llDateContainer;
      LinearLayout llDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDateContainer == null) {
        break missingId;
      }

      // The root cast happens only after every child lookup has passed. So a root of the wrong
      // class is reported as ClassCastException, not as a missing view.
      return new FrgPosMoveRequestBinding((ScrollView) rootView, frgPosRequestApprovalComment,
          frgPosRequestApprovalCommentHolder, frgPosRequestApprovalDate,
          frgPosRequestApprovalDateHolder, frgPosRequestAuthor, frgPosRequestAuthorCaption,
          frgPosRequestConfirmationComment, frgPosRequestConfirmationCommentHolder,
          frgPosRequestExecutionComment, frgPosRequestExecutionCommentHolder,
          frgPosRequestExecutionDate, frgPosRequestExecutionDateHolder,
          frgPosRequestMovementComment, frgPosRequestMovementContentIndicator,
          frgPosRequestMovementDate, frgPosRequestMovementExpectedOlCode,
          frgPosRequestMovementName, frgPosRequestMovementOutletArrow,
          frgPosRequestMovementOutletName, frgPosRequestMovementReason,
          frgPosRequestMovementReasonHolder, frgPosRequestMovementSpareParts,
          frgPosRequestMovementUnavailable, frgPosRequestMovementWarehouse,
          frgPosRequestMovementWorkTypeDivider, frgPosRequestMovementWorkTypeList,
          frgPosRequestMovementWorkTypes, frgPosRequestRepeatedCheckbox,
          frgPosRequestStatusSpinner, frgPosRequestStatusSpinnerHolder, llDateContainer);
    }
    // Reached only through a break. getResourceName turns the failed numeric id into its
    // package:type/name form, for example a name ending in id/frg_pos_request_movement_reason.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown as NullPointerException carrying the resource name, so callers that
    // catch by type must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
