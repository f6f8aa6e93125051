/*
 * Binds the outlet general layout, a ScrollView root, to twenty-one typed child views: nine
 * EditTexts, three StyledSpinners, three TextViews, four TextInputLayouts and two LinearLayouts.
 * The two inflate overloads inflate the layout without attaching it, add it to parent only on
 * request, and pass the root to bind. bind resolves the children one id at a time in a fixed
 * order, stopping at the first id that is absent and throwing NullPointerException with its
 * resource name. Only a complete set of views reaches the private constructor, so every public
 * field of a returned binding refers to a view.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.StyledSpinner;

public final class FrgOutletGeneralBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText actOutletGeneralClassificationCode;

  @NonNull
  public final EditText actOutletGeneralClassificationForeignCode;

  @NonNull
  public final StyledSpinner actOutletGeneralClassificationSubtype;

  /**
   * A LinearLayout in its own right; the latitude and longitude inputs are separate fields, so
   * code can address this group and each input independently.
   */
  @NonNull
  public final LinearLayout actOutletGeneralCoordinates;

  @NonNull
  public final EditText actOutletGeneralCoordinatesLatitude;

  @NonNull
  public final EditText actOutletGeneralCoordinatesLongitude;

  @NonNull
  public final StyledSpinner actOutletGeneralCustomerSpinner;

  @NonNull
  public final EditText actOutletGeneralOlAddressActual;

  /**
   * Typed as TextView, so only TextView members are reachable through this field.
   */
  @NonNull
  public final TextView actOutletGeneralOlAddressActualBtnAdd;

  /**
   * Held apart from the EditText at the same address, so code can reach the TextInputLayout
   * wrapper (for example its hint or error) and the input itself independently.
   */
  @NonNull
  public final TextInputLayout actOutletGeneralOlAddressActualContainer;

  @NonNull
  public final EditText actOutletGeneralOlAddressLegal;

  @NonNull
  public final TextView actOutletGeneralOlAddressLegalBtnAdd;

  @NonNull
  public final TextInputLayout actOutletGeneralOlAddressLegalContainer;

  @NonNull
  public final EditText actOutletGeneralOlNameActual;

  @NonNull
  public final EditText actOutletGeneralOlNameLegal;

  @NonNull
  public final StyledSpinner actOutletGeneralStatusSpinner;

  @NonNull
  public final EditText actOutletGeneralTemplate;

  @NonNull
  public final TextView coordinatesCaption;

  @NonNull
  public final TextInputLayout latitudeWrapper;

  @NonNull
  public final TextInputLayout longtitudeWrapper;

  @NonNull
  public final LinearLayout rootLinearLayout;

  /**
   * Private, so instances come only from bind; the constructor copies the twenty-one references
   * and performs no null checks of its own.
   */
  private FrgOutletGeneralBinding(@NonNull ScrollView rootView,
      @NonNull EditText actOutletGeneralClassificationCode,
      @NonNull EditText actOutletGeneralClassificationForeignCode,
      @NonNull StyledSpinner actOutletGeneralClassificationSubtype,
      @NonNull LinearLayout actOutletGeneralCoordinates,
      @NonNull EditText actOutletGeneralCoordinatesLatitude,
      @NonNull EditText actOutletGeneralCoordinatesLongitude,
      @NonNull StyledSpinner actOutletGeneralCustomerSpinner,
      @NonNull EditText actOutletGeneralOlAddressActual,
      @NonNull TextView actOutletGeneralOlAddressActualBtnAdd,
      @NonNull TextInputLayout actOutletGeneralOlAddressActualContainer,
      @NonNull EditText actOutletGeneralOlAddressLegal,
      @NonNull TextView actOutletGeneralOlAddressLegalBtnAdd,
      @NonNull TextInputLayout actOutletGeneralOlAddressLegalContainer,
      @NonNull EditText actOutletGeneralOlNameActual, @NonNull EditText actOutletGeneralOlNameLegal,
      @NonNull StyledSpinner actOutletGeneralStatusSpinner,
      @NonNull EditText actOutletGeneralTemplate, @NonNull TextView coordinatesCaption,
      @NonNull TextInputLayout latitudeWrapper, @NonNull TextInputLayout longtitudeWrapper,
      @NonNull LinearLayout rootLinearLayout) {
    this.rootView = rootView;
    this.actOutletGeneralClassificationCode = actOutletGeneralClassificationCode;
    this.actOutletGeneralClassificationForeignCode = actOutletGeneralClassificationForeignCode;
    this.actOutletGeneralClassificationSubtype = actOutletGeneralClassificationSubtype;
    this.actOutletGeneralCoordinates = actOutletGeneralCoordinates;
    this.actOutletGeneralCoordinatesLatitude = actOutletGeneralCoordinatesLatitude;
    this.actOutletGeneralCoordinatesLongitude = actOutletGeneralCoordinatesLongitude;
    this.actOutletGeneralCustomerSpinner = actOutletGeneralCustomerSpinner;
    this.actOutletGeneralOlAddressActual = actOutletGeneralOlAddressActual;
    this.actOutletGeneralOlAddressActualBtnAdd = actOutletGeneralOlAddressActualBtnAdd;
    this.actOutletGeneralOlAddressActualContainer = actOutletGeneralOlAddressActualContainer;
    this.actOutletGeneralOlAddressLegal = actOutletGeneralOlAddressLegal;
    this.actOutletGeneralOlAddressLegalBtnAdd = actOutletGeneralOlAddressLegalBtnAdd;
    this.actOutletGeneralOlAddressLegalContainer = actOutletGeneralOlAddressLegalContainer;
    this.actOutletGeneralOlNameActual = actOutletGeneralOlNameActual;
    this.actOutletGeneralOlNameLegal = actOutletGeneralOlNameLegal;
    this.actOutletGeneralStatusSpinner = actOutletGeneralStatusSpinner;
    this.actOutletGeneralTemplate = actOutletGeneralTemplate;
    this.coordinatesCaption = coordinatesCaption;
    this.latitudeWrapper = latitudeWrapper;
    this.longtitudeWrapper = longtitudeWrapper;
    this.rootLinearLayout = rootLinearLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the ScrollView layout root rather than parent, which bind needs; a
    // non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.frg_outlet_general, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent true with a null parent fails with
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletGeneralBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so when several ids are absent
      // the message names only the earliest one in this sequence.
      id = R.id.act_outlet_general_classification_code;
      EditText actOutletGeneralClassificationCode = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralClassificationCode == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_classification_foreign_code;
      // findChildViewById searches only the views below rootView; its generic result is checked
      // against EditText on assignment, so a different view class under this id throws
      // ClassCastException.
      EditText actOutletGeneralClassificationForeignCode = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralClassificationForeignCode == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_classification_subtype;
      StyledSpinner actOutletGeneralClassificationSubtype = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralClassificationSubtype == null) {
        break missingId;
      }

      // Example: if the three classification views resolve but this LinearLayout is absent, id
      // still holds R.id.act_outlet_general_coordinates at the break, the remaining seventeen
      // lookups are skipped, and the exception names this id.
      id = R.id.act_outlet_general_coordinates;
      LinearLayout actOutletGeneralCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralCoordinates == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_coordinates_latitude;
      EditText actOutletGeneralCoordinatesLatitude = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralCoordinatesLatitude == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_coordinates_longitude;
      EditText actOutletGeneralCoordinatesLongitude = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralCoordinatesLongitude == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_customer_spinner;
      StyledSpinner actOutletGeneralCustomerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralCustomerSpinner == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_ol_address_actual;
      EditText actOutletGeneralOlAddressActual = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralOlAddressActual == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_ol_address_actual_btn_add;
      TextView actOutletGeneralOlAddressActualBtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralOlAddressActualBtnAdd == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_ol_address_actual_container;
      // Fetched as a separate lookup from the EditText above; the wrapper and its input are bound
      // as two independent fields.
      TextInputLayout actOutletGeneralOlAddressActualContainer = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralOlAddressActualContainer == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_ol_address_legal;
      EditText actOutletGeneralOlAddressLegal = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralOlAddressLegal == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_ol_address_legal_btn_add;
      TextView actOutletGeneralOlAddressLegalBtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralOlAddressLegalBtnAdd == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_ol_address_legal_container;
      TextInputLayout actOutletGeneralOlAddressLegalContainer = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralOlAddressLegalContainer == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_ol_name_actual;
      EditText actOutletGeneralOlNameActual = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralOlNameActual == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_ol_name_legal;
      EditText actOutletGeneralOlNameLegal = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralOlNameLegal == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_status_spinner;
      StyledSpinner actOutletGeneralStatusSpinner = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralStatusSpinner == null) {
        break missingId;
      }

      id = R.id.act_outlet_general_template;
      EditText actOutletGeneralTemplate = ViewBindings.findChildViewById(rootView, id);
      if (actOutletGeneralTemplate == null) {
        break missingId;
      }

      id = R.id.coordinates_caption;
      TextView coordinatesCaption = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesCaption == null) {
        break missingId;
      }

      id = R.id.latitude_wrapper;
      TextInputLayout latitudeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (latitudeWrapper == null) {
        break missingId;
      }

      id = R.id.longtitude_wrapper;
      TextInputLayout longtitudeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (longtitudeWrapper == null) {
        break missingId;
      }

      // Searched below rootView, so this matches a descendant LinearLayout and never the
      // ScrollView root itself.
      id = R.id.root_linear_layout;
      LinearLayout rootLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLinearLayout == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list; neighbours often share a type,
      // so a swap among the EditTexts or TextInputLayouts would still compile but bind the wrong
      // view. The cast throws ClassCastException if the root is not a ScrollView.
      return new FrgOutletGeneralBinding((ScrollView) rootView, actOutletGeneralClassificationCode,
          actOutletGeneralClassificationForeignCode, actOutletGeneralClassificationSubtype,
          actOutletGeneralCoordinates, actOutletGeneralCoordinatesLatitude,
          actOutletGeneralCoordinatesLongitude, actOutletGeneralCustomerSpinner,
          actOutletGeneralOlAddressActual, actOutletGeneralOlAddressActualBtnAdd,
          actOutletGeneralOlAddressActualContainer, actOutletGeneralOlAddressLegal,
          actOutletGeneralOlAddressLegalBtnAdd, actOutletGeneralOlAddressLegalContainer,
          actOutletGeneralOlNameActual, actOutletGeneralOlNameLegal,
          actOutletGeneralStatusSpinner, actOutletGeneralTemplate, coordinatesCaption,
          latitudeWrapper, longtitudeWrapper, rootLinearLayout);
    }
    // Reached only by a break; the label and this String share a name, which Java allows because
    // labels and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
