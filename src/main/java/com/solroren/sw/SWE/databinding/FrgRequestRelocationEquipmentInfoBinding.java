/*
 * Gives typed access to the views of the frg_request_relocation_equipment_info layout, whose root
 * is a FrameLayout. The two inflate overloads build the tree and pass its root to bind. bind looks
 * up 12 child views by id and calls the private constructor only when all of them are found, and
 * otherwise throws with the missing id's name. Among the children are a nested ScrollView, an
 * ImageView and an AddFloatingActionButton from the i2p floating action button library, besides
 * plain TextViews.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Each field is final and fixed at construction, tying one binding to one view tree.
 */
public final class FrgRequestRelocationEquipmentInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView labelRelocationRequestBrand;

  /**
   * An ImageView and the ScrollView below are both held as plain child references, so callers can
   * act on each one on its own.
   */
  @NonNull
  public final ImageView labelRelocationRequestEquipmentEmptyView;

  @NonNull
  public final ScrollView labelRelocationRequestEquipmentInfoView;

  @NonNull
  public final TextView labelRelocationRequestEquipmentName;

  /**
   * The only TableRow here, held apart from the TextView named labelRelocationRequestEquipmentName
   * so the whole row can be reached.
   */
  @NonNull
  public final TableRow labelRelocationRequestEquipmentNameHolder;

  @NonNull
  public final TextView labelRelocationRequestEquipmentType;

  /**
   * Typed as the library's AddFloatingActionButton, so bind fails with ClassCastException if the
   * layout holds a different view class under this id.
   */
  @NonNull
  public final AddFloatingActionButton labelRelocationRequestFab;

  @NonNull
  public final TextView labelRelocationRequestInventoryNumber;

  @NonNull
  public final TextView labelRelocationRequestRecoveryDate;

  @NonNull
  public final TextView labelRelocationRequestReleaseDate;

  @NonNull
  public final TextView labelRelocationRequestSerialNumber;

  @NonNull
  public final TextView labelRelocationRequestTechnical;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; arguments follow
   * the field order.
   */
  private FrgRequestRelocationEquipmentInfoBinding(@NonNull FrameLayout rootView,
      @NonNull TextView labelRelocationRequestBrand,
      @NonNull ImageView labelRelocationRequestEquipmentEmptyView,
      @NonNull ScrollView labelRelocationRequestEquipmentInfoView,
      @NonNull TextView labelRelocationRequestEquipmentName,
      @NonNull TableRow labelRelocationRequestEquipmentNameHolder,
      @NonNull TextView labelRelocationRequestEquipmentType,
      @NonNull AddFloatingActionButton labelRelocationRequestFab,
      @NonNull TextView labelRelocationRequestInventoryNumber,
      @NonNull TextView labelRelocationRequestRecoveryDate,
      @NonNull TextView labelRelocationRequestReleaseDate,
      @NonNull TextView labelRelocationRequestSerialNumber,
      @NonNull TextView labelRelocationRequestTechnical) {
    this.rootView = rootView;
    this.labelRelocationRequestBrand = labelRelocationRequestBrand;
    this.labelRelocationRequestEquipmentEmptyView = labelRelocationRequestEquipmentEmptyView;
    this.labelRelocationRequestEquipmentInfoView = labelRelocationRequestEquipmentInfoView;
    this.labelRelocationRequestEquipmentName = labelRelocationRequestEquipmentName;
    this.labelRelocationRequestEquipmentNameHolder = labelRelocationRequestEquipmentNameHolder;
    this.labelRelocationRequestEquipmentType = labelRelocationRequestEquipmentType;
    this.labelRelocationRequestFab = labelRelocationRequestFab;
    this.labelRelocationRequestInventoryNumber = labelRelocationRequestInventoryNumber;
    this.labelRelocationRequestRecoveryDate = labelRelocationRequestRecoveryDate;
    this.labelRelocationRequestReleaseDate = labelRelocationRequestReleaseDate;
    this.labelRelocationRequestSerialNumber = labelRelocationRequestSerialNumber;
    this.labelRelocationRequestTechnical = labelRelocationRequestTechnical;
  }

  /**
   * Returns the FrameLayout given to bind, without a cast at the call site.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgRequestRelocationEquipmentInfoBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with no attaching: the root is left unparented, and its XML layout parameters
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgRequestRelocationEquipmentInfoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root; attaching, if asked for, is done
    // by hand below.
    View root = inflater.inflate(R.layout.frg_request_relocation_equipment_info, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout holding all 12 ids below it. A different root class throws
   * ClassCastException at the return, after the child lookups.
   */
  @NonNull
  public static FrgRequestRelocationEquipmentInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one leaves the block
    // with its id, which is reported in the exception below.
    int id;
    // Leaving by break means a lookup returned null, so the exception code after the block runs
    // only on failure, with id set to the failed lookup.
    missingId: {
      // Checks run in field order, and only the first missing id is reported.
      id = R.id.label_relocation_request_brand;
      TextView labelRelocationRequestBrand = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestBrand == null) {
        break missingId;
      }

      id = R.id.label_relocation_request_equipment_empty_view;
      ImageView labelRelocationRequestEquipmentEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestEquipmentEmptyView == null) {
        break missingId;
      }

      id = R.id.label_relocation_request_equipment_info_view;
      ScrollView labelRelocationRequestEquipmentInfoView = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestEquipmentInfoView == null) {
        break missingId;
      }

      id = R.id.label_relocation_request_equipment_name;
      TextView labelRelocationRequestEquipmentName = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestEquipmentName == null) {
        break missingId;
      }

      id = R.id.label_relocation_request_equipment_name_holder;
      TableRow labelRelocationRequestEquipmentNameHolder = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestEquipmentNameHolder == null) {
        break missingId;
      }

      id = R.id.label_relocation_request_equipment_type;
      TextView labelRelocationRequestEquipmentType = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestEquipmentType == null) {
        break missingId;
      }

      // findChildViewById returns null when the id is absent, and that null is what leads to the
      // exception.
      id = R.id.label_relocation_request_fab;
      AddFloatingActionButton labelRelocationRequestFab = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestFab == null) {
        break missingId;
      }

      id = R.id.label_relocation_request_inventory_number;
      TextView labelRelocationRequestInventoryNumber = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestInventoryNumber == null) {
        break missingId;
      }

      id = R.id.label_relocation_request_recovery_date;
      TextView labelRelocationRequestRecoveryDate = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestRecoveryDate == null) {
        break missingId;
      }

      id = R.id.label_relocation_request_release_date;
      TextView labelRelocationRequestReleaseDate = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestReleaseDate == null) {
        break missingId;
      }

      id = R.id.label_relocation_request_serial_number;
      TextView labelRelocationRequestSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestSerialNumber == null) {
        break missingId;
      }

      // Last of the 12 lookups; passing it leads straight to construction.
      id = R.id.label_relocation_request_technical;
      TextView labelRelocationRequestTechnical = ViewBindings.findChildViewById(rootView, id);
      if (labelRelocationRequestTechnical == null) {
        break missingId;
      }

      return new FrgRequestRelocationEquipmentInfoBinding((FrameLayout) rootView,
          labelRelocationRequestBrand, labelRelocationRequestEquipmentEmptyView,
          labelRelocationRequestEquipmentInfoView, labelRelocationRequestEquipmentName,
          labelRelocationRequestEquipmentNameHolder, labelRelocationRequestEquipmentType,
          labelRelocationRequestFab, labelRelocationRequestInventoryNumber,
          labelRelocationRequestRecoveryDate, labelRelocationRequestReleaseDate,
          labelRelocationRequestSerialNumber, labelRelocationRequestTechnical);
    }
    // getResourceName gives the package:type/entry form of the id, and throws
    // Resources.NotFoundException if the id is not in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull return of bind; no partly filled binding is ever handed out.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
