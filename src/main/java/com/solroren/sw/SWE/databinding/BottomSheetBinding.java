/*
 * Wraps the views of the bottom_sheet layout so callers reach each one through a typed, non-null
 * field instead of repeated id lookups. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or passes an already inflated root straight to bind.
 * bind looks up every required child in a fixed order and builds the instance through the private
 * constructor only when all are found. Otherwise it throws, naming the first absent id. The root
 * itself must be a LinearLayout, and it is exposed both through getRoot and through the
 * bottomSheet field.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class BottomSheetBinding implements ViewBinding {
  /**
   * Top of the view tree; bind casts the passed-in root to LinearLayout and stores it here, so it
   * is the same object that bottomSheet holds.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addDocument;

  /**
   * Not a child lookup: bind assigns the root view itself here, so bottomSheet and getRoot()
   * return one object, and a change made through one (visibility, layout params) shows through the
   * other.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final ImageView chevronUpDown;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final ConstraintLayout docPrefNavContainer;

  @NonNull
  public final TextView documentNumber;

  @NonNull
  public final ImageView edit;

  /**
   * A ConstraintLayout Guideline, a positioning helper that other constraint children can attach
   * to; it is bound like any other view and must be present for bind to succeed.
   */
  @NonNull
  public final Guideline line1;

  @NonNull
  public final ImageView nextDocument;

  @NonNull
  public final ImageView nextPage;

  /**
   * A ConstraintLayout Group, which applies its own visibility to the views it references, so
   * toggling it affects several children at once.
   */
  @NonNull
  public final Group operationGroup;

  @NonNull
  public final TextView orderSum;

  @NonNull
  public final ImageView previousDocument;

  @NonNull
  public final ImageView previousPage;

  @NonNull
  public final ImageView promo;

  @NonNull
  public final TextView rowBsDeliveryDate;

  @NonNull
  public final TextView rowBsDeliveryDateCaption;

  @NonNull
  public final TextView rowBsOlAddr;

  @NonNull
  public final TextView rowBsOlAddrCaption;

  @NonNull
  public final TextView rowBsOlCode;

  @NonNull
  public final TextView rowBsOlCodeCaption;

  @NonNull
  public final TextView rowBsOlName;

  @NonNull
  public final TextView rowBsOlNameCaption;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDepositSum;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDepositSumTitle;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogComment;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogCommentTitle;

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

  /**
   * Typed as plain View rather than a widget subclass, so the lookup accepts any view class
   * carrying this id.
   */
  @NonNull
  public final View rowDocumentChoiceFragmentDialogSeparator;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogSumAllDocuments;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogSumAllDocumentsTitle;

  @NonNull
  public final TextView rowDocumentChoiceFragmentDialogWarehouse;

  @NonNull
  public final TextView rowDocumentChoiceFragmentReturnableSum;

  @NonNull
  public final TextView rowDocumentChoiceFragmentReturnableSumTitle;

  @NonNull
  public final ImageView saveForDraft;

  @NonNull
  public final TextView textDocument;

  @NonNull
  public final TextView textPayment;

  @NonNull
  public final TextView textWarehouse;

  /**
   * Private so bind is the only way to get an instance, which is what makes every non-null
   * annotation on the fields hold; the argument order must match the call in bind exactly, since
   * many neighbouring parameters share a type and a swap would still compile.
   */
  private BottomSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView addDocument,
      @NonNull LinearLayout bottomSheet, @NonNull ImageView chevronUpDown, @NonNull ImageView delete,
      @NonNull ConstraintLayout docPrefNavContainer, @NonNull TextView documentNumber,
      @NonNull ImageView edit, @NonNull Guideline line1, @NonNull ImageView nextDocument,
      @NonNull ImageView nextPage, @NonNull Group operationGroup, @NonNull TextView orderSum,
      @NonNull ImageView previousDocument, @NonNull ImageView previousPage,
      @NonNull ImageView promo, @NonNull TextView rowBsDeliveryDate,
      @NonNull TextView rowBsDeliveryDateCaption, @NonNull TextView rowBsOlAddr,
      @NonNull TextView rowBsOlAddrCaption, @NonNull TextView rowBsOlCode,
      @NonNull TextView rowBsOlCodeCaption, @NonNull TextView rowBsOlName,
      @NonNull TextView rowBsOlNameCaption, @NonNull TextView rowDocumentChoiceFragmentDepositSum,
      @NonNull TextView rowDocumentChoiceFragmentDepositSumTitle,
      @NonNull TextView rowDocumentChoiceFragmentDialogComment,
      @NonNull TextView rowDocumentChoiceFragmentDialogCommentTitle,
      @NonNull TextView rowDocumentChoiceFragmentDialogDocument,
      @NonNull TextView rowDocumentChoiceFragmentDialogOperation,
      @NonNull TextView rowDocumentChoiceFragmentDialogOperationTitle,
      @NonNull TextView rowDocumentChoiceFragmentDialogOrderNo,
      @NonNull TextView rowDocumentChoiceFragmentDialogPayment,
      @NonNull View rowDocumentChoiceFragmentDialogSeparator,
      @NonNull TextView rowDocumentChoiceFragmentDialogSumAllDocuments,
      @NonNull TextView rowDocumentChoiceFragmentDialogSumAllDocumentsTitle,
      @NonNull TextView rowDocumentChoiceFragmentDialogWarehouse,
      @NonNull TextView rowDocumentChoiceFragmentReturnableSum,
      @NonNull TextView rowDocumentChoiceFragmentReturnableSumTitle,
      @NonNull ImageView saveForDraft, @NonNull TextView textDocument,
      @NonNull TextView textPayment, @NonNull TextView textWarehouse) {
    this.rootView = rootView;
    this.addDocument = addDocument;
    this.bottomSheet = bottomSheet;
    this.chevronUpDown = chevronUpDown;
    this.delete = delete;
    this.docPrefNavContainer = docPrefNavContainer;
    this.documentNumber = documentNumber;
    this.edit = edit;
    this.line1 = line1;
    this.nextDocument = nextDocument;
    this.nextPage = nextPage;
    this.operationGroup = operationGroup;
    this.orderSum = orderSum;
    this.previousDocument = previousDocument;
    this.previousPage = previousPage;
    this.promo = promo;
    this.rowBsDeliveryDate = rowBsDeliveryDate;
    this.rowBsDeliveryDateCaption = rowBsDeliveryDateCaption;
    this.rowBsOlAddr = rowBsOlAddr;
    this.rowBsOlAddrCaption = rowBsOlAddrCaption;
    this.rowBsOlCode = rowBsOlCode;
    this.rowBsOlCodeCaption = rowBsOlCodeCaption;
    this.rowBsOlName = rowBsOlName;
    this.rowBsOlNameCaption = rowBsOlNameCaption;
    this.rowDocumentChoiceFragmentDepositSum = rowDocumentChoiceFragmentDepositSum;
    this.rowDocumentChoiceFragmentDepositSumTitle = rowDocumentChoiceFragmentDepositSumTitle;
    this.rowDocumentChoiceFragmentDialogComment = rowDocumentChoiceFragmentDialogComment;
    this.rowDocumentChoiceFragmentDialogCommentTitle = rowDocumentChoiceFragmentDialogCommentTitle;
    this.rowDocumentChoiceFragmentDialogDocument = rowDocumentChoiceFragmentDialogDocument;
    this.rowDocumentChoiceFragmentDialogOperation = rowDocumentChoiceFragmentDialogOperation;
    this.rowDocumentChoiceFragmentDialogOperationTitle = rowDocumentChoiceFragmentDialogOperationTitle;
    this.rowDocumentChoiceFragmentDialogOrderNo = rowDocumentChoiceFragmentDialogOrderNo;
    this.rowDocumentChoiceFragmentDialogPayment = rowDocumentChoiceFragmentDialogPayment;
    this.rowDocumentChoiceFragmentDialogSeparator = rowDocumentChoiceFragmentDialogSeparator;
    this.rowDocumentChoiceFragmentDialogSumAllDocuments = rowDocumentChoiceFragmentDialogSumAllDocuments;
    this.rowDocumentChoiceFragmentDialogSumAllDocumentsTitle = rowDocumentChoiceFragmentDialogSumAllDocumentsTitle;
    this.rowDocumentChoiceFragmentDialogWarehouse = rowDocumentChoiceFragmentDialogWarehouse;
    this.rowDocumentChoiceFragmentReturnableSum = rowDocumentChoiceFragmentReturnableSum;
    this.rowDocumentChoiceFragmentReturnableSumTitle = rowDocumentChoiceFragmentReturnableSumTitle;
    this.saveForDraft = saveForDraft;
    this.textDocument = textDocument;
    this.textPayment = textPayment;
    this.textWarehouse = textWarehouse;
  }

  /**
   * Satisfies ViewBinding with the narrower LinearLayout type, so callers need no cast to add the
   * sheet to a container or set its layout params.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the layout's root is inflated without a parent to generate its layout
   * params, so the root element's layout_ attributes are not applied and the caller supplies
   * params when adding it somewhere.
   */
  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent,
   * parent.addView throws NullPointerException after the layout has already been inflated.
   */
  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout params
    // and the call returns the layout's own root rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.bottom_sheet, parent, false);
    // Attaches by hand before binding, so the view is already in the parent even if bind then
    // throws for a missing child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view inflated from bottom_sheet, whether by the inflate methods or elsewhere.
   * Lookups run in the same order as the field list, and each one updates id before searching, so
   * the value left in id at a break is the first one that failed.
   */
  @NonNull
  public static BottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The labeled block lets every failure jump to one shared error path with break, while success
    // leaves through the return at its end, so code after the block runs only on failure.
    missingId: {
      // id is set before each lookup so that, on failure, it already holds the id that was
      // searched for.
      id = R.id.addDocument;
      // findChildViewById searches rootView's children and their descendants, not rootView itself,
      // and returns the first match in child order if an id occurs more than once; the result is
      // cast to the declared type, so a view with this id of another class throws
      // ClassCastException instead of reaching the missing-id path.
      ImageView addDocument = ViewBindings.findChildViewById(rootView, id);
      if (addDocument == null) {
        break missingId;
      }

      // No lookup for the sheet itself: the root is cast directly, so a root that is not a
      // LinearLayout throws ClassCastException here, after addDocument has already been found.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      // Worked case: if addDocument is found but no view with chevron_up_down exists, id holds
      // R.id.chevron_up_down when the break fires and the message names that resource; delete and
      // every later id are never searched.
      id = R.id.chevron_up_down;
      ImageView chevronUpDown = ViewBindings.findChildViewById(rootView, id);
      if (chevronUpDown == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.doc_pref_nav_container;
      ConstraintLayout docPrefNavContainer = ViewBindings.findChildViewById(rootView, id);
      if (docPrefNavContainer == null) {
        break missingId;
      }

      id = R.id.document_number;
      TextView documentNumber = ViewBindings.findChildViewById(rootView, id);
      if (documentNumber == null) {
        break missingId;
      }

      id = R.id.edit;
      ImageView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      // A Guideline draws nothing, yet it is still required; dropping it from the layout makes
      // bind fail here.
      id = R.id.line_1;
      Guideline line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.nextDocument;
      ImageView nextDocument = ViewBindings.findChildViewById(rootView, id);
      if (nextDocument == null) {
        break missingId;
      }

      id = R.id.nextPage;
      ImageView nextPage = ViewBindings.findChildViewById(rootView, id);
      if (nextPage == null) {
        break missingId;
      }

      id = R.id.operation_group;
      Group operationGroup = ViewBindings.findChildViewById(rootView, id);
      if (operationGroup == null) {
        break missingId;
      }

      id = R.id.order_sum;
      TextView orderSum = ViewBindings.findChildViewById(rootView, id);
      if (orderSum == null) {
        break missingId;
      }

      id = R.id.previousDocument;
      ImageView previousDocument = ViewBindings.findChildViewById(rootView, id);
      if (previousDocument == null) {
        break missingId;
      }

      id = R.id.previousPage;
      ImageView previousPage = ViewBindings.findChildViewById(rootView, id);
      if (previousPage == null) {
        break missingId;
      }

      id = R.id.promo;
      ImageView promo = ViewBindings.findChildViewById(rootView, id);
      if (promo == null) {
        break missingId;
      }

      id = R.id.row_bs_delivery_date;
      TextView rowBsDeliveryDate = ViewBindings.findChildViewById(rootView, id);
      if (rowBsDeliveryDate == null) {
        break missingId;
      }

      id = R.id.row_bs_delivery_date_caption;
      TextView rowBsDeliveryDateCaption = ViewBindings.findChildViewById(rootView, id);
      if (rowBsDeliveryDateCaption == null) {
        break missingId;
      }

      id = R.id.row_bs_ol_addr;
      TextView rowBsOlAddr = ViewBindings.findChildViewById(rootView, id);
      if (rowBsOlAddr == null) {
        break missingId;
      }

      id = R.id.row_bs_ol_addr_caption;
      TextView rowBsOlAddrCaption = ViewBindings.findChildViewById(rootView, id);
      if (rowBsOlAddrCaption == null) {
        break missingId;
      }

      id = R.id.row_bs_ol_code;
      TextView rowBsOlCode = ViewBindings.findChildViewById(rootView, id);
      if (rowBsOlCode == null) {
        break missingId;
      }

      id = R.id.row_bs_ol_code_caption;
      TextView rowBsOlCodeCaption = ViewBindings.findChildViewById(rootView, id);
      if (rowBsOlCodeCaption == null) {
        break missingId;
      }

      id = R.id.row_bs_ol_name;
      TextView rowBsOlName = ViewBindings.findChildViewById(rootView, id);
      if (rowBsOlName == null) {
        break missingId;
      }

      id = R.id.row_bs_ol_name_caption;
      TextView rowBsOlNameCaption = ViewBindings.findChildViewById(rootView, id);
      if (rowBsOlNameCaption == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_deposit_sum;
      TextView rowDocumentChoiceFragmentDepositSum = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDepositSum == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_deposit_sum_title;
      TextView rowDocumentChoiceFragmentDepositSumTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDepositSumTitle == null) {
        break missingId;
      }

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

      id = R.id.row_document_choice_fragment_dialog_separator;
      View rowDocumentChoiceFragmentDialogSeparator = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogSeparator == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_sum_all_documents;
      TextView rowDocumentChoiceFragmentDialogSumAllDocuments = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogSumAllDocuments == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_sum_all_documents_title;
      TextView rowDocumentChoiceFragmentDialogSumAllDocumentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogSumAllDocumentsTitle == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_dialog_warehouse;
      TextView rowDocumentChoiceFragmentDialogWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentDialogWarehouse == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_returnable_sum;
      TextView rowDocumentChoiceFragmentReturnableSum = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentReturnableSum == null) {
        break missingId;
      }

      id = R.id.row_document_choice_fragment_returnable_sum_title;
      TextView rowDocumentChoiceFragmentReturnableSumTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowDocumentChoiceFragmentReturnableSumTitle == null) {
        break missingId;
      }

      id = R.id.save_for_draft;
      ImageView saveForDraft = ViewBindings.findChildViewById(rootView, id);
      if (saveForDraft == null) {
        break missingId;
      }

      id = R.id.textDocument;
      TextView textDocument = ViewBindings.findChildViewById(rootView, id);
      if (textDocument == null) {
        break missingId;
      }

      id = R.id.text_payment;
      TextView textPayment = ViewBindings.findChildViewById(rootView, id);
      if (textPayment == null) {
        break missingId;
      }

      // Last required lookup; getting past it means every field of the binding will receive a
      // non-null value.
      id = R.id.text_warehouse;
      TextView textWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (textWarehouse == null) {
        break missingId;
      }

      // rootView is cast again for the root field instead of reusing bottomSheet; both arguments
      // refer to the same object.
      return new BottomSheetBinding((LinearLayout) rootView, addDocument, bottomSheet,
          chevronUpDown, delete, docPrefNavContainer, documentNumber, edit, line1, nextDocument,
          nextPage, operationGroup, orderSum, previousDocument, previousPage, promo,
          rowBsDeliveryDate, rowBsDeliveryDateCaption, rowBsOlAddr, rowBsOlAddrCaption, rowBsOlCode,
          rowBsOlCodeCaption, rowBsOlName, rowBsOlNameCaption, rowDocumentChoiceFragmentDepositSum,
          rowDocumentChoiceFragmentDepositSumTitle, rowDocumentChoiceFragmentDialogComment,
          rowDocumentChoiceFragmentDialogCommentTitle, rowDocumentChoiceFragmentDialogDocument,
          rowDocumentChoiceFragmentDialogOperation, rowDocumentChoiceFragmentDialogOperationTitle,
          rowDocumentChoiceFragmentDialogOrderNo, rowDocumentChoiceFragmentDialogPayment,
          rowDocumentChoiceFragmentDialogSeparator, rowDocumentChoiceFragmentDialogSumAllDocuments,
          rowDocumentChoiceFragmentDialogSumAllDocumentsTitle, rowDocumentChoiceFragmentDialogWarehouse,
          rowDocumentChoiceFragmentReturnableSum, rowDocumentChoiceFragmentReturnableSumTitle,
          saveForDraft, textDocument, textPayment, textWarehouse);
    }
    // getResourceName turns the numeric id back into its full package:type/entry resource name, so
    // the message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers catching that type also catch a layout that lacks
    // a required view; nothing is returned on this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
