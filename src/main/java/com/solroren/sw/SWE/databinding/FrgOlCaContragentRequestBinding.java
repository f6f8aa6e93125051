/*
 * Binds the views of the frg_ol_ca_contragent_request layout to typed fields, so callers can reach
 * each input without their own findViewById calls. Either inflate overload builds the view tree
 * from that layout and hands its root to bind. bind looks up every required child id in a fixed
 * order, wraps four included header views in their own OlCaRequestGroupHeaderBinding, and passes
 * the results to the private constructor. If any lookup returns null, bind stops at that id and
 * throws with the id's resource name, so a binding object exists only when every view was found.
 * An instance holds only final references and never changes after construction.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;

/**
 * Holds one final reference per bound view. The constructor sets each one once, so a binding stays
 * tied to the single view tree it was built from; bind again to get references for a new tree.
 */
public final class FrgOlCaContragentRequestBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind passes the same object here and to
   * frgOlCaOutletRequestScrollview, so the two fields always refer to one ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Not a separate child: bind gets it by casting rootView itself. It is the same instance as the
   * private rootView and gives callers public access to the root under its own name.
   */
  @NonNull
  public final ScrollView frgOlCaOutletRequestScrollview;

  @NonNull
  public final CheckBox frgOlCaRequestAssignment;

  /**
   * Label views named after the assignment, is-holding and key-account checkboxes are bound as
   * separate TextView fields. Text and check state are therefore reached through different fields.
   */
  @NonNull
  public final TextView frgOlCaRequestAssignmentLabel;

  @NonNull
  public final EditText frgOlCaRequestContragent;

  @NonNull
  public final EditText frgOlCaRequestEmail;

  /**
   * Bound as AppCompatButton rather than EditText, unlike most entry fields here.
   * frgOlCaRequestHoldingId and frgOlCaRequestOldContragent are bound the same way.
   */
  @NonNull
  public final AppCompatButton frgOlCaRequestFactAddress;

  @NonNull
  public final EditText frgOlCaRequestFullName;

  @NonNull
  public final AppCompatButton frgOlCaRequestHoldingId;

  @NonNull
  public final LinearLayout frgOlCaRequestHoldingIdHolder;

  @NonNull
  public final EditText frgOlCaRequestHoldingName;

  @NonNull
  public final TextInputLayout frgOlCaRequestHoldingNameHolder;

  /**
   * Spinner fields come with no adapter or selection handling from this class, which only stores
   * the references; the caller supplies both.
   */
  @NonNull
  public final Spinner frgOlCaRequestHoldingType;

  @NonNull
  public final Spinner frgOlCaRequestHoldingType2;

  @NonNull
  public final LinearLayout frgOlCaRequestHoldingType2Holder;

  @NonNull
  public final LinearLayout frgOlCaRequestHoldingTypeHolder;

  @NonNull
  public final EditText frgOlCaRequestHouse;

  @NonNull
  public final EditText frgOlCaRequestIban;

  @NonNull
  public final EditText frgOlCaRequestIpn;

  @NonNull
  public final CheckBox frgOlCaRequestIsHolding;

  @NonNull
  public final TextView frgOlCaRequestIsHoldingLabel;

  @NonNull
  public final CheckBox frgOlCaRequestIsNewHolding;

  @NonNull
  public final ConstraintLayout frgOlCaRequestIsNewHoldingHolder;

  @NonNull
  public final CheckBox frgOlCaRequestKeyAccount;

  @NonNull
  public final TextView frgOlCaRequestKeyAccountLabel;

  @NonNull
  public final EditText frgOlCaRequestLegalAddress;

  @NonNull
  public final AppCompatButton frgOlCaRequestOldContragent;

  @NonNull
  public final LinearLayout frgOlCaRequestOldContragentHolder;

  @NonNull
  public final EditText frgOlCaRequestPhoneNumber;

  @NonNull
  public final EditText frgOlCaRequestPlace;

  @NonNull
  public final EditText frgOlCaRequestPostcode;

  @NonNull
  public final CheckBox frgOlCaRequestRenamed;

  @NonNull
  public final ConstraintLayout frgOlCaRequestRenamedHolder;

  @NonNull
  public final Spinner frgOlCaRequestSalesChannel;

  @NonNull
  public final EditText frgOlCaRequestShortName;

  @NonNull
  public final Spinner frgOlCaRequestStatus;

  @NonNull
  public final Spinner frgOlCaRequestTransportZone;

  /**
   * Four LinearLayout containers found by the ol_ca_request_characteristics, _documents,
   * _financial and _general ids. Their id suffixes match the four header bindings declared below.
   */
  @NonNull
  public final LinearLayout olCaRequestCharacteristics;

  @NonNull
  public final LinearLayout olCaRequestDocuments;

  @NonNull
  public final LinearLayout olCaRequestFinancial;

  @NonNull
  public final LinearLayout olCaRequestGeneral;

  /**
   * Binding for an included header rather than a raw view. It wraps the view found under its id so
   * that view's own children are reachable through that binding's fields. All four headers share
   * this one binding type.
   */
  @NonNull
  public final OlCaRequestGroupHeaderBinding olCaRequestHeaderCharacteristics;

  @NonNull
  public final OlCaRequestGroupHeaderBinding olCaRequestHeaderDocuments;

  @NonNull
  public final OlCaRequestGroupHeaderBinding olCaRequestHeaderFinancial;

  @NonNull
  public final OlCaRequestGroupHeaderBinding olCaRequestHeaderGeneral;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument. The
   * constructor only stores the references and does no lookups of its own.
   */
  private FrgOlCaContragentRequestBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView frgOlCaOutletRequestScrollview,
      @NonNull CheckBox frgOlCaRequestAssignment, @NonNull TextView frgOlCaRequestAssignmentLabel,
      @NonNull EditText frgOlCaRequestContragent, @NonNull EditText frgOlCaRequestEmail,
      @NonNull AppCompatButton frgOlCaRequestFactAddress, @NonNull EditText frgOlCaRequestFullName,
      @NonNull AppCompatButton frgOlCaRequestHoldingId,
      @NonNull LinearLayout frgOlCaRequestHoldingIdHolder,
      @NonNull EditText frgOlCaRequestHoldingName,
      @NonNull TextInputLayout frgOlCaRequestHoldingNameHolder,
      @NonNull Spinner frgOlCaRequestHoldingType, @NonNull Spinner frgOlCaRequestHoldingType2,
      @NonNull LinearLayout frgOlCaRequestHoldingType2Holder,
      @NonNull LinearLayout frgOlCaRequestHoldingTypeHolder, @NonNull EditText frgOlCaRequestHouse,
      @NonNull EditText frgOlCaRequestIban, @NonNull EditText frgOlCaRequestIpn,
      @NonNull CheckBox frgOlCaRequestIsHolding, @NonNull TextView frgOlCaRequestIsHoldingLabel,
      @NonNull CheckBox frgOlCaRequestIsNewHolding,
      @NonNull ConstraintLayout frgOlCaRequestIsNewHoldingHolder,
      @NonNull CheckBox frgOlCaRequestKeyAccount, @NonNull TextView frgOlCaRequestKeyAccountLabel,
      @NonNull EditText frgOlCaRequestLegalAddress,
      @NonNull AppCompatButton frgOlCaRequestOldContragent,
      @NonNull LinearLayout frgOlCaRequestOldContragentHolder,
      @NonNull EditText frgOlCaRequestPhoneNumber, @NonNull EditText frgOlCaRequestPlace,
      @NonNull EditText frgOlCaRequestPostcode, @NonNull CheckBox frgOlCaRequestRenamed,
      @NonNull ConstraintLayout frgOlCaRequestRenamedHolder,
      @NonNull Spinner frgOlCaRequestSalesChannel, @NonNull EditText frgOlCaRequestShortName,
      @NonNull Spinner frgOlCaRequestStatus, @NonNull Spinner frgOlCaRequestTransportZone,
      @NonNull LinearLayout olCaRequestCharacteristics, @NonNull LinearLayout olCaRequestDocuments,
      @NonNull LinearLayout olCaRequestFinancial, @NonNull LinearLayout olCaRequestGeneral,
      @NonNull OlCaRequestGroupHeaderBinding olCaRequestHeaderCharacteristics,
      @NonNull OlCaRequestGroupHeaderBinding olCaRequestHeaderDocuments,
      @NonNull OlCaRequestGroupHeaderBinding olCaRequestHeaderFinancial,
      @NonNull OlCaRequestGroupHeaderBinding olCaRequestHeaderGeneral) {
    this.rootView = rootView;
    this.frgOlCaOutletRequestScrollview = frgOlCaOutletRequestScrollview;
    this.frgOlCaRequestAssignment = frgOlCaRequestAssignment;
    this.frgOlCaRequestAssignmentLabel = frgOlCaRequestAssignmentLabel;
    this.frgOlCaRequestContragent = frgOlCaRequestContragent;
    this.frgOlCaRequestEmail = frgOlCaRequestEmail;
    this.frgOlCaRequestFactAddress = frgOlCaRequestFactAddress;
    this.frgOlCaRequestFullName = frgOlCaRequestFullName;
    this.frgOlCaRequestHoldingId = frgOlCaRequestHoldingId;
    this.frgOlCaRequestHoldingIdHolder = frgOlCaRequestHoldingIdHolder;
    this.frgOlCaRequestHoldingName = frgOlCaRequestHoldingName;
    this.frgOlCaRequestHoldingNameHolder = frgOlCaRequestHoldingNameHolder;
    this.frgOlCaRequestHoldingType = frgOlCaRequestHoldingType;
    this.frgOlCaRequestHoldingType2 = frgOlCaRequestHoldingType2;
    this.frgOlCaRequestHoldingType2Holder = frgOlCaRequestHoldingType2Holder;
    this.frgOlCaRequestHoldingTypeHolder = frgOlCaRequestHoldingTypeHolder;
    this.frgOlCaRequestHouse = frgOlCaRequestHouse;
    this.frgOlCaRequestIban = frgOlCaRequestIban;
    this.frgOlCaRequestIpn = frgOlCaRequestIpn;
    this.frgOlCaRequestIsHolding = frgOlCaRequestIsHolding;
    this.frgOlCaRequestIsHoldingLabel = frgOlCaRequestIsHoldingLabel;
    this.frgOlCaRequestIsNewHolding = frgOlCaRequestIsNewHolding;
    this.frgOlCaRequestIsNewHoldingHolder = frgOlCaRequestIsNewHoldingHolder;
    this.frgOlCaRequestKeyAccount = frgOlCaRequestKeyAccount;
    this.frgOlCaRequestKeyAccountLabel = frgOlCaRequestKeyAccountLabel;
    this.frgOlCaRequestLegalAddress = frgOlCaRequestLegalAddress;
    this.frgOlCaRequestOldContragent = frgOlCaRequestOldContragent;
    this.frgOlCaRequestOldContragentHolder = frgOlCaRequestOldContragentHolder;
    this.frgOlCaRequestPhoneNumber = frgOlCaRequestPhoneNumber;
    this.frgOlCaRequestPlace = frgOlCaRequestPlace;
    this.frgOlCaRequestPostcode = frgOlCaRequestPostcode;
    this.frgOlCaRequestRenamed = frgOlCaRequestRenamed;
    this.frgOlCaRequestRenamedHolder = frgOlCaRequestRenamedHolder;
    this.frgOlCaRequestSalesChannel = frgOlCaRequestSalesChannel;
    this.frgOlCaRequestShortName = frgOlCaRequestShortName;
    this.frgOlCaRequestStatus = frgOlCaRequestStatus;
    this.frgOlCaRequestTransportZone = frgOlCaRequestTransportZone;
    this.olCaRequestCharacteristics = olCaRequestCharacteristics;
    this.olCaRequestDocuments = olCaRequestDocuments;
    this.olCaRequestFinancial = olCaRequestFinancial;
    this.olCaRequestGeneral = olCaRequestGeneral;
    this.olCaRequestHeaderCharacteristics = olCaRequestHeaderCharacteristics;
    this.olCaRequestHeaderDocuments = olCaRequestHeaderDocuments;
    this.olCaRequestHeaderFinancial = olCaRequestHeaderFinancial;
    this.olCaRequestHeaderGeneral = olCaRequestHeaderGeneral;
  }

  /**
   * Returns the covariant ScrollView type, so callers can use the root as a ScrollView without a
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with no parent and no attachment. The root gets no
   * layout params from a parent, and the caller must add it to a container itself.
   */
  @NonNull
  public static FrgOlCaContragentRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOlCaContragentRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachToParent is true, so the call
    // returns the layout's own root instead of parent. A given parent still supplies layout params
    // for that root.
    View root = inflater.inflate(R.layout.frg_ol_ca_contragent_request, parent, false);
    // Attachment is done here by hand after inflation. When attachToParent is true, parent must be
    // non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs every id lookup. A layout missing a required view fails here with
    // NullPointerException before the caller ever gets a binding.
    return bind(root);
  }

  /**
   * Also binds a tree the caller inflated elsewhere, as long as its root is a ScrollView holding
   * every required id. The cast on the next line throws ClassCastException for any other root
   * type.
   */
  @NonNull
  public static FrgOlCaContragentRequestBinding bind(@NonNull View rootView) {
    ScrollView frgOlCaOutletRequestScrollview = (ScrollView) rootView;
    // Holds the id being looked up. It is assigned before each lookup, so after a break it still
    // names the view that was not found, which the error below reports.
    int id;
    // Labeled block used as a single exit for failures. Each null check breaks out to the throw
    // after the block, while full success returns from inside it, so code after the block runs
    // only on a failed lookup. Example: if frg_ol_ca_request_email is absent, the first three
    // lookups succeed, the fourth returns null, id still equals R.id.frg_ol_ca_request_email, and
    // the message names that resource.
    missingId: {
      id = R.id.frg_ol_ca_request_assignment;
      // findChildViewById looks for the id within the children of rootView and returns null when
      // none matches. The result goes into a typed variable, so a view of the wrong class under
      // this id fails with ClassCastException rather than the missing-view error.
      CheckBox frgOlCaRequestAssignment = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestAssignment == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_assignment_label;
      TextView frgOlCaRequestAssignmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestAssignmentLabel == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_contragent;
      EditText frgOlCaRequestContragent = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestContragent == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_email;
      EditText frgOlCaRequestEmail = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestEmail == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_fact_address;
      AppCompatButton frgOlCaRequestFactAddress = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestFactAddress == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_full_name;
      EditText frgOlCaRequestFullName = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestFullName == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_holding_id;
      AppCompatButton frgOlCaRequestHoldingId = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHoldingId == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_holding_id_holder;
      LinearLayout frgOlCaRequestHoldingIdHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHoldingIdHolder == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_holding_name;
      EditText frgOlCaRequestHoldingName = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHoldingName == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_holding_name_holder;
      // This holder must be a TextInputLayout, unlike the LinearLayout and ConstraintLayout
      // holders found elsewhere. Changing its type in the layout would make this assignment throw
      // ClassCastException.
      TextInputLayout frgOlCaRequestHoldingNameHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHoldingNameHolder == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_holding_type;
      Spinner frgOlCaRequestHoldingType = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHoldingType == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_holding_type2;
      Spinner frgOlCaRequestHoldingType2 = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHoldingType2 == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_holding_type2_holder;
      LinearLayout frgOlCaRequestHoldingType2Holder = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHoldingType2Holder == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_holding_type_holder;
      LinearLayout frgOlCaRequestHoldingTypeHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHoldingTypeHolder == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_house;
      EditText frgOlCaRequestHouse = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestHouse == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_iban;
      EditText frgOlCaRequestIban = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestIban == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_ipn;
      EditText frgOlCaRequestIpn = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestIpn == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_is_holding;
      CheckBox frgOlCaRequestIsHolding = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestIsHolding == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_is_holding_label;
      TextView frgOlCaRequestIsHoldingLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestIsHoldingLabel == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_is_new_holding;
      CheckBox frgOlCaRequestIsNewHolding = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestIsNewHolding == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_is_new_holding_holder;
      ConstraintLayout frgOlCaRequestIsNewHoldingHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestIsNewHoldingHolder == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_key_account;
      CheckBox frgOlCaRequestKeyAccount = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestKeyAccount == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_key_account_label;
      TextView frgOlCaRequestKeyAccountLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestKeyAccountLabel == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_legal_address;
      EditText frgOlCaRequestLegalAddress = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestLegalAddress == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_old_contragent;
      AppCompatButton frgOlCaRequestOldContragent = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestOldContragent == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_old_contragent_holder;
      LinearLayout frgOlCaRequestOldContragentHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestOldContragentHolder == null) {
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

      id = R.id.frg_ol_ca_request_renamed;
      CheckBox frgOlCaRequestRenamed = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestRenamed == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_renamed_holder;
      ConstraintLayout frgOlCaRequestRenamedHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestRenamedHolder == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_sales_channel;
      Spinner frgOlCaRequestSalesChannel = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestSalesChannel == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_short_name;
      EditText frgOlCaRequestShortName = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestShortName == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_status;
      Spinner frgOlCaRequestStatus = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestStatus == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_transport_zone;
      Spinner frgOlCaRequestTransportZone = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestTransportZone == null) {
        break missingId;
      }

      // Section containers and headers come last in the lookup order. When views are missing from
      // both groups, a missing field view is reported first, because only the first failure in
      // order is reported.
      id = R.id.ol_ca_request_characteristics;
      LinearLayout olCaRequestCharacteristics = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestCharacteristics == null) {
        break missingId;
      }

      id = R.id.ol_ca_request_documents;
      LinearLayout olCaRequestDocuments = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestDocuments == null) {
        break missingId;
      }

      id = R.id.ol_ca_request_financial;
      LinearLayout olCaRequestFinancial = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestFinancial == null) {
        break missingId;
      }

      id = R.id.ol_ca_request_general;
      LinearLayout olCaRequestGeneral = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestGeneral == null) {
        break missingId;
      }

      // Included headers are first found as plain View, because only their presence is checked
      // here. Typed access comes from the nested binding built right after.
      id = R.id.ol_ca_request_header_characteristics;
      View olCaRequestHeaderCharacteristics = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderCharacteristics == null) {
        break missingId;
      }
      // Created as soon as its header is found, before the remaining lookups. If a later id is
      // missing, this nested binding is dropped with everything else and nothing is returned.
      OlCaRequestGroupHeaderBinding binding_olCaRequestHeaderCharacteristics = OlCaRequestGroupHeaderBinding.bind(olCaRequestHeaderCharacteristics);

      id = R.id.ol_ca_request_header_documents;
      View olCaRequestHeaderDocuments = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderDocuments == null) {
        break missingId;
      }
      OlCaRequestGroupHeaderBinding binding_olCaRequestHeaderDocuments = OlCaRequestGroupHeaderBinding.bind(olCaRequestHeaderDocuments);

      id = R.id.ol_ca_request_header_financial;
      View olCaRequestHeaderFinancial = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderFinancial == null) {
        break missingId;
      }
      OlCaRequestGroupHeaderBinding binding_olCaRequestHeaderFinancial = OlCaRequestGroupHeaderBinding.bind(olCaRequestHeaderFinancial);

      id = R.id.ol_ca_request_header_general;
      View olCaRequestHeaderGeneral = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderGeneral == null) {
        break missingId;
      }
      OlCaRequestGroupHeaderBinding binding_olCaRequestHeaderGeneral = OlCaRequestGroupHeaderBinding.bind(olCaRequestHeaderGeneral);

      // Reached only after every lookup succeeds. rootView is cast again for the root field, and
      // the earlier cast variable fills frgOlCaOutletRequestScrollview, so both slots hold one
      // object. Arguments must follow the constructor's parameter order: many share a type, so a
      // swap would compile but bind the wrong views.
      return new FrgOlCaContragentRequestBinding((ScrollView) rootView,
          frgOlCaOutletRequestScrollview, frgOlCaRequestAssignment, frgOlCaRequestAssignmentLabel,
          frgOlCaRequestContragent, frgOlCaRequestEmail, frgOlCaRequestFactAddress,
          frgOlCaRequestFullName, frgOlCaRequestHoldingId, frgOlCaRequestHoldingIdHolder,
          frgOlCaRequestHoldingName, frgOlCaRequestHoldingNameHolder, frgOlCaRequestHoldingType,
          frgOlCaRequestHoldingType2, frgOlCaRequestHoldingType2Holder,
          frgOlCaRequestHoldingTypeHolder, frgOlCaRequestHouse, frgOlCaRequestIban,
          frgOlCaRequestIpn, frgOlCaRequestIsHolding, frgOlCaRequestIsHoldingLabel,
          frgOlCaRequestIsNewHolding, frgOlCaRequestIsNewHoldingHolder,
          frgOlCaRequestKeyAccount, frgOlCaRequestKeyAccountLabel, frgOlCaRequestLegalAddress,
          frgOlCaRequestOldContragent, frgOlCaRequestOldContragentHolder,
          frgOlCaRequestPhoneNumber, frgOlCaRequestPlace, frgOlCaRequestPostcode,
          frgOlCaRequestRenamed, frgOlCaRequestRenamedHolder, frgOlCaRequestSalesChannel,
          frgOlCaRequestShortName, frgOlCaRequestStatus, frgOlCaRequestTransportZone,
          olCaRequestCharacteristics, olCaRequestDocuments, olCaRequestFinancial,
          olCaRequestGeneral, binding_olCaRequestHeaderCharacteristics,
          binding_olCaRequestHeaderDocuments, binding_olCaRequestHeaderFinancial,
          binding_olCaRequestHeaderGeneral);
    }
    // Runs only after a break. getResourceName turns the numeric id into its full resource name,
    // so the message identifies the absent view by name instead of by number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller that handles a missing-view failure must catch
    // that type. No partially filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
