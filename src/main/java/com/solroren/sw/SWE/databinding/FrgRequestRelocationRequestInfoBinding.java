/*
 * Ties the layout frg_request_relocation_request_info to typed references for 38 of its views: one
 * AppCompatButton and a set of TableRow and TextView views, all held under a ScrollView root.
 * Callers either inflate the layout through inflate or hand an already inflated root to bind. bind
 * looks up each view by its ID in a fixed order and stops at the first one that is absent,
 * throwing with that ID's resource name. A binding is only built once every lookup has succeeded.
 * Its fields are final, so it keeps pointing at the same view objects for as long as it lives.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Holds no state beyond the views found by bind; the only way to get an instance is through bind
 * or the inflate methods, since the constructor is private.
 */
public final class FrgRequestRelocationRequestInfoBinding implements ViewBinding {
  /**
   * The view bind was given, kept as a ScrollView because bind casts it before building the
   * binding; it is exposed only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The only AppCompatButton in the binding, so the view with this ID must be an AppCompatButton
   * or a subclass, or the typed lookup in bind fails on the cast.
   */
  @NonNull
  public final AppCompatButton frgPosRequestContentIndicator;

  /**
   * Declared as TableRow, so bind needs the view with the matching ID to be a TableRow or
   * subclass, not just any view.
   */
  @NonNull
  public final TableRow frgPosRequestContentIndicatorHolder;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoComment;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoDate;

  @NonNull
  public final TableRow frgRequestRelocationRequestInfoDocsRow;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoExportStatus;

  @NonNull
  public final TableRow frgRequestRelocationRequestInfoExportStatusHolder;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoGeographyLevel;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoGeographyObject;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoNoEquipment;

  @NonNull
  public final TableRow frgRequestRelocationRequestInfoNoEquipmentRow;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoOrgStructureLevel;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoParentObject;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoPlannedDate;

  /**
   * The label and the value beside it are bound as separate TextViews, so text and visibility can
   * be set on each one independently.
   */
  @NonNull
  public final TextView frgRequestRelocationRequestInfoPlannedDateLabel;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoProject;

  @NonNull
  public final TableRow frgRequestRelocationRequestInfoProjectHolder;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoProjectReservedDate;

  @NonNull
  public final TableRow frgRequestRelocationRequestInfoProjectReservedDateHolder;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoRealDate;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoRealDateLabel;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoRefusalReason;

  @NonNull
  public final TextView frgRequestRelocationRequestInfoRemovedReason;

  @NonNull
  public final TableRow frgRequestRelocationRequestInfoRemovedReasonRow;

  @NonNull
  public final TextView frgRequestRelocationWorkTypes;

  @NonNull
  public final TableRow frgRequestRelocationWorkTypesHolder;

  /**
   * Despite the label prefix, these fields follow the same pattern as the rest: each Holder is a
   * TableRow and each Value is a TextView, and bind requires all of them.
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
   * Only bind calls this, passing the views positionally. Many parameters share a type, so
   * swapping two TextView arguments would still compile but would point fields at the wrong views;
   * the argument order in bind must track this list.
   */
  private FrgRequestRelocationRequestInfoBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton frgPosRequestContentIndicator,
      @NonNull TableRow frgPosRequestContentIndicatorHolder,
      @NonNull TextView frgRequestRelocationRequestInfoComment,
      @NonNull TextView frgRequestRelocationRequestInfoDate,
      @NonNull TableRow frgRequestRelocationRequestInfoDocsRow,
      @NonNull TextView frgRequestRelocationRequestInfoExportStatus,
      @NonNull TableRow frgRequestRelocationRequestInfoExportStatusHolder,
      @NonNull TextView frgRequestRelocationRequestInfoGeographyLevel,
      @NonNull TextView frgRequestRelocationRequestInfoGeographyObject,
      @NonNull TextView frgRequestRelocationRequestInfoNoEquipment,
      @NonNull TableRow frgRequestRelocationRequestInfoNoEquipmentRow,
      @NonNull TextView frgRequestRelocationRequestInfoOrgStructureLevel,
      @NonNull TextView frgRequestRelocationRequestInfoParentObject,
      @NonNull TextView frgRequestRelocationRequestInfoPlannedDate,
      @NonNull TextView frgRequestRelocationRequestInfoPlannedDateLabel,
      @NonNull TextView frgRequestRelocationRequestInfoProject,
      @NonNull TableRow frgRequestRelocationRequestInfoProjectHolder,
      @NonNull TextView frgRequestRelocationRequestInfoProjectReservedDate,
      @NonNull TableRow frgRequestRelocationRequestInfoProjectReservedDateHolder,
      @NonNull TextView frgRequestRelocationRequestInfoRealDate,
      @NonNull TextView frgRequestRelocationRequestInfoRealDateLabel,
      @NonNull TextView frgRequestRelocationRequestInfoRefusalReason,
      @NonNull TextView frgRequestRelocationRequestInfoRemovedReason,
      @NonNull TableRow frgRequestRelocationRequestInfoRemovedReasonRow,
      @NonNull TextView frgRequestRelocationWorkTypes,
      @NonNull TableRow frgRequestRelocationWorkTypesHolder,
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
      @NonNull TextView labelPosRequestExecutionDateValue) {
    // Stores the cast root that getRoot returns; the other assignments copy each found view into
    // the field of the same name.
    this.rootView = rootView;
    this.frgPosRequestContentIndicator = frgPosRequestContentIndicator;
    this.frgPosRequestContentIndicatorHolder = frgPosRequestContentIndicatorHolder;
    this.frgRequestRelocationRequestInfoComment = frgRequestRelocationRequestInfoComment;
    this.frgRequestRelocationRequestInfoDate = frgRequestRelocationRequestInfoDate;
    this.frgRequestRelocationRequestInfoDocsRow = frgRequestRelocationRequestInfoDocsRow;
    this.frgRequestRelocationRequestInfoExportStatus = frgRequestRelocationRequestInfoExportStatus;
    this.frgRequestRelocationRequestInfoExportStatusHolder = frgRequestRelocationRequestInfoExportStatusHolder;
    this.frgRequestRelocationRequestInfoGeographyLevel = frgRequestRelocationRequestInfoGeographyLevel;
    this.frgRequestRelocationRequestInfoGeographyObject = frgRequestRelocationRequestInfoGeographyObject;
    this.frgRequestRelocationRequestInfoNoEquipment = frgRequestRelocationRequestInfoNoEquipment;
    this.frgRequestRelocationRequestInfoNoEquipmentRow = frgRequestRelocationRequestInfoNoEquipmentRow;
    this.frgRequestRelocationRequestInfoOrgStructureLevel = frgRequestRelocationRequestInfoOrgStructureLevel;
    this.frgRequestRelocationRequestInfoParentObject = frgRequestRelocationRequestInfoParentObject;
    this.frgRequestRelocationRequestInfoPlannedDate = frgRequestRelocationRequestInfoPlannedDate;
    this.frgRequestRelocationRequestInfoPlannedDateLabel = frgRequestRelocationRequestInfoPlannedDateLabel;
    this.frgRequestRelocationRequestInfoProject = frgRequestRelocationRequestInfoProject;
    this.frgRequestRelocationRequestInfoProjectHolder = frgRequestRelocationRequestInfoProjectHolder;
    this.frgRequestRelocationRequestInfoProjectReservedDate = frgRequestRelocationRequestInfoProjectReservedDate;
    this.frgRequestRelocationRequestInfoProjectReservedDateHolder = frgRequestRelocationRequestInfoProjectReservedDateHolder;
    this.frgRequestRelocationRequestInfoRealDate = frgRequestRelocationRequestInfoRealDate;
    this.frgRequestRelocationRequestInfoRealDateLabel = frgRequestRelocationRequestInfoRealDateLabel;
    this.frgRequestRelocationRequestInfoRefusalReason = frgRequestRelocationRequestInfoRefusalReason;
    this.frgRequestRelocationRequestInfoRemovedReason = frgRequestRelocationRequestInfoRemovedReason;
    this.frgRequestRelocationRequestInfoRemovedReasonRow = frgRequestRelocationRequestInfoRemovedReasonRow;
    this.frgRequestRelocationWorkTypes = frgRequestRelocationWorkTypes;
    this.frgRequestRelocationWorkTypesHolder = frgRequestRelocationWorkTypesHolder;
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
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgRequestRelocationRequestInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without parent layout params and is never
    // attached; the caller is left to add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgRequestRelocationRequestInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching is requested. LayoutInflater
    // returns the parent instead of the new view when it attaches, so this keeps root as the
    // layout's own ScrollView for bind. The parent, if given, still provides layout params.
    View root = inflater.inflate(R.layout.frg_request_relocation_request_info, parent, false);
    // Attaching is done by hand after inflation; if attachToParent is true and parent is null, the
    // addView call throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw here, after the root may already have been added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static FrgRequestRelocationRequestInfoBinding bind(@NonNull View rootView) {
    // The first view that is not found leaves the block with its ID kept for the error message.
    int id;
    missingId: {
      // id is set before each lookup, so when a lookup returns null, id still holds the failing
      // ID. The lookups follow the field order, and only the first missing view is reported.
      id = R.id.frg_pos_request_content_indicator;
      // findChildViewById is generic and its result is cast to the declared type. A view that is
      // present but of the wrong class throws a ClassCastException here, not the missing-view
      // error.
      AppCompatButton frgPosRequestContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestContentIndicator == null) {
        break missingId;
      }

      id = R.id.frg_pos_request_content_indicator_holder;
      TableRow frgPosRequestContentIndicatorHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestContentIndicatorHolder == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_comment;
      TextView frgRequestRelocationRequestInfoComment = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoComment == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_date;
      TextView frgRequestRelocationRequestInfoDate = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoDate == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_docs_row;
      TableRow frgRequestRelocationRequestInfoDocsRow = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoDocsRow == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_export_status;
      TextView frgRequestRelocationRequestInfoExportStatus = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoExportStatus == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_export_status_holder;
      TableRow frgRequestRelocationRequestInfoExportStatusHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoExportStatusHolder == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_geography_level;
      TextView frgRequestRelocationRequestInfoGeographyLevel = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoGeographyLevel == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_geography_object;
      TextView frgRequestRelocationRequestInfoGeographyObject = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoGeographyObject == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_no_equipment;
      TextView frgRequestRelocationRequestInfoNoEquipment = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoNoEquipment == null) {
        break missingId;
      }

      // Row and value are checked separately; a layout that keeps the TextView but drops its
      // TableRow still fails, reporting the row's ID.
      id = R.id.frg_request_relocation_request_info_no_equipment_row;
      TableRow frgRequestRelocationRequestInfoNoEquipmentRow = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoNoEquipmentRow == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_org_structure_level;
      TextView frgRequestRelocationRequestInfoOrgStructureLevel = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoOrgStructureLevel == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_parent_object;
      TextView frgRequestRelocationRequestInfoParentObject = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoParentObject == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_planned_date;
      TextView frgRequestRelocationRequestInfoPlannedDate = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoPlannedDate == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_planned_date_label;
      TextView frgRequestRelocationRequestInfoPlannedDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoPlannedDateLabel == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_project;
      TextView frgRequestRelocationRequestInfoProject = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoProject == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_project_holder;
      TableRow frgRequestRelocationRequestInfoProjectHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoProjectHolder == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_project_reserved_date;
      TextView frgRequestRelocationRequestInfoProjectReservedDate = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoProjectReservedDate == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_project_reserved_date_holder;
      TableRow frgRequestRelocationRequestInfoProjectReservedDateHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoProjectReservedDateHolder == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_real_date;
      TextView frgRequestRelocationRequestInfoRealDate = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoRealDate == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_real_date_label;
      TextView frgRequestRelocationRequestInfoRealDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoRealDateLabel == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_refusal_reason;
      TextView frgRequestRelocationRequestInfoRefusalReason = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoRefusalReason == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_removed_reason;
      TextView frgRequestRelocationRequestInfoRemovedReason = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoRemovedReason == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_request_info_removed_reason_row;
      TableRow frgRequestRelocationRequestInfoRemovedReasonRow = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationRequestInfoRemovedReasonRow == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_work_types;
      TextView frgRequestRelocationWorkTypes = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationWorkTypes == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_work_types_holder;
      TableRow frgRequestRelocationWorkTypesHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationWorkTypesHolder == null) {
        break missingId;
      }

      // Every label_pos_request lookup is as strict as the earlier ones; none of these views is
      // treated as optional.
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

      // This is the last of the 38 lookups; passing it means every required view was found.
      id = R.id.label_pos_request_execution_date_value;
      TextView labelPosRequestExecutionDateValue = ViewBindings.findChildViewById(rootView, id);
      if (labelPosRequestExecutionDateValue == null) {
        break missingId;
      }

      // The root is cast only after every lookup has passed, so a non-ScrollView root with all
      // children present throws a ClassCastException here. For example, a layout missing only
      // frg_request_relocation_request_info_comment never reaches this line.
      return new FrgRequestRelocationRequestInfoBinding((ScrollView) rootView,
          frgPosRequestContentIndicator, frgPosRequestContentIndicatorHolder,
          frgRequestRelocationRequestInfoComment, frgRequestRelocationRequestInfoDate,
          frgRequestRelocationRequestInfoDocsRow, frgRequestRelocationRequestInfoExportStatus,
          frgRequestRelocationRequestInfoExportStatusHolder,
          frgRequestRelocationRequestInfoGeographyLevel,
          frgRequestRelocationRequestInfoGeographyObject,
          frgRequestRelocationRequestInfoNoEquipment,
          frgRequestRelocationRequestInfoNoEquipmentRow,
          frgRequestRelocationRequestInfoOrgStructureLevel,
          frgRequestRelocationRequestInfoParentObject,
          frgRequestRelocationRequestInfoPlannedDate,
          frgRequestRelocationRequestInfoPlannedDateLabel, frgRequestRelocationRequestInfoProject,
          frgRequestRelocationRequestInfoProjectHolder,
          frgRequestRelocationRequestInfoProjectReservedDate,
          frgRequestRelocationRequestInfoProjectReservedDateHolder,
          frgRequestRelocationRequestInfoRealDate, frgRequestRelocationRequestInfoRealDateLabel,
          frgRequestRelocationRequestInfoRefusalReason,
          frgRequestRelocationRequestInfoRemovedReason,
          frgRequestRelocationRequestInfoRemovedReasonRow, frgRequestRelocationWorkTypes,
          frgRequestRelocationWorkTypesHolder, labelPosRequestApprovalCommentHolder,
          labelPosRequestApprovalCommentValue, labelPosRequestApprovalDateHolder,
          labelPosRequestApprovalDateValue, labelPosRequestConfirmationCommentHolder,
          labelPosRequestConfirmationCommentValue, labelPosRequestConfirmationDateHolder,
          labelPosRequestConfirmationDateValue, labelPosRequestExecutionCommentHolder,
          labelPosRequestExecutionCommentValue, labelPosRequestExecutionDateHolder,
          labelPosRequestExecutionDateValue);
    }
    // Reached only through a break, with id naming the first view not found. getResourceName
    // returns the full package:type/entry name, for example the name ending in
    // id/frg_request_relocation_request_info_comment.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as a NullPointerException that carries the resource name, so the
    // log shows which ID the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
