/*
 * Gives typed access to five child views of the item_alt_classification layout, whose root is a
 * LinearLayout. Both inflate paths end in bind, which checks each id in turn and stops at the
 * first absent one. That absent id's resource name is used in the thrown message. A returned
 * binding therefore always holds all five views, and its final fields never change afterwards.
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

public final class ItemAltClassificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemAltClassificationGroupLabel;

  /**
   * This field is a LinearLayout found beneath the root, so it is a different object from
   * rootView, which getRoot returns.
   */
  @NonNull
  public final LinearLayout itemAltClassificationHolder;

  @NonNull
  public final ImageView itemAltClassificationInfoIcon;

  /**
   * This field is typed as a plain View, so the layout may use any widget class under this id.
   */
  @NonNull
  public final View itemAltClassificationSelected;

  @NonNull
  public final TextView itemAltClassificationTypeLabel;

  private ItemAltClassificationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemAltClassificationGroupLabel,
      @NonNull LinearLayout itemAltClassificationHolder,
      @NonNull ImageView itemAltClassificationInfoIcon,
      @NonNull View itemAltClassificationSelected,
      @NonNull TextView itemAltClassificationTypeLabel) {
    this.rootView = rootView;
    this.itemAltClassificationGroupLabel = itemAltClassificationGroupLabel;
    this.itemAltClassificationHolder = itemAltClassificationHolder;
    this.itemAltClassificationInfoIcon = itemAltClassificationInfoIcon;
    this.itemAltClassificationSelected = itemAltClassificationSelected;
    this.itemAltClassificationTypeLabel = itemAltClassificationTypeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAltClassificationBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment gives a free-standing root, without layout parameters from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAltClassificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching keeps the parent's layout parameters. It
    // also makes the inflater return the root rather than the parent. If attachToParent is true,
    // parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.item_alt_classification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAltClassificationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // There are five lookups in a fixed order. For example, if the info icon and the type label
    // are both missing, id is left at R.id.item_alt_classification_info_icon, the third lookup,
    // and only that one is reported.
    missingId: {
      id = R.id.item_alt_classification_group_label;
      TextView itemAltClassificationGroupLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemAltClassificationGroupLabel == null) {
        break missingId;
      }

      id = R.id.item_alt_classification_holder;
      LinearLayout itemAltClassificationHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemAltClassificationHolder == null) {
        break missingId;
      }

      id = R.id.item_alt_classification_info_icon;
      ImageView itemAltClassificationInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemAltClassificationInfoIcon == null) {
        break missingId;
      }

      id = R.id.item_alt_classification_selected;
      View itemAltClassificationSelected = ViewBindings.findChildViewById(rootView, id);
      if (itemAltClassificationSelected == null) {
        break missingId;
      }

      id = R.id.item_alt_classification_type_label;
      TextView itemAltClassificationTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemAltClassificationTypeLabel == null) {
        break missingId;
      }

      // This line is reached only after all five views were found. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new ItemAltClassificationBinding((LinearLayout) rootView,
          itemAltClassificationGroupLabel, itemAltClassificationHolder,
          itemAltClassificationInfoIcon, itemAltClassificationSelected,
          itemAltClassificationTypeLabel);
    }
    // The id left by the failed lookup is turned into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
