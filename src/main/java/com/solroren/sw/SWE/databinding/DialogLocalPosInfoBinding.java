/*
 * Binds the dialog_local_pos_info layout, a ScrollView root holding nineteen TextViews, to typed
 * final fields so callers reach each view without repeated lookups. Both inflate overloads build
 * the view tree and pass its root to bind. bind finds every required child by id and hands them
 * all to the private constructor in one call. bind can also be used directly on a root that was
 * inflated elsewhere. If any child is absent, no binding is created and a NullPointerException
 * names the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * The constructor is private and is called only from bind after every lookup succeeded, so each
 * field below is non-null and points into the same tree as rootView.
 */
public final class DialogLocalPosInfoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the concrete ScrollView type rather
   * than the plain View the interface declares.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is final and is set once from the matching lookup in bind, so it always
   * refers to the view that had that id when the binding was made.
   */
  @NonNull
  public final TextView dialogLocalPosInfoBrandName;

  @NonNull
  public final TextView dialogLocalPosInfoCode;

  /**
   * The nine comment views are separate required views, looked up one by one from comments1 to
   * comments9, not items of a list.
   */
  @NonNull
  public final TextView dialogLocalPosInfoComments1;

  @NonNull
  public final TextView dialogLocalPosInfoComments2;

  @NonNull
  public final TextView dialogLocalPosInfoComments3;

  @NonNull
  public final TextView dialogLocalPosInfoComments4;

  @NonNull
  public final TextView dialogLocalPosInfoComments5;

  @NonNull
  public final TextView dialogLocalPosInfoComments6;

  @NonNull
  public final TextView dialogLocalPosInfoComments7;

  @NonNull
  public final TextView dialogLocalPosInfoComments8;

  @NonNull
  public final TextView dialogLocalPosInfoComments9;

  @NonNull
  public final TextView dialogLocalPosInfoInstallationdate;

  @NonNull
  public final TextView dialogLocalPosInfoInventNo;

  @NonNull
  public final TextView dialogLocalPosInfoName;

  @NonNull
  public final TextView dialogLocalPosInfoSerialNo;

  /**
   * The three Threesidecontract views are bound in the order end date, number, start date, which
   * is the alphabetical order of their ids. The same alphabetical order applies to all nineteen
   * lookups in bind.
   */
  @NonNull
  public final TextView dialogLocalPosInfoThreesidecontractenddate;

  @NonNull
  public final TextView dialogLocalPosInfoThreesidecontractnumber;

  @NonNull
  public final TextView dialogLocalPosInfoThreesidecontractstartdate;

  @NonNull
  public final TextView dialogLocalPosInfoTypeName;

  /**
   * Takes the root and the nineteen views in field-declaration order and only stores them. It does
   * no checking of its own and relies on bind to have rejected nulls first.
   */
  private DialogLocalPosInfoBinding(@NonNull ScrollView rootView,
      @NonNull TextView dialogLocalPosInfoBrandName, @NonNull TextView dialogLocalPosInfoCode,
      @NonNull TextView dialogLocalPosInfoComments1, @NonNull TextView dialogLocalPosInfoComments2,
      @NonNull TextView dialogLocalPosInfoComments3, @NonNull TextView dialogLocalPosInfoComments4,
      @NonNull TextView dialogLocalPosInfoComments5, @NonNull TextView dialogLocalPosInfoComments6,
      @NonNull TextView dialogLocalPosInfoComments7, @NonNull TextView dialogLocalPosInfoComments8,
      @NonNull TextView dialogLocalPosInfoComments9,
      @NonNull TextView dialogLocalPosInfoInstallationdate,
      @NonNull TextView dialogLocalPosInfoInventNo, @NonNull TextView dialogLocalPosInfoName,
      @NonNull TextView dialogLocalPosInfoSerialNo,
      @NonNull TextView dialogLocalPosInfoThreesidecontractenddate,
      @NonNull TextView dialogLocalPosInfoThreesidecontractnumber,
      @NonNull TextView dialogLocalPosInfoThreesidecontractstartdate,
      @NonNull TextView dialogLocalPosInfoTypeName) {
    this.rootView = rootView;
    this.dialogLocalPosInfoBrandName = dialogLocalPosInfoBrandName;
    this.dialogLocalPosInfoCode = dialogLocalPosInfoCode;
    this.dialogLocalPosInfoComments1 = dialogLocalPosInfoComments1;
    this.dialogLocalPosInfoComments2 = dialogLocalPosInfoComments2;
    this.dialogLocalPosInfoComments3 = dialogLocalPosInfoComments3;
    this.dialogLocalPosInfoComments4 = dialogLocalPosInfoComments4;
    this.dialogLocalPosInfoComments5 = dialogLocalPosInfoComments5;
    this.dialogLocalPosInfoComments6 = dialogLocalPosInfoComments6;
    this.dialogLocalPosInfoComments7 = dialogLocalPosInfoComments7;
    this.dialogLocalPosInfoComments8 = dialogLocalPosInfoComments8;
    this.dialogLocalPosInfoComments9 = dialogLocalPosInfoComments9;
    this.dialogLocalPosInfoInstallationdate = dialogLocalPosInfoInstallationdate;
    this.dialogLocalPosInfoInventNo = dialogLocalPosInfoInventNo;
    this.dialogLocalPosInfoName = dialogLocalPosInfoName;
    this.dialogLocalPosInfoSerialNo = dialogLocalPosInfoSerialNo;
    this.dialogLocalPosInfoThreesidecontractenddate = dialogLocalPosInfoThreesidecontractenddate;
    this.dialogLocalPosInfoThreesidecontractnumber = dialogLocalPosInfoThreesidecontractnumber;
    this.dialogLocalPosInfoThreesidecontractstartdate = dialogLocalPosInfoThreesidecontractstartdate;
    this.dialogLocalPosInfoTypeName = dialogLocalPosInfoTypeName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLocalPosInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is passed to LayoutInflater only so that the root gets layout params
   * matching the parent's type. Attaching is done below instead, so the returned root is the
   * layout's own ScrollView. With attachToRoot set to true, LayoutInflater would return the parent
   * instead.
   */
  @NonNull
  public static DialogLocalPosInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_local_pos_info, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, but it still searches only under this root, never the whole
    // parent.
    return bind(root);
  }

  @NonNull
  public static DialogLocalPosInfoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The only normal way out of this block is the return. Any code after the block is reached
    // only through a break, when id holds the id of the missing view.
    missingId: {
      id = R.id.dialog_local_pos_info_brand_name;
      // findChildViewById returns null when no view with this id exists under rootView, and the
      // null check turns that into an early exit.
      TextView dialogLocalPosInfoBrandName = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoBrandName == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_code;
      TextView dialogLocalPosInfoCode = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoCode == null) {
        break missingId;
      }

      // Example: if comments3 were absent, the brand name, code, comments1 and comments2 lookups
      // succeed. id is then left at R.id.dialog_local_pos_info_comments3, and the break skips
      // every later lookup.
      id = R.id.dialog_local_pos_info_comments1;
      TextView dialogLocalPosInfoComments1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoComments1 == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_comments2;
      TextView dialogLocalPosInfoComments2 = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoComments2 == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_comments3;
      TextView dialogLocalPosInfoComments3 = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoComments3 == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_comments4;
      TextView dialogLocalPosInfoComments4 = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoComments4 == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_comments5;
      TextView dialogLocalPosInfoComments5 = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoComments5 == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_comments6;
      TextView dialogLocalPosInfoComments6 = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoComments6 == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_comments7;
      TextView dialogLocalPosInfoComments7 = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoComments7 == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_comments8;
      TextView dialogLocalPosInfoComments8 = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoComments8 == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_comments9;
      TextView dialogLocalPosInfoComments9 = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoComments9 == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_installationdate;
      TextView dialogLocalPosInfoInstallationdate = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoInstallationdate == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_invent_no;
      TextView dialogLocalPosInfoInventNo = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoInventNo == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_name;
      TextView dialogLocalPosInfoName = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoName == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_serial_no;
      TextView dialogLocalPosInfoSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoSerialNo == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_threesidecontractenddate;
      TextView dialogLocalPosInfoThreesidecontractenddate = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoThreesidecontractenddate == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_threesidecontractnumber;
      TextView dialogLocalPosInfoThreesidecontractnumber = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoThreesidecontractnumber == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_threesidecontractstartdate;
      TextView dialogLocalPosInfoThreesidecontractstartdate = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoThreesidecontractstartdate == null) {
        break missingId;
      }

      id = R.id.dialog_local_pos_info_type_name;
      TextView dialogLocalPosInfoTypeName = ViewBindings.findChildViewById(rootView, id);
      if (dialogLocalPosInfoTypeName == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all lookups succeed. A root of another type therefore
      // fails here with a ClassCastException, not with the missing-view message.
      return new DialogLocalPosInfoBinding((ScrollView) rootView, dialogLocalPosInfoBrandName,
          dialogLocalPosInfoCode, dialogLocalPosInfoComments1, dialogLocalPosInfoComments2,
          dialogLocalPosInfoComments3, dialogLocalPosInfoComments4, dialogLocalPosInfoComments5,
          dialogLocalPosInfoComments6, dialogLocalPosInfoComments7, dialogLocalPosInfoComments8,
          dialogLocalPosInfoComments9, dialogLocalPosInfoInstallationdate,
          dialogLocalPosInfoInventNo, dialogLocalPosInfoName, dialogLocalPosInfoSerialNo,
          dialogLocalPosInfoThreesidecontractenddate, dialogLocalPosInfoThreesidecontractnumber,
          dialogLocalPosInfoThreesidecontractstartdate, dialogLocalPosInfoTypeName);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, for the example
    // above one ending in id/dialog_local_pos_info_comments3. This makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
