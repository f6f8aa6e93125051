/*
 * Binds a custom field group item: a caption, a chip and its text, a delete icon and a chevron.
 * The root LinearLayout is also exposed a second time as customFieldGroupView. bind looks up five
 * children by ID and takes the group view straight from the root instead of searching for it, then
 * passes all six views to the constructor. Any missing child stops bind with a
 * NullPointerException naming that ID.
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

public final class ItemGroupCustomFieldsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customFieldCaption;

  @NonNull
  public final LinearLayout customFieldChip;

  @NonNull
  public final TextView customFieldChipText;

  @NonNull
  public final ImageView customFieldDeleteButton;

  /**
   * Same object as rootView, typed as LinearLayout. Callers can reach the root either through this
   * field or through getRoot.
   */
  @NonNull
  public final LinearLayout customFieldGroupView;

  @NonNull
  public final ImageView customFieldsChevron;

  private ItemGroupCustomFieldsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView customFieldCaption, @NonNull LinearLayout customFieldChip,
      @NonNull TextView customFieldChipText, @NonNull ImageView customFieldDeleteButton,
      @NonNull LinearLayout customFieldGroupView, @NonNull ImageView customFieldsChevron) {
    this.rootView = rootView;
    this.customFieldCaption = customFieldCaption;
    this.customFieldChip = customFieldChip;
    this.customFieldChipText = customFieldChipText;
    this.customFieldDeleteButton = customFieldDeleteButton;
    this.customFieldGroupView = customFieldGroupView;
    this.customFieldsChevron = customFieldsChevron;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupCustomFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupCustomFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_group_custom_fields, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupCustomFieldsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.custom_field_caption;
      TextView customFieldCaption = ViewBindings.findChildViewById(rootView, id);
      if (customFieldCaption == null) {
        break missingId;
      }

      id = R.id.custom_field_chip;
      // Declared as LinearLayout, so a view of another class under custom_field_chip raises a
      // ClassCastException here instead of a missing-view error.
      LinearLayout customFieldChip = ViewBindings.findChildViewById(rootView, id);
      if (customFieldChip == null) {
        break missingId;
      }

      id = R.id.custom_field_chip_text;
      TextView customFieldChipText = ViewBindings.findChildViewById(rootView, id);
      if (customFieldChipText == null) {
        break missingId;
      }

      id = R.id.custom_field_delete_button;
      ImageView customFieldDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (customFieldDeleteButton == null) {
        break missingId;
      }

      // The group view is the root itself. findChildViewById searches only children and would not
      // return the root, so it is cast rather than looked up, and no null check is made for it.
      LinearLayout customFieldGroupView = (LinearLayout) rootView;

      // Checked last. If both the delete button and the chevron are missing, the error names
      // custom_field_delete_button.
      id = R.id.custom_fields_chevron;
      ImageView customFieldsChevron = ViewBindings.findChildViewById(rootView, id);
      if (customFieldsChevron == null) {
        break missingId;
      }

      // rootView is cast here and also above for the group view, so both arguments refer to the
      // same LinearLayout.
      return new ItemGroupCustomFieldsBinding((LinearLayout) rootView, customFieldCaption,
          customFieldChip, customFieldChipText, customFieldDeleteButton, customFieldGroupView,
          customFieldsChevron);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
