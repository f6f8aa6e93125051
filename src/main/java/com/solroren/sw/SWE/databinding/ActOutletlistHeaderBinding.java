/*
 * Binds the act_outletlist_header layout, which has a LinearLayout root, to a route TextView and a
 * summary FrameLayout. inflate builds the tree and calls bind, which checks the route id before
 * the summary id and throws an exception naming whichever is missing first.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActOutletlistHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actOutletlistHeaderRoute;

  /**
   * Typed as FrameLayout, so a view with this id must be a FrameLayout or one of its subclasses.
   */
  @NonNull
  public final FrameLayout actOutletlistHeaderSummary;

  private ActOutletlistHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actOutletlistHeaderRoute,
      @NonNull FrameLayout actOutletlistHeaderSummary) {
    this.rootView = rootView;
    this.actOutletlistHeaderRoute = actOutletlistHeaderRoute;
    this.actOutletlistHeaderSummary = actOutletlistHeaderSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActOutletlistHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActOutletlistHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching means the root's layout params are computed for
    // parent, even when attachToParent is false.
    View root = inflater.inflate(R.layout.act_outletlist_header, parent, false);
    // attachToParent set to true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActOutletlistHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is assigned before each lookup, a missing route id is reported even if the
    // summary view is missing too.
    missingId: {
      id = R.id.act_outletlist_header_route;
      TextView actOutletlistHeaderRoute = ViewBindings.findChildViewById(rootView, id);
      if (actOutletlistHeaderRoute == null) {
        break missingId;
      }

      id = R.id.act_outletlist_header_summary;
      FrameLayout actOutletlistHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (actOutletlistHeaderSummary == null) {
        break missingId;
      }

      // Reached only when both views are found; the cast requires the root to be a LinearLayout.
      return new ActOutletlistHeaderBinding((LinearLayout) rootView, actOutletlistHeaderRoute,
          actOutletlistHeaderSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so no caller sees a binding with an empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
