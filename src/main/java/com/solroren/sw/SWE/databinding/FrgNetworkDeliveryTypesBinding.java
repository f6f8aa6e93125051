/*
 * Wraps the delivery-types layout, a LinearLayout root holding an OK button, a second LinearLayout
 * and a ListView, in final typed references. Both inflate overloads end in bind, which finds the
 * three children by ID and throws naming the first missing one. Otherwise it builds the binding
 * through its private constructor.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgNetworkDeliveryTypesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton frgNetworkDeliveryTypesButtonOk;

  /**
   * Typed as LinearLayout, so the view with this ID must be a LinearLayout or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout frgNetworkDeliveryTypesEmptyView;

  @NonNull
  public final ListView frgNetworkDeliveryTypesList;

  private FrgNetworkDeliveryTypesBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton frgNetworkDeliveryTypesButtonOk,
      @NonNull LinearLayout frgNetworkDeliveryTypesEmptyView,
      @NonNull ListView frgNetworkDeliveryTypesList) {
    this.rootView = rootView;
    this.frgNetworkDeliveryTypesButtonOk = frgNetworkDeliveryTypesButtonOk;
    this.frgNetworkDeliveryTypesEmptyView = frgNetworkDeliveryTypesEmptyView;
    this.frgNetworkDeliveryTypesList = frgNetworkDeliveryTypesList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgNetworkDeliveryTypesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgNetworkDeliveryTypesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the layout root as the return value for bind. The parent only
    // provides layout parameters, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.frg_network_delivery_types, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgNetworkDeliveryTypesBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.frg_network_delivery_types_button_ok;
      AppCompatButton frgNetworkDeliveryTypesButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (frgNetworkDeliveryTypesButtonOk == null) {
        break missingId;
      }

      id = R.id.frg_network_delivery_types_empty_view;
      LinearLayout frgNetworkDeliveryTypesEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (frgNetworkDeliveryTypesEmptyView == null) {
        break missingId;
      }

      id = R.id.frg_network_delivery_types_list;
      ListView frgNetworkDeliveryTypesList = ViewBindings.findChildViewById(rootView, id);
      if (frgNetworkDeliveryTypesList == null) {
        break missingId;
      }

      // Reached only after the button, the second LinearLayout and the list are all found, in that
      // order. The root cast throws ClassCastException if the root is not a LinearLayout.
      return new FrgNetworkDeliveryTypesBinding((LinearLayout) rootView,
          frgNetworkDeliveryTypesButtonOk, frgNetworkDeliveryTypesEmptyView,
          frgNetworkDeliveryTypesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
