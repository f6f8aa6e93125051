/*
 * Holds typed references to the views of the frg_request_document layout, so a screen can reach
 * each view without looking it up again. The inflate overloads build the view tree from
 * R.layout.frg_request_document, optionally add it to a parent, and pass the root to bind. bind
 * looks up all 40 required children by id and either builds the binding through the private
 * constructor or throws, naming the first id it could not find. Once built, the binding does not
 * change: every field is final and set once, and getRoot returns the ScrollView at the top. Many
 * fields pair a TableRow holder with a TextView value, alongside one AppCompatButton, one
 * ViewSwitcher and one EditText.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * The constructor is private and is only called from bind after every lookup has returned
 * non-null, so any instance has all 40 view fields and the root set. Implementing ViewBinding lets
 * generic code get the top view through getRoot without knowing this class.
 */
public final class FrgRequestDocumentBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. bind casts the root to ScrollView after all lookups
   * succeed, so a layout whose top element is a different view class fails there with a
   * ClassCastException rather than with the missing-view message.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The only button bound here, typed as AppCompatButton so callers can use its API without a
   * cast; the TableRow below it is bound separately so the whole row can be shown or hidden.
   */
  @NonNull
  public final AppCompatButton frgPosRequestContentIndicator;

  /**
   * Fields are declared in alphabetical order of their names, and the constructor parameters and
   * the lookups in bind follow the same order; keeping that order in all three places makes a
   * mismatch easy to spot.
   */
  @NonNull
  public final TableRow frgPosRequestContentIndicatorHolder;

  /**
   * This field and the next five pairs below (approval, confirmation and execution, each with a
   * comment and a date) each have a TableRow holder field followed by its TextView value field.
   */
  @NonNull
  public final TableRow labelPosRequestApprovalCommentHolder;

  @NonNull
  public final TextView labelPosRequestApprovalCommentValue;

  @NonNull
  public final TableRow labelPosRequestApprovalDateHolder;

  @NonNull
  public final TextView labelPosRequestApprovalDateValue;

  @NonNull
  public final TableRow labelPosRequestConfirmationCommentHolder;

  @NonNull
  public final TextView labelPosRequestConfirmationCommentValue;

  /**
   * The holder and value of one row are separate fields, so a caller that hides the row uses the
   * holder, while text goes on the value view.
   */
  @NonNull
  public final TableRow labelPosRequestConfirmationDateHolder;

  @NonNull
  public final TextView labelPosRequestConfirmationDateValue;

  @NonNull
  public final TableRow labelPosRequestExecutionCommentHolder;

  @NonNull
  public final TextView labelPosRequestExecutionCommentValue;

  @NonNull
  public final TableRow labelPosRequestExecutionDateHolder;

  @NonNull
  public final TextView labelPosRequestExecutionDateValue;

  /**
   * Both this TextView and the matching Value field are bound without a holder row, so any
   * visibility change has to be applied to each view on its own.
   */
  @NonNull
  public final TextView labelRequestToRepairBreakage;

  @NonNull
  public final TextView labelRequestToRepairBreakageValue;

  /**
   * One of several TextView fields whose name lacks the Value suffix; it is found and stored the
   * same way as the Value fields.
   */
  @NonNull
  public final TextView labelRequestToRepairComment;

  /**
   * A ViewSwitcher shows one of its children at a time; which children it has comes from the
   * layout resource, not from this class.
   */
  @NonNull
  public final ViewSwitcher labelRequestToRepairCommentSwitcher;

  /**
   * The only editable view in the binding; its declared type is EditText so callers can read and
   * set its text without casting.
   */
  @NonNull
  public final EditText labelRequestToRepairCommentValue;

  @NonNull
  public final TextView labelRequestToRepairCreationDateValue;

  /**
   * Because of the alphabetical order, this holder's value view is declared four fields further
   * down, after the M2 holder and value fields, not on the next line.
   */
  @NonNull
  public final TableRow labelRequestToRepairDateConfirmationHolder;

  @NonNull
  public final TableRow labelRequestToRepairDateConfirmationM2Holder;

  @NonNull
  public final TextView labelRequestToRepairDateConfirmationM2Value;

  @NonNull
  public final TextView labelRequestToRepairDateConfirmationValue;

  /**
   * Dismantling holder and value, bound as a TableRow and TextView pair like the rows above.
   */
  @NonNull
  public final TableRow labelRequestToRepairDismantlingHolder;

  @NonNull
  public final TextView labelRequestToRepairDismantlingValue;

  /**
   * These two value views have no holder field, so they cannot be hidden as a row through this
   * binding.
   */
  @NonNull
  public final TextView labelRequestToRepairExternalNumberValue;

  @NonNull
  public final TextView labelRequestToRepairFakeCallValue;

  /**
   * Holder row for the NeedConfirmationM2 value below; both are required by bind like every other
   * field.
   */
  @NonNull
  public final TableRow labelRequestToRepairNeedConfirmationM2Holder;

  @NonNull
  public final TextView labelRequestToRepairNeedConfirmationM2Value;

  @NonNull
  public final TextView labelRequestToRepairNumberValue;

  @NonNull
  public final TextView labelRequestToRepairOrgObjectValue;

  /**
   * Named as it stands in the layout id label_request_to_repair_pbcomment.
   */
  @NonNull
  public final TextView labelRequestToRepairPbcomment;

  @NonNull
  public final TextView labelRequestToRepairReason;

  /**
   * The Reason TextView above and this holder are separate fields; alphabetical order puts the
   * TextView first.
   */
  @NonNull
  public final TableRow labelRequestToRepairReasonHolder;

  /**
   * Repeatable, service center and status are bound as plain value views with no holder rows.
   */
  @NonNull
  public final TextView labelRequestToRepairRepeatableValue;

  @NonNull
  public final TextView labelRequestToRepairServiceCenterValue;

  @NonNull
  public final TextView labelRequestToRepairStatusValue;

  /**
   * Last holder and value pair; these are also the last two views looked up in bind.
   */
  @NonNull
  public final TableRow labelRequestToRepairWarrantyRepairHolder;

  @NonNull
  public final TextView labelRequestToRepairWarrantyRepairValue;

  /**
   * Parameters follow the field order exactly. Many are the same type (TextView or TableRow), so
   * swapping two of them in the call in bind would still compile and silently bind the wrong view;
   * keep the call and this list in step.
   */
  private FrgRequestDocumentBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton frgPosRequestContentIndicator,
      @NonNull TableRow frgPosRequestContentIndicatorHolder,
      @NonNull TableRow labelPosRequestApprovalCommentHolder,
      @NonNull TextView labelPosRequestApprovalCommentValue,
      @NonNull TableRow labelPosRequestApprovalDateHolder,
      @NonNull TextView labelPosRequestApprovalDateValue,
      @NonNull TableRow labelPosRequestConfirmationCommentHolder,
      @NonNull TextView labelPosRequestConfirmationCommentValue,
      @NonNull TableRow labelPosRequestConfirmationDateHolder,
      @NonNull TextView labelPosRequestConfirmationDateValue,
      @NonNull TableRow labelPosRequestExecutionCommentHolder,
      @NonNull TextView labelPosRequestExecutionCommentValue,
      @NonNull TableRow labelPosRequestExecutionDateHolder,
      @NonNull TextView labelPosRequestExecutionDateValue,
      @NonNull TextView labelRequestToRepairBreakage,
      @NonNull TextView labelRequestToRepairBreakageValue,
      @NonNull TextView labelRequestToRepairComment,
      @NonNull ViewSwitcher labelRequestToRepairCommentSwitcher,
      @NonNull EditText labelRequestToRepairCommentValue,
      @NonNull TextView labelRequestToRepairCreationDateValue,
      @NonNull TableRow labelRequestToRepairDateConfirmationHolder,
      @NonNull TableRow labelRequestToRepairDateConfirmationM2Holder,
      @NonNull TextView labelRequestToRepairDateConfirmationM2Value,
      @NonNull TextView labelRequestToRepairDateConfirmationValue,
      @NonNull TableRow labelRequestToRepairDismantlingHolder,
      @NonNull TextView labelRequestToRepairDismantlingValue,
      @NonNull TextView labelRequestToRepairExternalNumberValue,
      @NonNull TextView labelRequestToRepairFakeCallValue,
      @NonNull TableRow labelRequestToRepairNeedConfirmationM2Holder,
      @NonNull TextView labelRequestToRepairNeedConfirmationM2Value,
      @NonNull TextView labelRequestToRepairNumberValue,
      @NonNull TextView labelRequestToRepairOrgObjectValue,
      @NonNull TextView labelRequestToRepairPbcomment, @NonNull TextView labelRequestToRepairReason,
      @NonNull TableRow labelRequestToRepairReasonHolder,
      @NonNull TextView labelRequestToRepairRepeatableValue,
      @NonNull TextView labelRequestToRepairServiceCenterValue,
      @NonNull TextView labelRequestToRepairStatusValue,
      @NonNull TableRow labelRequestToRepairWarrantyRepairHolder,
      @NonNull TextView labelRequestToRepairWarrantyRepairValue) {
    // No null checks here: bind has already stopped on any missing view, and the constructor
    // cannot be called from anywhere else.
    this.rootView = rootView;
    this.frgPosRequestContentIndicator = frgPosRequestContentIndicator;
    this.frgPosRequestContentIndicatorHolder = frgPosRequestContentIndicatorHolder;
    this.labelPosRequestApprovalCommentHolder = labelPosRequestApprovalCommentHolder;
    this.labelPosRequestApprovalCommentValue = labelPosRequestApprovalCommentValue;
    this.labelPosRequestApprovalDateHolder = labelPosRequestApprovalDateHolder;
    this.labelPosRequestApprovalDateValue = labelPosRequestApprovalDateValue;
    this.labelPosRequestConfirmationCommentHolder = labelPosRequestConfirmationCommentHolder;
    this.labelPosRequestConfirmationCommentValue = labelPosRequestConfirmationCommentValue;
    this.labelPosRequestConfirmationDateHolder = labelPosRequestConfirmationDateHolder;
    this.labelPosRequestConfirmationDateValue = labelPosRequestConfirmationDateValue;
    this.labelPosRequestExecutionCommentHolder = labelPosRequestExecutionCommentHolder;
    this.labelPosRequestExecutionCommentValue = labelPosRequestExecutionCommentValue;
    this.labelPosRequestExecutionDateHolder = labelPosRequestExecutionDateHolder;
    this.labelPosRequestExecutionDateValue = labelPosRequestExecutionDateValue;
    this.labelRequestToRepairBreakage = labelRequestToRepairBreakage;
    this.labelRequestToRepairBreakageValue = labelRequestToRepairBreakageValue;
    this.labelRequestToRepairComment = labelRequestToRepairComment;
    this.labelRequestToRepairCommentSwitcher = labelRequestToRepairCommentSwitcher;
    this.labelRequestToRepairCommentValue = labelRequestToRepairCommentValue;
    this.labelRequestToRepairCreationDateValue = labelRequestToRepairCreationDateValue;
    this.labelRequestToRepairDateConfirmationHolder = labelRequestToRepairDateConfirmationHolder;
    this.labelRequestToRepairDateConfirmationM2Holder = labelRequestToRepairDateConfirmationM2Holder;
    this.labelRequestToRepairDateConfirmationM2Value = labelRequestToRepairDateConfirmationM2Value;
    this.labelRequestToRepairDateConfirmationValue = labelRequestToRepairDateConfirmationValue;
    this.labelRequestToRepairDismantlingHolder = labelRequestToRepairDismantlingHolder;
    this.labelRequestToRepairDismantlingValue = labelRequestToRepairDismantlingValue;
    this.labelRequestToRepairExternalNumberValue = labelRequestToRepairExternalNumberValue;
    this.labelRequestToRepairFakeCallValue = labelRequestToRepairFakeCallValue;
    this.labelRequestToRepairNeedConfirmationM2Holder = labelRequestToRepairNeedConfirmationM2Holder;
    this.labelRequestToRepairNeedConfirmationM2Value = labelRequestToRepairNeedConfirmationM2Value;
    this.labelRequestToRepairNumberValue = labelRequestToRepairNumberValue;
    this.labelRequestToRepairOrgObjectValue = labelRequestToRepairOrgObjectValue;
    this.labelRequestToRepairPbcomment = labelRequestToRepairPbcomment;
    this.labelRequestToRepairReason = labelRequestToRepairReason;
    this.labelRequestToRepairReasonHolder = labelRequestToRepairReasonHolder;
    this.labelRequestToRepairRepeatableValue = labelRequestToRepairRepeatableValue;
    this.labelRequestToRepairServiceCenterValue = labelRequestToRepairServiceCenterValue;
    this.labelRequestToRepairStatusValue = labelRequestToRepairStatusValue;
    this.labelRequestToRepairWarrantyRepairHolder = labelRequestToRepairWarrantyRepairHolder;
    this.labelRequestToRepairWarrantyRepairValue = labelRequestToRepairWarrantyRepairValue;
  }

  /**
   * Satisfies ViewBinding.getRoot with the narrower ScrollView return type, so callers get the
   * concrete class without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    // The same object that was passed to bind; every other field refers to a descendant found
    // beneath it.
    return rootView;
  }

  /**
   * With no parent, LayoutInflater cannot build layout params for the root from its layout_*
   * attributes. The caller gets an unattached tree and must add it to a container itself.
   */
  @NonNull
  public static FrgRequestDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because parent.addView is called
   * directly on it.
   */
  @NonNull
  public static FrgRequestDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. With attachToRoot set to true,
    // LayoutInflater.inflate returns the parent rather than the new root, and bind would then
    // search and cast the wrong view. Passing parent still lets the root get matching layout
    // params.
    View root = inflater.inflate(R.layout.frg_request_document, parent, false);
    // Attaching by hand after inflating keeps root pointing at the ScrollView while giving the
    // same end result as inflating with attachment.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any view missing from the inflated layout makes bind throw here, so inflate never returns a
    // partly filled binding.
    return bind(root);
  }

  /**
   * Accepts any view whose tree was inflated from this layout, not only one made by inflate, as
   * long as its top view is a ScrollView and all 40 ids are present below it.
   */
  @NonNull
  public static FrgRequestDocumentBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Any break jumps past the return to the throw at the end. Because id is assigned just before
    // each lookup, it still holds the failing id when control leaves the labelled block.
    missingId: {
      // ViewBindings.findChildViewById searches below rootView and returns null when no descendant
      // has the id. The result is assigned to the declared type, so a view with the right id but a
      // different class fails with a ClassCastException, not a null.
      id = R.id.frg_pos_request_content_indicator;
      AppCompatButton frgPosRequestContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestContentIndicator == null) {
        break missingId;
      }

      // Lookups run in field order. The order only matters when several ids are missing: the one
      // checked first is reported and the later ones are never tried.
      id = R.id.frg_pos_request_content_indicator_holder;
      TableRow frgPosRequestContentIndicatorHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestContentIndicatorHolder == null) {
        break missingId;
      }

      id = R.id.label_pos_request_approval_comment_holder;
      TableRow labelPosRequestApprovalCommentHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestApprovalCommentHolder == null) {
        break missingId;
      }

      id = R.id.label_pos_request_approval_comment_value;
      TextView labelPosRequestApprovalCommentValue = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestApprovalCommentValue == null) {
        break missingId;
      }

      id = R.id.label_pos_request_approval_date_holder;
      TableRow labelPosRequestApprovalDateHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestApprovalDateHolder == null) {
        break missingId;
      }

      id = R.id.label_pos_request_approval_date_value;
      TextView labelPosRequestApprovalDateValue = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestApprovalDateValue == null) {
        break missingId;
      }

      // Each step has the same three parts, setting id, looking up, then breaking on null. A new
      // view needs all three, plus a field and a constructor parameter in matching positions.
      id = R.id.label_pos_request_confirmation_comment_holder;
      TableRow labelPosRequestConfirmationCommentHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestConfirmationCommentHolder == null) {
        break missingId;
      }

      id = R.id.label_pos_request_confirmation_comment_value;
      TextView labelPosRequestConfirmationCommentValue = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestConfirmationCommentValue == null) {
        break missingId;
      }

      id = R.id.label_pos_request_confirmation_date_holder;
      TableRow labelPosRequestConfirmationDateHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestConfirmationDateHolder == null) {
        break missingId;
      }

      id = R.id.label_pos_request_confirmation_date_value;
      TextView labelPosRequestConfirmationDateValue = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestConfirmationDateValue == null) {
        break missingId;
      }

      id = R.id.label_pos_request_execution_comment_holder;
      TableRow labelPosRequestExecutionCommentHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestExecutionCommentHolder == null) {
        break missingId;
      }

      id = R.id.label_pos_request_execution_comment_value;
      TextView labelPosRequestExecutionCommentValue = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestExecutionCommentValue == null) {
        break missingId;
      }

      id = R.id.label_pos_request_execution_date_holder;
      TableRow labelPosRequestExecutionDateHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestExecutionDateHolder == null) {
        break missingId;
      }

      id = R.id.label_pos_request_execution_date_value;
      TextView labelPosRequestExecutionDateValue = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestExecutionDateValue == null) {
        break missingId;
      }

      // From here on the lookups cover the RequestToRepair views, still in alphabetical order of
      // their field names.
      id = R.id.label_request_to_repair_breakage;
      TextView labelRequestToRepairBreakage = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairBreakage == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_breakage_value;
      TextView labelRequestToRepairBreakageValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairBreakageValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_comment;
      TextView labelRequestToRepairComment = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairComment == null) {
        break missingId;
      }

      // Worked case: if the layout has no view with id label_request_to_repair_comment_switcher,
      // the first 17 lookups succeed, this 18th returns null, and id still holds this id when
      // control breaks out of the block. The message then ends with its resource name.
      id = R.id.label_request_to_repair_comment_switcher;
      ViewSwitcher labelRequestToRepairCommentSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairCommentSwitcher == null) {
        break missingId;
      }

      // The search is not limited to direct children of rootView, so a view nested inside another
      // bound view is still found.
      id = R.id.label_request_to_repair_comment_value;
      EditText labelRequestToRepairCommentValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairCommentValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_creation_date_value;
      TextView labelRequestToRepairCreationDateValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairCreationDateValue == null) {
        break missingId;
      }

      // Holder lookups come before their value lookups only where the alphabetical order puts them
      // first; the search itself does not depend on order.
      id = R.id.label_request_to_repair_date_confirmation_holder;
      TableRow labelRequestToRepairDateConfirmationHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairDateConfirmationHolder == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_date_confirmation_m2_holder;
      TableRow labelRequestToRepairDateConfirmationM2Holder = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairDateConfirmationM2Holder == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_date_confirmation_m2_value;
      TextView labelRequestToRepairDateConfirmationM2Value = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairDateConfirmationM2Value == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_date_confirmation_value;
      TextView labelRequestToRepairDateConfirmationValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairDateConfirmationValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_dismantling_holder;
      TableRow labelRequestToRepairDismantlingHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairDismantlingHolder == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_dismantling_value;
      TextView labelRequestToRepairDismantlingValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairDismantlingValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_external_number_value;
      TextView labelRequestToRepairExternalNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairExternalNumberValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_fake_call_value;
      TextView labelRequestToRepairFakeCallValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairFakeCallValue == null) {
        break missingId;
      }

      // Like every other view here, these M2 rows are required, so a layout variant without them
      // cannot use this binding.
      id = R.id.label_request_to_repair_need_confirmation_m2_holder;
      TableRow labelRequestToRepairNeedConfirmationM2Holder = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairNeedConfirmationM2Holder == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_need_confirmation_m2_value;
      TextView labelRequestToRepairNeedConfirmationM2Value = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairNeedConfirmationM2Value == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_number_value;
      TextView labelRequestToRepairNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairNumberValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_org_object_value;
      TextView labelRequestToRepairOrgObjectValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOrgObjectValue == null) {
        break missingId;
      }

      // The id spelling must match the layout exactly; a renamed id in the layout is caught here
      // as a missing view.
      id = R.id.label_request_to_repair_pbcomment;
      TextView labelRequestToRepairPbcomment = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairPbcomment == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_reason;
      TextView labelRequestToRepairReason = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairReason == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_reason_holder;
      TableRow labelRequestToRepairReasonHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairReasonHolder == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_repeatable_value;
      TextView labelRequestToRepairRepeatableValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairRepeatableValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_service_center_value;
      TextView labelRequestToRepairServiceCenterValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairServiceCenterValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_status_value;
      TextView labelRequestToRepairStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairStatusValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_warranty_repair_holder;
      TableRow labelRequestToRepairWarrantyRepairHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairWarrantyRepairHolder == null) {
        break missingId;
      }

      // Fortieth and last lookup; passing it means no break happened.
      id = R.id.label_request_to_repair_warranty_repair_value;
      TextView labelRequestToRepairWarrantyRepairValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairWarrantyRepairValue == null) {
        break missingId;
      }

      // Reached only when all 40 lookups returned non-null. The cast to ScrollView is the last
      // check, and it fails if the layout's top view is of another class.
      return new FrgRequestDocumentBinding((ScrollView) rootView, frgPosRequestContentIndicator,
          frgPosRequestContentIndicatorHolder, labelPosRequestApprovalCommentHolder,
          labelPosRequestApprovalCommentValue, labelPosRequestApprovalDateHolder,
          labelPosRequestApprovalDateValue, labelPosRequestConfirmationCommentHolder,
          labelPosRequestConfirmationCommentValue, labelPosRequestConfirmationDateHolder,
          labelPosRequestConfirmationDateValue, labelPosRequestExecutionCommentHolder,
          labelPosRequestExecutionCommentValue, labelPosRequestExecutionDateHolder,
          labelPosRequestExecutionDateValue, labelRequestToRepairBreakage,
          labelRequestToRepairBreakageValue, labelRequestToRepairComment,
          labelRequestToRepairCommentSwitcher, labelRequestToRepairCommentValue,
          labelRequestToRepairCreationDateValue, labelRequestToRepairDateConfirmationHolder,
          labelRequestToRepairDateConfirmationM2Holder, labelRequestToRepairDateConfirmationM2Value,
          labelRequestToRepairDateConfirmationValue, labelRequestToRepairDismantlingHolder,
          labelRequestToRepairDismantlingValue, labelRequestToRepairExternalNumberValue,
          labelRequestToRepairFakeCallValue, labelRequestToRepairNeedConfirmationM2Holder,
          labelRequestToRepairNeedConfirmationM2Value, labelRequestToRepairNumberValue,
          labelRequestToRepairOrgObjectValue, labelRequestToRepairPbcomment,
          labelRequestToRepairReason, labelRequestToRepairReasonHolder,
          labelRequestToRepairRepeatableValue, labelRequestToRepairServiceCenterValue,
          labelRequestToRepairStatusValue, labelRequestToRepairWarrantyRepairHolder,
          labelRequestToRepairWarrantyRepairValue);
    }
    // Turns the numeric id into its full resource name, in the form package:id/entry, so the
    // message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps bind's @NonNull contract. For the switcher
    // case above, the message reads Missing required view with ID: followed by the name ending in
    // id/label_request_to_repair_comment_switcher.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
