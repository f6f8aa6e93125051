/*
 * Gives typed access to the views of the frg_pos_request_install layout, whose root must be a
 * ScrollView. Both inflate methods inflate that layout and pass it to bind, which looks up every
 * required child by id in a fixed order and only then builds an instance through the private
 * constructor. If a child is missing, bind stops at the first missing id and throws with that id's
 * resource name. Once built, the fields and the root never change, so callers can keep the
 * instance for as long as the view tree lives.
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
import com.solroren.sw.SWE.widgets.SpinnerEvents;

/**
 * Each instance holds one view tree, and every public field points at a child of that tree. A
 * caller that needs a second copy of the layout must inflate it again, not reuse the instance.
 */
public final class FrgPosRequestInstallBinding implements ViewBinding {
  /**
   * The top of the layout, returned by getRoot. It stays private so callers reach the tree only
   * through getRoot and the typed child fields.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each comment field is paired with a TextInputLayout holder field, for example this one with
   * the holder below. The holder is a separate view, so changes to a holder act on that view and
   * not on the text inside the EditText.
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
  public final EditText frgPosRequestInstallComment;

  @NonNull
  public final AppCompatButton frgPosRequestInstallContentIndicator;

  @NonNull
  public final AppCompatButton frgPosRequestInstallDate;

  /**
   * This and the other two fields of type SpinnerEvents need the view with the matching id to be
   * that class. A plain Spinner under that id would fail with a ClassCastException when bind
   * assigns it to its typed local.
   */
  @NonNull
  public final SpinnerEvents frgPosRequestInstallEquipment;

  @NonNull
  public final CheckBox frgPosRequestInstallOutofstock;

  @NonNull
  public final AppCompatButton frgPosRequestInstallSpareParts;

  @NonNull
  public final SpinnerEvents frgPosRequestInstallTypes;

  @NonNull
  public final TextView frgPosRequestInstallTypesLabel;

  @NonNull
  public final SpinnerEvents frgPosRequestInstallWarehouse;

  /**
   * Declared as plain View, so bind accepts any view class under this id, and callers get only the
   * methods of View.
   */
  @NonNull
  public final View frgPosRequestInstallWorkTypeDivider;

  @NonNull
  public final TextView frgPosRequestInstallWorkTypeList;

  @NonNull
  public final AppCompatButton frgPosRequestInstallWorkTypes;

  @NonNull
  public final CheckBox frgPosRequestRepeatedCheckbox;

  /**
   * Unlike the three fields of type SpinnerEvents, this one is a plain Spinner. Its containing
   * LinearLayout is exposed separately as the holder field below.
   */
  @NonNull
  public final Spinner frgPosRequestStatusSpinner;

  @NonNull
  public final LinearLayout frgPosRequestStatusSpinnerHolder;

  @NonNull
  public final LinearLayout llPosRequestContainer;

  /**
   * Private, so instances come only from bind, after every lookup there has succeeded. The
   * arguments follow the order of the field declarations, so a new view means adding it here, as a
   * field, and in bind at the same position.
   */
  private FrgPosRequestInstallBinding(@NonNull ScrollView rootView,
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
      @NonNull EditText frgPosRequestInstallComment,
      @NonNull AppCompatButton frgPosRequestInstallContentIndicator,
      @NonNull AppCompatButton frgPosRequestInstallDate,
      @NonNull SpinnerEvents frgPosRequestInstallEquipment,
      @NonNull CheckBox frgPosRequestInstallOutofstock,
      @NonNull AppCompatButton frgPosRequestInstallSpareParts,
      @NonNull SpinnerEvents frgPosRequestInstallTypes,
      @NonNull TextView frgPosRequestInstallTypesLabel,
      @NonNull SpinnerEvents frgPosRequestInstallWarehouse,
      @NonNull View frgPosRequestInstallWorkTypeDivider,
      @NonNull TextView frgPosRequestInstallWorkTypeList,
      @NonNull AppCompatButton frgPosRequestInstallWorkTypes,
      @NonNull CheckBox frgPosRequestRepeatedCheckbox, @NonNull Spinner frgPosRequestStatusSpinner,
      @NonNull LinearLayout frgPosRequestStatusSpinnerHolder,
      @NonNull LinearLayout llPosRequestContainer) {
    // Each argument is stored once in a final field. Nothing in the class reassigns these, so a
    // binding cannot be pointed at another view tree.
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
    this.frgPosRequestInstallComment = frgPosRequestInstallComment;
    this.frgPosRequestInstallContentIndicator = frgPosRequestInstallContentIndicator;
    this.frgPosRequestInstallDate = frgPosRequestInstallDate;
    this.frgPosRequestInstallEquipment = frgPosRequestInstallEquipment;
    this.frgPosRequestInstallOutofstock = frgPosRequestInstallOutofstock;
    this.frgPosRequestInstallSpareParts = frgPosRequestInstallSpareParts;
    this.frgPosRequestInstallTypes = frgPosRequestInstallTypes;
    this.frgPosRequestInstallTypesLabel = frgPosRequestInstallTypesLabel;
    this.frgPosRequestInstallWarehouse = frgPosRequestInstallWarehouse;
    this.frgPosRequestInstallWorkTypeDivider = frgPosRequestInstallWorkTypeDivider;
    this.frgPosRequestInstallWorkTypeList = frgPosRequestInstallWorkTypeList;
    this.frgPosRequestInstallWorkTypes = frgPosRequestInstallWorkTypes;
    this.frgPosRequestRepeatedCheckbox = frgPosRequestRepeatedCheckbox;
    this.frgPosRequestStatusSpinner = frgPosRequestStatusSpinner;
    this.frgPosRequestStatusSpinnerHolder = frgPosRequestStatusSpinnerHolder;
    this.llPosRequestContainer = llPosRequestContainer;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers can use the root's scrolling
   * methods without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the returned root is detached and has no layout params from
   * a parent. This suits callers that attach it themselves, such as returning it from a fragment's
   * view creation.
   */
  @NonNull
  public static FrgPosRequestInstallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to it with
   * addView after inflation.
   */
  @NonNull
  public static FrgPosRequestInstallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater even when attaching, so the inflater uses parent only to
    // build layout params. The explicit addView below then does the attaching. The return value is
    // therefore always the layout's own root, never the parent, and bind needs that root.
    View root = inflater.inflate(R.layout.frg_pos_request_install, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind runs. So when a view is missing, the exception comes after
    // the root has already been added to parent.
    return bind(root);
  }

  /**
   * Checks all 28 child lookups before any object is built, so a caller gets either a binding with
   * every field non-null or an exception. rootView must be the ScrollView root of this layout, or
   * the cast at the end fails.
   */
  @NonNull
  public static FrgPosRequestInstallBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error message.
    int id;
    // The label ends a block, not a loop. A break skips the return and falls through to the error
    // path, and the id variable still holds the last id tried.
    missingId: {
      // The lookups run in the same order as the fields. For example, if both the author and
      // status spinner views were missing, the error would name the author id, because that lookup
      // comes first.
      id = R.id.frg_pos_request_approval_comment;
      // findChildViewById returns null when no view under rootView has this id. Each null check
      // turns that into an immediate break.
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

      id = R.id.frg_pos_request_install_comment;
      EditText frgPosRequestInstallComment = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallComment == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_install_content_indicator;
      AppCompatButton frgPosRequestInstallContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallContentIndicator == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_install_date;
      AppCompatButton frgPosRequestInstallDate = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallDate == null) {
        break missingId;
      }

      // Any reorder or removal here has to match the constructor's argument list, or the error
      // would name a different id than the one that is missing.
      id = R.id.frg_pos_request_install_equipment;
      SpinnerEvents frgPosRequestInstallEquipment = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallEquipment == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_install_outofstock;
      CheckBox frgPosRequestInstallOutofstock = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallOutofstock == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_install_spare_parts;
      AppCompatButton frgPosRequestInstallSpareParts = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallSpareParts == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_install_types;
      SpinnerEvents frgPosRequestInstallTypes = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallTypes == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_install_types_label;
      TextView frgPosRequestInstallTypesLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallTypesLabel == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_install_warehouse;
      SpinnerEvents frgPosRequestInstallWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallWarehouse == null) {
        break missingId;
      }

      // The divider is required like every other view. A layout variant without it fails here,
      // even though it is typed only as View.
      id = R.id.frg_pos_request_install_work_type_divider;
      View frgPosRequestInstallWorkTypeDivider = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallWorkTypeDivider == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_install_work_type_list;
      TextView frgPosRequestInstallWorkTypeList = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallWorkTypeList == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_install_work_types;
      AppCompatButton frgPosRequestInstallWorkTypes = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestInstallWorkTypes == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_repeated_checkbox;
      CheckBox frgPosRequestRepeatedCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestRepeatedCheckbox == null) {
        break missingId;
      }

      // The Spinner type is enforced by the assignment to this local, in the same way as for the
      // SpinnerEvents fields above.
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

      // This is the last lookup. Reaching the return below means all 28 children were found.
      id = R.id.ll_pos_request_container;
      LinearLayout llPosRequestContainer = ViewBindings.findChildViewById(rootView, id);
      if (llPosRequestContainer == null) {
        break missingId;
      }

      // The cast is what requires rootView to be a ScrollView. Any other root type throws a
      // ClassCastException here rather than the missing-view error below.
      return new FrgPosRequestInstallBinding((ScrollView) rootView, frgPosRequestApprovalComment,
          frgPosRequestApprovalCommentHolder, frgPosRequestApprovalDate,
          frgPosRequestApprovalDateHolder, frgPosRequestAuthor, frgPosRequestAuthorCaption,
          frgPosRequestConfirmationComment, frgPosRequestConfirmationCommentHolder,
          frgPosRequestExecutionComment, frgPosRequestExecutionCommentHolder,
          frgPosRequestExecutionDate, frgPosRequestExecutionDateHolder, frgPosRequestInstallComment,
          frgPosRequestInstallContentIndicator, frgPosRequestInstallDate,
          frgPosRequestInstallEquipment, frgPosRequestInstallOutofstock,
          frgPosRequestInstallSpareParts, frgPosRequestInstallTypes, frgPosRequestInstallTypesLabel,
          frgPosRequestInstallWarehouse, frgPosRequestInstallWorkTypeDivider,
          frgPosRequestInstallWorkTypeList, frgPosRequestInstallWorkTypes,
          frgPosRequestRepeatedCheckbox, frgPosRequestStatusSpinner,
          frgPosRequestStatusSpinnerHolder, llPosRequestContainer);
    }
    // Turns the numeric id into its full resource name, for example one ending in
    // id/frg_pos_request_author, so the message names the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name, so callers see which required view was
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
