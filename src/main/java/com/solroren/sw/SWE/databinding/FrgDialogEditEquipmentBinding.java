/*
 * Holds typed references to the views of the equipment-editing dialog layout: a ScrollView root
 * with three spinners, four checkboxes, three text fields, two text-input wrappers and a button.
 * Callers get an instance from either inflate overload, which inflates
 * R.layout.frg_dialog_edit_equipment and passes the new view to bind. Callers can also call bind
 * directly on a view that is already inflated. bind resolves every child by id in a fixed order
 * and builds the object only once all thirteen are found, so each public field is non-null for the
 * life of the instance. If an id is absent, the first missing one is named in a
 * NullPointerException.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;

/**
 * Instances do not change after construction: every field is final and is set once by the private
 * constructor, which only bind calls.
 */
public final class FrgDialogEditEquipmentBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot, which returns it as the
   * concrete ScrollView type rather than a plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox checkboxCategoryXo;

  @NonNull
  public final CheckBox checkboxDiamond;

  @NonNull
  public final CheckBox checkboxNeedTt;

  @NonNull
  public final EditText frgDialogEditEquipmentBarCode;

  @NonNull
  public final StyledSpinner frgDialogEditEquipmentBrandSpinner;

  @NonNull
  public final AppCompatButton frgDialogEditEquipmentContent;

  @NonNull
  public final StyledSpinner frgDialogEditEquipmentModelSpinner;

  @NonNull
  public final EditText frgDialogEditEquipmentProductionDate;

  @NonNull
  public final TextInputLayout frgDialogEditEquipmentProductionDateGroup;

  @NonNull
  public final EditText frgDialogEditEquipmentSerialNo;

  @NonNull
  public final TextInputLayout frgDialogEditEquipmentSerialNoGroup;

  @NonNull
  public final CheckBox frgDialogEditEquipmentShield;

  @NonNull
  public final StyledSpinner frgDialogEditEquipmentTypeSpinner;

  /**
   * Private, so the only way to get an instance is through bind after every lookup has succeeded;
   * the constructor stores its arguments without checking them.
   */
  private FrgDialogEditEquipmentBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox checkboxCategoryXo, @NonNull CheckBox checkboxDiamond,
      @NonNull CheckBox checkboxNeedTt, @NonNull EditText frgDialogEditEquipmentBarCode,
      @NonNull StyledSpinner frgDialogEditEquipmentBrandSpinner,
      @NonNull AppCompatButton frgDialogEditEquipmentContent,
      @NonNull StyledSpinner frgDialogEditEquipmentModelSpinner,
      @NonNull EditText frgDialogEditEquipmentProductionDate,
      @NonNull TextInputLayout frgDialogEditEquipmentProductionDateGroup,
      @NonNull EditText frgDialogEditEquipmentSerialNo,
      @NonNull TextInputLayout frgDialogEditEquipmentSerialNoGroup,
      @NonNull CheckBox frgDialogEditEquipmentShield,
      @NonNull StyledSpinner frgDialogEditEquipmentTypeSpinner) {
    this.rootView = rootView;
    this.checkboxCategoryXo = checkboxCategoryXo;
    this.checkboxDiamond = checkboxDiamond;
    this.checkboxNeedTt = checkboxNeedTt;
    this.frgDialogEditEquipmentBarCode = frgDialogEditEquipmentBarCode;
    this.frgDialogEditEquipmentBrandSpinner = frgDialogEditEquipmentBrandSpinner;
    this.frgDialogEditEquipmentContent = frgDialogEditEquipmentContent;
    this.frgDialogEditEquipmentModelSpinner = frgDialogEditEquipmentModelSpinner;
    this.frgDialogEditEquipmentProductionDate = frgDialogEditEquipmentProductionDate;
    this.frgDialogEditEquipmentProductionDateGroup = frgDialogEditEquipmentProductionDateGroup;
    this.frgDialogEditEquipmentSerialNo = frgDialogEditEquipmentSerialNo;
    this.frgDialogEditEquipmentSerialNoGroup = frgDialogEditEquipmentSerialNoGroup;
    this.frgDialogEditEquipmentShield = frgDialogEditEquipmentShield;
    this.frgDialogEditEquipmentTypeSpinner = frgDialogEditEquipmentTypeSpinner;
  }

  /**
   * Returns the same ScrollView passed to the constructor, and the covariant return type spares
   * callers a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes are not turned into LayoutParams, and the root
   * is left detached for the caller to place in a hierarchy.
   */
  @NonNull
  public static FrgDialogEditEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDialogEditEquipmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build LayoutParams from it
    // without attaching; attaching here would make inflate return the parent instead of this
    // layout's root, and bind needs the root.
    View root = inflater.inflate(R.layout.frg_dialog_edit_equipment, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view from inflate or from any other source whose layout carries these ids. The root
   * must be a ScrollView, because it is cast only after all lookups succeed.
   */
  @NonNull
  public static FrgDialogEditEquipmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // The labeled block sends every failed lookup past the constructor call to the error path,
    // with id still holding the value of the lookup that failed. Example: if checkbox_diamond is
    // absent, the first lookup passes, id is set to R.id.checkbox_diamond, the search returns
    // null, and break leaves id at that value.
    missingId: {
      id = R.id.checkbox_category_xo;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // rather than throwing when nothing matches.
      CheckBox checkboxCategoryXo = ViewBindings.findChildViewById(rootView, id);
      if (checkboxCategoryXo == null) {
        break missingId;
      }

      id = R.id.checkbox_diamond;
      CheckBox checkboxDiamond = ViewBindings.findChildViewById(rootView, id);
      if (checkboxDiamond == null) {
        break missingId;
      }

      id = R.id.checkbox_need_tt;
      CheckBox checkboxNeedTt = ViewBindings.findChildViewById(rootView, id);
      if (checkboxNeedTt == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_bar_code;
      EditText frgDialogEditEquipmentBarCode = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentBarCode == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_brand_spinner;
      StyledSpinner frgDialogEditEquipmentBrandSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentBrandSpinner == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_content;
      AppCompatButton frgDialogEditEquipmentContent = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentContent == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_model_spinner;
      StyledSpinner frgDialogEditEquipmentModelSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentModelSpinner == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_production_date;
      EditText frgDialogEditEquipmentProductionDate = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentProductionDate == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_production_date_group;
      TextInputLayout frgDialogEditEquipmentProductionDateGroup = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentProductionDateGroup == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_serial_no;
      EditText frgDialogEditEquipmentSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentSerialNo == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_serial_no_group;
      TextInputLayout frgDialogEditEquipmentSerialNoGroup = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentSerialNoGroup == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_shield;
      CheckBox frgDialogEditEquipmentShield = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentShield == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_type_spinner;
      StyledSpinner frgDialogEditEquipmentTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentTypeSpinner == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned views; the cast throws ClassCastException
      // if the root is not a ScrollView.
      return new FrgDialogEditEquipmentBinding((ScrollView) rootView, checkboxCategoryXo,
          checkboxDiamond, checkboxNeedTt, frgDialogEditEquipmentBarCode,
          frgDialogEditEquipmentBrandSpinner, frgDialogEditEquipmentContent,
          frgDialogEditEquipmentModelSpinner, frgDialogEditEquipmentProductionDate,
          frgDialogEditEquipmentProductionDateGroup, frgDialogEditEquipmentSerialNo,
          frgDialogEditEquipmentSerialNoGroup, frgDialogEditEquipmentShield,
          frgDialogEditEquipmentTypeSpinner);
    }
    // getResourceName turns the failing id into its package:type/name form, so the message shows
    // the layout id name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
