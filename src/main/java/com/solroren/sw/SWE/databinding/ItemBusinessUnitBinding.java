package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Typed view holder for item_business_unit. Both the radio button and the title are required, and
 * bind enforces this.
 */
public final class ItemBusinessUnitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton itemBusinessUnitChecked;

  @NonNull
  public final TextView itemBusinessUnitTitle;

  private ItemBusinessUnitBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton itemBusinessUnitChecked, @NonNull TextView itemBusinessUnitTitle) {
    this.rootView = rootView;
    this.itemBusinessUnitChecked = itemBusinessUnitChecked;
    this.itemBusinessUnitTitle = itemBusinessUnitTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBusinessUnitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBusinessUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root's layout params come from parent, but attaching waits for the explicit addView
    // below.
    View root = inflater.inflate(R.layout.item_business_unit, parent, false);
    // A true flag with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBusinessUnitBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in declaration order. If both views are absent, the error reports
    // item_business_unit_checked, because it is checked first.
    missingId: {
      id = R.id.item_business_unit_checked;
      RadioButton itemBusinessUnitChecked = ViewBindings.findChildViewById(rootView, id);
      if (itemBusinessUnitChecked == null) {
        break missingId;
      }

      id = R.id.item_business_unit_title;
      TextView itemBusinessUnitTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemBusinessUnitTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ItemBusinessUnitBinding((LinearLayout) rootView, itemBusinessUnitChecked,
          itemBusinessUnitTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
