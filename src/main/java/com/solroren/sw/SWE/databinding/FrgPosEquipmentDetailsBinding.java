/*
 * Gives typed access to the child views of the frg_pos_equipment_details layout, so callers do not
 * have to look each one up by id. Both inflate overloads build the view tree and then call bind.
 * bind finds every required child in a fixed order and only then calls the private constructor, so
 * each public field of a returned instance is non-null. The root must be a LinearLayout; it is
 * kept privately and handed out through getRoot. A missing child makes bind throw
 * NullPointerException with the name of the first absent id, and a root of another type fails when
 * the instance is built.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * All view fields are final and set once, so a binding stays tied to the one view tree it was
 * bound to; binding another tree needs a fresh call to bind.
 */
public final class FrgPosEquipmentDetailsBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to LinearLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below holds the child found for the matching id in bind; none is null in a
   * constructed binding.
   */
  @NonNull
  public final LinearLayout frgPosDetailUplContainer;

  @NonNull
  public final LinearLayout frgPosDetailUplList;

  @NonNull
  public final TextView frgPosDetailsBrandName;

  @NonNull
  public final TextView frgPosDetailsContractDateFrom;

  @NonNull
  public final TextView frgPosDetailsContractDateTo;

  @NonNull
  public final TextView frgPosDetailsContractInfo;

  @NonNull
  public final LinearLayout frgPosDetailsData;

  @NonNull
  public final LinearLayout frgPosDetailsEmptyView;

  @NonNull
  public final ImageView frgPosDetailsImage;

  @NonNull
  public final LinearLayout frgPosDetailsInfoArea;

  /**
   * Declared as ImageButton, so the view with this id must be an ImageButton or a subclass;
   * findChildViewById returns it through an unchecked generic cast, so a mismatch shows up as
   * ClassCastException at the assignment in bind.
   */
  @NonNull
  public final ImageButton frgPosDetailsInfoChevron;

  @NonNull
  public final TextView frgPosDetailsInstalledDate;

  @NonNull
  public final TextView frgPosDetailsInventNo;

  @NonNull
  public final TextView frgPosDetailsNfcCode;

  @NonNull
  public final TextView frgPosDetailsOrderedDate;

  @NonNull
  public final TextView frgPosDetailsPosName;

  @NonNull
  public final TextView frgPosDetailsScanCode;

  @NonNull
  public final LinearLayout frgPosDetailsScanCodeContainer;

  @NonNull
  public final TextView frgPosDetailsSerialNo;

  @NonNull
  public final TextView frgPosDetailsTechnicalCondition;

  @NonNull
  public final TextView frgPosDetailsTypeName;

  @NonNull
  public final TextView frgPosDetailsTypeNameLabel;

  @NonNull
  public final ImageView frgPosDetailsUplImage;

  /**
   * Private, so bind is the only way to create an instance; it just stores its arguments and
   * checks nothing, relying on bind having rejected nulls.
   */
  private FrgPosEquipmentDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout frgPosDetailUplContainer, @NonNull LinearLayout frgPosDetailUplList,
      @NonNull TextView frgPosDetailsBrandName, @NonNull TextView frgPosDetailsContractDateFrom,
      @NonNull TextView frgPosDetailsContractDateTo, @NonNull TextView frgPosDetailsContractInfo,
      @NonNull LinearLayout frgPosDetailsData, @NonNull LinearLayout frgPosDetailsEmptyView,
      @NonNull ImageView frgPosDetailsImage, @NonNull LinearLayout frgPosDetailsInfoArea,
      @NonNull ImageButton frgPosDetailsInfoChevron,
      @NonNull TextView frgPosDetailsInstalledDate, @NonNull TextView frgPosDetailsInventNo,
      @NonNull TextView frgPosDetailsNfcCode, @NonNull TextView frgPosDetailsOrderedDate,
      @NonNull TextView frgPosDetailsPosName, @NonNull TextView frgPosDetailsScanCode,
      @NonNull LinearLayout frgPosDetailsScanCodeContainer,
      @NonNull TextView frgPosDetailsSerialNo, @NonNull TextView frgPosDetailsTechnicalCondition,
      @NonNull TextView frgPosDetailsTypeName, @NonNull TextView frgPosDetailsTypeNameLabel,
      @NonNull ImageView frgPosDetailsUplImage) {
    this.rootView = rootView;
    this.frgPosDetailUplContainer = frgPosDetailUplContainer;
    this.frgPosDetailUplList = frgPosDetailUplList;
    this.frgPosDetailsBrandName = frgPosDetailsBrandName;
    this.frgPosDetailsContractDateFrom = frgPosDetailsContractDateFrom;
    this.frgPosDetailsContractDateTo = frgPosDetailsContractDateTo;
    this.frgPosDetailsContractInfo = frgPosDetailsContractInfo;
    this.frgPosDetailsData = frgPosDetailsData;
    this.frgPosDetailsEmptyView = frgPosDetailsEmptyView;
    this.frgPosDetailsImage = frgPosDetailsImage;
    this.frgPosDetailsInfoArea = frgPosDetailsInfoArea;
    this.frgPosDetailsInfoChevron = frgPosDetailsInfoChevron;
    this.frgPosDetailsInstalledDate = frgPosDetailsInstalledDate;
    this.frgPosDetailsInventNo = frgPosDetailsInventNo;
    this.frgPosDetailsNfcCode = frgPosDetailsNfcCode;
    this.frgPosDetailsOrderedDate = frgPosDetailsOrderedDate;
    this.frgPosDetailsPosName = frgPosDetailsPosName;
    this.frgPosDetailsScanCode = frgPosDetailsScanCode;
    this.frgPosDetailsScanCodeContainer = frgPosDetailsScanCodeContainer;
    this.frgPosDetailsSerialNo = frgPosDetailsSerialNo;
    this.frgPosDetailsTechnicalCondition = frgPosDetailsTechnicalCondition;
    this.frgPosDetailsTypeName = frgPosDetailsTypeName;
    this.frgPosDetailsTypeNameLabel = frgPosDetailsTypeNameLabel;
    this.frgPosDetailsUplImage = frgPosDetailsUplImage;
  }

  /**
   * No lookup happens here; repeated calls return the same root object.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, no layout parameters are built for the
   * root and the view is left unattached for the caller to place.
   */
  @NonNull
  public static FrgPosEquipmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only to build the root's layout parameters, with attach
   * set to false; the inflater would otherwise return the parent, and bind needs the layout's own
   * root.
   */
  @NonNull
  public static FrgPosEquipmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_pos_equipment_details, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a LinearLayout holding descendants with all 23 ids below,
   * searched one by one in the order written.
   */
  @NonNull
  public static FrgPosEquipmentDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is then reported below.
    int id;
    // Only a pass through all 23 lookups reaches the return inside the block; any break falls
    // through to the throw after it, so a partly filled binding is never returned.
    missingId: {
      // id is reassigned before each lookup, so after a break it holds exactly the failing id; if
      // brand_name is absent, the first two lookups succeed, id stays at
      // R.id.frg_pos_details_brand_name and that name ends up in the message.
      id = R.id.frg_pos_detail_upl_container;
      // findChildViewById searches the root's children in child order and returns the first match;
      // it returns null when the root is not a ViewGroup, which makes this first check fail.
      LinearLayout frgPosDetailUplContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailUplContainer == null) {
        break missingId;
      }

      id = R.id.frg_pos_detail_upl_list;
      LinearLayout frgPosDetailUplList = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailUplList == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_brand_name;
      TextView frgPosDetailsBrandName = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsBrandName == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_contract_date_from;
      TextView frgPosDetailsContractDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsContractDateFrom == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_contract_date_to;
      TextView frgPosDetailsContractDateTo = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsContractDateTo == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_contract_info;
      TextView frgPosDetailsContractInfo = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsContractInfo == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_data;
      LinearLayout frgPosDetailsData = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsData == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_empty_view;
      LinearLayout frgPosDetailsEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsEmptyView == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_image;
      ImageView frgPosDetailsImage = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsImage == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_info_area;
      LinearLayout frgPosDetailsInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsInfoArea == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_info_chevron;
      ImageButton frgPosDetailsInfoChevron = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsInfoChevron == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_installed_date;
      TextView frgPosDetailsInstalledDate = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsInstalledDate == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_invent_no;
      TextView frgPosDetailsInventNo = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsInventNo == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_nfc_code;
      TextView frgPosDetailsNfcCode = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsNfcCode == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_ordered_date;
      TextView frgPosDetailsOrderedDate = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsOrderedDate == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_pos_name;
      TextView frgPosDetailsPosName = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsPosName == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_scan_code;
      TextView frgPosDetailsScanCode = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsScanCode == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_scan_code_container;
      LinearLayout frgPosDetailsScanCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsScanCodeContainer == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_serial_no;
      TextView frgPosDetailsSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsSerialNo == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_technical_condition;
      TextView frgPosDetailsTechnicalCondition = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsTechnicalCondition == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_type_name;
      TextView frgPosDetailsTypeName = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsTypeName == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_type_name_label;
      TextView frgPosDetailsTypeNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsTypeNameLabel == null) {
        break missingId;
      }

      id = R.id.frg_pos_details_upl_image;
      ImageView frgPosDetailsUplImage = ViewBindings.findChildViewById(rootView, id);
      if (frgPosDetailsUplImage == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only here, after every lookup, so a root of another type
      // with all children present throws ClassCastException instead of the missing-view error.
      return new FrgPosEquipmentDetailsBinding((LinearLayout) rootView, frgPosDetailUplContainer,
          frgPosDetailUplList, frgPosDetailsBrandName, frgPosDetailsContractDateFrom,
          frgPosDetailsContractDateTo, frgPosDetailsContractInfo, frgPosDetailsData,
          frgPosDetailsEmptyView, frgPosDetailsImage, frgPosDetailsInfoArea,
          frgPosDetailsInfoChevron, frgPosDetailsInstalledDate, frgPosDetailsInventNo,
          frgPosDetailsNfcCode, frgPosDetailsOrderedDate, frgPosDetailsPosName,
          frgPosDetailsScanCode, frgPosDetailsScanCodeContainer, frgPosDetailsSerialNo,
          frgPosDetailsTechnicalCondition, frgPosDetailsTypeName, frgPosDetailsTypeNameLabel,
          frgPosDetailsUplImage);
    }
    // Turns the failing id into its full resource name of the form package:type/entry, so the
    // message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An absent required view is reported as NullPointerException, so code that wants to recover
    // from an incomplete layout has to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
