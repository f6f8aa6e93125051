/*
 * Holds typed references to the ten child views of the item_pos_relocation_pos_spinner_dropdown
 * layout, whose root is a RelativeLayout, so a row can be filled without repeated findViewById
 * calls. Both inflate overloads end in bind. bind looks up each id in field order and constructs
 * the binding only when all ten exist; otherwise it throws a NullPointerException naming the first
 * missing id. All fields are final and assigned once in the private constructor.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemPosRelocationPosSpinnerDropdownBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemPosRelocationPosSpinnerBrand;

  @NonNull
  public final TextView itemPosRelocationPosSpinnerBrandValue;

  @NonNull
  public final TextView itemPosRelocationPosSpinnerDropdownComment;

  /**
   * A CheckedTextView rather than a plain TextView, so it also carries a checked state; a view of
   * another class under this id fails with a ClassCastException at its assignment in bind.
   */
  @NonNull
  public final CheckedTextView itemPosRelocationPosSpinnerDropdownIcon;

  @NonNull
  public final TextView itemPosRelocationPosSpinnerDropdownName;

  @NonNull
  public final TextView itemPosRelocationPosSpinnerDropdownNameLabel;

  @NonNull
  public final TextView itemPosRelocationPosSpinnerDropdownProject;

  @NonNull
  public final TextView itemPosRelocationPosSpinnerDropdownReservationDate;

  @NonNull
  public final TextView itemPosRelocationPosSpinnerDropdownSerialNo;

  @NonNull
  public final TextView itemPosRelocationPosSpinnerDropdownSerialNoLabel;

  /**
   * Private; bind is its only caller and hands over a non-null view for each parameter, in the
   * same order as its lookups.
   */
  private ItemPosRelocationPosSpinnerDropdownBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemPosRelocationPosSpinnerBrand,
      @NonNull TextView itemPosRelocationPosSpinnerBrandValue,
      @NonNull TextView itemPosRelocationPosSpinnerDropdownComment,
      @NonNull CheckedTextView itemPosRelocationPosSpinnerDropdownIcon,
      @NonNull TextView itemPosRelocationPosSpinnerDropdownName,
      @NonNull TextView itemPosRelocationPosSpinnerDropdownNameLabel,
      @NonNull TextView itemPosRelocationPosSpinnerDropdownProject,
      @NonNull TextView itemPosRelocationPosSpinnerDropdownReservationDate,
      @NonNull TextView itemPosRelocationPosSpinnerDropdownSerialNo,
      @NonNull TextView itemPosRelocationPosSpinnerDropdownSerialNoLabel) {
    this.rootView = rootView;
    this.itemPosRelocationPosSpinnerBrand = itemPosRelocationPosSpinnerBrand;
    this.itemPosRelocationPosSpinnerBrandValue = itemPosRelocationPosSpinnerBrandValue;
    this.itemPosRelocationPosSpinnerDropdownComment = itemPosRelocationPosSpinnerDropdownComment;
    this.itemPosRelocationPosSpinnerDropdownIcon = itemPosRelocationPosSpinnerDropdownIcon;
    this.itemPosRelocationPosSpinnerDropdownName = itemPosRelocationPosSpinnerDropdownName;
    this.itemPosRelocationPosSpinnerDropdownNameLabel = itemPosRelocationPosSpinnerDropdownNameLabel;
    this.itemPosRelocationPosSpinnerDropdownProject = itemPosRelocationPosSpinnerDropdownProject;
    this.itemPosRelocationPosSpinnerDropdownReservationDate = itemPosRelocationPosSpinnerDropdownReservationDate;
    this.itemPosRelocationPosSpinnerDropdownSerialNo = itemPosRelocationPosSpinnerDropdownSerialNo;
    this.itemPosRelocationPosSpinnerDropdownSerialNoLabel = itemPosRelocationPosSpinnerDropdownSerialNoLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPosRelocationPosSpinnerDropdownBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and whatever it is added to
    // later supplies its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPosRelocationPosSpinnerDropdownBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params from it; attach stays
    // false so the call returns the RelativeLayout root rather than the parent.
    View root = inflater.inflate(R.layout.item_pos_relocation_pos_spinner_dropdown, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or this call throws before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPosRelocationPosSpinnerDropdownBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // A break carries id out of the block unchanged, so id names the first lookup that failed. For
    // example, if the brand and brand value views are found but the comment view is not, id is
    // R.id.item_pos_relocation_pos_spinner_dropdown_comment, the icon and later ids are never
    // searched, and the comment id is reported.
    missingId: {
      id = R.id.item_pos_relocation_pos_spinner_brand;
      TextView itemPosRelocationPosSpinnerBrand = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerBrand == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_pos_spinner_brand_value;
      TextView itemPosRelocationPosSpinnerBrandValue = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerBrandValue == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_pos_spinner_dropdown_comment;
      TextView itemPosRelocationPosSpinnerDropdownComment = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerDropdownComment == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_pos_spinner_dropdown_icon;
      CheckedTextView itemPosRelocationPosSpinnerDropdownIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerDropdownIcon == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_pos_spinner_dropdown_name;
      TextView itemPosRelocationPosSpinnerDropdownName = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerDropdownName == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_pos_spinner_dropdown_name_label;
      TextView itemPosRelocationPosSpinnerDropdownNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerDropdownNameLabel == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_pos_spinner_dropdown_project;
      TextView itemPosRelocationPosSpinnerDropdownProject = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerDropdownProject == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_pos_spinner_dropdown_reservation_date;
      TextView itemPosRelocationPosSpinnerDropdownReservationDate = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerDropdownReservationDate == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_pos_spinner_dropdown_serial_no;
      TextView itemPosRelocationPosSpinnerDropdownSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerDropdownSerialNo == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_pos_spinner_dropdown_serial_no_label;
      TextView itemPosRelocationPosSpinnerDropdownSerialNoLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationPosSpinnerDropdownSerialNoLabel == null) {
        break missingId;
      }

      // Reached only after all ten lookups returned non-null, which backs the NonNull annotation
      // on each field.
      return new ItemPosRelocationPosSpinnerDropdownBinding((RelativeLayout) rootView,
          itemPosRelocationPosSpinnerBrand, itemPosRelocationPosSpinnerBrandValue,
          itemPosRelocationPosSpinnerDropdownComment, itemPosRelocationPosSpinnerDropdownIcon,
          itemPosRelocationPosSpinnerDropdownName, itemPosRelocationPosSpinnerDropdownNameLabel,
          itemPosRelocationPosSpinnerDropdownProject, itemPosRelocationPosSpinnerDropdownReservationDate,
          itemPosRelocationPosSpinnerDropdownSerialNo, itemPosRelocationPosSpinnerDropdownSerialNoLabel);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message
    // identifies the view in the layout's own terms.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here instead of returning a partial binding means a layout that loses or renames one
    // of these ids is caught on the first bind call, not later at a field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
