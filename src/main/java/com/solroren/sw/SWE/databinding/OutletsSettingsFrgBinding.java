/*
 * Gives typed access to the views of the outlets_settings_frg layout, so callers reach each view
 * through a final field instead of looking it up each time. Both inflate methods build the view
 * tree from that layout and hand the root to bind. bind looks up each of the thirteen required
 * child ids below that root. Only when all of them are found does it build the object around the
 * root, cast to ScrollView. The first id that cannot be found ends the search and raises a
 * NullPointerException naming that id. Every field is set once in the private constructor, and
 * bind is the only caller of that constructor.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class OutletsSettingsFrgBinding implements ViewBinding {
  /**
   * Kept private and typed as ScrollView. getRoot returns it with that narrowed type, so callers
   * get the ScrollView without casting the plain View that ViewBinding declares.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The declared type of each field must match the element type in the layout. findChildViewById
   * is generic, so a mismatch shows up as a ClassCastException at the assignment in bind, not as a
   * null.
   */
  @NonNull
  public final LinearLayout outletsSettingsAdditionalInfo;

  @NonNull
  public final Spinner outletsSettingsAddressSpinner;

  @NonNull
  public final SwitchCompat outletsSettingsAltClassificationCheckBox;

  @NonNull
  public final TextView outletsSettingsDisplayCategory;

  @NonNull
  public final TextView outletsSettingsJuridicPerson;

  @NonNull
  public final TextView outletsSettingsLicenseCategory;

  @NonNull
  public final SwitchCompat outletsSettingsLicenseControlCheckBox;

  @NonNull
  public final LinearLayout outletsSettingsLicenseReminderArea;

  @NonNull
  public final AppCompatButton outletsSettingsLicenseReminderButton;

  @NonNull
  public final Spinner outletsSettingsNameSpinner;

  @NonNull
  public final TextView outletsSettingsOutletAddress;

  @NonNull
  public final TextView outletsSettingsOutletName;

  @NonNull
  public final Spinner outletsSettingsPersonSpinner;

  private OutletsSettingsFrgBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout outletsSettingsAdditionalInfo, @NonNull Spinner outletsSettingsAddressSpinner,
      @NonNull SwitchCompat outletsSettingsAltClassificationCheckBox,
      @NonNull TextView outletsSettingsDisplayCategory, @NonNull TextView outletsSettingsJuridicPerson,
      @NonNull TextView outletsSettingsLicenseCategory,
      @NonNull SwitchCompat outletsSettingsLicenseControlCheckBox,
      @NonNull LinearLayout outletsSettingsLicenseReminderArea,
      @NonNull AppCompatButton outletsSettingsLicenseReminderButton,
      @NonNull Spinner outletsSettingsNameSpinner, @NonNull TextView outletsSettingsOutletAddress,
      @NonNull TextView outletsSettingsOutletName, @NonNull Spinner outletsSettingsPersonSpinner) {
    this.rootView = rootView;
    this.outletsSettingsAdditionalInfo = outletsSettingsAdditionalInfo;
    this.outletsSettingsAddressSpinner = outletsSettingsAddressSpinner;
    this.outletsSettingsAltClassificationCheckBox = outletsSettingsAltClassificationCheckBox;
    this.outletsSettingsDisplayCategory = outletsSettingsDisplayCategory;
    this.outletsSettingsJuridicPerson = outletsSettingsJuridicPerson;
    this.outletsSettingsLicenseCategory = outletsSettingsLicenseCategory;
    this.outletsSettingsLicenseControlCheckBox = outletsSettingsLicenseControlCheckBox;
    this.outletsSettingsLicenseReminderArea = outletsSettingsLicenseReminderArea;
    this.outletsSettingsLicenseReminderButton = outletsSettingsLicenseReminderButton;
    this.outletsSettingsNameSpinner = outletsSettingsNameSpinner;
    this.outletsSettingsOutletAddress = outletsSettingsOutletAddress;
    this.outletsSettingsOutletName = outletsSettingsOutletName;
    this.outletsSettingsPersonSpinner = outletsSettingsPersonSpinner;
  }

  /**
   * Returns the same root object that bind received, not a copy, so adding it to a container moves
   * the real view tree.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a parent and is not attached. The
   * caller must place getRoot() somewhere itself.
   */
  @NonNull
  public static OutletsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because it is dereferenced to add the
   * root. When it is false, parent may be null.
   */
  @NonNull
  public static OutletsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent is still passed so the inflater
    // can create layout params for the root from it. Attaching is done separately below, so the
    // binding is created the same way in both cases.
    View root = inflater.inflate(R.layout.outlets_settings_frg, parent, false);
    // Attaching happens before bind runs. If bind then throws, the root already sits in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout, for example one inflated elsewhere. It throws
   * instead of returning null when a required id is absent.
   */
  @NonNull
  public static OutletsSettingsFrgBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that just failed.
    int id;
    // Each failed lookup breaks out of this block and skips the return. Control then reaches the
    // throw below, so the views are checked in the order written and only the first missing one is
    // reported.
    missingId: {
      id = R.id.outlets_settings_additional_info;
      LinearLayout outletsSettingsAdditionalInfo = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsAdditionalInfo == null) {
        break missingId;
      }

      id = R.id.outlets_settings_address_spinner;
      Spinner outletsSettingsAddressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsAddressSpinner == null) {
        break missingId;
      }

      id = R.id.outlets_settings_alt_classification_check_box;
      SwitchCompat outletsSettingsAltClassificationCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsAltClassificationCheckBox == null) {
        break missingId;
      }

      id = R.id.outlets_settings_display_category;
      TextView outletsSettingsDisplayCategory = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsDisplayCategory == null) {
        break missingId;
      }

      id = R.id.outlets_settings_juridic_person;
      TextView outletsSettingsJuridicPerson = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsJuridicPerson == null) {
        break missingId;
      }

      id = R.id.outlets_settings_license_category;
      TextView outletsSettingsLicenseCategory = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsLicenseCategory == null) {
        break missingId;
      }

      id = R.id.outlets_settings_license_control_check_box;
      SwitchCompat outletsSettingsLicenseControlCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsLicenseControlCheckBox == null) {
        break missingId;
      }

      id = R.id.outlets_settings_license_reminder_area;
      LinearLayout outletsSettingsLicenseReminderArea = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsLicenseReminderArea == null) {
        break missingId;
      }

      id = R.id.outlets_settings_license_reminder_button;
      AppCompatButton outletsSettingsLicenseReminderButton = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsLicenseReminderButton == null) {
        break missingId;
      }

      id = R.id.outlets_settings_name_spinner;
      Spinner outletsSettingsNameSpinner = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsNameSpinner == null) {
        break missingId;
      }

      id = R.id.outlets_settings_outlet_address;
      TextView outletsSettingsOutletAddress = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsOutletAddress == null) {
        break missingId;
      }

      id = R.id.outlets_settings_outlet_name;
      TextView outletsSettingsOutletName = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsOutletName == null) {
        break missingId;
      }

      id = R.id.outlets_settings_person_spinner;
      Spinner outletsSettingsPersonSpinner = ViewBindings.findChildViewById(rootView, id);
      if (outletsSettingsPersonSpinner == null) {
        break missingId;
      }

      // The root must itself be a ScrollView. Any other root passes the lookups and then fails
      // here with a ClassCastException.
      return new OutletsSettingsFrgBinding((ScrollView) rootView, outletsSettingsAdditionalInfo,
          outletsSettingsAddressSpinner, outletsSettingsAltClassificationCheckBox,
          outletsSettingsDisplayCategory, outletsSettingsJuridicPerson, outletsSettingsLicenseCategory,
          outletsSettingsLicenseControlCheckBox, outletsSettingsLicenseReminderArea,
          outletsSettingsLicenseReminderButton, outletsSettingsNameSpinner,
          outletsSettingsOutletAddress, outletsSettingsOutletName, outletsSettingsPersonSpinner);
    }
    // getResourceName gives the full name of the id, of the form package:id/entry. For example, if
    // outlets_settings_license_category is absent, id still holds
    // R.id.outlets_settings_license_category. The message then ends with that name after "Missing
    // required view with ID: ".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
