/*
 * Binds the item_outlet_route_row layout: inflate produces the view tree and bind resolves three
 * children, an ImageView and two TextViews. It then builds an instance whose public final fields
 * expose them and whose getRoot returns the LinearLayout root.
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

public final class ItemOutletRouteRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView editRouteOrderBtn;

  @NonNull
  public final TextView routeName;

  @NonNull
  public final TextView visitTime;

  /**
   * Private constructor; every argument comes from a successful lookup in bind, so none is null.
   */
  private ItemOutletRouteRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView editRouteOrderBtn, @NonNull TextView routeName,
      @NonNull TextView visitTime) {
    this.rootView = rootView;
    this.editRouteOrderBtn = editRouteOrderBtn;
    this.routeName = routeName;
    this.visitTime = visitTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutletRouteRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation itself never attaches; when attachToParent is true the root is added to parent
   * afterwards, so parent must then be non-null.
   */
  @NonNull
  public static ItemOutletRouteRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_outlet_route_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletRouteRowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Lookups run in field order (edit_route_order_btn, route_name, visit_time), and the first one
    // absent stops the rest, so if route_name and visit_time are both missing only route_name is
    // reported.
    missingId: {
      id = R.id.edit_route_order_btn;
      ImageView editRouteOrderBtn = ViewBindings.findChildViewById(rootView, id);
      if (editRouteOrderBtn == null) {
        break missingId;
      }

      id = R.id.route_name;
      TextView routeName = ViewBindings.findChildViewById(rootView, id);
      if (routeName == null) {
        break missingId;
      }

      id = R.id.visit_time;
      TextView visitTime = ViewBindings.findChildViewById(rootView, id);
      if (visitTime == null) {
        break missingId;
      }

      return new ItemOutletRouteRowBinding((LinearLayout) rootView, editRouteOrderBtn, routeName,
          visitTime);
    }
    // The ID left in id after the break becomes a resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
