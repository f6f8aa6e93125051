/*
 * Binds a settings row for one outlet attribute, rooted in a RelativeLayout, with a check box and
 * its label. Whether the view is inflated or passed in, it reaches bind. bind looks up the check
 * box first and then the label, and throws with the first missing ID's resource name.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemOutletAttributeSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox itemOutletAttributeSettingsCheckbox;

  @NonNull
  public final TextView itemOutletAttributeSettingsLabel;

  private ItemOutletAttributeSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox itemOutletAttributeSettingsCheckbox,
      @NonNull TextView itemOutletAttributeSettingsLabel) {
    this.rootView = rootView;
    this.itemOutletAttributeSettingsCheckbox = itemOutletAttributeSettingsCheckbox;
    this.itemOutletAttributeSettingsLabel = itemOutletAttributeSettingsLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutletAttributeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching means the root's layout params from the layout file are not
    // applied until a caller adds the view with params of its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOutletAttributeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_outlet_attribute_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletAttributeSettingsBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.item_outlet_attribute_settings_checkbox;
      // The check box is looked up first, so if both views are absent, only its ID appears in the
      // error.
      CheckBox itemOutletAttributeSettingsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeSettingsCheckbox == null) {
        break missingId;
      }

      id = R.id.item_outlet_attribute_settings_label;
      TextView itemOutletAttributeSettingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeSettingsLabel == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other top element fails with a ClassCastException
      // after both lookups pass.
      return new ItemOutletAttributeSettingsBinding((RelativeLayout) rootView,
          itemOutletAttributeSettingsCheckbox, itemOutletAttributeSettingsLabel);
    }
    // For example, if the label is missing, id holds item_outlet_attribute_settings_label, and
    // that name ends the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
