/*
 * Binds an outlet attribute row built on a RelativeLayout. The row holds a center view, a view
 * named itemOutletAttributeDivired, label and value TextViews, and a LinearLayout meant for
 * multiline content. Inflation and binding meet in bind, which resolves these five children in
 * order and throws on the first absent ID. The root stays private and is reachable only through
 * getRoot.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemOutletAttributeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View center;

  @NonNull
  public final View itemOutletAttributeDivired;

  @NonNull
  public final TextView itemOutletAttributeLabel;

  @NonNull
  public final TextView itemOutletAttributeValue;

  @NonNull
  public final LinearLayout itemOutletMultilineContainer;

  private ItemOutletAttributeBinding(@NonNull RelativeLayout rootView, @NonNull View center,
      @NonNull View itemOutletAttributeDivired, @NonNull TextView itemOutletAttributeLabel,
      @NonNull TextView itemOutletAttributeValue,
      @NonNull LinearLayout itemOutletMultilineContainer) {
    this.rootView = rootView;
    this.center = center;
    this.itemOutletAttributeDivired = itemOutletAttributeDivired;
    this.itemOutletAttributeLabel = itemOutletAttributeLabel;
    this.itemOutletAttributeValue = itemOutletAttributeValue;
    this.itemOutletMultilineContainer = itemOutletMultilineContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutletAttributeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOutletAttributeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; the explicit addView below is the one place the
    // row is attached.
    View root = inflater.inflate(R.layout.item_outlet_attribute, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletAttributeBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.center;
      // Kept as a plain View, so only the presence of this ID is checked, not its class.
      View center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.item_outlet_attribute_divired;
      View itemOutletAttributeDivired = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeDivired == null) {
        break missingId;
      }

      id = R.id.item_outlet_attribute_label;
      TextView itemOutletAttributeLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeLabel == null) {
        break missingId;
      }

      id = R.id.item_outlet_attribute_value;
      TextView itemOutletAttributeValue = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeValue == null) {
        break missingId;
      }

      id = R.id.item_outlet_multiline_container;
      // Unlike the earlier lookups, this result must be a LinearLayout; a view of another class
      // under this ID fails with a ClassCastException.
      LinearLayout itemOutletMultilineContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletMultilineContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new ItemOutletAttributeBinding((RelativeLayout) rootView, center,
          itemOutletAttributeDivired, itemOutletAttributeLabel, itemOutletAttributeValue,
          itemOutletMultilineContainer);
    }
    // If the label and everything after it are missing, the lookups stop at the label, and only
    // item_outlet_attribute_label is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
