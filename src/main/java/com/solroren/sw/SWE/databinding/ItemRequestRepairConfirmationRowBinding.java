/*
 * Gives typed access to the sixteen child views of the item_request_repair_confirmation_row layout
 * and to its LinearLayout root. Both inflate overloads build the view tree and pass its root to
 * bind. bind can also be called on a row inflated elsewhere. bind resolves every child id in a
 * fixed order and constructs the binding only when all sixteen are found; otherwise it throws,
 * naming the first absent id. All fields are final and set once in the private constructor, so a
 * binding keeps pointing at the same views for its whole life.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemRequestRepairConfirmationRowBinding implements ViewBinding {
  /**
   * The same object bind received as rootView, after the cast to LinearLayout; getRoot hands it
   * back unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemRequestRepairConfirmationRowActiveArea;

  @NonNull
  public final LinearLayout itemRequestRepairConfirmationRowAdditionInfoHolder;

  @NonNull
  public final TextView itemRequestRepairConfirmationRowBreakage;

  @NonNull
  public final ImageView itemRequestRepairConfirmationRowChevron;

  @NonNull
  public final TextView itemRequestRepairConfirmationRowDate;

  @NonNull
  public final ImageView itemRequestRepairConfirmationRowFlag;

  @NonNull
  public final LinearLayout itemRequestRepairConfirmationRowId;

  @NonNull
  public final TextView itemRequestRepairConfirmationRowNumber;

  @NonNull
  public final TextView itemRequestRepairConfirmationRowOrgStructure;

  @NonNull
  public final TextView itemRequestRepairConfirmationRowOutletLegalName;

  @NonNull
  public final TextView itemRequestRepairConfirmationRowPosType;

  @NonNull
  public final ImageView itemRequestRepairConfirmationRowRepairIco;

  /**
   * Declared as plain View rather than a widget subclass, so any view class placed under this id
   * passes bind's lookup without a cast failure.
   */
  @NonNull
  public final View itemRequestRepairConfirmationRowSelectionIndicator;

  @NonNull
  public final TextView itemRequestRepairConfirmationRowServiceCenterName;

  @NonNull
  public final TextView itemRequestRepairConfirmationRowStatus;

  @NonNull
  public final TextView itemRequestRepairConfirmationRowWarehouse;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling here.
   */
  private ItemRequestRepairConfirmationRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemRequestRepairConfirmationRowActiveArea,
      @NonNull LinearLayout itemRequestRepairConfirmationRowAdditionInfoHolder,
      @NonNull TextView itemRequestRepairConfirmationRowBreakage,
      @NonNull ImageView itemRequestRepairConfirmationRowChevron,
      @NonNull TextView itemRequestRepairConfirmationRowDate,
      @NonNull ImageView itemRequestRepairConfirmationRowFlag,
      @NonNull LinearLayout itemRequestRepairConfirmationRowId,
      @NonNull TextView itemRequestRepairConfirmationRowNumber,
      @NonNull TextView itemRequestRepairConfirmationRowOrgStructure,
      @NonNull TextView itemRequestRepairConfirmationRowOutletLegalName,
      @NonNull TextView itemRequestRepairConfirmationRowPosType,
      @NonNull ImageView itemRequestRepairConfirmationRowRepairIco,
      @NonNull View itemRequestRepairConfirmationRowSelectionIndicator,
      @NonNull TextView itemRequestRepairConfirmationRowServiceCenterName,
      @NonNull TextView itemRequestRepairConfirmationRowStatus,
      @NonNull TextView itemRequestRepairConfirmationRowWarehouse) {
    this.rootView = rootView;
    this.itemRequestRepairConfirmationRowActiveArea = itemRequestRepairConfirmationRowActiveArea;
    this.itemRequestRepairConfirmationRowAdditionInfoHolder = itemRequestRepairConfirmationRowAdditionInfoHolder;
    this.itemRequestRepairConfirmationRowBreakage = itemRequestRepairConfirmationRowBreakage;
    this.itemRequestRepairConfirmationRowChevron = itemRequestRepairConfirmationRowChevron;
    this.itemRequestRepairConfirmationRowDate = itemRequestRepairConfirmationRowDate;
    this.itemRequestRepairConfirmationRowFlag = itemRequestRepairConfirmationRowFlag;
    this.itemRequestRepairConfirmationRowId = itemRequestRepairConfirmationRowId;
    this.itemRequestRepairConfirmationRowNumber = itemRequestRepairConfirmationRowNumber;
    this.itemRequestRepairConfirmationRowOrgStructure = itemRequestRepairConfirmationRowOrgStructure;
    this.itemRequestRepairConfirmationRowOutletLegalName = itemRequestRepairConfirmationRowOutletLegalName;
    this.itemRequestRepairConfirmationRowPosType = itemRequestRepairConfirmationRowPosType;
    this.itemRequestRepairConfirmationRowRepairIco = itemRequestRepairConfirmationRowRepairIco;
    this.itemRequestRepairConfirmationRowSelectionIndicator = itemRequestRepairConfirmationRowSelectionIndicator;
    this.itemRequestRepairConfirmationRowServiceCenterName = itemRequestRepairConfirmationRowServiceCenterName;
    this.itemRequestRepairConfirmationRowStatus = itemRequestRepairConfirmationRowStatus;
    this.itemRequestRepairConfirmationRowWarehouse = itemRequestRepairConfirmationRowWarehouse;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers can use LinearLayout methods
   * on the root without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has no container from which to build layout params, so the
   * root's own layout attributes are dropped; use the three-argument form when the target
   * container is known.
   */
  @NonNull
  public static ItemRequestRepairConfirmationRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent only so that its layout params apply, and attaches by hand afterwards;
   * attachToParent true requires a non-null parent, because addView is called on it directly.
   */
  @NonNull
  public static ItemRequestRepairConfirmationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the row's own root; with true, inflate would return
    // parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.item_request_repair_confirmation_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws here after attachToParent was true, the row has already been added to parent.
    return bind(root);
  }

  /**
   * findChildViewById searches only below rootView and skips rootView itself, so an id carried by
   * the root is never matched; rootView must also be a LinearLayout, or the cast at construction
   * throws ClassCastException.
   */
  @NonNull
  public static ItemRequestRepairConfirmationRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is reassigned before each lookup so that after a break it still names the failing view;
    // because the order is fixed, only the first absent view is reported, even when several are
    // missing.
    missingId: {
      id = R.id.item_request_repair_confirmation_row_active_area;
      // Assigning the result to a typed local checks its class, so a view of a different type
      // under this id throws ClassCastException instead of the missing-view error.
      LinearLayout itemRequestRepairConfirmationRowActiveArea = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowActiveArea == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_addition_info_holder;
      LinearLayout itemRequestRepairConfirmationRowAdditionInfoHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowAdditionInfoHolder == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_breakage;
      TextView itemRequestRepairConfirmationRowBreakage = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowBreakage == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_chevron;
      ImageView itemRequestRepairConfirmationRowChevron = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowChevron == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_date;
      TextView itemRequestRepairConfirmationRowDate = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowDate == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_flag;
      ImageView itemRequestRepairConfirmationRowFlag = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowFlag == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_id;
      LinearLayout itemRequestRepairConfirmationRowId = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowId == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_number;
      TextView itemRequestRepairConfirmationRowNumber = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowNumber == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_org_structure;
      TextView itemRequestRepairConfirmationRowOrgStructure = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowOrgStructure == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_outlet_legal_name;
      TextView itemRequestRepairConfirmationRowOutletLegalName = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowOutletLegalName == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_pos_type;
      TextView itemRequestRepairConfirmationRowPosType = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowPosType == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_repair_ico;
      ImageView itemRequestRepairConfirmationRowRepairIco = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowRepairIco == null) {
        break missingId;
      }

      // The lookup for this View-typed field only fails when the id is absent, never because of
      // the view's class.
      id = R.id.item_request_repair_confirmation_row_selection_indicator;
      View itemRequestRepairConfirmationRowSelectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowSelectionIndicator == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_service_center_name;
      TextView itemRequestRepairConfirmationRowServiceCenterName = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowServiceCenterName == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_status;
      TextView itemRequestRepairConfirmationRowStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowStatus == null) {
        break missingId;
      }

      id = R.id.item_request_repair_confirmation_row_warehouse;
      TextView itemRequestRepairConfirmationRowWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (itemRequestRepairConfirmationRowWarehouse == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups returned non-null views.
      return new ItemRequestRepairConfirmationRowBinding((LinearLayout) rootView,
          itemRequestRepairConfirmationRowActiveArea,
          itemRequestRepairConfirmationRowAdditionInfoHolder,
          itemRequestRepairConfirmationRowBreakage, itemRequestRepairConfirmationRowChevron,
          itemRequestRepairConfirmationRowDate, itemRequestRepairConfirmationRowFlag,
          itemRequestRepairConfirmationRowId, itemRequestRepairConfirmationRowNumber,
          itemRequestRepairConfirmationRowOrgStructure,
          itemRequestRepairConfirmationRowOutletLegalName, itemRequestRepairConfirmationRowPosType,
          itemRequestRepairConfirmationRowRepairIco,
          itemRequestRepairConfirmationRowSelectionIndicator,
          itemRequestRepairConfirmationRowServiceCenterName, itemRequestRepairConfirmationRowStatus,
          itemRequestRepairConfirmationRowWarehouse);
    }
    // getResourceName gives the package:type/entry form; for example, a missing chevron leaves id
    // at R.id.item_request_repair_confirmation_row_chevron and yields
    // <package>:id/item_request_repair_confirmation_row_chevron.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as a NullPointerException carrying that name, and no partially filled
    // binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
