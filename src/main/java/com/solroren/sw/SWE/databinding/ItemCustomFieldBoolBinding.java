package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Typed view holder for item_custom_field_bool. The yes and no buttons are bound separately from
 * their group, and all four views are required.
 */
public final class ItemCustomFieldBoolBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton customFieldBoolNo;

  @NonNull
  public final RadioGroup customFieldBoolRadioGroup;

  @NonNull
  public final RadioButton customFieldBoolYes;

  @NonNull
  public final LinearLayout customFieldExtraData;

  private ItemCustomFieldBoolBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton customFieldBoolNo, @NonNull RadioGroup customFieldBoolRadioGroup,
      @NonNull RadioButton customFieldBoolYes, @NonNull LinearLayout customFieldExtraData) {
    this.rootView = rootView;
    this.customFieldBoolNo = customFieldBoolNo;
    this.customFieldBoolRadioGroup = customFieldBoolRadioGroup;
    this.customFieldBoolYes = customFieldBoolYes;
    this.customFieldExtraData = customFieldExtraData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomFieldBoolBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_* attributes on the XML root are dropped until the view is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomFieldBoolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachment is handled below so bind gets the
    // inflated root.
    View root = inflater.inflate(R.layout.item_custom_field_bool, parent, false);
    // Requires a non-null parent when true; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomFieldBoolBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves id at the missing view's ID and exits this block.
    missingId: {
      id = R.id.custom_field_bool_no;
      RadioButton customFieldBoolNo = ViewBindings.findChildViewById(rootView, id);
      if (customFieldBoolNo == null) {
        break missingId;
      }

      // The radio group is looked up by its own ID, independently of the two buttons.
      id = R.id.custom_field_bool_radio_group;
      RadioGroup customFieldBoolRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (customFieldBoolRadioGroup == null) {
        break missingId;
      }

      id = R.id.custom_field_bool_yes;
      RadioButton customFieldBoolYes = ViewBindings.findChildViewById(rootView, id);
      if (customFieldBoolYes == null) {
        break missingId;
      }

      id = R.id.custom_field_extra_data;
      LinearLayout customFieldExtraData = ViewBindings.findChildViewById(rootView, id);
      if (customFieldExtraData == null) {
        break missingId;
      }

      // Unchecked cast to LinearLayout; any other root type throws ClassCastException.
      return new ItemCustomFieldBoolBinding((LinearLayout) rootView, customFieldBoolNo,
          customFieldBoolRadioGroup, customFieldBoolYes, customFieldExtraData);
    }
    // Only reached when a required view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
