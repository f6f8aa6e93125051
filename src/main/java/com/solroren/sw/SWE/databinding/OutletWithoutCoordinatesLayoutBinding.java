/*
 * Binds the outlet_without_coordinates_layout layout, a LinearLayout with address and name
 * TextViews. inflate builds it unattached and optionally adds it to the parent before calling
 * bind. bind looks up the address first and then the name, throwing a NullPointerException named
 * after the first one missing. A returned binding holds both as non-null fields.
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

public final class OutletWithoutCoordinatesLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView outletCoordinatesAddress;

  @NonNull
  public final TextView outletCoordinatesName;

  private OutletWithoutCoordinatesLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView outletCoordinatesAddress, @NonNull TextView outletCoordinatesName) {
    this.rootView = rootView;
    this.outletCoordinatesAddress = outletCoordinatesAddress;
    this.outletCoordinatesName = outletCoordinatesName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutletWithoutCoordinatesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutletWithoutCoordinatesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view this layout's root rather than the parent.
    // Attaching happens only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.outlet_without_coordinates_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutletWithoutCoordinatesLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The address is checked first, so if both TextViews are missing, the message names
      // outlet_coordinates_address.
      id = R.id.outlet_coordinates_address;
      TextView outletCoordinatesAddress = ViewBindings.findChildViewById(rootView, id);
      if (outletCoordinatesAddress == null) {
        break missingId;
      }

      id = R.id.outlet_coordinates_name;
      TextView outletCoordinatesName = ViewBindings.findChildViewById(rootView, id);
      if (outletCoordinatesName == null) {
        break missingId;
      }

      // The cast of the root to LinearLayout comes after both lookups, so it is reached only when
      // both views exist.
      return new OutletWithoutCoordinatesLayoutBinding((LinearLayout) rootView,
          outletCoordinatesAddress, outletCoordinatesName);
    }
    // Reached only via a break. id then holds the lookup that returned null, and getResourceName
    // turns it into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
