/*
 * Binds the views of the row_document_choice_fragment_dialog layout to typed fields, so callers
 * reach its twelve child views without calling findViewById themselves. Callers get an instance
 * from inflate, which builds the view tree and passes its root to bind, or by calling bind
 * directly on an existing row view. bind looks up each child by resource id in a fixed order and
 * stops at the first one that is absent, throwing with that id's resource name. A returned binding
 * therefore has every field set, and its root must be a RelativeLayout or the cast in bind fails.
 */
package com.solroren.sw.SWE.databinding;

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

import com.solroren.sw.SWE.R;

public final class RowDocumentChoiceFragmentDialogBinding implements ViewBinding {
  /**
   * Root of the row, returned by getRoot; bind casts the view it receives to RelativeLayout before
   * it is stored here.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Child views are public final fields assigned once in the constructor, and since bind
   * constructs only after every lookup succeeds, none of them is null.
   */
  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogComment;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogCommentTitle;

  @NonNull
  public final LinearLayout rowDocumentChoiceFragmentDialogDataHolder;

  @NonNull
  public final ImageView rowDocumentChoiceFragmentDialogDelete;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogDocument;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogOperation;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogOperationTitle;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogOrderNo;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogPayment;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogSum;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogSumTitle;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogWarehouse;

  /**
   * Private, so bind is the only way to build an instance; it stores its arguments unchecked and
   * relies on bind having already rejected any null lookup.
   */
  private RowDocumentChoiceFragmentDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView rowDocumentChoiceFragmentDialogComment,
      @NonNull TextView rowDocumentChoiceFragmentDialogCommentTitle,
      @NonNull LinearLayout rowDocumentChoiceFragmentDialogDataHolder,
      @NonNull ImageView rowDocumentChoiceFragmentDialogDelete,
      @NonNull TextView rowDocumentChoiceFragmentDialogDocument,
      @NonNull TextView rowDocumentChoiceFragmentDialogOperation,
      @NonNull TextView rowDocumentChoiceFragmentDialogOperationTitle,
      @NonNull TextView rowDocumentChoiceFragmentDialogOrderNo,
      @NonNull TextView rowDocumentChoiceFragmentDialogPayment,
      @NonNull TextView rowDocumentChoiceFragmentDialogSum,
      @NonNull TextView rowDocumentChoiceFragmentDialogSumTitle,
      @NonNull TextView rowDocumentChoiceFragmentDialogWarehouse) {
    this.rootView = rootView;
    this.rowDocumentChoiceFragmentDialogComment = rowDocumentChoiceFragmentDialogComment;
    this.rowDocumentChoiceFragmentDialogCommentTitle = rowDocumentChoiceFragmentDialogCommentTitle;
    this.rowDocumentChoiceFragmentDialogDataHolder = rowDocumentChoiceFragmentDialogDataHolder;
    this.rowDocumentChoiceFragmentDialogDelete = rowDocumentChoiceFragmentDialogDelete;
    this.rowDocumentChoiceFragmentDialogDocument = rowDocumentChoiceFragmentDialogDocument;
    this.rowDocumentChoiceFragmentDialogOperation = rowDocumentChoiceFragmentDialogOperation;
    this.rowDocumentChoiceFragmentDialogOperationTitle = rowDocumentChoiceFragmentDialogOperationTitle;
    this.rowDocumentChoiceFragmentDialogOrderNo = rowDocumentChoiceFragmentDialogOrderNo;
    this.rowDocumentChoiceFragmentDialogPayment = rowDocumentChoiceFragmentDialogPayment;
    this.rowDocumentChoiceFragmentDialogSum = rowDocumentChoiceFragmentDialogSum;
    this.rowDocumentChoiceFragmentDialogSumTitle = rowDocumentChoiceFragmentDialogSumTitle;
    this.rowDocumentChoiceFragmentDialogWarehouse = rowDocumentChoiceFragmentDialogWarehouse;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have no container to produce layout parameters
   * for, and the view is not added anywhere, so the caller must attach getRoot() itself.
   */
  @NonNull
  public static RowDocumentChoiceFragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDocumentChoiceFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, because LayoutInflater.inflate with
    // true would return the parent instead of the row root that bind needs; passing parent still
    // lets parameters of the parent's type be built.
    View root = inflater.inflate(R.layout.row_document_choice_fragment_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, since it is dereferenced here to add
    // the root by hand.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDocumentChoiceFragmentDialogBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed.
    int id;
    // Each step sets id, searches the descendants of rootView (not rootView itself) and breaks out
    // on null, so when several views are missing only the first in this order is reported; e.g. if
    // comment is found but comment_title is not, id is left at
    // R.id.row_document_choice_fragment_dialog_comment_title. A view found under an id but of
    // another type fails at the assignment with ClassCastException.
    missingId: {
      id = R.id.row_document_choice_fragment_dialog_comment;
      TextView rowDocumentChoiceFragmentDialogComment = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogComment == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_comment_title;
      TextView rowDocumentChoiceFragmentDialogCommentTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogCommentTitle == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_data_holder;
      LinearLayout rowDocumentChoiceFragmentDialogDataHolder = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogDataHolder == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_delete;
      ImageView rowDocumentChoiceFragmentDialogDelete = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogDelete == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_document;
      TextView rowDocumentChoiceFragmentDialogDocument = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogDocument == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_operation;
      TextView rowDocumentChoiceFragmentDialogOperation = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogOperation == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_operation_title;
      TextView rowDocumentChoiceFragmentDialogOperationTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogOperationTitle == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_order_no;
      TextView rowDocumentChoiceFragmentDialogOrderNo = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogOrderNo == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_payment;
      TextView rowDocumentChoiceFragmentDialogPayment = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogPayment == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_sum;
      TextView rowDocumentChoiceFragmentDialogSum = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogSum == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_sum_title;
      TextView rowDocumentChoiceFragmentDialogSumTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogSumTitle == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_warehouse;
      TextView rowDocumentChoiceFragmentDialogWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogWarehouse == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new RowDocumentChoiceFragmentDialogBinding((RelativeLayout) rootView,
          rowDocumentChoiceFragmentDialogComment, rowDocumentChoiceFragmentDialogCommentTitle,
          rowDocumentChoiceFragmentDialogDataHolder, rowDocumentChoiceFragmentDialogDelete,
          rowDocumentChoiceFragmentDialogDocument, rowDocumentChoiceFragmentDialogOperation,
          rowDocumentChoiceFragmentDialogOperationTitle, rowDocumentChoiceFragmentDialogOrderNo,
          rowDocumentChoiceFragmentDialogPayment, rowDocumentChoiceFragmentDialogSum,
          rowDocumentChoiceFragmentDialogSumTitle, rowDocumentChoiceFragmentDialogWarehouse);
    }
    // Reached only through a break; getResourceName turns the failing id into its full
    // package:type/entry name for the message, and the unchecked NullPointerException means
    // callers need no handler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
