/*
 * Binds the act_gmaps layout to typed references for its views. inflate builds the view tree from
 * R.layout.act_gmaps and passes its root to bind. bind looks up every required child by id, in a
 * fixed order, and either returns a binding that holds all of them or throws an exception naming
 * the first id it could not find. bind can also be called directly on a root inflated elsewhere,
 * as long as that root is a RelativeLayout. All references are set once in the private constructor
 * and never change afterwards.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

/**
 * Instances can only come from bind, because the constructor is private, and bind rejects any null
 * lookup, so every public field is non-null for the whole life of a binding.
 */
public final class ActGmapsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton actGmapsActStartVisit;

  @NonNull
  public final TextView actGmapsBelongsToTerritory;

  @NonNull
  public final TextView actGmapsOutletAddress;

  @NonNull
  public final TextView actGmapsOutletArea;

  @NonNull
  public final TextView actGmapsOutletCanSale;

  @NonNull
  public final TextView actGmapsOutletCastName;

  @NonNull
  public final TextView actGmapsOutletCategory;

  @NonNull
  public final TextView actGmapsOutletCode;

  @NonNull
  public final LinearLayout actGmapsOutletDetails;

  @NonNull
  public final TextView actGmapsOutletExcode;

  @NonNull
  public final TextView actGmapsOutletFormatName;

  @NonNull
  public final LinearLayout actGmapsOutletInfo;

  @NonNull
  public final LinearLayout actGmapsOutletInfoHeader;

  @NonNull
  public final TextView actGmapsOutletLastVisit;

  @NonNull
  public final TextView actGmapsOutletManagerOwner;

  @NonNull
  public final TextView actGmapsOutletMerchWorkingTime;

  @NonNull
  public final TextView actGmapsOutletName;

  @NonNull
  public final TextView actGmapsOutletNetwork;

  @NonNull
  public final TextView actGmapsOutletRouteName;

  @NonNull
  public final TextView actGmapsOutletSubtype;

  @NonNull
  public final LinearLayout actGmapsOutletVisitContainer;

  @NonNull
  public final TextView actGmapsOwner;

  @NonNull
  public final TextView actGmapsRoute;

  @NonNull
  public final TextView actGmapsTaWorkingDay;

  /**
   * Many parameters share the TextView type, so a swapped argument would still compile but bind
   * the wrong view; the order here must match both the call in bind and the field assignments.
   */
  private ActGmapsBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton actGmapsActStartVisit,
      @NonNull TextView actGmapsBelongsToTerritory, @NonNull TextView actGmapsOutletAddress,
      @NonNull TextView actGmapsOutletArea, @NonNull TextView actGmapsOutletCanSale,
      @NonNull TextView actGmapsOutletCastName, @NonNull TextView actGmapsOutletCategory,
      @NonNull TextView actGmapsOutletCode, @NonNull LinearLayout actGmapsOutletDetails,
      @NonNull TextView actGmapsOutletExcode, @NonNull TextView actGmapsOutletFormatName,
      @NonNull LinearLayout actGmapsOutletInfo, @NonNull LinearLayout actGmapsOutletInfoHeader,
      @NonNull TextView actGmapsOutletLastVisit, @NonNull TextView actGmapsOutletManagerOwner,
      @NonNull TextView actGmapsOutletMerchWorkingTime, @NonNull TextView actGmapsOutletName,
      @NonNull TextView actGmapsOutletNetwork, @NonNull TextView actGmapsOutletRouteName,
      @NonNull TextView actGmapsOutletSubtype,
      @NonNull LinearLayout actGmapsOutletVisitContainer, @NonNull TextView actGmapsOwner,
      @NonNull TextView actGmapsRoute, @NonNull TextView actGmapsTaWorkingDay) {
    this.rootView = rootView;
    this.actGmapsActStartVisit = actGmapsActStartVisit;
    this.actGmapsBelongsToTerritory = actGmapsBelongsToTerritory;
    this.actGmapsOutletAddress = actGmapsOutletAddress;
    this.actGmapsOutletArea = actGmapsOutletArea;
    this.actGmapsOutletCanSale = actGmapsOutletCanSale;
    this.actGmapsOutletCastName = actGmapsOutletCastName;
    this.actGmapsOutletCategory = actGmapsOutletCategory;
    this.actGmapsOutletCode = actGmapsOutletCode;
    this.actGmapsOutletDetails = actGmapsOutletDetails;
    this.actGmapsOutletExcode = actGmapsOutletExcode;
    this.actGmapsOutletFormatName = actGmapsOutletFormatName;
    this.actGmapsOutletInfo = actGmapsOutletInfo;
    this.actGmapsOutletInfoHeader = actGmapsOutletInfoHeader;
    this.actGmapsOutletLastVisit = actGmapsOutletLastVisit;
    this.actGmapsOutletManagerOwner = actGmapsOutletManagerOwner;
    this.actGmapsOutletMerchWorkingTime = actGmapsOutletMerchWorkingTime;
    this.actGmapsOutletName = actGmapsOutletName;
    this.actGmapsOutletNetwork = actGmapsOutletNetwork;
    this.actGmapsOutletRouteName = actGmapsOutletRouteName;
    this.actGmapsOutletSubtype = actGmapsOutletSubtype;
    this.actGmapsOutletVisitContainer = actGmapsOutletVisitContainer;
    this.actGmapsOwner = actGmapsOwner;
    this.actGmapsRoute = actGmapsRoute;
    this.actGmapsTaWorkingDay = actGmapsTaWorkingDay;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActGmapsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the layout's root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActGmapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params that
    // fit it, while adding the view is left to the step below and done only on request.
    View root = inflater.inflate(R.layout.act_gmaps, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    // bind receives the inflated root, not the parent, so lookups cover only the new tree.
    return bind(root);
  }

  /**
   * Works on any root View, but the later cast means the layout's top element must be a
   * RelativeLayout.
   */
  @NonNull
  public static ActGmapsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each break jumps past the return to the throw below. Because id is assigned before each
    // lookup, it always holds the id that just failed. For example, if act_gmaps_outlet_area is
    // absent, the four earlier lookups succeed, id holds R.id.act_gmaps_outlet_area, and none of
    // the later views are looked up.
    missingId: {
      id = R.id.act_gmaps_act_start_visit;
      // The lookup is generic and takes its type from the variable, so a view with this id but an
      // unrelated class fails with a ClassCastException here, not with the missing-view error.
      FloatingActionButton actGmapsActStartVisit = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsActStartVisit == null) {
        break missingId;
      }

      id = R.id.act_gmaps_belongs_to_territory;
      TextView actGmapsBelongsToTerritory = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsBelongsToTerritory == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_address;
      TextView actGmapsOutletAddress = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletAddress == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_area;
      TextView actGmapsOutletArea = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletArea == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_canSale;
      TextView actGmapsOutletCanSale = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletCanSale == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_castName;
      TextView actGmapsOutletCastName = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletCastName == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_category;
      TextView actGmapsOutletCategory = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletCategory == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_code;
      TextView actGmapsOutletCode = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletCode == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_details;
      LinearLayout actGmapsOutletDetails = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletDetails == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_excode;
      TextView actGmapsOutletExcode = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletExcode == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_formatName;
      TextView actGmapsOutletFormatName = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletFormatName == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_info;
      LinearLayout actGmapsOutletInfo = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletInfo == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_info_header;
      LinearLayout actGmapsOutletInfoHeader = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletInfoHeader == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_last_visit;
      TextView actGmapsOutletLastVisit = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletLastVisit == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_manager_owner;
      TextView actGmapsOutletManagerOwner = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletManagerOwner == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_merch_working_time;
      TextView actGmapsOutletMerchWorkingTime = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletMerchWorkingTime == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_name;
      TextView actGmapsOutletName = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletName == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_network;
      TextView actGmapsOutletNetwork = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletNetwork == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_routeName;
      TextView actGmapsOutletRouteName = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletRouteName == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_subtype;
      TextView actGmapsOutletSubtype = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletSubtype == null) {
        break missingId;
      }

      id = R.id.act_gmaps_outlet_visit_container;
      LinearLayout actGmapsOutletVisitContainer = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOutletVisitContainer == null) {
        break missingId;
      }

      id = R.id.act_gmaps_owner;
      TextView actGmapsOwner = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsOwner == null) {
        break missingId;
      }

      id = R.id.act_gmaps_route;
      TextView actGmapsRoute = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsRoute == null) {
        break missingId;
      }

      id = R.id.act_gmaps_ta_working_day;
      TextView actGmapsTaWorkingDay = ViewBindings.findChildViewById(rootView, id);
      if (actGmapsTaWorkingDay == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups returned non-null. A root that is not a
      // RelativeLayout fails here with a ClassCastException.
      return new ActGmapsBinding((RelativeLayout) rootView, actGmapsActStartVisit,
          actGmapsBelongsToTerritory, actGmapsOutletAddress, actGmapsOutletArea,
          actGmapsOutletCanSale, actGmapsOutletCastName, actGmapsOutletCategory,
          actGmapsOutletCode, actGmapsOutletDetails, actGmapsOutletExcode, actGmapsOutletFormatName,
          actGmapsOutletInfo, actGmapsOutletInfoHeader, actGmapsOutletLastVisit,
          actGmapsOutletManagerOwner, actGmapsOutletMerchWorkingTime, actGmapsOutletName,
          actGmapsOutletNetwork, actGmapsOutletRouteName, actGmapsOutletSubtype,
          actGmapsOutletVisitContainer, actGmapsOwner, actGmapsRoute, actGmapsTaWorkingDay);
    }
    // Turns the numeric id into its full resource name, in package:type/name form, so the message
    // names the view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never get a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
