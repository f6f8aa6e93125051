/*
 * Gives the edit-equipment dialog layout, rooted in a ScrollView, a holder of typed references to
 * its seven required widgets: three spinners, two buttons, a text view and an autocomplete text
 * field. Both inflate overloads funnel into bind, which looks up every widget by ID. If one is
 * absent, bind fails fast with that widget's ID; otherwise it builds the holder through the
 * private constructor. Every field is final and assigned only there, so a returned holder never
 * has a null widget reference and does not refresh if the view tree later changes.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgMkDialogEditEquipmentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a ScrollView rather than a plain
   * View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner frgDialogEditEquipmentMkBrandSpinner;

  @NonNull
  public final AppCompatButton frgDialogEditEquipmentMkContent;

  @NonNull
  public final Spinner frgDialogEditEquipmentMkModelSpinner;

  @NonNull
  public final AppCompatButton frgDialogEditEquipmentMkProductionDate;

  @NonNull
  public final TextView frgDialogEditEquipmentMkQrCode;

  @NonNull
  public final AppCompatAutoCompleteTextView frgDialogEditEquipmentMkSerialNo;

  @NonNull
  public final Spinner frgDialogEditEquipmentMkTypeSpinner;

  private FrgMkDialogEditEquipmentBinding(@NonNull ScrollView rootView,
      @NonNull Spinner frgDialogEditEquipmentMkBrandSpinner,
      @NonNull AppCompatButton frgDialogEditEquipmentMkContent,
      @NonNull Spinner frgDialogEditEquipmentMkModelSpinner,
      @NonNull AppCompatButton frgDialogEditEquipmentMkProductionDate,
      @NonNull TextView frgDialogEditEquipmentMkQrCode,
      @NonNull AppCompatAutoCompleteTextView frgDialogEditEquipmentMkSerialNo,
      @NonNull Spinner frgDialogEditEquipmentMkTypeSpinner) {
    this.rootView = rootView;
    this.frgDialogEditEquipmentMkBrandSpinner = frgDialogEditEquipmentMkBrandSpinner;
    this.frgDialogEditEquipmentMkContent = frgDialogEditEquipmentMkContent;
    this.frgDialogEditEquipmentMkModelSpinner = frgDialogEditEquipmentMkModelSpinner;
    this.frgDialogEditEquipmentMkProductionDate = frgDialogEditEquipmentMkProductionDate;
    this.frgDialogEditEquipmentMkQrCode = frgDialogEditEquipmentMkQrCode;
    this.frgDialogEditEquipmentMkSerialNo = frgDialogEditEquipmentMkSerialNo;
    this.frgDialogEditEquipmentMkTypeSpinner = frgDialogEditEquipmentMkTypeSpinner;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgMkDialogEditEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater creates no layout parameters for the root, so its layout_
    // attributes from XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgMkDialogEditEquipmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters of the parent's type. Attaching
    // is left to the check below so that the value handed to bind is the inflated root rather than
    // the parent.
    View root = inflater.inflate(R.layout.frg_mk_dialog_edit_equipment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgMkDialogEditEquipmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.frg_dialog_edit_equipment_mk_brand_spinner;
      // The generic lookup is cast to the declared type, so a view with this ID that is not a
      // Spinner fails here with ClassCastException instead of reaching the missing-view path.
      Spinner frgDialogEditEquipmentMkBrandSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkBrandSpinner == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_mk_content;
      AppCompatButton frgDialogEditEquipmentMkContent = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkContent == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_mk_model_spinner;
      Spinner frgDialogEditEquipmentMkModelSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkModelSpinner == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_mk_production_date;
      AppCompatButton frgDialogEditEquipmentMkProductionDate = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkProductionDate == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_mk_qr_code;
      TextView frgDialogEditEquipmentMkQrCode = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkQrCode == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_mk_serial_no;
      AppCompatAutoCompleteTextView frgDialogEditEquipmentMkSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkSerialNo == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_mk_type_spinner;
      Spinner frgDialogEditEquipmentMkTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkTypeSpinner == null) {
        break missingId;
      }

      // The cast to ScrollView happens only after all seven lookups succeed; a root of another
      // type throws ClassCastException even when every child is present.
      return new FrgMkDialogEditEquipmentBinding((ScrollView) rootView,
          frgDialogEditEquipmentMkBrandSpinner, frgDialogEditEquipmentMkContent,
          frgDialogEditEquipmentMkModelSpinner, frgDialogEditEquipmentMkProductionDate,
          frgDialogEditEquipmentMkQrCode, frgDialogEditEquipmentMkSerialNo,
          frgDialogEditEquipmentMkTypeSpinner);
    }
    // id still holds the constant assigned just before the failing lookup, so the message names
    // that widget. getResourceName gives the package-qualified form, for example a name ending in
    // :id/frg_dialog_edit_equipment_mk_serial_no when only the serial field is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
