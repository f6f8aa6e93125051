/*
 * Binds the header of an outlet attribute settings group, rooted in a LinearLayout, with a title
 * TextView, a CheckBox and an ImageButton chevron. Callers reach bind either directly with an
 * existing view or through the inflate overloads. bind looks up the three children in field order
 * and throws on the first absent one. Unlike the plain attribute header, this one carries a check
 * box and no divider.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemOutletAttributesSettingsHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemOutletAttributeSettingsHeader;

  @NonNull
  public final CheckBox itemOutletAttributeSettingsHeaderCheckbox;

  @NonNull
  public final ImageButton itemOutletAttributeSettingsHeaderChevron;

  private ItemOutletAttributesSettingsHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemOutletAttributeSettingsHeader,
      @NonNull CheckBox itemOutletAttributeSettingsHeaderCheckbox,
      @NonNull ImageButton itemOutletAttributeSettingsHeaderChevron) {
    this.rootView = rootView;
    this.itemOutletAttributeSettingsHeader = itemOutletAttributeSettingsHeader;
    this.itemOutletAttributeSettingsHeaderCheckbox = itemOutletAttributeSettingsHeaderCheckbox;
    this.itemOutletAttributeSettingsHeaderChevron = itemOutletAttributeSettingsHeaderChevron;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutletAttributesSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller owns placing the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOutletAttributesSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout params match it, and the view is attached separately. The
    // binding therefore always wraps the header root, not the parent.
    View root = inflater.inflate(R.layout.item_outlet_attributes_settings_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletAttributesSettingsHeaderBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.item_outlet_attribute_settings_header;
      TextView itemOutletAttributeSettingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeSettingsHeader == null) {
        break missingId;
      }

      id = R.id.item_outlet_attribute_settings_header_checkbox;
      // The target type is taken from this declaration, so a view with this ID must be a CheckBox
      // or a subclass.
      CheckBox itemOutletAttributeSettingsHeaderCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeSettingsHeaderCheckbox == null) {
        break missingId;
      }

      id = R.id.item_outlet_attribute_settings_header_chevron;
      ImageButton itemOutletAttributeSettingsHeaderChevron = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeSettingsHeaderChevron == null) {
        break missingId;
      }

      // The arguments follow the constructor's order of title, check box, chevron, and the cast
      // requires a LinearLayout root.
      return new ItemOutletAttributesSettingsHeaderBinding((LinearLayout) rootView,
          itemOutletAttributeSettingsHeader, itemOutletAttributeSettingsHeaderCheckbox,
          itemOutletAttributeSettingsHeaderChevron);
    }
    // For example, if only the chevron is absent, the two earlier lookups pass and the message
    // names item_outlet_attribute_settings_header_chevron.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
