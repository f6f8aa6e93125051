/*
 * Gives typed access to the child views of the frg_pos_equipment_list layout: the inflate
 * overloads create the view tree and pass it to bind. bind looks up each required child by id in a
 * fixed order and constructs the binding only when all are found. The root is used twice, as the
 * private root returned by getRoot and as the public frgPosEquipmentListRootContainer field; it is
 * cast directly rather than found by id. One field has the type ListViewEmpty from the corelib
 * widget package instead of a platform widget. A missing child raises NullPointerException naming
 * the absent id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

/**
 * All fields are final and set once by the private constructor, so a binding never moves to
 * another view tree; rebinding means calling bind again.
 */
public final class FrgPosEquipmentListBinding implements ViewBinding {
  /**
   * Same object as frgPosEquipmentListRootContainer; both come from the same cast of the view
   * given to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The column views come in threes of text, container and image for confirmed, existing, ordered,
   * removed and setup, and bind looks up each three in that order.
   */
  @NonNull
  public final TextView frgPosEquipmentConfirmedColumn;

  @NonNull
  public final LinearLayout frgPosEquipmentConfirmedColumnContainer;

  @NonNull
  public final ImageView frgPosEquipmentConfirmedColumnImage;

  @NonNull
  public final TextView frgPosEquipmentExistingColumn;

  @NonNull
  public final LinearLayout frgPosEquipmentExistingColumnContainer;

  @NonNull
  public final ImageView frgPosEquipmentExistingColumnImage;

  @NonNull
  public final ImageView frgPosEquipmentHeaderPriorityList;

  @NonNull
  public final ImageView frgPosEquipmentHeaderSort;

  @NonNull
  public final LinearLayout frgPosEquipmentHeaderUplList;

  @NonNull
  public final LinearLayout frgPosEquipmentHeaderUplTooltipContainer;

  /**
   * Filled from the root itself rather than by a child lookup, so it is interchangeable with
   * getRoot() and has no missing-id check of its own.
   */
  @NonNull
  public final LinearLayout frgPosEquipmentListRootContainer;

  /**
   * Declared as ListViewEmpty, so the view at this id must be that class or a subclass; any other
   * class fails with ClassCastException when bind assigns the lookup result.
   */
  @NonNull
  public final ListViewEmpty frgPosEquipmentListview;

  @NonNull
  public final TextView frgPosEquipmentNameColumn;

  @NonNull
  public final TextView frgPosEquipmentOrderedColumn;

  @NonNull
  public final LinearLayout frgPosEquipmentOrderedColumnContainer;

  @NonNull
  public final ImageView frgPosEquipmentOrderedColumnImage;

  @NonNull
  public final TextView frgPosEquipmentRemovedColumn;

  @NonNull
  public final LinearLayout frgPosEquipmentRemovedColumnContainer;

  @NonNull
  public final ImageView frgPosEquipmentRemovedColumnImage;

  @NonNull
  public final TextView frgPosEquipmentSetupColumn;

  @NonNull
  public final LinearLayout frgPosEquipmentSetupColumnContainer;

  @NonNull
  public final ImageView frgPosEquipmentSetupColumnImage;

  /**
   * Takes the root and 22 field values in field order; frgPosEquipmentListRootContainer receives
   * the same object as rootView, so both names refer to one view.
   */
  private FrgPosEquipmentListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgPosEquipmentConfirmedColumn,
      @NonNull LinearLayout frgPosEquipmentConfirmedColumnContainer,
      @NonNull ImageView frgPosEquipmentConfirmedColumnImage,
      @NonNull TextView frgPosEquipmentExistingColumn,
      @NonNull LinearLayout frgPosEquipmentExistingColumnContainer,
      @NonNull ImageView frgPosEquipmentExistingColumnImage,
      @NonNull ImageView frgPosEquipmentHeaderPriorityList,
      @NonNull ImageView frgPosEquipmentHeaderSort,
      @NonNull LinearLayout frgPosEquipmentHeaderUplList,
      @NonNull LinearLayout frgPosEquipmentHeaderUplTooltipContainer,
      @NonNull LinearLayout frgPosEquipmentListRootContainer,
      @NonNull ListViewEmpty frgPosEquipmentListview, @NonNull TextView frgPosEquipmentNameColumn,
      @NonNull TextView frgPosEquipmentOrderedColumn,
      @NonNull LinearLayout frgPosEquipmentOrderedColumnContainer,
      @NonNull ImageView frgPosEquipmentOrderedColumnImage,
      @NonNull TextView frgPosEquipmentRemovedColumn,
      @NonNull LinearLayout frgPosEquipmentRemovedColumnContainer,
      @NonNull ImageView frgPosEquipmentRemovedColumnImage,
      @NonNull TextView frgPosEquipmentSetupColumn,
      @NonNull LinearLayout frgPosEquipmentSetupColumnContainer,
      @NonNull ImageView frgPosEquipmentSetupColumnImage) {
    this.rootView = rootView;
    this.frgPosEquipmentConfirmedColumn = frgPosEquipmentConfirmedColumn;
    this.frgPosEquipmentConfirmedColumnContainer = frgPosEquipmentConfirmedColumnContainer;
    this.frgPosEquipmentConfirmedColumnImage = frgPosEquipmentConfirmedColumnImage;
    this.frgPosEquipmentExistingColumn = frgPosEquipmentExistingColumn;
    this.frgPosEquipmentExistingColumnContainer = frgPosEquipmentExistingColumnContainer;
    this.frgPosEquipmentExistingColumnImage = frgPosEquipmentExistingColumnImage;
    this.frgPosEquipmentHeaderPriorityList = frgPosEquipmentHeaderPriorityList;
    this.frgPosEquipmentHeaderSort = frgPosEquipmentHeaderSort;
    this.frgPosEquipmentHeaderUplList = frgPosEquipmentHeaderUplList;
    this.frgPosEquipmentHeaderUplTooltipContainer = frgPosEquipmentHeaderUplTooltipContainer;
    this.frgPosEquipmentListRootContainer = frgPosEquipmentListRootContainer;
    this.frgPosEquipmentListview = frgPosEquipmentListview;
    this.frgPosEquipmentNameColumn = frgPosEquipmentNameColumn;
    this.frgPosEquipmentOrderedColumn = frgPosEquipmentOrderedColumn;
    this.frgPosEquipmentOrderedColumnContainer = frgPosEquipmentOrderedColumnContainer;
    this.frgPosEquipmentOrderedColumnImage = frgPosEquipmentOrderedColumnImage;
    this.frgPosEquipmentRemovedColumn = frgPosEquipmentRemovedColumn;
    this.frgPosEquipmentRemovedColumnContainer = frgPosEquipmentRemovedColumnContainer;
    this.frgPosEquipmentRemovedColumnImage = frgPosEquipmentRemovedColumnImage;
    this.frgPosEquipmentSetupColumn = frgPosEquipmentSetupColumn;
    this.frgPosEquipmentSetupColumnContainer = frgPosEquipmentSetupColumnContainer;
    this.frgPosEquipmentSetupColumnImage = frgPosEquipmentSetupColumnImage;
  }

  /**
   * Returns the stored root without any lookup; repeated calls give the same object.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root gets no layout parameters from a parent and
   * stays unattached for the caller to place.
   */
  @NonNull
  public static FrgPosEquipmentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only to build the root's layout parameters, with attach
   * false, because attaching there would make the inflater return the parent instead of the layout
   * root that bind needs.
   */
  @NonNull
  public static FrgPosEquipmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_pos_equipment_list, parent, false);
    // Here parent must be non-null, since addView is called on it directly without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a LinearLayout root with descendants carrying the 21 ids looked up below; the root
   * container takes no lookup.
   */
  @NonNull
  public static FrgPosEquipmentListBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is then reported below.
    int id;
    // The return inside this block is reached only when no lookup broke out; otherwise control
    // falls through to the throw after it, so a partly built binding is never returned.
    missingId: {
      // id is set before each lookup and left alone on failure; if header_sort is missing, the
      // seven lookups before it succeed, id still holds R.id.frg_pos_equipment_header_sort and the
      // exception names that id.
      id = R.id.frg_pos_equipment_confirmed_column;
      // findChildViewById checks the root's children in child order and returns the first match;
      // for a root that is not a ViewGroup it returns null, so this first check already fails.
      TextView frgPosEquipmentConfirmedColumn = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentConfirmedColumn == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_confirmed_column_container;
      LinearLayout frgPosEquipmentConfirmedColumnContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentConfirmedColumnContainer == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_confirmed_column_image;
      ImageView frgPosEquipmentConfirmedColumnImage = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentConfirmedColumnImage == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_existing_column;
      TextView frgPosEquipmentExistingColumn = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentExistingColumn == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_existing_column_container;
      LinearLayout frgPosEquipmentExistingColumnContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentExistingColumnContainer == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_existing_column_image;
      ImageView frgPosEquipmentExistingColumnImage = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentExistingColumnImage == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_header_priority_list;
      ImageView frgPosEquipmentHeaderPriorityList = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentHeaderPriorityList == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_header_sort;
      ImageView frgPosEquipmentHeaderSort = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentHeaderSort == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_header_upl_list;
      LinearLayout frgPosEquipmentHeaderUplList = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentHeaderUplList == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_header_upl_tooltip_container;
      LinearLayout frgPosEquipmentHeaderUplTooltipContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentHeaderUplTooltipContainer == null) {
        break missingId;
      }

      // The root is cast here, midway through the lookups: a root that is not a LinearLayout
      // throws ClassCastException once the first ten children are found, before the other eleven
      // are checked. id is not changed, since the root itself is not searched.
      LinearLayout frgPosEquipmentListRootContainer = (LinearLayout) rootView;

      id = R.id.frg_pos_equipment_listview;
      // The result is assigned to a ListViewEmpty variable, so a view of another class at this id
      // throws ClassCastException here instead of taking the missing-view path.
      ListViewEmpty frgPosEquipmentListview = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentListview == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_name_column;
      TextView frgPosEquipmentNameColumn = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentNameColumn == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_ordered_column;
      TextView frgPosEquipmentOrderedColumn = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentOrderedColumn == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_ordered_column_container;
      LinearLayout frgPosEquipmentOrderedColumnContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentOrderedColumnContainer == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_ordered_column_image;
      ImageView frgPosEquipmentOrderedColumnImage = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentOrderedColumnImage == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_removed_column;
      TextView frgPosEquipmentRemovedColumn = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentRemovedColumn == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_removed_column_container;
      LinearLayout frgPosEquipmentRemovedColumnContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentRemovedColumnContainer == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_removed_column_image;
      ImageView frgPosEquipmentRemovedColumnImage = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentRemovedColumnImage == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_setup_column;
      TextView frgPosEquipmentSetupColumn = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentSetupColumn == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_setup_column_container;
      LinearLayout frgPosEquipmentSetupColumnContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentSetupColumnContainer == null) {
        break missingId;
      }

      id = R.id.frg_pos_equipment_setup_column_image;
      ImageView frgPosEquipmentSetupColumnImage = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentSetupColumnImage == null) {
        break missingId;
      }

      // The root is cast again for the private rootView argument; the same cast already succeeded
      // at the container step, so it cannot fail here.
      return new FrgPosEquipmentListBinding((LinearLayout) rootView, frgPosEquipmentConfirmedColumn,
          frgPosEquipmentConfirmedColumnContainer, frgPosEquipmentConfirmedColumnImage,
          frgPosEquipmentExistingColumn, frgPosEquipmentExistingColumnContainer,
          frgPosEquipmentExistingColumnImage, frgPosEquipmentHeaderPriorityList,
          frgPosEquipmentHeaderSort, frgPosEquipmentHeaderUplList,
          frgPosEquipmentHeaderUplTooltipContainer, frgPosEquipmentListRootContainer,
          frgPosEquipmentListview, frgPosEquipmentNameColumn, frgPosEquipmentOrderedColumn,
          frgPosEquipmentOrderedColumnContainer, frgPosEquipmentOrderedColumnImage,
          frgPosEquipmentRemovedColumn, frgPosEquipmentRemovedColumnContainer,
          frgPosEquipmentRemovedColumnImage, frgPosEquipmentSetupColumn,
          frgPosEquipmentSetupColumnContainer, frgPosEquipmentSetupColumnImage);
    }
    // Turns the failing id into its full resource name of the form package:type/entry, so the
    // message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An absent required view is reported as NullPointerException, so callers that want to handle
    // an incomplete layout have to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
