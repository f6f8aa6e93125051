/*
 * Binds the sixteen view references of the svm_frg_pos_equipment_list layout under a LinearLayout
 * root. These are header column labels, containers and images plus a ListViewEmpty. inflate builds
 * the tree without attaching it, optionally adds it to the parent, then hands it to bind. bind
 * resolves fourteen children by id in a fixed order and passes them, with the root, to the private
 * constructor. The root is stored twice, as rootView and as frgPosEquipmentListRootContainer, and
 * the first child not found ends binding with a NullPointerException naming its resource id.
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

public final class SvmFrgPosEquipmentListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgPosEquipmentConfirmedColumn;

  @NonNull
  public final TextView frgPosEquipmentExistingColumn;

  @NonNull
  public final LinearLayout frgPosEquipmentExistingColumnContainer;

  @NonNull
  public final ImageView frgPosEquipmentExistingColumnImage;

  @NonNull
  public final ImageView frgPosEquipmentHeaderPriorityList;

  @NonNull
  public final LinearLayout frgPosEquipmentHeaderUplList;

  @NonNull
  public final LinearLayout frgPosEquipmentHeaderUplTooltipContainer;

  /**
   * Refers to the same object as rootView, because bind assigns the root itself here instead of
   * looking up a child.
   */
  @NonNull
  public final LinearLayout frgPosEquipmentListRootContainer;

  /**
   * bind's assignment casts the found view to ListViewEmpty. A view of another class under
   * frg_pos_equipment_listview therefore throws ClassCastException rather than the missing-view
   * exception.
   */
  @NonNull
  public final ListViewEmpty frgPosEquipmentListview;

  @NonNull
  public final TextView frgPosEquipmentNameColumn;

  @NonNull
  public final TextView frgPosEquipmentOrderedColumn;

  @NonNull
  public final TextView frgPosEquipmentRemovedColumn;

  @NonNull
  public final TextView frgPosEquipmentSetupColumn;

  @NonNull
  public final LinearLayout frgPosEquipmentSetupColumnContainer;

  @NonNull
  public final ImageView frgPosEquipmentSetupColumnImage;

  /**
   * Private, so instances come only through bind, which has already checked every argument for
   * null.
   */
  private SvmFrgPosEquipmentListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgPosEquipmentConfirmedColumn,
      @NonNull TextView frgPosEquipmentExistingColumn,
      @NonNull LinearLayout frgPosEquipmentExistingColumnContainer,
      @NonNull ImageView frgPosEquipmentExistingColumnImage,
      @NonNull ImageView frgPosEquipmentHeaderPriorityList,
      @NonNull LinearLayout frgPosEquipmentHeaderUplList,
      @NonNull LinearLayout frgPosEquipmentHeaderUplTooltipContainer,
      @NonNull LinearLayout frgPosEquipmentListRootContainer,
      @NonNull ListViewEmpty frgPosEquipmentListview, @NonNull TextView frgPosEquipmentNameColumn,
      @NonNull TextView frgPosEquipmentOrderedColumn,
      @NonNull TextView frgPosEquipmentRemovedColumn, @NonNull TextView frgPosEquipmentSetupColumn,
      @NonNull LinearLayout frgPosEquipmentSetupColumnContainer,
      @NonNull ImageView frgPosEquipmentSetupColumnImage) {
    this.rootView = rootView;
    this.frgPosEquipmentConfirmedColumn = frgPosEquipmentConfirmedColumn;
    this.frgPosEquipmentExistingColumn = frgPosEquipmentExistingColumn;
    this.frgPosEquipmentExistingColumnContainer = frgPosEquipmentExistingColumnContainer;
    this.frgPosEquipmentExistingColumnImage = frgPosEquipmentExistingColumnImage;
    this.frgPosEquipmentHeaderPriorityList = frgPosEquipmentHeaderPriorityList;
    this.frgPosEquipmentHeaderUplList = frgPosEquipmentHeaderUplList;
    this.frgPosEquipmentHeaderUplTooltipContainer = frgPosEquipmentHeaderUplTooltipContainer;
    this.frgPosEquipmentListRootContainer = frgPosEquipmentListRootContainer;
    this.frgPosEquipmentListview = frgPosEquipmentListview;
    this.frgPosEquipmentNameColumn = frgPosEquipmentNameColumn;
    this.frgPosEquipmentOrderedColumn = frgPosEquipmentOrderedColumn;
    this.frgPosEquipmentRemovedColumn = frgPosEquipmentRemovedColumn;
    this.frgPosEquipmentSetupColumn = frgPosEquipmentSetupColumn;
    this.frgPosEquipmentSetupColumnContainer = frgPosEquipmentSetupColumnContainer;
    this.frgPosEquipmentSetupColumnImage = frgPosEquipmentSetupColumnImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmFrgPosEquipmentListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build LayoutParams from, so the root's
    // layout_ attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmFrgPosEquipmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach argument is always false here, so the inflater never adds the root itself. The
    // parent, when given, only shapes the layout parameters.
    View root = inflater.inflate(R.layout.svm_frg_pos_equipment_list, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent; a true flag with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmFrgPosEquipmentListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that failed,
    // skipping the constructor call. The checks run in the order below, so if both the confirmed
    // and the setup columns are missing, the message names frg_pos_equipment_confirmed_column.
    missingId: {
      id = R.id.frg_pos_equipment_confirmed_column;
      // findChildViewById searches the descendants of rootView, not rootView itself, so a match on
      // the root's own id would not be found.
      TextView frgPosEquipmentConfirmedColumn = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentConfirmedColumn == null) {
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

      // No lookup happens here: the root is cast and reused, so this step cannot fail on a missing
      // id. A root that is not a LinearLayout throws ClassCastException.
      LinearLayout frgPosEquipmentListRootContainer = (LinearLayout) rootView;

      id = R.id.frg_pos_equipment_listview;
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

      id = R.id.frg_pos_equipment_removed_column;
      TextView frgPosEquipmentRemovedColumn = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentRemovedColumn == null) {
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

      // Reached only when all fourteen lookups returned non-null. The root appears twice in the
      // arguments, as rootView and as the list root container.
      return new SvmFrgPosEquipmentListBinding((LinearLayout) rootView,
          frgPosEquipmentConfirmedColumn, frgPosEquipmentExistingColumn,
          frgPosEquipmentExistingColumnContainer, frgPosEquipmentExistingColumnImage,
          frgPosEquipmentHeaderPriorityList, frgPosEquipmentHeaderUplList,
          frgPosEquipmentHeaderUplTooltipContainer, frgPosEquipmentListRootContainer,
          frgPosEquipmentListview, frgPosEquipmentNameColumn, frgPosEquipmentOrderedColumn,
          frgPosEquipmentRemovedColumn, frgPosEquipmentSetupColumn,
          frgPosEquipmentSetupColumnContainer, frgPosEquipmentSetupColumnImage);
    }
    // getResourceName turns the int id into a package:type/entry string for the message. It throws
    // Resources.NotFoundException if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
