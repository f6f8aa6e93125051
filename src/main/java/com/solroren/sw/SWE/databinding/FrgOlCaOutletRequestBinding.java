/*
 * Binds the views of the frg_ol_ca_outlet_request layout, whose root is a ScrollView, to typed
 * final fields so callers can read the widgets without calling findViewById themselves. Both
 * inflate overloads end in bind. bind looks up each required id under the root in a fixed order
 * and, once every id is found, passes the views to the private constructor. Five of the found
 * views are not kept as raw views but wrapped by OlCaRequestGroupHeaderBinding.bind. A missing id
 * stops binding with a NullPointerException that names that id, so a half-filled instance is never
 * returned.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Implements ViewBinding only through getRoot. Every other member is final and set once in the
 * constructor, so a binding never changes which view objects it points to.
 */
public final class FrgOlCaOutletRequestBinding implements ViewBinding {
  /**
   * Holds the same object as frgOlCaOutletRequestScrollview, because bind passes the root cast to
   * ScrollView for both.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView frgOlCaOutletRequestScrollview;

  @NonNull
  public final AppCompatButton frgOlCaRequestContragent;

  @NonNull
  public final EditText frgOlCaRequestDeliveryAddress;

  @NonNull
  public final Spinner frgOlCaRequestDeliveryType;

  @NonNull
  public final EditText frgOlCaRequestDimension;

  @NonNull
  public final AppCompatButton frgOlCaRequestFactAddress;

  @NonNull
  public final EditText frgOlCaRequestHouse;

  @NonNull
  public final EditText frgOlCaRequestLatitude;

  @NonNull
  public final EditText frgOlCaRequestLegalAddress;

  @NonNull
  public final EditText frgOlCaRequestLongitude;

  @NonNull
  public final EditText frgOlCaRequestName;

  @NonNull
  public final Spinner frgOlCaRequestOutletSubtype;

  @NonNull
  public final EditText frgOlCaRequestPatronymic;

  @NonNull
  public final EditText frgOlCaRequestPhoneNumber;

  @NonNull
  public final EditText frgOlCaRequestPlace;

  @NonNull
  public final EditText frgOlCaRequestPostcode;

  @NonNull
  public final EditText frgOlCaRequestPurchaseVolume;

  @NonNull
  public final CheckBox frgOlCaRequestRenamed;

  @NonNull
  public final EditText frgOlCaRequestRenamedCode;

  @NonNull
  public final TextView frgOlCaRequestRenamedLabel;

  @NonNull
  public final Spinner frgOlCaRequestRsp;

  @NonNull
  public final Spinner frgOlCaRequestSalesChannel;

  @NonNull
  public final Spinner frgOlCaRequestSalesType;

  @NonNull
  public final Spinner frgOlCaRequestSeasonProjectCode;

  @NonNull
  public final Spinner frgOlCaRequestStatus;

  @NonNull
  public final EditText frgOlCaRequestSurname;

  @NonNull
  public final EditText frgOlCaRequestTradingName;

  @NonNull
  public final Spinner frgOlCaRequestTransportZone;

  /**
   * This and the other LinearLayout fields, olCaRequestLicense included, are containers found by
   * id like any widget. What they hold is set by the layout, not by this class.
   */
  @NonNull
  public final LinearLayout olCaRequestAddress;

  @NonNull
  public final LinearLayout olCaRequestContacts;

  @NonNull
  public final LinearLayout olCaRequestDocuments;

  @NonNull
  public final LinearLayout olCaRequestGeneral;

  /**
   * The header fields hold nested bindings rather than views. Each one comes from
   * OlCaRequestGroupHeaderBinding.bind called on the view found under the matching
   * ol_ca_request_header_* id, and that header's own child widgets are reached through it.
   */
  @NonNull
  public final OlCaRequestGroupHeaderBinding olCaRequestHeaderAddress;

  @NonNull
  public final OlCaRequestGroupHeaderBinding olCaRequestHeaderContacts;

  @NonNull
  public final OlCaRequestGroupHeaderBinding olCaRequestHeaderDocuments;

  @NonNull
  public final OlCaRequestGroupHeaderBinding olCaRequestHeaderGeneral;

  @NonNull
  public final OlCaRequestGroupHeaderBinding olCaRequestHeaderLicense;

  @NonNull
  public final LinearLayout olCaRequestLicense;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The constructor only stores the arguments and does no lookup or check of its own. Argument
   * order must match the call in bind exactly: many parameters share a type, such as the EditTexts
   * and Spinners, so a swap would still compile but expose the wrong widget under a field name.
   */
  private FrgOlCaOutletRequestBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView frgOlCaOutletRequestScrollview,
      @NonNull AppCompatButton frgOlCaRequestContragent,
      @NonNull EditText frgOlCaRequestDeliveryAddress, @NonNull Spinner frgOlCaRequestDeliveryType,
      @NonNull EditText frgOlCaRequestDimension, @NonNull AppCompatButton frgOlCaRequestFactAddress,
      @NonNull EditText frgOlCaRequestHouse, @NonNull EditText frgOlCaRequestLatitude,
      @NonNull EditText frgOlCaRequestLegalAddress, @NonNull EditText frgOlCaRequestLongitude,
      @NonNull EditText frgOlCaRequestName, @NonNull Spinner frgOlCaRequestOutletSubtype,
      @NonNull EditText frgOlCaRequestPatronymic, @NonNull EditText frgOlCaRequestPhoneNumber,
      @NonNull EditText frgOlCaRequestPlace, @NonNull EditText frgOlCaRequestPostcode,
      @NonNull EditText frgOlCaRequestPurchaseVolume, @NonNull CheckBox frgOlCaRequestRenamed,
      @NonNull EditText frgOlCaRequestRenamedCode, @NonNull TextView frgOlCaRequestRenamedLabel,
      @NonNull Spinner frgOlCaRequestRsp, @NonNull Spinner frgOlCaRequestSalesChannel,
      @NonNull Spinner frgOlCaRequestSalesType,
      @NonNull Spinner frgOlCaRequestSeasonProjectCode,
      @NonNull Spinner frgOlCaRequestStatus, @NonNull EditText frgOlCaRequestSurname,
      @NonNull EditText frgOlCaRequestTradingName, @NonNull Spinner frgOlCaRequestTransportZone,
      @NonNull LinearLayout olCaRequestAddress, @NonNull LinearLayout olCaRequestContacts,
      @NonNull LinearLayout olCaRequestDocuments, @NonNull LinearLayout olCaRequestGeneral,
      @NonNull OlCaRequestGroupHeaderBinding olCaRequestHeaderAddress,
      @NonNull OlCaRequestGroupHeaderBinding olCaRequestHeaderContacts,
      @NonNull OlCaRequestGroupHeaderBinding olCaRequestHeaderDocuments,
      @NonNull OlCaRequestGroupHeaderBinding olCaRequestHeaderGeneral,
      @NonNull OlCaRequestGroupHeaderBinding olCaRequestHeaderLicense,
      @NonNull LinearLayout olCaRequestLicense) {
    this.rootView = rootView;
    this.frgOlCaOutletRequestScrollview = frgOlCaOutletRequestScrollview;
    this.frgOlCaRequestContragent = frgOlCaRequestContragent;
    this.frgOlCaRequestDeliveryAddress = frgOlCaRequestDeliveryAddress;
    this.frgOlCaRequestDeliveryType = frgOlCaRequestDeliveryType;
    this.frgOlCaRequestDimension = frgOlCaRequestDimension;
    this.frgOlCaRequestFactAddress = frgOlCaRequestFactAddress;
    this.frgOlCaRequestHouse = frgOlCaRequestHouse;
    this.frgOlCaRequestLatitude = frgOlCaRequestLatitude;
    this.frgOlCaRequestLegalAddress = frgOlCaRequestLegalAddress;
    this.frgOlCaRequestLongitude = frgOlCaRequestLongitude;
    this.frgOlCaRequestName = frgOlCaRequestName;
    this.frgOlCaRequestOutletSubtype = frgOlCaRequestOutletSubtype;
    this.frgOlCaRequestPatronymic = frgOlCaRequestPatronymic;
    this.frgOlCaRequestPhoneNumber = frgOlCaRequestPhoneNumber;
    this.frgOlCaRequestPlace = frgOlCaRequestPlace;
    this.frgOlCaRequestPostcode = frgOlCaRequestPostcode;
    this.frgOlCaRequestPurchaseVolume = frgOlCaRequestPurchaseVolume;
    this.frgOlCaRequestRenamed = frgOlCaRequestRenamed;
    this.frgOlCaRequestRenamedCode = frgOlCaRequestRenamedCode;
    this.frgOlCaRequestRenamedLabel = frgOlCaRequestRenamedLabel;
    this.frgOlCaRequestRsp = frgOlCaRequestRsp;
    this.frgOlCaRequestSalesChannel = frgOlCaRequestSalesChannel;
    this.frgOlCaRequestSalesType = frgOlCaRequestSalesType;
    this.frgOlCaRequestSeasonProjectCode = frgOlCaRequestSeasonProjectCode;
    this.frgOlCaRequestStatus = frgOlCaRequestStatus;
    this.frgOlCaRequestSurname = frgOlCaRequestSurname;
    this.frgOlCaRequestTradingName = frgOlCaRequestTradingName;
    this.frgOlCaRequestTransportZone = frgOlCaRequestTransportZone;
    this.olCaRequestAddress = olCaRequestAddress;
    this.olCaRequestContacts = olCaRequestContacts;
    this.olCaRequestDocuments = olCaRequestDocuments;
    this.olCaRequestGeneral = olCaRequestGeneral;
    this.olCaRequestHeaderAddress = olCaRequestHeaderAddress;
    this.olCaRequestHeaderContacts = olCaRequestHeaderContacts;
    this.olCaRequestHeaderDocuments = olCaRequestHeaderDocuments;
    this.olCaRequestHeaderGeneral = olCaRequestHeaderGeneral;
    this.olCaRequestHeaderLicense = olCaRequestHeaderLicense;
    this.olCaRequestLicense = olCaRequestLicense;
  }

  /**
   * Returns the ScrollView that was given to bind. It is the top view of the layout, the one to
   * add to a parent or use as a screen's content.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With a null parent, LayoutInflater ignores the
   * root element's layout_* attributes, so whoever later adds getRoot() to a container must supply
   * layout params or accept the defaults.
   */
  @NonNull
  public static FrgOlCaOutletRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent may be true only when parent is non-null, since parent.addView is then called
   * directly on it.
   */
  @NonNull
  public static FrgOlCaOutletRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false but still passes parent, so the root's layout_*
    // attributes become LayoutParams for that parent. Attaching, when asked for, is done by hand
    // below so that root stays the inflated ScrollView. If inflate attached the view itself, it
    // would return the parent instead.
    View root = inflater.inflate(R.layout.frg_ol_ca_outlet_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach and starts from root, not from parent, so the lookups search
    // only this layout's tree in either case.
    return bind(root);
  }

  /**
   * Accepts any view inflated from this layout. The view must be a ScrollView, otherwise the cast
   * on the next line throws ClassCastException before any id is checked.
   */
  @NonNull
  public static FrgOlCaOutletRequestBinding bind(@NonNull View rootView) {
    // The root itself serves as the scroll view field. No lookup is done for it, so it can never
    // be reported missing.
    ScrollView frgOlCaOutletRequestScrollview = (ScrollView) rootView;

    // id is assigned before each lookup so that, after a break, it still holds the id of the view
    // that was not found.
    int id;
    // Labeled block: every failed lookup breaks out past the return to the error code after the
    // block, so success has one return and failure one throw. Worked case: the contragent button
    // and the delivery address field are found but the delivery type spinner is not. The third
    // check then breaks with id equal to R.id.frg_ol_ca_request_delivery_type, and that id's name
    // ends up in the exception message.
    missingId: {
      id = R.id.frg_ol_ca_request_contragent;
      // findChildViewById returns null when the id is absent. The result is assigned to the
      // declared widget type, so a view of another class under this id throws ClassCastException
      // here rather than giving the missing-id error.
      AppCompatButton frgOlCaRequestContragent = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestContragent == null) {
        break missingId;
      }

      // Only the first missing id in this sequence is reported. If several are missing, fixing one
      // reveals the next on the following run.
      id = R.id.frg_ol_ca_request_delivery_address;
      EditText frgOlCaRequestDeliveryAddress = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestDeliveryAddress == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_delivery_type;
      Spinner frgOlCaRequestDeliveryType = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestDeliveryType == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_dimension;
      EditText frgOlCaRequestDimension = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestDimension == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_fact_address;
      AppCompatButton frgOlCaRequestFactAddress = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestFactAddress == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_house;
      EditText frgOlCaRequestHouse = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHouse == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_latitude;
      EditText frgOlCaRequestLatitude = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestLatitude == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_legal_address;
      EditText frgOlCaRequestLegalAddress = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestLegalAddress == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_longitude;
      EditText frgOlCaRequestLongitude = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestLongitude == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_name;
      EditText frgOlCaRequestName = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestName == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_outlet_subtype;
      Spinner frgOlCaRequestOutletSubtype = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestOutletSubtype == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_patronymic;
      EditText frgOlCaRequestPatronymic = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestPatronymic == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_phone_number;
      EditText frgOlCaRequestPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestPhoneNumber == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_place;
      EditText frgOlCaRequestPlace = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestPlace == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_postcode;
      EditText frgOlCaRequestPostcode = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestPostcode == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_purchase_volume;
      EditText frgOlCaRequestPurchaseVolume = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestPurchaseVolume == null) {
        break missingId;
      }

      // Visibility does not matter to these lookups: a view set to GONE or INVISIBLE is still in
      // the tree and is found. Only an id that is absent from the inflated layout makes a lookup
      // fail.
      id = R.id.frg_ol_ca_request_renamed;
      CheckBox frgOlCaRequestRenamed = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestRenamed == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_renamed_code;
      EditText frgOlCaRequestRenamedCode = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestRenamedCode == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_renamed_label;
      TextView frgOlCaRequestRenamedLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestRenamedLabel == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_rsp;
      Spinner frgOlCaRequestRsp = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestRsp == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_sales_channel;
      Spinner frgOlCaRequestSalesChannel = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestSalesChannel == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_sales_type;
      Spinner frgOlCaRequestSalesType = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestSalesType == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_season_project_code;
      Spinner frgOlCaRequestSeasonProjectCode = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestSeasonProjectCode == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_status;
      Spinner frgOlCaRequestStatus = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestStatus == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_surname;
      EditText frgOlCaRequestSurname = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestSurname == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_trading_name;
      EditText frgOlCaRequestTradingName = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestTradingName == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_transport_zone;
      Spinner frgOlCaRequestTransportZone = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestTransportZone == null) {
        break missingId;
      }

      id = R.id.ol_ca_request_address;
      LinearLayout olCaRequestAddress = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestAddress == null) {
        break missingId;
      }

      id = R.id.ol_ca_request_contacts;
      LinearLayout olCaRequestContacts = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestContacts == null) {
        break missingId;
      }

      id = R.id.ol_ca_request_documents;
      LinearLayout olCaRequestDocuments = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestDocuments == null) {
        break missingId;
      }

      id = R.id.ol_ca_request_general;
      LinearLayout olCaRequestGeneral = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestGeneral == null) {
        break missingId;
      }

      id = R.id.ol_ca_request_header_address;
      // Header views are looked up as plain View because only their presence is checked here.
      // Typed access comes from the nested binding made on the following step.
      View olCaRequestHeaderAddress = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderAddress == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so it never receives null. Whatever it
      // throws propagates unchanged, since only the break statements lead to the message at the
      // end of this method.
      OlCaRequestGroupHeaderBinding binding_olCaRequestHeaderAddress = OlCaRequestGroupHeaderBinding.bind(olCaRequestHeaderAddress);

      id = R.id.ol_ca_request_header_contacts;
      View olCaRequestHeaderContacts = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderContacts == null) {
        break missingId;
      }
      OlCaRequestGroupHeaderBinding binding_olCaRequestHeaderContacts = OlCaRequestGroupHeaderBinding.bind(olCaRequestHeaderContacts);

      id = R.id.ol_ca_request_header_documents;
      View olCaRequestHeaderDocuments = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderDocuments == null) {
        break missingId;
      }
      OlCaRequestGroupHeaderBinding binding_olCaRequestHeaderDocuments = OlCaRequestGroupHeaderBinding.bind(olCaRequestHeaderDocuments);

      id = R.id.ol_ca_request_header_general;
      View olCaRequestHeaderGeneral = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderGeneral == null) {
        break missingId;
      }
      OlCaRequestGroupHeaderBinding binding_olCaRequestHeaderGeneral = OlCaRequestGroupHeaderBinding.bind(olCaRequestHeaderGeneral);

      id = R.id.ol_ca_request_header_license;
      View olCaRequestHeaderLicense = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderLicense == null) {
        break missingId;
      }
      OlCaRequestGroupHeaderBinding binding_olCaRequestHeaderLicense = OlCaRequestGroupHeaderBinding.bind(olCaRequestHeaderLicense);

      // This is the last lookup and comes after the headers, so a missing license container is
      // reported only if all five headers were found.
      id = R.id.ol_ca_request_license;
      LinearLayout olCaRequestLicense = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestLicense == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast to ScrollView again for the
      // private rootView field, so rootView and the scroll view field hold the same object.
      return new FrgOlCaOutletRequestBinding((ScrollView) rootView, frgOlCaOutletRequestScrollview,
          frgOlCaRequestContragent, frgOlCaRequestDeliveryAddress, frgOlCaRequestDeliveryType,
          frgOlCaRequestDimension, frgOlCaRequestFactAddress, frgOlCaRequestHouse,
          frgOlCaRequestLatitude, frgOlCaRequestLegalAddress, frgOlCaRequestLongitude,
          frgOlCaRequestName, frgOlCaRequestOutletSubtype, frgOlCaRequestPatronymic,
          frgOlCaRequestPhoneNumber, frgOlCaRequestPlace, frgOlCaRequestPostcode,
          frgOlCaRequestPurchaseVolume, frgOlCaRequestRenamed, frgOlCaRequestRenamedCode,
          frgOlCaRequestRenamedLabel, frgOlCaRequestRsp, frgOlCaRequestSalesChannel,
          frgOlCaRequestSalesType, frgOlCaRequestSeasonProjectCode, frgOlCaRequestStatus,
          frgOlCaRequestSurname, frgOlCaRequestTradingName, frgOlCaRequestTransportZone,
          olCaRequestAddress, olCaRequestContacts, olCaRequestDocuments, olCaRequestGeneral,
          binding_olCaRequestHeaderAddress, binding_olCaRequestHeaderContacts,
          binding_olCaRequestHeaderDocuments, binding_olCaRequestHeaderGeneral,
          binding_olCaRequestHeaderLicense, olCaRequestLicense);
    }
    // getResourceName returns the full "package:type/entry" name, for example
    // "com.solroren.sw.SWE:id/frg_ol_ca_request_name". It throws Resources.NotFoundException if the id
    // has no name in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that has lost an id therefore fails at bind time with the fixed prefix plus the
    // resolved name, instead of later through a null widget field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
