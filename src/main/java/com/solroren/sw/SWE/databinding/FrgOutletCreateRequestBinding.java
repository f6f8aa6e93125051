/*
 * Wraps the views of the frg_outlet_create_request layout, whose root is a ScrollView, in one
 * object with a public final field per view. Callers either go through inflate, which builds the
 * view tree and passes it to bind, or call bind on a tree inflated elsewhere. bind looks up each
 * child by resource ID and hands them all to the private constructor. The object only holds
 * references to the caller's tree, and an absent view makes bind throw instead of leaving a null
 * field.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgOutletCreateRequestBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot so callers attach or
   * display the whole layout rather than one child.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each view field is non-null because bind throws before calling the constructor if any lookup
   * comes back empty. A field's declared type must match the layout element at its ID, or the
   * assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final AppCompatButton frgOutletRequestBreakFrom;

  @NonNull
  public final AppCompatButton frgOutletRequestBreakTill;

  @NonNull
  public final Spinner frgOutletRequestClosureReason;

  @NonNull
  public final EditText frgOutletRequestComment;

  @NonNull
  public final TextView frgOutletRequestDeliveryMode;

  @NonNull
  public final Spinner frgOutletRequestExternalFormat;

  @NonNull
  public final AppCompatButton frgOutletRequestFactAddress;

  @NonNull
  public final EditText frgOutletRequestFactName;

  @NonNull
  public final EditText frgOutletRequestFlat;

  @NonNull
  public final EditText frgOutletRequestHouse;

  @NonNull
  public final EditText frgOutletRequestHouseLetter;

  @NonNull
  public final TextView frgOutletRequestLatitude;

  @NonNull
  public final TextView frgOutletRequestLongitude;

  @NonNull
  public final AppCompatButton frgOutletRequestNetwork;

  @NonNull
  public final EditText frgOutletRequestPavilion;

  @NonNull
  public final EditText frgOutletRequestPavilionLetter;

  @NonNull
  public final EditText frgOutletRequestPlace;

  /**
   * Refers to the same ScrollView object as rootView, because bind fills it by casting the root
   * rather than by a child lookup; changes made through either reference affect one view.
   */
  @NonNull
  public final ScrollView frgOutletRequestScrollview;

  @NonNull
  public final AppCompatButton frgOutletRequestTerritory;

  @NonNull
  public final AppCompatButton frgOutletRequestWorksFrom;

  @NonNull
  public final AppCompatButton frgOutletRequestWorksTill;

  /**
   * Private so that only bind can build an instance, which guarantees its checks have run; it only
   * stores the references in the order bind passes them.
   */
  private FrgOutletCreateRequestBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton frgOutletRequestBreakFrom,
      @NonNull AppCompatButton frgOutletRequestBreakTill,
      @NonNull Spinner frgOutletRequestClosureReason, @NonNull EditText frgOutletRequestComment,
      @NonNull TextView frgOutletRequestDeliveryMode,
      @NonNull Spinner frgOutletRequestExternalFormat,
      @NonNull AppCompatButton frgOutletRequestFactAddress,
      @NonNull EditText frgOutletRequestFactName, @NonNull EditText frgOutletRequestFlat,
      @NonNull EditText frgOutletRequestHouse, @NonNull EditText frgOutletRequestHouseLetter,
      @NonNull TextView frgOutletRequestLatitude, @NonNull TextView frgOutletRequestLongitude,
      @NonNull AppCompatButton frgOutletRequestNetwork, @NonNull EditText frgOutletRequestPavilion,
      @NonNull EditText frgOutletRequestPavilionLetter, @NonNull EditText frgOutletRequestPlace,
      @NonNull ScrollView frgOutletRequestScrollview,
      @NonNull AppCompatButton frgOutletRequestTerritory,
      @NonNull AppCompatButton frgOutletRequestWorksFrom,
      @NonNull AppCompatButton frgOutletRequestWorksTill) {
    this.rootView = rootView;
    this.frgOutletRequestBreakFrom = frgOutletRequestBreakFrom;
    this.frgOutletRequestBreakTill = frgOutletRequestBreakTill;
    this.frgOutletRequestClosureReason = frgOutletRequestClosureReason;
    this.frgOutletRequestComment = frgOutletRequestComment;
    this.frgOutletRequestDeliveryMode = frgOutletRequestDeliveryMode;
    this.frgOutletRequestExternalFormat = frgOutletRequestExternalFormat;
    this.frgOutletRequestFactAddress = frgOutletRequestFactAddress;
    this.frgOutletRequestFactName = frgOutletRequestFactName;
    this.frgOutletRequestFlat = frgOutletRequestFlat;
    this.frgOutletRequestHouse = frgOutletRequestHouse;
    this.frgOutletRequestHouseLetter = frgOutletRequestHouseLetter;
    this.frgOutletRequestLatitude = frgOutletRequestLatitude;
    this.frgOutletRequestLongitude = frgOutletRequestLongitude;
    this.frgOutletRequestNetwork = frgOutletRequestNetwork;
    this.frgOutletRequestPavilion = frgOutletRequestPavilion;
    this.frgOutletRequestPavilionLetter = frgOutletRequestPavilionLetter;
    this.frgOutletRequestPlace = frgOutletRequestPlace;
    this.frgOutletRequestScrollview = frgOutletRequestScrollview;
    this.frgOutletRequestTerritory = frgOutletRequestTerritory;
    this.frgOutletRequestWorksFrom = frgOutletRequestWorksFrom;
    this.frgOutletRequestWorksTill = frgOutletRequestWorksTill;
  }

  /**
   * Returns the root as a ScrollView, narrowing the View return type of ViewBinding so callers
   * need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand with no parent and no attach, so the inflated root gets no layout parameters from a
   * parent.
   */
  @NonNull
  public static FrgOutletCreateRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToParent false and adds the root afterwards, so bind always
   * receives the layout's own root rather than the parent, and parent only supplies layout
   * parameters. When attachToParent is true, parent must be non-null or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static FrgOutletCreateRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_outlet_create_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletCreateRequestBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the first view that was
    // not found.
    int id;
    // Labeled block used as a single failure exit: every failed lookup breaks out of it, and only
    // a run where all lookups succeed reaches the return inside. Lookups run in the listed order,
    // so if both break_from and comment were absent, the exception would report break_from.
    missingId: {
      id = R.id.frg_outlet_request_break_from;
      // findChildViewById searches only the root's descendants and returns the result typed by the
      // assignment; null means no descendant carries this ID.
      AppCompatButton frgOutletRequestBreakFrom = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestBreakFrom == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_break_till;
      AppCompatButton frgOutletRequestBreakTill = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestBreakTill == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_closure_reason;
      Spinner frgOutletRequestClosureReason = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestClosureReason == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_comment;
      EditText frgOutletRequestComment = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestComment == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_delivery_mode;
      TextView frgOutletRequestDeliveryMode = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestDeliveryMode == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_external_format;
      Spinner frgOutletRequestExternalFormat = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestExternalFormat == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_fact_address;
      AppCompatButton frgOutletRequestFactAddress = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestFactAddress == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_fact_name;
      EditText frgOutletRequestFactName = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestFactName == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_flat;
      EditText frgOutletRequestFlat = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestFlat == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_house;
      EditText frgOutletRequestHouse = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestHouse == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_house_letter;
      EditText frgOutletRequestHouseLetter = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestHouseLetter == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_latitude;
      TextView frgOutletRequestLatitude = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestLatitude == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_longitude;
      TextView frgOutletRequestLongitude = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestLongitude == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_network;
      AppCompatButton frgOutletRequestNetwork = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestNetwork == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_pavilion;
      EditText frgOutletRequestPavilion = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestPavilion == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_pavilion_letter;
      EditText frgOutletRequestPavilionLetter = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestPavilionLetter == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_place;
      EditText frgOutletRequestPlace = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestPlace == null) {
        break missingId;
      }

      // The scroll view field is the root itself, which a descendant search cannot find, so it is
      // taken by casting rootView. A root that is not a ScrollView throws a ClassCastException
      // here, after the earlier lookups have passed.
      ScrollView scrollview = (ScrollView) rootView;

      id = R.id.frg_outlet_request_territory;
      AppCompatButton frgOutletRequestTerritory = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestTerritory == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_works_from;
      AppCompatButton frgOutletRequestWorksFrom = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestWorksFrom == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_works_till;
      AppCompatButton frgOutletRequestWorksTill = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestWorksTill == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast again for the rootView field,
      // and scrollview fills the frgOutletRequestScrollview slot between place and territory.
      return new FrgOutletCreateRequestBinding((ScrollView) rootView, frgOutletRequestBreakFrom,
          frgOutletRequestBreakTill, frgOutletRequestClosureReason, frgOutletRequestComment,
          frgOutletRequestDeliveryMode, frgOutletRequestExternalFormat,
          frgOutletRequestFactAddress, frgOutletRequestFactName, frgOutletRequestFlat,
          frgOutletRequestHouse, frgOutletRequestHouseLetter, frgOutletRequestLatitude,
          frgOutletRequestLongitude, frgOutletRequestNetwork, frgOutletRequestPavilion,
          frgOutletRequestPavilionLetter, frgOutletRequestPlace, scrollview,
          frgOutletRequestTerritory, frgOutletRequestWorksFrom, frgOutletRequestWorksTill);
    }
    // Runs only after a break; turns the recorded numeric ID into its package:type/entry resource
    // name, for example one ending in id/frg_outlet_request_territory when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absent view as a NullPointerException, so no binding with a null field is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
