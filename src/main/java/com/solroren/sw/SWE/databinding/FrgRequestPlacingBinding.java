/*
 * Gives typed access to the views of the frg_request_placing layout, whose root is a ScrollView,
 * so callers avoid separate findViewById calls. Either inflate overload builds the view tree and
 * hands its root to bind, which finds 29 child views by id. Only bind calls the private
 * constructor, and only once every lookup has returned a view. A binding is therefore complete or
 * never created, and a missing view ends in an exception naming its id. The instance shares
 * nothing with others: it keeps fixed references to one view tree, and getRoot hands back that
 * tree's root.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Every field is final and set once in the constructor, so a binding keeps pointing at the same
 * views for the life of the tree it was bound to.
 */
public final class FrgRequestPlacingBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which returns the ScrollView type instead of plain
   * View.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Most entries come in pairs: a TableRow ending in Row and a TextView ending in Value with the
   * same middle name. Both are held, so callers can act on the whole row or set only the text.
   */
  @NonNull
  public final TableRow labelRequestToRepairBigCityDistanceRow;

  @NonNull
  public final TextView labelRequestToRepairBigCityDistanceValue;

  /**
   * The only Caption field, a TextView kept beside the director's row and value, so the label text
   * itself can be changed as well as the value.
   */
  @NonNull
  public final TextView labelRequestToRepairDirectorCaption;

  @NonNull
  public final TableRow labelRequestToRepairDirectorRow;

  @NonNull
  public final TextView labelRequestToRepairDirectorValue;

  @NonNull
  public final TableRow labelRequestToRepairExternalCodeRow;

  @NonNull
  public final TextView labelRequestToRepairExternalCodeValue;

  @NonNull
  public final TableRow labelRequestToRepairExternalOutletCodeRow;

  @NonNull
  public final TextView labelRequestToRepairExternalOutletCodeValue;

  /**
   * Has no matching Row field, so callers can reach only this text, not a row around it.
   */
  @NonNull
  public final TextView labelRequestToRepairGeographyObjectValue;

  @NonNull
  public final TableRow labelRequestToRepairOutletAddressRow;

  @NonNull
  public final TextView labelRequestToRepairOutletAddressValue;

  @NonNull
  public final TableRow labelRequestToRepairOutletCodeRow;

  @NonNull
  public final TextView labelRequestToRepairOutletCodeValue;

  @NonNull
  public final TableRow labelRequestToRepairOutletNameRow;

  @NonNull
  public final TextView labelRequestToRepairOutletNameValue;

  @NonNull
  public final TableRow labelRequestToRepairOutletNumberRow;

  @NonNull
  public final TextView labelRequestToRepairOutletNumberValue;

  @NonNull
  public final TableRow labelRequestToRepairOutletTypeRow;

  @NonNull
  public final TextView labelRequestToRepairOutletTypeValue;

  @NonNull
  public final TableRow labelRequestToRepairPhoneRow;

  @NonNull
  public final TextView labelRequestToRepairPhoneValue;

  /**
   * Like the geography value, this TextView has no Row field to go with it.
   */
  @NonNull
  public final TextView labelRequestToRepairSyncValue;

  @NonNull
  public final TableRow labelRequestToRepairWarehouseAddressRow;

  @NonNull
  public final TextView labelRequestToRepairWarehouseAddressValue;

  /**
   * Fields are in alphabetical order of name, so this row's value,
   * labelRequestToRepairWarehouseValue, comes last, after the warehouse type pair.
   */
  @NonNull
  public final TableRow labelRequestToRepairWarehouseRow;

  @NonNull
  public final TableRow labelRequestToRepairWarehouseTypeRow;

  @NonNull
  public final TextView labelRequestToRepairWarehouseTypeValue;

  @NonNull
  public final TextView labelRequestToRepairWarehouseValue;

  /**
   * Private so that bind is the only way to build a binding; the parameters follow the field
   * order, and bind passes its lookups in the same order.
   */
  private FrgRequestPlacingBinding(@NonNull ScrollView rootView,
      @NonNull TableRow labelRequestToRepairBigCityDistanceRow,
      @NonNull TextView labelRequestToRepairBigCityDistanceValue,
      @NonNull TextView labelRequestToRepairDirectorCaption,
      @NonNull TableRow labelRequestToRepairDirectorRow,
      @NonNull TextView labelRequestToRepairDirectorValue,
      @NonNull TableRow labelRequestToRepairExternalCodeRow,
      @NonNull TextView labelRequestToRepairExternalCodeValue,
      @NonNull TableRow labelRequestToRepairExternalOutletCodeRow,
      @NonNull TextView labelRequestToRepairExternalOutletCodeValue,
      @NonNull TextView labelRequestToRepairGeographyObjectValue,
      @NonNull TableRow labelRequestToRepairOutletAddressRow,
      @NonNull TextView labelRequestToRepairOutletAddressValue,
      @NonNull TableRow labelRequestToRepairOutletCodeRow,
      @NonNull TextView labelRequestToRepairOutletCodeValue,
      @NonNull TableRow labelRequestToRepairOutletNameRow,
      @NonNull TextView labelRequestToRepairOutletNameValue,
      @NonNull TableRow labelRequestToRepairOutletNumberRow,
      @NonNull TextView labelRequestToRepairOutletNumberValue,
      @NonNull TableRow labelRequestToRepairOutletTypeRow,
      @NonNull TextView labelRequestToRepairOutletTypeValue,
      @NonNull TableRow labelRequestToRepairPhoneRow,
      @NonNull TextView labelRequestToRepairPhoneValue,
      @NonNull TextView labelRequestToRepairSyncValue,
      @NonNull TableRow labelRequestToRepairWarehouseAddressRow,
      @NonNull TextView labelRequestToRepairWarehouseAddressValue,
      @NonNull TableRow labelRequestToRepairWarehouseRow,
      @NonNull TableRow labelRequestToRepairWarehouseTypeRow,
      @NonNull TextView labelRequestToRepairWarehouseTypeValue,
      @NonNull TextView labelRequestToRepairWarehouseValue) {
    // No null checks are made here; the @NonNull markers rely on bind having rejected any missing
    // view before this call.
    this.rootView = rootView;
    this.labelRequestToRepairBigCityDistanceRow = labelRequestToRepairBigCityDistanceRow;
    this.labelRequestToRepairBigCityDistanceValue = labelRequestToRepairBigCityDistanceValue;
    this.labelRequestToRepairDirectorCaption = labelRequestToRepairDirectorCaption;
    this.labelRequestToRepairDirectorRow = labelRequestToRepairDirectorRow;
    this.labelRequestToRepairDirectorValue = labelRequestToRepairDirectorValue;
    this.labelRequestToRepairExternalCodeRow = labelRequestToRepairExternalCodeRow;
    this.labelRequestToRepairExternalCodeValue = labelRequestToRepairExternalCodeValue;
    this.labelRequestToRepairExternalOutletCodeRow = labelRequestToRepairExternalOutletCodeRow;
    this.labelRequestToRepairExternalOutletCodeValue = labelRequestToRepairExternalOutletCodeValue;
    this.labelRequestToRepairGeographyObjectValue = labelRequestToRepairGeographyObjectValue;
    this.labelRequestToRepairOutletAddressRow = labelRequestToRepairOutletAddressRow;
    this.labelRequestToRepairOutletAddressValue = labelRequestToRepairOutletAddressValue;
    this.labelRequestToRepairOutletCodeRow = labelRequestToRepairOutletCodeRow;
    this.labelRequestToRepairOutletCodeValue = labelRequestToRepairOutletCodeValue;
    this.labelRequestToRepairOutletNameRow = labelRequestToRepairOutletNameRow;
    this.labelRequestToRepairOutletNameValue = labelRequestToRepairOutletNameValue;
    this.labelRequestToRepairOutletNumberRow = labelRequestToRepairOutletNumberRow;
    this.labelRequestToRepairOutletNumberValue = labelRequestToRepairOutletNumberValue;
    this.labelRequestToRepairOutletTypeRow = labelRequestToRepairOutletTypeRow;
    this.labelRequestToRepairOutletTypeValue = labelRequestToRepairOutletTypeValue;
    this.labelRequestToRepairPhoneRow = labelRequestToRepairPhoneRow;
    this.labelRequestToRepairPhoneValue = labelRequestToRepairPhoneValue;
    this.labelRequestToRepairSyncValue = labelRequestToRepairSyncValue;
    this.labelRequestToRepairWarehouseAddressRow = labelRequestToRepairWarehouseAddressRow;
    this.labelRequestToRepairWarehouseAddressValue = labelRequestToRepairWarehouseAddressValue;
    this.labelRequestToRepairWarehouseRow = labelRequestToRepairWarehouseRow;
    this.labelRequestToRepairWarehouseTypeRow = labelRequestToRepairWarehouseTypeRow;
    this.labelRequestToRepairWarehouseTypeValue = labelRequestToRepairWarehouseTypeValue;
    this.labelRequestToRepairWarehouseValue = labelRequestToRepairWarehouseValue;
  }

  /**
   * Meets the ViewBinding contract with a narrower return type, so callers get the ScrollView
   * without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    // This is the same view passed to bind, cast once and stored.
    return rootView;
  }

  /**
   * Short form for an inflated tree with no parent at all.
   */
  @NonNull
  public static FrgRequestPlacingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's own layout parameters from the XML are not resolved against
    // any container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for layout parameters and, when attachToParent is true, as the container
   * the root is added to.
   */
  @NonNull
  public static FrgRequestPlacingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attaching is wanted. LayoutInflater then returns the
    // layout's own root, not the parent, and that root is what bind must receive.
    View root = inflater.inflate(R.layout.frg_request_placing, parent, false);
    // attachToParent true with a null parent fails at addView with a NullPointerException, so a
    // parent is required whenever attaching is requested.
    if (attachToParent) {
      // Adding happens before binding, so the root is already in the parent if bind then throws.
      parent.addView(root);
    }
    // Binds the inflated layout root, never the parent, whatever attachToParent was.
    return bind(root);
  }

  /**
   * Can also bind a tree inflated elsewhere, as long as it comes from this layout's shape.
   * rootView must be a ScrollView, or the cast on return throws ClassCastException, and every one
   * of the 29 ids must be found beneath it.
   */
  @NonNull
  public static FrgRequestPlacingBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one leaves the block
    // with its id, which is reported in the exception below.
    int id;
    // A labelled block: each break jumps straight to the code after it, while a full pass returns
    // from inside it. Reaching the code below therefore always means a lookup failed, and id holds
    // the id that was tried last.
    missingId: {
      // Lookups run in field order, so when several views are missing, only the first one in this
      // order is reported. With both the director row and the phone value missing, for example,
      // the exception names the director row.
      id = R.id.label_request_to_repair_big_city_distance_row;
      // findChildViewById searches below rootView and returns null when no child has the id. The
      // result is assigned to the declared type, so a view of a different class fails with
      // ClassCastException here, not with the missing-view error.
      TableRow labelRequestToRepairBigCityDistanceRow = ViewBindings.findChildViewById(rootView, id);
      // Each check stops at the first gap, so views after it are never looked up.
      if (labelRequestToRepairBigCityDistanceRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_big_city_distance_value;
      TextView labelRequestToRepairBigCityDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairBigCityDistanceValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_director_caption;
      TextView labelRequestToRepairDirectorCaption = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairDirectorCaption == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_director_row;
      TableRow labelRequestToRepairDirectorRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairDirectorRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_director_value;
      TextView labelRequestToRepairDirectorValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairDirectorValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_external_code_row;
      TableRow labelRequestToRepairExternalCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairExternalCodeRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_external_code_value;
      TextView labelRequestToRepairExternalCodeValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairExternalCodeValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_external_outlet_code_row;
      TableRow labelRequestToRepairExternalOutletCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairExternalOutletCodeRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_external_outlet_code_value;
      TextView labelRequestToRepairExternalOutletCodeValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairExternalOutletCodeValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_geography_object_value;
      TextView labelRequestToRepairGeographyObjectValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairGeographyObjectValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_address_row;
      TableRow labelRequestToRepairOutletAddressRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletAddressRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_address_value;
      TextView labelRequestToRepairOutletAddressValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletAddressValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_code_row;
      TableRow labelRequestToRepairOutletCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletCodeRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_code_value;
      TextView labelRequestToRepairOutletCodeValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletCodeValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_name_row;
      TableRow labelRequestToRepairOutletNameRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletNameRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_name_value;
      TextView labelRequestToRepairOutletNameValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletNameValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_number_row;
      TableRow labelRequestToRepairOutletNumberRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletNumberRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_number_value;
      TextView labelRequestToRepairOutletNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletNumberValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_type_row;
      TableRow labelRequestToRepairOutletTypeRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletTypeRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_outlet_type_value;
      TextView labelRequestToRepairOutletTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairOutletTypeValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_phone_row;
      TableRow labelRequestToRepairPhoneRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairPhoneRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_phone_value;
      TextView labelRequestToRepairPhoneValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairPhoneValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_sync_value;
      TextView labelRequestToRepairSyncValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairSyncValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_warehouse_address_row;
      TableRow labelRequestToRepairWarehouseAddressRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairWarehouseAddressRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_warehouse_address_value;
      TextView labelRequestToRepairWarehouseAddressValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairWarehouseAddressValue == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_warehouse_row;
      TableRow labelRequestToRepairWarehouseRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairWarehouseRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_warehouse_type_row;
      TableRow labelRequestToRepairWarehouseTypeRow = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairWarehouseTypeRow == null) {
        break missingId;
      }

      id = R.id.label_request_to_repair_warehouse_type_value;
      TextView labelRequestToRepairWarehouseTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairWarehouseTypeValue == null) {
        break missingId;
      }

      // The 29th and last lookup; once it passes, the binding is built.
      id = R.id.label_request_to_repair_warehouse_value;
      TextView labelRequestToRepairWarehouseValue = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestToRepairWarehouseValue == null) {
        break missingId;
      }

      // The cast is checked only at this point, after all child lookups have succeeded.
      return new FrgRequestPlacingBinding((ScrollView) rootView,
          labelRequestToRepairBigCityDistanceRow, labelRequestToRepairBigCityDistanceValue,
          labelRequestToRepairDirectorCaption, labelRequestToRepairDirectorRow,
          labelRequestToRepairDirectorValue, labelRequestToRepairExternalCodeRow,
          labelRequestToRepairExternalCodeValue, labelRequestToRepairExternalOutletCodeRow,
          labelRequestToRepairExternalOutletCodeValue, labelRequestToRepairGeographyObjectValue,
          labelRequestToRepairOutletAddressRow, labelRequestToRepairOutletAddressValue,
          labelRequestToRepairOutletCodeRow, labelRequestToRepairOutletCodeValue,
          labelRequestToRepairOutletNameRow, labelRequestToRepairOutletNameValue,
          labelRequestToRepairOutletNumberRow, labelRequestToRepairOutletNumberValue,
          labelRequestToRepairOutletTypeRow, labelRequestToRepairOutletTypeValue,
          labelRequestToRepairPhoneRow, labelRequestToRepairPhoneValue,
          labelRequestToRepairSyncValue, labelRequestToRepairWarehouseAddressRow,
          labelRequestToRepairWarehouseAddressValue, labelRequestToRepairWarehouseRow,
          labelRequestToRepairWarehouseTypeRow, labelRequestToRepairWarehouseTypeValue,
          labelRequestToRepairWarehouseValue);
    }
    // getResourceName turns the numeric id into its full name, in the package:type/entry form, so
    // the message is readable. The call itself throws Resources.NotFoundException if the id is
    // unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing, rather than returning null, keeps the @NonNull promise of bind, inflate and the
    // fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
