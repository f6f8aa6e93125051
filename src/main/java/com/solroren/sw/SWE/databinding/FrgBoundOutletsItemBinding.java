/*
 * Binds the two text views of the frg_bound_outlets_item layout under a LinearLayout root, either
 * by inflating the layout or from a root the caller already has. Both inflate overloads delegate
 * to bind, which looks up each id in turn and returns a binding only when both views exist.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgBoundOutletsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgBoundAddressItemName;

  @NonNull
  public final TextView frgBoundOutletItemName;

  private FrgBoundOutletsItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgBoundAddressItemName, @NonNull TextView frgBoundOutletItemName) {
    this.rootView = rootView;
    this.frgBoundAddressItemName = frgBoundAddressItemName;
    this.frgBoundOutletItemName = frgBoundOutletItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgBoundOutletsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgBoundOutletsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_bound_outlets_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgBoundOutletsItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a lookup fails it still holds that view's id.
    // If the address view is absent, the address id is reported and the outlet view is never
    // searched for.
    missingId: {
      id = R.id.frg_bound_address_item_name;
      TextView frgBoundAddressItemName = ViewBindings.findChildViewById(rootView, id);
      if (frgBoundAddressItemName == null) {
        break missingId;
      }

      id = R.id.frg_bound_outlet_item_name;
      TextView frgBoundOutletItemName = ViewBindings.findChildViewById(rootView, id);
      if (frgBoundOutletItemName == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a LinearLayout.
      return new FrgBoundOutletsItemBinding((LinearLayout) rootView, frgBoundAddressItemName,
          frgBoundOutletItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
