/*
 * Wraps the item_local_pos layout in a typed holder. Its public fields point at the name,
 * inventory and serial number texts, the installation date text, the three-side contract texts, a
 * state spinner, a NullableCheckBoxNew with its area, and two image views. Callers either inflate
 * the layout through an inflate overload or pass an existing root view to bind. Both routes end in
 * bind, which looks up every child by id and builds the holder only when all twelve are found. The
 * holder keeps only these final references, so one instance stays tied to one inflated view tree.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.local_pos.NullableCheckBoxNew;

/**
 * Instances can only come from bind because the constructor is private, so every field a caller
 * reads has already passed bind's null checks.
 */
public final class ItemLocalPosBinding implements ViewBinding {
  /**
   * Outermost view of the layout, returned by getRoot; bind casts the incoming root to
   * LinearLayout before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemLocalPosCommentArea;

  @NonNull
  public final NullableCheckBoxNew itemLocalPosExists;

  @NonNull
  public final LinearLayout itemLocalPosExistsArea;

  @NonNull
  public final ImageView itemLocalPosInfo;

  @NonNull
  public final TextView itemLocalPosInstallationdate;

  @NonNull
  public final TextView itemLocalPosInventNo;

  @NonNull
  public final TextView itemLocalPosName;

  @NonNull
  public final TextView itemLocalPosSerialNo;

  @NonNull
  public final Spinner itemLocalPosState;

  @NonNull
  public final TextView itemLocalPosThreesidecontractenddate;

  @NonNull
  public final TextView itemLocalPosThreesidecontractnumber;

  @NonNull
  public final TextView itemLocalPosThreesidecontractstartdate;

  /**
   * Only stores references; all lookups and null checks happen in bind before this runs.
   */
  private ItemLocalPosBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemLocalPosCommentArea, @NonNull NullableCheckBoxNew itemLocalPosExists,
      @NonNull LinearLayout itemLocalPosExistsArea, @NonNull ImageView itemLocalPosInfo,
      @NonNull TextView itemLocalPosInstallationdate, @NonNull TextView itemLocalPosInventNo,
      @NonNull TextView itemLocalPosName, @NonNull TextView itemLocalPosSerialNo,
      @NonNull Spinner itemLocalPosState, @NonNull TextView itemLocalPosThreesidecontractenddate,
      @NonNull TextView itemLocalPosThreesidecontractnumber,
      @NonNull TextView itemLocalPosThreesidecontractstartdate) {
    this.rootView = rootView;
    this.itemLocalPosCommentArea = itemLocalPosCommentArea;
    this.itemLocalPosExists = itemLocalPosExists;
    this.itemLocalPosExistsArea = itemLocalPosExistsArea;
    this.itemLocalPosInfo = itemLocalPosInfo;
    this.itemLocalPosInstallationdate = itemLocalPosInstallationdate;
    this.itemLocalPosInventNo = itemLocalPosInventNo;
    this.itemLocalPosName = itemLocalPosName;
    this.itemLocalPosSerialNo = itemLocalPosSerialNo;
    this.itemLocalPosState = itemLocalPosState;
    this.itemLocalPosThreesidecontractenddate = itemLocalPosThreesidecontractenddate;
    this.itemLocalPosThreesidecontractnumber = itemLocalPosThreesidecontractnumber;
    this.itemLocalPosThreesidecontractstartdate = itemLocalPosThreesidecontractstartdate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and leaves the view detached, so the root's layout_ attributes get
   * no container to apply to; this suits callers that add the view themselves.
   */
  @NonNull
  public static ItemLocalPosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocalPosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent still supplies layout
    // params and the returned root is the layout's own root rather than the parent; attaching
    // happens by hand below.
    View root = inflater.inflate(R.layout.item_local_pos, parent, false);
    // When attachToParent is true the parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocalPosBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first child that was
    // not found.
    int id;
    // Labeled block used as an early exit: a failed lookup breaks to the error path below, and
    // success returns from inside. Each typed assignment from the generic findChildViewById casts
    // at the call, so a view with the right id but the wrong class throws ClassCastException here
    // rather than yielding null.
    missingId: {
      id = R.id.item_local_pos_comment_area;
      ImageView itemLocalPosCommentArea = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosCommentArea == null) {
        break missingId;
      }

      id = R.id.item_local_pos_exists;
      NullableCheckBoxNew itemLocalPosExists = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosExists == null) {
        break missingId;
      }

      id = R.id.item_local_pos_exists_area;
      LinearLayout itemLocalPosExistsArea = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosExistsArea == null) {
        break missingId;
      }

      id = R.id.item_local_pos_info;
      ImageView itemLocalPosInfo = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosInfo == null) {
        break missingId;
      }

      id = R.id.item_local_pos_installationdate;
      TextView itemLocalPosInstallationdate = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosInstallationdate == null) {
        break missingId;
      }

      id = R.id.item_local_pos_invent_no;
      TextView itemLocalPosInventNo = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosInventNo == null) {
        break missingId;
      }

      id = R.id.item_local_pos_name;
      TextView itemLocalPosName = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosName == null) {
        break missingId;
      }

      id = R.id.item_local_pos_serial_no;
      TextView itemLocalPosSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosSerialNo == null) {
        break missingId;
      }

      id = R.id.item_local_pos_state;
      Spinner itemLocalPosState = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosState == null) {
        break missingId;
      }

      id = R.id.item_local_pos_threesidecontractenddate;
      TextView itemLocalPosThreesidecontractenddate = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosThreesidecontractenddate == null) {
        break missingId;
      }

      id = R.id.item_local_pos_threesidecontractnumber;
      TextView itemLocalPosThreesidecontractnumber = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosThreesidecontractnumber == null) {
        break missingId;
      }

      id = R.id.item_local_pos_threesidecontractstartdate;
      TextView itemLocalPosThreesidecontractstartdate = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPosThreesidecontractstartdate == null) {
        break missingId;
      }

      // Assumes the layout root is a LinearLayout; any other root type throws ClassCastException
      // here, after all lookups have passed.
      return new ItemLocalPosBinding((LinearLayout) rootView, itemLocalPosCommentArea,
          itemLocalPosExists, itemLocalPosExistsArea, itemLocalPosInfo, itemLocalPosInstallationdate,
          itemLocalPosInventNo, itemLocalPosName, itemLocalPosSerialNo, itemLocalPosState,
          itemLocalPosThreesidecontractenddate, itemLocalPosThreesidecontractnumber,
          itemLocalPosThreesidecontractstartdate);
    }
    // Reached only through a break. For example, if the comment area is found but
    // item_local_pos_exists is not, id still holds the exists id, and the message carries that
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child always ends here, so no partly filled holder is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
