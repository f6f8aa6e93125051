/*
 * Binds the item_base_spinner_new layout, whose root must be a CheckableLinearLayout from the
 * corelib widget package and which holds two TextViews. Both inflate overloads end in bind. bind
 * either returns a binding with both TextViews or throws, naming whichever of the two was not
 * found first.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.CheckableLinearLayout;

public final class ItemBaseSpinnerNewBinding implements ViewBinding {
  @NonNull
  private final CheckableLinearLayout rootView;

  @NonNull
  public final TextView spinnerItemLabel;

  @NonNull
  public final TextView spinnerItemValue;

  private ItemBaseSpinnerNewBinding(@NonNull CheckableLinearLayout rootView,
      @NonNull TextView spinnerItemLabel, @NonNull TextView spinnerItemValue) {
    this.rootView = rootView;
    this.spinnerItemLabel = spinnerItemLabel;
    this.spinnerItemValue = spinnerItemValue;
  }

  @Override
  @NonNull
  public CheckableLinearLayout getRoot() {
    // The return type is narrowed to CheckableLinearLayout, so callers can use its own methods
    // without casting.
    return rootView;
  }

  @NonNull
  public static ItemBaseSpinnerNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBaseSpinnerNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes the inflater return the root itself, which bind needs for its cast.
    // Attaching to a null parent would throw in addView.
    View root = inflater.inflate(R.layout.item_base_spinner_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBaseSpinnerNewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The label is checked before the value. If both are missing, id holds
    // R.id.spinner_item_label, and that is the name the exception reports.
    missingId: {
      id = R.id.spinner_item_label;
      TextView spinnerItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemLabel == null) {
        break missingId;
      }

      id = R.id.spinner_item_value;
      TextView spinnerItemValue = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CheckableLinearLayout.
      return new ItemBaseSpinnerNewBinding((CheckableLinearLayout) rootView, spinnerItemLabel,
          spinnerItemValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
